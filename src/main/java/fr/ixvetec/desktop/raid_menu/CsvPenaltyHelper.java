/*
 * Moves penalties between a UTF-8 CSV file and the program. Export writes the table model's header
 * line and each data line, each followed by the platform line separator. Import uses the first
 * line only to find the delimiter, then turns each data row into an individual penalty. Column 2
 * holds the puce ids, column 3 the points, and an optional column 4 a signed H:M:S time. The
 * result is one new Penalite bound to the given parcours and etape. Both directions report
 * failures by beeping and showing an error dialog over the root frame instead of throwing.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class CsvPenaltyHelper
{
    static void exportPenalties(PenaliteTableModel model, String filename)
    {
        File file = new File(filename);
        // Files.newOutputStream with no options creates the file or truncates an existing one.
        // Try-with-resources closes the writer even when a write fails.
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8))
        {
            String contents = model.getHeaderAsCsv();
            writer.write(contents, 0, contents.length());
            writer.write(System.lineSeparator());
            String[] lines = model.getDataCSV();
            for (String line : lines)
            {
                writer.write(line, 0, line.length());
                writer.write(System.lineSeparator());
            }

        } catch (IOException e)
        {
            DesktopView.beep();
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("csv_penalty_helper.error1", e.getClass().getName(), e.getMessage()));
        }
    }

    static void importAsCsv(RaidMenuPresenter presenter, Parcours parcours, Etape etape, String filename)
    {
        try
        {
            File file = new File(filename);
            // A missing file is created empty instead of failing. If creation fails, the
            // IOException thrown here goes to the catch below.
            if (!file.exists() && !file.createNewFile())
                throw new IOException("Cannot create file");

            try (BufferedReader fileReader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8)))
            {
                Penalite penalty = new Penalite();
                // The penalty is named after the file's basename.
                penalty.setName(FileUtils.getFileBasename(filename));
                penalty.setParcours(parcours);
                penalty.setEtape(etape);

                String line = fileReader.readLine();
                // The header row supplies only the delimiter and is never read as data.
                String delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
                while ((line = fileReader.readLine()) != null)
                {
                    // split treats the delimiter as a regex and drops trailing empty fields. For
                    // example, "x;y;A1;5;" gives 4 fields, so no time is read.
                    String[] text = line.trim().split(delimiter);
                    // Rows with fewer than four fields are skipped without any error.
                    if (text.length > 3)
                    {
                        PenaliteIndividuelle individualPenalty = new PenaliteIndividuelle();
                        individualPenalty.setPuceIds(text[2]);
                        individualPenalty.setPoints(_parsePoints(text));
                        // The time is set only when a fifth field exists. Otherwise the individual
                        // penalty keeps its default time.
                        if (text.length > 4)
                            individualPenalty.setTimeInS(_parseTimeInS(text[4]));

                        penalty.getPenaliteIndividuelleVector().add(individualPenalty);
                    }
                }

                // Added only after the whole file is read, so an I/O error or a badly formed time
                // partway leaves the presenter unchanged.
                presenter.addPenalty(penalty);
            }
        } catch (IOException | IndexOutOfBoundsException | NumberFormatException e)
        {
            DesktopView.beep();
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("csv_penalty_helper.error2", e.getClass().getName(), e.getMessage()));
        }
    }

    /**
     * An unparsable points field, e.g. "abc", counts as 0 points rather than rejecting the row.
     */
    private static int _parsePoints(final String[] text)
    {
        try
        {
            return Integer.parseInt(text[3]);
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Turns [-]H:M:S into signed seconds, e.g. "-1:02:03" gives -(3600 + 120 + 3) = -3723. Exactly
     * two colons are required, or the minutes slice throws; importAsCsv reports it.
     */
    private static int _parseTimeInS(String temps)
    {
        // An empty time field throws StringIndexOutOfBoundsException here, which importAsCsv
        // catches as an IndexOutOfBoundsException.
        if (temps.charAt(0) == '-')
        {
            temps = temps.substring(1);
            return (_parseHours(temps) * 3600 + _parseMinutes(temps) * 60 + _parseSeconds(temps)) * -1;
        }

        return (_parseHours(temps) * 3600 + _parseMinutes(temps) * 60 + _parseSeconds(temps));
    }

    private static int _parseSeconds(final String temps)
    {
        // For "1:02:03" this takes everything after the last colon, "03", giving 3.
        return Integer.parseInt(temps.substring(temps.lastIndexOf(":") + 1));
    }

    private static int _parseMinutes(final String temps)
    {
        // For "1:02:03" this takes the slice between the first and last colon, "02". With three
        // colons, e.g. "1:2:3:4", the slice "2:3" throws NumberFormatException.
        return Integer.parseInt(temps.substring(temps.indexOf(":") + 1, temps.lastIndexOf(":")));
    }

    private static int _parseHours(final String temps)
    {
        // With no colon, indexOf returns -1 and substring(0, -1) throws. For "1:02:03" this gives
        // "1".
        return Integer.parseInt(temps.substring(0, temps.indexOf(":")));
    }
}
