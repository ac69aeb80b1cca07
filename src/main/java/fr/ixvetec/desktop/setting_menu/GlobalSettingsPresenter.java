/*
 * Gives the global settings dialog read and write access to the settings object owned by the
 * desktop presenter. Each accessor fetches that object again from the desktop presenter, so a
 * setter changes the shared settings at once and nothing is cached here. Changes reach disk only
 * when saveGlobalSettings is called, which hands the whole object to PlatformSettingsHandler.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.categorie.CategorieVector;

/**
 * Presenter giving the global settings dialog access to the settings held by the desktop presenter.
 */
final class GlobalSettingsPresenter {

    private final DesktopPresenter _desktopPresenter;

    GlobalSettingsPresenter(DesktopPresenter desktopPresenter) {
        _desktopPresenter = desktopPresenter;
    }

    /**
     * All the other methods go through this call, so they always act on whatever object the
     * desktop presenter holds at that moment.
     */
    GlobalSettings getGlobalSettings() {
        return _desktopPresenter.getGlobalSettings();
    }

    String getClubName() {
        return getGlobalSettings().getClubName();
    }

    String getWorkingDirectoryPath() {
        return getGlobalSettings().getWorkingDirectoryPath();
    }

    String getBackupDirectoryPath() {
        return getGlobalSettings().getBackupDirectoryPath();
    }

    boolean isShortIndividualResultPrinting() {
        return getGlobalSettings().isShortIndividualResultPrinting();
    }

    boolean isShortGlobalResultPrinting() {
        return getGlobalSettings().isShortGlobalResultPrinting();
    }

    int getFontScale() {
        return getGlobalSettings().getFontScale();
    }

    boolean isTooltipsEnabled() {
        return getGlobalSettings().isTooltipsEnabled();
    }

    CategorieVector getCategoriesTemplateCopy() {
        return getGlobalSettings().getCategoriesTemplateCopy();
    }

    void setClubName(String clubName) {
        getGlobalSettings().setClubName(clubName);
    }

    void setWorkingDirectoryPath(String path) {
        getGlobalSettings().setWorkingDirectoryPath(path);
    }

    void setBackupDirectoryPath(String path) {
        getGlobalSettings().setBackupDirectoryPath(path);
    }

    void setShortIndividualResultPrinting(boolean shortPrinting) {
        getGlobalSettings().setShortIndividualResultPrinting(shortPrinting);
    }

    void setShortGlobalResultPrinting(boolean shortPrinting) {
        getGlobalSettings().setShortGlobalResultPrinting(shortPrinting);
    }

    /**
     * Replaces the template in the shared settings; it stays in memory until saveGlobalSettings is
     * called.
     */
    void setCategoriesTemplate(CategorieVector categories) {
        getGlobalSettings().setCategoriesTemplate(categories);
    }

    void setTooltipsEnabled(boolean enabled) {
        getGlobalSettings().setTooltipsEnabled(enabled);
    }

    void setFontScale(int fontScale) {
        getGlobalSettings().setFontScale(fontScale);
    }

    /**
     * Writes the settings as they are now, including changes from the setters above; write errors
     * are shown in a dialog by the handler and are not thrown here.
     */
    void saveGlobalSettings() {
        PlatformSettingsHandler.saveGlobalSettings(getGlobalSettings());
    }
}
