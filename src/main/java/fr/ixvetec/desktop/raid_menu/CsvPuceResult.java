package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.PuceResultVector;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes puce results to a UTF-8 CSV file and reads such a file back into a Raid. Export writes a
 * localized header and then one toCSV line per result. Import reads the delimiter from the header.
 * For each row it then resolves the parcours by name and the equipe by puce id. Next it checks the
 * bib exactly and the team name and category short name ignoring case, and confirms the puce is
 * listed for the equipe. Finally it reads the start, finish and split times and adds or replaces
 * the result in the raid. Unlike export, import throws to its caller instead of showing a dialog.
 */
public final class CsvPuceResult
{
    private CsvPuceResult()
    {
    }

    static void exportToFile(
            final PuceResultVector puceResults,
            final String absoluteFilename)
    {
        File file = new File(absoluteFilename);
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                StandardCharsets.UTF_8))
        {
            // The header comes from the localized strings, so its column names follow the current
            // language.
            String header = L10n.getString("csv_puce_result_header");
            writer.write(header);
            writer.write(System.lineSeparator());
            List<PuceResult> puceResultVector = puceResults.getPuceResultVector();
            for (PuceResult puceResult : puceResultVector)
            {
                writer.write(puceResult.toCSV());
                writer.write(System.lineSeparator());
            }
        } catch (IOException e)
        {
            DesktopView.beep();
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("csv_puce_result_error1", e.getClass().getName(), e.getMessage()));
        }
    }

    static void importFromFile(final Raid raid, final String filename)
            throws IOException, ParseException, InvalidCsvDataException
    {
        File file = new File(filename);
        try (BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8)))
        {
            String line = reader.readLine();
            int lineCounter = 1;
            String delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            while ((line = reader.readLine()) != null)
            {
                lineCounter++;
                // Expected layout: parcours name, etape, bib, team name, category, puce id, start,
                // finish, then (code, time) pairs. A row with fewer than six fields throws
                // ArrayIndexOutOfBoundsException, which is unchecked and propagates.
                String[] rowTextParts = line.trim().split(delimiter);
                PuceResult puceResult = new PuceResult();
                Parcours parcours = raid.getParcoursVector().getParcoursFromName(rowTextParts[0]);
                if (parcours == null)
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error0", rowTextParts[0]), lineCounter);

                puceResult.setParcours(parcours);

                puceResult.setEtape(parcours.getEtape(rowTextParts[1]));

                String puceId = rowTextParts[5];
                // The equipe is looked up only among the teams of the row's parcours, not the
                // whole raid.
                Equipe equipe = parcours.getEquipeFromPuceId(puceId);
                if (equipe == null)
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error5", puceId, parcours.getName()), lineCounter);

                String bib = rowTextParts[2];
                // The bib must match exactly. The name and category checks below ignore case.
                if (!bib.equals(equipe.getBib()))
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error1", bib, equipe.getBib()), lineCounter);

                puceResult.setEquipe(equipe);

                String equipeName = rowTextParts[3];
                if (!equipeName.equalsIgnoreCase(equipe.getName()))
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error2", equipeName, equipe.getBib()), lineCounter);

                String category = rowTextParts[4];
                if (!category.equalsIgnoreCase(equipe.getCategorie().getShortName()))
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error3", category, equipe.getBib()), lineCounter);

                puceResult.getPuce().setId(puceId);
                puceResult.getPuce().setStartTime(DateTimeUtils.parseLocalTime(rowTextParts[6]));
                puceResult.getPuce().setFinishTime(DateTimeUtils.parseLocalTime(rowTextParts[7]));

                if (!_doesPuceBelongToEquipe(equipe, puceResult.getPuce().getId()))
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error4", puceResult.getPuce().getId(), equipe.getBib()), lineCounter);

                List<Partiel> partiels = new ArrayList<>();
                // Integer division ignores an unpaired trailing field. For example, 13 fields give
                // (13 - 8) / 2 = 2 pairs, fields 8/9 and 10/11, and field 12 is dropped.
                for (int i = 0; i < (rowTextParts.length - 8) / 2; i++)
                {
                    // A non-numeric code throws NumberFormatException, which propagates to the
                    // caller.
                    Partiel partiel = new Partiel(Integer.parseInt(rowTextParts[8 + i * 2]), DateTimeUtils.parseLocalTime(rowTextParts[9 + i * 2]));
                    partiels.add(partiel);
                }

                puceResult.getPuce().setPartiels(partiels);

                // Each row is committed as soon as it is read, so a failure on a later row leaves
                // the earlier rows already in the raid.
                raid.addOrReplacePuceResult(puceResult);
            }
        }
    }

    private static boolean _doesPuceBelongToEquipe(final Equipe equipe, final String puceId)
    {
        // Exact, case-sensitive comparison against each puce id of the equipe. An equipe with no
        // puce ids returns false.
        for (String equipePuceId : equipe.getPuceIds())
            if (equipePuceId.equals(puceId))
                return true;

        return false;
    }
}
