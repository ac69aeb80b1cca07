/*
 * Keeps a list of recently opened project paths in a text file named "recent_projects" in the
 * global settings directory. Each entry is written as one "path;epochSeconds" line, with the
 * newest entry first. Public methods resolve that file's absolute path and pass it to
 * package-visible helpers, so tests can point the helpers at any file. Every change reads the
 * whole file into parallel path and date lists, edits the lists, then rewrites the file from
 * scratch. I/O errors are swallowed, so reads return whatever was collected and writes simply
 * stop.
 */
package fr.ixvetec.desktop.setting_menu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public final class RecentProjectsFileHandler {

    /**
     * Only static methods are offered, so the private constructor stops instances being made.
     */
    private RecentProjectsFileHandler() {

    }

    public static String[] getRecentFilePaths() {
        return _getRecentFilePaths(_getAbsoluteRecentProjectsFilename());
    }

    /**
     * Row 0 holds display names and row 1 holds formatted dates, both in file order but built by
     * two separate reads of the file.
     */
    public static String[][] getFileNamesAndDateFromRecentProjectsFile() {
        String absoluteRecentProjectsFilename = _getAbsoluteRecentProjectsFilename();

        return new String[][]{getFileNamesFromFilePath(getRecentFilePaths()), _getDates(absoluteRecentProjectsFilename)};
    }

    public static void addVisitedFileToRecentFiles(String projectFilePath) {
        _addVisitedFileToRecentFiles(projectFilePath, _getAbsoluteRecentProjectsFilename());
    }

    public static void removeFromRecentFiles(String projectFilePath) {
        _removeFromRecentFiles(projectFilePath, _getAbsoluteRecentProjectsFilename());
    }

    /**
     * Drops stored entries whose path no longer exists on disk.
     */
    public static void updateRecentFiles() {
        _updateRecentFiles(_getAbsoluteRecentProjectsFilename());
    }

    /**
     * The output has the same length and order as the input.
     */
    static String[] getFileNamesFromFilePath(String[] pathNames) {
        String[] displayedFilenames = new String[pathNames.length];
        for (int i = 0; i < pathNames.length; i++) {
            File f = new File(pathNames[i]);
            // Drops the directory and the extension, e.g. "/work/site.grd" gives "site".
            displayedFilenames[i] = _removeExtension(f.getName());
        }
        return displayedFilenames;
    }

    /**
     * Create the file if it does not exist yet.
     *
     * @param absoluteRecentProjectsFilename Filename of the file to create
     * @throws IOException Problem to create the file
     */
    @VisibleForTesting
    static void _createRecentProjectFileIfNeeded(String absoluteRecentProjectsFilename) throws IOException {
        File recentProjectsFile = new File(absoluteRecentProjectsFilename);
        // A bare IOException is thrown when createNewFile reports false, for example if the file
        // appears between the two calls; callers swallow it.
        if (!recentProjectsFile.exists() && !recentProjectsFile.createNewFile()) {
            throw new IOException();
        }
    }

    @VisibleForTesting
    static String[] _getRecentFilePaths(String absoluteRecentProjectsFilename) {
        ArrayList<String> paths = new ArrayList<>();

        // If the file is missing or unreadable, the paths read so far are returned, which is an
        // empty array when nothing could be opened.
        try (BufferedReader reader = new BufferedReader(new FileReader(absoluteRecentProjectsFilename, StandardCharsets.UTF_8))) {

            // read filenames
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    // Only the text before the first ';' is kept, so "/work/site.grd;42" gives
                    // "/work/site.grd"; a path that itself contains ';' is cut at that point.
                    paths.add(line.split(";")[0]);
                }
            }
        } catch (IOException ignored) {
        }
        return paths.toArray(new String[0]);
    }

    @VisibleForTesting
    static String _removeExtension(String fileName) {
        int indexOfExtension = fileName.lastIndexOf('.');
        // Cuts at the last dot, e.g. "a.b.grd" gives "a.b"; a name without a dot stays whole.
        return indexOfExtension < 0 ? fileName : fileName.substring(0, indexOfExtension);
    }

    @VisibleForTesting
    static void _addVisitedFileToRecentFiles(String projectFilePath, String recentProjectsFilename) {
        try {
            // Creating the file first lets the reader below open it on first use, which yields
            // empty lists instead of an exception.
            if (_isNotExistRecentProjectsFile(recentProjectsFilename)) {
                _createRecentProjectFileIfNeeded(recentProjectsFilename);
            }

            ArrayList<String> recentProjects = new ArrayList<>();
            ArrayList<String> dates = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(recentProjectsFilename, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        recentProjects.add(line.split(";")[0]);
                        dates.add(line.split(";")[1]);
                    }
                }
            }

            // Makes room for a new entry written on top by dropping the entry at index 9 when 10 or
            // more are stored. Only the path list is trimmed. The writers loop over the path
            // list's size, so the leftover trailing date is never written.
            if (recentProjects.size() > RECENT_FILES_SIZE - 1 && !recentProjects.contains(projectFilePath)) {
                recentProjects.remove(RECENT_FILES_SIZE - 1);
            }

            // A path that is already stored is moved to the top with a fresh timestamp rather than
            // added a second time.
            if (!recentProjects.contains(projectFilePath)) {
                _addVisitedFileToRecentProjectFiles(recentProjectsFilename, projectFilePath, recentProjects, dates);
            } else {
                _changeDateOfVisitedFile(recentProjectsFilename, projectFilePath, recentProjects, dates);
            }

        } catch (IOException ignored) {
        }
    }

    @VisibleForTesting
    static void _removeFromRecentFiles(String filePathToRemove, String absoluteRecentProjectsFilename) {
        try {
            if (_isNotExistRecentProjectsFile(absoluteRecentProjectsFilename)) {
                _createRecentProjectFileIfNeeded(absoluteRecentProjectsFilename);
            }

            ArrayList<String> recentProjects = new ArrayList<>();
            ArrayList<String> dates = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(absoluteRecentProjectsFilename, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        recentProjects.add(line.split(";")[0]);
                        dates.add(line.split(";")[1]);
                    }
                }
            }

            // Only the first matching entry is removed, and it is removed at the same index from
            // both lists so that paths and dates stay paired.
            for (int index = 0; index < recentProjects.size(); index++) {
                if (filePathToRemove.equals(recentProjects.get(index))) {
                    recentProjects.remove(index);
                    dates.remove(index);
                    break;
                }
            }

            // Files.newOutputStream without options creates or truncates the file, so the file
            // ends up holding exactly the remaining entries.
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                    Files.newOutputStream(Paths.get(absoluteRecentProjectsFilename)), StandardCharsets.UTF_8))) {

                for (int i = 0; i < recentProjects.size(); i++) {
                    writer.write(recentProjects.get(i) + ";" + dates.get(i) + "\n");
                }
            }

        } catch (IOException ignored) {
        }
    }

    @VisibleForTesting
    static String[] _getDates(String filenameOfRecentProjects) {
        List<String> dates = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filenameOfRecentProjects, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    String dateString = line.split(";")[1];

                    // Stored values are epoch seconds and are scaled to milliseconds, e.g. "60"
                    // becomes 60000. A value that is not a number ends the loop through the catch,
                    // and only the dates before it are returned.
                    long timestampInMillis = Long.parseLong(dateString) * 1000;

                    // The instant is turned into a calendar day in the JVM's default time zone,
                    // then formatted in the default locale's medium style.
                    LocalDate localDate = Instant.ofEpochMilli(timestampInMillis).atZone(ZoneId.systemDefault())
                            .toLocalDate();

                    DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
                    String formattedDate = localDate.format(dateFormatter);

                    dates.add(formattedDate);
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        return dates.toArray(new String[0]);
    }

    private static boolean _isNotExistRecentProjectsFile(String absoluteRecentProjectsFilename) {
        File recentProjectsFile = new File(absoluteRecentProjectsFilename);
        return !recentProjectsFile.exists();
    }

    /**
     * Inserts the new path and the current epoch second at index 0 of both lists, then rewrites
     * every entry. The loop counts entries by the path list.
     */
    private static void _addVisitedFileToRecentProjectFiles(String filenameOfRecentProjects, String projectFilename,
            ArrayList<String> recentProjects, ArrayList<String> dates) throws IOException {

        recentProjects.add(0, projectFilename);
        dates.add(0, "" + Instant.now().getEpochSecond());

        Path p = Paths.get(filenameOfRecentProjects);

        try (Writer writer = new BufferedWriter(
                new OutputStreamWriter(Files.newOutputStream(p), StandardCharsets.UTF_8))) {
            for (int i = 0; i < recentProjects.size(); i++) {
                writer.write(recentProjects.get(i) + ";" + dates.get(i) + "\n");
            }
        }
    }

    /**
     * Writes the visited path first with the current epoch second, then every other entry in its
     * stored order. Every line equal to that path is skipped, so its old timestamp is dropped.
     */
    private static void _changeDateOfVisitedFile(String filenameOfRecentProjects, String projectFilename,
            ArrayList<String> recentProjects, ArrayList<String> dates) throws IOException {

        Path p = Paths.get(filenameOfRecentProjects);

        try (Writer writer = new BufferedWriter(
                new OutputStreamWriter(Files.newOutputStream(p), StandardCharsets.UTF_8))) {

            writer.write(projectFilename + ";" + Instant.now().getEpochSecond() + "\n");
            for (int i = 0; i < recentProjects.size(); i++) {
                if (!recentProjects.get(i).equals(projectFilename)) {
                    writer.write(recentProjects.get(i) + ";" + dates.get(i) + "\n");
                }
            }
        }
    }

    /**
     * Each stored path that is missing on disk triggers its own read-edit-rewrite through
     * removeFromRecentFiles, on the same file this reader is walking.
     */
    private static void _updateRecentFiles(String recentProjectsFilename) {
        try (BufferedReader reader = new BufferedReader(new FileReader(recentProjectsFilename, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    String fileName = line.split(";")[0];
                    File f = new File(fileName);
                    if (!f.exists()) {
                        removeFromRecentFiles(fileName);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The file path is the settings directory, then the platform separator, then the fixed file
     * name.
     */
    private static String _getAbsoluteRecentProjectsFilename() {
        String appDataPath = PlatformSettingsHandler.getGlobalSettingsDirectory();
        return appDataPath + File.separator + RECENT_PROJECTS_FILENAME;
    }

    /**
     * Cap on stored entries: with 10 stored, adding a new path drops the one at index 9 and the
     * list stays at 10.
     */
    @VisibleForTesting
    static final int RECENT_FILES_SIZE = 10;
    private static final String RECENT_PROJECTS_FILENAME = "recent_projects";

}
