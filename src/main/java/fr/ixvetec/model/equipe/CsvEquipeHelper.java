/*
 * Moves teams between CSV files and a Raid in both directions. Export writes a header and then one
 * line per team puce, walking parcours, variantes and teams in order; the two templates hold only
 * a header. The two-file import reads the puce list and a team file, groups teams by variante in
 * file order, hands out consecutive puces from one shared index, appends vacant teams per
 * variante, and adds every team to its variante only at the end. The single-file import reads the
 * layout export writes and merges rows that share a bib within a variante. Read and format errors
 * reach the caller as exceptions with localized messages, while write errors beep and open an
 * error dialog.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.model.parcours.ParcoursVector;
import fr.ixvetec.result.puce.PucesSpecificationsHandler;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.VisibleForTesting;

public final class CsvEquipeHelper {
    /**
     * These constants are keys passed to L10n.getString, not message text; every exception message
     * below is built from such a key.
     */
    private static final String NOT_ENOUGH_PUCE = "csv_equipe_helper.specific_error.not_enough_puce";
    private static final String ERROR_FILE_WRITING = "csv_equipe_helper.error1";
    private static final String ERROR_FIND = "csv_equipe_helper.error5";
    private static final String ERROR_READ = "csv_equipe_helper.error4";
    private static final String ERROR_FORMAT = "csv_equipe_helper.error6";
    private static final String ERROR_MEMORY = "csv_equipe_helper.specific_error.puce_memory";

    /**
     * Writes only the localized header, as UTF-8 and with no line break after it; an existing file
     * is replaced without the confirmation that exportEquipes asks for.
     */
    public static void exportEquipesTemplate(String file) {
        File absoluteFilename = new File(file);
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(absoluteFilename.toPath()), StandardCharsets.UTF_8)) {
            String csvHeader = L10n.getString("csv_equipe_helper.csv_export_header1");
            writer.write(csvHeader);
        } catch (IOException e) {
            DesktopView.beep();
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString(ERROR_FILE_WRITING, e.getClass().getName(), e.getMessage()));
        }
    }

    /**
     * _readPuces takes the first line as a header and reads puces only from the lines after it, so
     * this template gives an empty puce list.
     */
    public static void exportPucesTemplate(String file) {
        File absoluteFilename = new File(file);
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(absoluteFilename.toPath()), StandardCharsets.UTF_8)) {
            String csvHeader = "Puce";
            writer.write(csvHeader);
        } catch (IOException e) {
            DesktopView.beep();
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString(ERROR_FILE_WRITING, e.getClass().getName(), e.getMessage()));
        }

    }

    public static void exportEquipes(Raid raid, String filename) {
        File file = new File(filename);
        // Starts equal to JOptionPane.YES_OPTION, so a file that does not exist yet is written
        // without asking.
        int option = JOptionPane.YES_OPTION;
        if (file.exists()) {
            option = JOptionPane.showConfirmDialog(IxveTec.getRootFrame(), L10n.getString("confirm_file_overwrite", filename), L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        }
        if (option == JOptionPane.YES_OPTION) {
            _exportEquipes(raid, file);
        }
    }

    /**
     * Both files are read and checked before any puce is handed out, and teams reach their
     * variantes only after all puces and vacant teams are assigned, so a thrown exception leaves
     * the variantes unchanged. vacantEquipeParcours gives the vacant count keyed by variante name;
     * numberOfPucesPerEquipe caps puces per team, with 0 meaning no cap.
     */
    public static void importEquipesAndPuces(Raid raid, String equipeFile, String puceFile, Map<String, Integer> vacantEquipeParcours, int numberOfPucesPerEquipe) throws IOException {
        List<String> puces = _readPuces(puceFile);
        Map<ParcoursVariante, Map<Equipe, Integer>> equipeInParcours = _readEquipesInParcours(equipeFile, raid);
        _assignEquipesToParcours(raid, equipeInParcours, puces, vacantEquipeParcours, numberOfPucesPerEquipe);
    }

    /**
     * Every line is read and every team is built before any is added, so one bad row adds nothing.
     */
    public static void importEquipesUniqueFile(Raid raid, String filename) throws IOException {
        List<String[]> rows = _extractDataRowsFromCsvFile(filename);
        _createEquipesFromDataRows(raid, rows);
    }

    @VisibleForTesting
    static void _exportEquipes(Raid raid, File file) {
        ParcoursVector parcoursVector = raid.getParcoursVector();

        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            String csvHeader = L10n.getString("csv_equipe_helper.csv_export_header2");
            writer.write(csvHeader);
            writer.write(System.lineSeparator());

            // A team with two puces yields two lines from toCSV, and a team with no puce yields an
            // empty line.
            for (Parcours parcours : parcoursVector.getParcoursVector()) {
                for (ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
                    EquipeVector equipeVector = variante.getEquipeVector();
                    for (int i = 0; i < equipeVector.getSize(); i++) {
                        writer.write(equipeVector.getEquipeVector().get(i).toCSV(variante.getName()));
                        writer.write(System.lineSeparator());
                    }
                }
            }

        } catch (IOException e) {
            DesktopView.beep();
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString(ERROR_FILE_WRITING, e.getClass().getName(), e.getMessage()));
        }
    }

    @VisibleForTesting
    static List<String> _readPuces(String puceFile) throws IOException {
        String puce = "";
        List<String> puces = new ArrayList<>();
        try (BufferedReader file = new BufferedReader(new FileReader(puceFile, StandardCharsets.UTF_8))) {
            String line = file.readLine();
            int lineNumber = 0;
            String delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            while ((line = file.readLine()) != null) {
                // Counts data lines from 1, with the header excluded; the count is used only in
                // the empty-puce message.
                lineNumber++;
                String[] row = line.trim().split(delimiter);
                // String.split drops trailing empty strings, so a line made only of delimiters
                // gives length 0, while an empty line gives one empty string and fails the
                // empty-puce check instead.
                if (row.length == 0) {
                    throw new IllegalArgumentException(
                            L10n.getString(ERROR_FORMAT, puceFile));
                }
                puce = row[0];
                if (puce.isEmpty()) {
                    throw new NullPointerException(L10n.getString("csv_equipe_helper.specific_error.puce_vide", lineNumber));
                }
                if (puces.contains(puce)) {
                    throw new IllegalArgumentException(
                            L10n.getString("csv_equipe_helper.specific_error.puce_double", puce));
                }
                puces.add(puce);
                //noinspection ResultOfMethodCallIgnored
                Integer.parseInt(puce); // Check puce format
            }
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException(L10n.getString(ERROR_FIND, puceFile));
        } catch (IOException e) {
            throw new IOException(L10n.getString(ERROR_READ, puceFile));
        } catch (NumberFormatException e) {
            throw new NumberFormatException(L10n.getString("csv_equipe_helper.specific_error.puce_format", puce));
        }
        return puces;
    }

    @VisibleForTesting
    static Map<ParcoursVariante, Map<Equipe, Integer>> _readEquipesInParcours(String equipeFile, Raid raid) throws IOException {
        Map<ParcoursVariante, Map<Equipe, Integer>> equipesInVariante = new LinkedHashMap<>();
        ParcoursVector parcoursVector = raid.getParcoursVector();
        try (BufferedReader file = new BufferedReader(new FileReader(equipeFile, StandardCharsets.UTF_8))) {
            String line = file.readLine();
            String delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            while ((line = file.readLine()) != null) {
                // The limit of -1 keeps trailing empty fields, so rows whose last member names are
                // blank still have every column.
                String[] row = line.trim().split(delimiter, -1);
                // Indexes 0 to 4 are read below, so at least five columns are required.
                if (row.length <= 4) {
                    throw new IllegalArgumentException(L10n.getString(ERROR_FORMAT, equipeFile));
                }
                if (row[1].isEmpty()) {
                    throw new NullPointerException(L10n.getString("csv_equipe_helper.specific_error.team_name_null"));
                }
                ParcoursVariante variante = _getVarianteFromName(parcoursVector, row[3]);
                // Must run before _createEquipeInParcoursTwoFiles, which calls get on this map and
                // puts into the result.
                equipesInVariante.putIfAbsent(variante, new LinkedHashMap<>());

                _createEquipeInParcoursTwoFiles(raid, variante, row, equipesInVariante);

            }
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException(L10n.getString(ERROR_FIND, equipeFile));
        } catch (IOException e) {
            throw new IOException(L10n.getString(ERROR_READ, equipeFile));
        }
        return equipesInVariante;
    }

    @VisibleForTesting
    static Equipe _createEquipeInParcoursFromFileRow(Raid raid, String[] row) {
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setBib(row[0]);
        equipe.setName(row[1]);
        equipe.setPhone(row[5]);
        if (raid.notExistsCategorieWithShortName(row[3])) {
            throw new IllegalArgumentException(L10n.getString("csv_equipe_helper.specific_error.invalid_category", row[3]));
        }
        equipe.setCategorie(raid.getCategorieVector().getCategorieFromShortName(row[3]));
        final int EQUIPIER_COLUMN_START = 6;
        // An odd trailing column is ignored: 11 columns give (11 - 6) / 2 = 2 members, and column
        // 10 is dropped.
        int numberOfEquipiers = (row.length - EQUIPIER_COLUMN_START) / 2;
        for (int i = 0; i < numberOfEquipiers; i++) {
            int lastnameColumn = EQUIPIER_COLUMN_START + i * 2;
            int firstnameColumn = EQUIPIER_COLUMN_START + i * 2 + 1;
            equipe.getEquipierVector().addEquipier(new Equipier(row[lastnameColumn], row[firstnameColumn]));
        }
        return equipe;
    }

    /**
     * Teams are keyed by variante and then by bib, so several rows with the same bib in one
     * variante form one team, and each row adds its own puce. This reverses toCSV, which writes
     * one line per puce.
     */
    private static void _createEquipesFromDataRows(Raid raid, List<String[]> rows) {
        Map<ParcoursVariante, Map<String, Equipe>> newEquipes = new LinkedHashMap<>();
        ParcoursVector parcoursVector = raid.getParcoursVector();
        PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
        for (String[] row : rows) {
            String equipeName = row[1];
            if (equipeName.isEmpty()) {
                throw new NullPointerException(L10n.getString("csv_equipe_helper.specific_error.team_name_null"));
            }
            String varianteName = row[4];
            ParcoursVariante variante = _getVarianteFromName(parcoursVector, varianteName);
            newEquipes.putIfAbsent(variante, new LinkedHashMap<>());

            String bib = row[0];
            Equipe equipe;
            // Only the first row for a bib supplies the name, category, phone and members; later
            // rows for that bib add only their puce.
            if (!newEquipes.get(variante).containsKey(bib)) {
                equipe = _createEquipeInParcoursFromFileRow(raid, row);
                newEquipes.get(variante).put(equipe.getBib(), equipe);
            } else {
                equipe = newEquipes.get(variante).get(bib);
            }

            String puceId = row[2];
            StringBuilder errorMessage = new StringBuilder();
            // Every row's puce is checked against its variante before it is attached, and one
            // incompatible puce ends the whole import.
            if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puceId, variante, errorMessage)) {
                throw new IllegalArgumentException(L10n.getString(ERROR_MEMORY, puceId, varianteName));
            }
            equipe.addPuceId(puceId);
        }

        for (Map.Entry<ParcoursVariante, Map<String, Equipe>> entry : newEquipes.entrySet()) {
            ParcoursVariante variante = entry.getKey();
            Map<String, Equipe> equipesByBib = entry.getValue();
            for (Equipe equipe : equipesByBib.values()) {
                variante.getEquipeVector().addEquipeIfNotExistSameBibAndName(equipe);
            }
        }
    }

    /**
     * The file is read in full and closed before any line is split; the first line serves only to
     * find the delimiter.
     */
    private static List<String[]> _extractDataRowsFromCsvFile(String filename) throws IOException {
        File absoluteFilename = new File(filename);
        List<String[]> rows = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        String csvDelimiter;
        try (BufferedReader file = new BufferedReader(new FileReader(absoluteFilename, StandardCharsets.UTF_8))) {
            String line = file.readLine();
            csvDelimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            while ((line = file.readLine()) != null) {
                lines.add(line);
            }
        } catch (FileNotFoundException ignored) {
            throw new FileNotFoundException(L10n.getString(ERROR_FIND, filename));
        } catch (IOException ignored) {
            throw new IOException(L10n.getString(ERROR_READ, filename));
        }

        for (String s : lines) {
            String[] row = s.trim().split(csvDelimiter, -1);
            // Index 5, the phone, is read later, so at least six columns are required; a blank
            // line gives one column and is rejected.
            if (row.length <= 5) {
                throw new IllegalArgumentException(L10n.getString(ERROR_FORMAT, filename));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Vacant teams get bibs after the highest bib already in the variante or given to its teams of
     * this import: a max of 57 gives 58,
     * 59 and so on. A missing or non-numeric max starts them at 1001. Each takes the first
     * category and one puce. Returns the index of the next unused puce.
     */
    private static int _addVacantEquipesToParcours(Raid raid, int totalEquipe, ParcoursVariante variante, List<String> puces, int selectedPuce, Map<ParcoursVariante, List<Equipe>> newEquipes) {
        int bib;
        try {
            String bibMax = variante.getEquipeVector().getMaxBibNumber();
            bib = Integer.parseInt(bibMax);
            // Teams from this import do not yet belong to the variante, so their bibs are checked
            // here to avoid clashing with them.
            for (Equipe equipe : newEquipes.getOrDefault(variante, List.of())) {
                if (!equipe.getBib().isEmpty()) {
                    bib = Math.max(bib, Integer.parseInt(equipe.getBib()));
                }
            }
        } catch (Exception ignored) {
            // Any parse failure lands here, so one non-numeric bib among the imported teams also
            // restarts numbering at 1001.
            bib = 1000;
        }

        StringBuilder errorMessage = new StringBuilder();
        int currentPuce = selectedPuce;
        PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
        // Vacant names count from 0 on each call, so every variante gets its own "Vacant-0".
        for (int i = 0; i < totalEquipe; i++) {
            Equipe equipe = new Equipe(raid.getPuceResultVector());
            equipe.setName("Vacant-" + i);
            // Pre-increment makes the first vacant bib one above the maximum found.
            equipe.setBib(String.valueOf(++bib));
            equipe.setCategorie(raid.getCategorieVector().getCategorieVector().get(0));
            if (currentPuce >= puces.size()) {
                throw new IndexOutOfBoundsException(L10n.getString(NOT_ENOUGH_PUCE));
            }
            String puce = puces.get(currentPuce++);
            if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce, variante, errorMessage)) {
                throw new IllegalArgumentException(L10n.getString(ERROR_MEMORY, puce, variante.getName()));
            }
            equipe.setPuceIds(puce);
            newEquipes.computeIfAbsent(variante, v -> new ArrayList<>()).add(equipe);
        }
        return currentPuce;
    }

    /**
     * Takes puceCount consecutive puces starting at currentPuceIndex and joins them with commas:
     * with puces [101, 102, 103], a count of 2 and an index of 1 give "102,103". The caller's
     * index does not move, because the int is copied, so the caller advances it by the same count.
     */
    private static String _selectPuceIds(int puceCount, int currentPuceIndex, List<String> puces, ParcoursVariante variante) {
        StringBuilder puceBuilder = new StringBuilder();
        StringBuilder errorMessage = new StringBuilder();
        PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
        for (; puceCount > 0; puceCount--) {
            if (currentPuceIndex >= puces.size()) {
                throw new IndexOutOfBoundsException(L10n.getString(NOT_ENOUGH_PUCE));
            }
            String puce = puces.get(currentPuceIndex++);
            if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce, variante, errorMessage)) {
                throw new IllegalArgumentException(L10n.getString(ERROR_MEMORY, puce, variante.getName()));
            }
            puceBuilder.append(puce).append(",");
        }
        // puceCount must be at least 1; otherwise no comma is found, lastIndexOf gives -1, and
        // delete throws.
        int index = puceBuilder.lastIndexOf(",");
        puceBuilder.delete(index, index + 1);
        return puceBuilder.toString();
    }

    private static void _assignEquipesToParcours(Raid raid, Map<ParcoursVariante, Map<Equipe, Integer>> equipeInParcours, List<String> puces, Map<String, Integer> vacantEquipeParcours, int maxNumberOfPucesPerEquipe) {
        final Map<ParcoursVariante, List<Equipe>> newEquipes = new LinkedHashMap<>();
        // One index runs across all variantes, so each variante's teams and vacant teams take the
        // puces that follow the previous variante's.
        int currentPuceIndex = 0;
        for (Map.Entry<ParcoursVariante, Map<Equipe, Integer>> entry : equipeInParcours.entrySet()) {
            ParcoursVariante variante = entry.getKey();
            Map<Equipe, Integer> equipes = entry.getValue();

            // This checks against the whole puce list; running out partway through is caught in
            // _selectPuceIds and _addVacantEquipesToParcours.
            if (equipes.size() > puces.size()) {
                throw new IndexOutOfBoundsException(L10n.getString(NOT_ENOUGH_PUCE));
            }

            for (Map.Entry<Equipe, Integer> subEntry : equipes.entrySet()) {
                Equipe equipe = subEntry.getKey();
                int numberOfPucePerEquipe = subEntry.getValue();
                int numberOfPuces;
                // A cap of 0 keeps the count from the team file. Otherwise the smaller value wins:
                // a team with 3 members and a cap of 2 gets 2 puces.
                if (maxNumberOfPucesPerEquipe == 0) {
                    numberOfPuces = numberOfPucePerEquipe;
                } else {
                    numberOfPuces = Math.min(numberOfPucePerEquipe, maxNumberOfPucesPerEquipe);
                }

                String puceIds = _selectPuceIds(numberOfPuces, currentPuceIndex, puces, variante);
                equipe.setPuceIds(puceIds);
                currentPuceIndex += numberOfPuces;
                newEquipes.computeIfAbsent(variante, v -> new ArrayList<>()).add(equipe);

            }
            // Vacant teams for a variante come right after its listed teams and take the next
            // puces. The count is read by variante name, so each variante found in the team file
            // needs an entry.
            currentPuceIndex = _addVacantEquipesToParcours(raid, vacantEquipeParcours.get(variante.getName()), variante, puces, currentPuceIndex, newEquipes);
        }

        // All teams are added at the end, so an exception earlier in this method adds none.
        for (Map.Entry<ParcoursVariante, List<Equipe>> entry : newEquipes.entrySet()) {
            ParcoursVariante variante = entry.getKey();
            for (Equipe equipe : entry.getValue()) {
                variante.getEquipeVector().addEquipeIfNotExistSameBibAndName(equipe);
            }
        }
    }

    /**
     * Builds one team from a team-file row and records how many puces it should get, derived from
     * its filled member pairs. A pair counts as filled if either name is non-empty.
     */
    private static void _createEquipeInParcoursTwoFiles(Raid raid, ParcoursVariante variante, String[] row, Map<ParcoursVariante, Map<Equipe, Integer>> equipesInParcours) {
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setBib(row[0]);
        equipe.setName(row[1]);
        equipe.setPhone(row[4]);

        if (raid.notExistsCategorieWithShortName(row[2])) {
            throw new IllegalArgumentException(L10n.getString("csv_equipe_helper.specific_error.invalid_category", row[2]));
        }

        equipe.setCategorie(raid.getCategorieVector().getCategorieFromShortName(row[2]));
        final int MEMBER_START_COLUMN = 5;
        int puceCount = 1;
        int numberOfEquipiers = (row.length - MEMBER_START_COLUMN) / 2;
        for (int i = 0; i < numberOfEquipiers; i++) {
            int lastnameColumn = MEMBER_START_COLUMN + i * 2;
            int firstnameColumn = lastnameColumn + 1;
            if (!row[lastnameColumn].isEmpty() || !row[firstnameColumn].isEmpty()) {
                equipe.getEquipierVector().addEquipier(new Equipier(row[lastnameColumn], row[firstnameColumn]));
                // This gives the number of filled pairs, at least 1, plus one more when the first
                // pair is empty and a later pair is filled. Pairs [A B][empty][C D] give 2, and
                // pairs [empty][A B] also give 2.
                if (i + 1 > puceCount) {
                    puceCount++;
                }
            }
        }
        equipesInParcours.get(variante).put(equipe, puceCount);
    }

    /**
     * Looks up a variante name ignoring diacritics first. If none matches, it looks up a parcours
     * with that name and uses its first variante. A parcours with no variantes, or a name matching
     * neither, throws.
     */
    private static ParcoursVariante _getVarianteFromName(ParcoursVector parcoursVector, String parcoursName) {
        ParcoursVariante variante = parcoursVector.getVarianteParcoursFromNameWithoutDiacritic(parcoursName);
        if (variante == null) {
            Parcours parcours = parcoursVector.getParcoursFromNameWithoutDiacritic(parcoursName);
            if (parcours == null) {
                throw new NullPointerException(L10n.getString("csv_equipe_helper.specific_error.parcours_null", parcoursName));
            }
            if (parcours.getVarianteVector().getSize() == 0) {
                throw new NullPointerException(L10n.getString("csv_equipe_helper.specific_error.parcours_empty", parcoursName));
            }
            variante = parcours.getVarianteVector().getVarianteParcoursVector().firstElement();
        }
        return variante;
    }
}
