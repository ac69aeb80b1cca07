/*
 * Finds the per-user settings folder for the current platform and reads and writes the global
 * settings there as a UTF-8 properties file. Loading keeps the in-memory value as the fallback for
 * each key that is missing from the file. Booleans are stored as "1" or "0" and the categories
 * template as a count plus indexed name keys. Saving writes the same keys, so a saved file loads
 * back into the same settings. Read and write errors are shown in a dialog instead of being
 * thrown. The folder has to exist before a save, which createGlobalSettingsDirectoryIfNeeded
 * ensures.
 */
package fr.ixvetec.desktop.setting_menu;

import com.formdev.flatlaf.util.SystemInfo;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.categorie.CategorieVector;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

/**
 * <p>The per-user settings folder (under the user.home property) and the global settings file it holds.</p>
 */
public final class PlatformSettingsHandler {

    private static final String APPLICATION_NAME = "IxveTec";
    private static final String SETTINGS_FILENAME = "global_settings.properties";

    private PlatformSettingsHandler() {
    }

    /**
     * @return the absolute path of the settings folder, with no trailing separator
     */
    public static String getGlobalSettingsDirectory() {
        // Windows is tested before macOS, and every other platform falls through to
        // <home>/.config/ixvetec, with the name in lower case there only.
        String home = System.getProperty("user.home");
        if (platformIsWindows()) {
            return Paths.get(home, "AppData", "Roaming", APPLICATION_NAME).toAbsolutePath().toString();
        } else if (platformIsMacOs()) {
            return Paths.get(home, "Library", "Application Support", APPLICATION_NAME).toAbsolutePath().toString();
        }
        return Paths.get(home, ".config", APPLICATION_NAME.toLowerCase()).toAbsolutePath().toString();
    }

    public static boolean isExistNotEmptyGlobalSettingsDirectory() {
        // File.list returns null when the path is missing or is not a directory, so both of those
        // cases and an empty folder give false.
        String[] entries = new File(getGlobalSettingsDirectory()).list();
        return entries != null && entries.length > 0;
    }

    public static void createGlobalSettingsDirectoryIfNeeded() throws IOException {
        // Creates any missing parent folders and does nothing if the folder already exists; it
        // throws if a plain file is in the way.
        Files.createDirectories(Paths.get(getGlobalSettingsDirectory()));
    }

