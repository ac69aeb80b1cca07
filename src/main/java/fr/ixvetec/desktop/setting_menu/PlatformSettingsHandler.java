package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.model.GlobalSettings;

import java.io.IOException;

public final class PlatformSettingsHandler {

    private PlatformSettingsHandler() {
    }

    public static String getGlobalSettingsDirectory() {
        return null;
    }

    public static boolean isExistNotEmptyGlobalSettingsDirectory() {
        return false;
    }

    public static void createGlobalSettingsDirectoryIfNeeded() throws IOException {
    }

    public static void loadGlobalSettings(GlobalSettings globalSettings) {
    }

    public static void saveGlobalSettings(GlobalSettings globalSettings) {
    }

    public static boolean platformIsLinux() {
        return false;
    }

    public static boolean platformIsWindows() {
        return false;
    }

    public static boolean platformIsMacOs() {
        return false;
    }
}
