/*
 * Checks the recent projects list: a revisited raid moves back to the top without being listed
 * twice, and paths to missing files stay in the raw list. The names shown to the user then drop
 * missing files and the extension.
 */
package fr.ixvetec.desktop.setting_menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecentProjectsFileHandlerTest {

    @Test
    void aRevisitedRaidMovesToTheTopAndAMissingOneIsPruned(@TempDir Path dir) throws Exception {
        String list = dir.resolve("recent_projects").toString();
        String first = Files.createFile(dir.resolve("premier.grd")).toString();
        String second = Files.createFile(dir.resolve("second.grd")).toString();
        String gone = dir.resolve("disparu.grd").toString();
        String noDot = Files.createFile(dir.resolve("sans_extension")).toString();
        RecentProjectsFileHandler._addVisitedFileToRecentFiles(noDot, list);
        RecentProjectsFileHandler._addVisitedFileToRecentFiles(gone, list);
        RecentProjectsFileHandler._addVisitedFileToRecentFiles(first, list);
        RecentProjectsFileHandler._addVisitedFileToRecentFiles(second, list);
        // Revisiting first moves it ahead of second instead of adding a second entry.
        RecentProjectsFileHandler._addVisitedFileToRecentFiles(first, list);

        // The most recent comes first, and the missing disparu.grd is still listed because adding
        // a path does not check that the file exists.
        assertArrayEquals(new String[]{first, second, gone, noDot}, RecentProjectsFileHandler._getRecentFilePaths(list));

        String realHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        try {
            // The list is copied as recent_projects into the settings directory under the
            // redirected home, where updateRecentFiles reads it.
            Files.createDirectories(Path.of(PlatformSettingsHandler.getGlobalSettingsDirectory()));
            Files.copy(Path.of(list), Path.of(PlatformSettingsHandler.getGlobalSettingsDirectory(), "recent_projects"));
            RecentProjectsFileHandler.updateRecentFiles();

            // disparu.grd is gone after updateRecentFiles, names lose their .grd, and
            // sans_extension, having no dot, stays whole.
            assertArrayEquals(new String[]{"premier", "second", "sans_extension"},
                    RecentProjectsFileHandler.getFileNamesAndDateFromRecentProjectsFile()[0]);
        } finally {
            System.setProperty("user.home", realHome);
        }
    }
}