    /**
     * Replaces the settings held in memory by those of the settings file, or by the default
     * values when there is no file yet.
     */
    public static void loadGlobalSettings(GlobalSettings globalSettings) {
        Path file = _getSettingsFile();
        if (!Files.exists(file)) {
            globalSettings.setCategoriesTemplate(new CategorieVector());
            globalSettings.setDefaultValues();
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            // Returning here leaves the in-memory settings untouched and does not apply the
            // defaults either.
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("platform_settings.read.error", file, e.getMessage()));
            return;
        }
        // A key missing from the file leaves that setting at its current value.
        globalSettings.setClubName(properties.getProperty("club_name", globalSettings.getClubName()));
        globalSettings.setWorkingDirectoryPath(
                properties.getProperty("working_directory", globalSettings.getWorkingDirectoryPath()));
        globalSettings.setBackupDirectoryPath(
                properties.getProperty("backup_directory", globalSettings.getBackupDirectoryPath()));
        // Only the exact string "1" counts as true; any other stored value, "true" included, gives
        // false.
        globalSettings.setShortIndividualResultPrinting("1".equals(properties.getProperty(
                "short_individual_result_printing", globalSettings.getIsShortIndividualResultPrintingAsString())));
        globalSettings.setShortGlobalResultPrinting("1".equals(properties.getProperty(
                "short_global_result_printing", globalSettings.getIsShortGlobalResultPrintingAsString())));
        globalSettings.setTooltipsEnabled(
                "1".equals(properties.getProperty("tooltips", globalSettings.isTooltipsEnabled() ? "1" : "0")));
        // Setting the scale reinstalls the look and feel, so it is done only on a change.
        int fontScale = _getInt(properties, "font_scale", globalSettings.getFontScale());
        if (fontScale != globalSettings.getFontScale()) {
            globalSettings.setFontScale(fontScale);
        }
        // A value that is not an integer makes _getInt throw NumberFormatException. It is not
        // caught here, and the settings read before it stay applied.
        globalSettings.setPunchPointsBonus(_getInt(properties, "punch_points", globalSettings.getPunchPointsBonus()));
        globalSettings.setPunchTimeBonusInS(_getInt(properties, "punch_time", globalSettings.getPunchTimeBonusInS()));
        globalSettings.setMispunchPointsPenalty(
                _getInt(properties, "mispunch_points", globalSettings.getMispunchPointsPenalty()));
        globalSettings.setMispunchTimePenaltyInS(
                _getInt(properties, "mispunch_time", globalSettings.getMispunchTimePenaltyInS()));
        CategorieVector template = new CategorieVector();
        // The count defaults to 0, so a file without "categories" gives an empty template. With
        // categories=2, the names are read from categorie.0.* and categorie.1.*.
        for (int i = 0; i < _getInt(properties, "categories", 0); i++) {
            template.addCategorie(new Categorie(properties.getProperty("categorie." + i + ".nomLong"),
                    properties.getProperty("categorie." + i + ".nomCourt")));
        }
        // The template replaces the previous one entirely rather than being merged with it.
        globalSettings.setCategoriesTemplate(template);
    }

    public static void saveGlobalSettings(GlobalSettings globalSettings) {
        // Built from scratch, so the file ends up holding only these keys. Indexed category keys
        // left over from a longer earlier list disappear.
        Properties properties = new Properties();
        // Properties.setProperty throws NullPointerException for a null value, so every string
        // written here has to be non-null.
        properties.setProperty("club_name", globalSettings.getClubName());
        properties.setProperty("working_directory", globalSettings.getWorkingDirectoryPath());
        properties.setProperty("backup_directory", globalSettings.getBackupDirectoryPath());
        properties.setProperty("short_individual_result_printing",
                globalSettings.getIsShortIndividualResultPrintingAsString());
        properties.setProperty("short_global_result_printing", globalSettings.getIsShortGlobalResultPrintingAsString());
        properties.setProperty("tooltips", globalSettings.isTooltipsEnabled() ? "1" : "0");
        // Numbers are written as plain decimal strings, which _getInt parses back on load.
        properties.setProperty("font_scale", "" + globalSettings.getFontScale());
        properties.setProperty("punch_points", "" + globalSettings.getPunchPointsBonus());
        properties.setProperty("punch_time", "" + globalSettings.getPunchTimeBonusInS());
        properties.setProperty("mispunch_points", "" + globalSettings.getMispunchPointsPenalty());
        properties.setProperty("mispunch_time", "" + globalSettings.getMispunchTimePenaltyInS());
        List<Categorie> categories = globalSettings.getCategoriesTemplate().getCategorieVector();
        // The count is what the load loop uses as its bound. For example, three categories give
        // categories=3 and the keys categorie.0 to categorie.2.
        properties.setProperty("categories", "" + categories.size());
        for (int i = 0; i < categories.size(); i++) {
            properties.setProperty("categorie." + i + ".nomLong", categories.get(i).getLongName());
            properties.setProperty("categorie." + i + ".nomCourt", categories.get(i).getShortName());
        }
        Path file = _getSettingsFile();
        // Creates or truncates the file; if the settings folder does not exist, this fails with an
        // IOException that is reported in the dialog.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // With a Writer, store writes non-ASCII characters as they are, which matches the
            // UTF-8 reader used when loading. The application name is written as a comment line.
            properties.store(writer, APPLICATION_NAME);
        } catch (IOException e) {
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("platform_settings.write.error", file, e.getMessage()));
        }
    }

    public static boolean platformIsLinux() {
        return SystemInfo.isLinux;
    }

    public static boolean platformIsWindows() {
        return SystemInfo.isWindows;
    }

    public static boolean platformIsMacOs() {
        return SystemInfo.isMacOS;
    }

    private static Path _getSettingsFile() {
        return Paths.get(getGlobalSettingsDirectory(), SETTINGS_FILENAME);
    }

    private static int _getInt(final Properties properties, final String key, final int defaultValue) {
        // The default is turned into a string and parsed along with file values, so both take one
        // path; " 120 " gives 120 after the trim.
        return Integer.parseInt(properties.getProperty(key, "" + defaultValue).trim());
    }
}
