package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.categorie.CategorieVector;

final class GlobalSettingsPresenter {

    private final DesktopPresenter _desktopPresenter;

    GlobalSettingsPresenter(DesktopPresenter desktopPresenter) {
        _desktopPresenter = desktopPresenter;
    }

    GlobalSettings getGlobalSettings() {
        return _desktopPresenter.getGlobalSettings();
    }

    String getClubName() {
        return null;
    }

    String getWorkingDirectoryPath() {
        return null;
    }

    String getBackupDirectoryPath() {
        return null;
    }

    boolean isShortIndividualResultPrinting() {
        return false;
    }

    boolean isShortGlobalResultPrinting() {
        return false;
    }

    int getFontScale() {
        return 0;
    }

    boolean isTooltipsEnabled() {
        return false;
    }

    CategorieVector getCategoriesTemplateCopy() {
        return null;
    }

    void setClubName(String clubName) {
    }

    void setWorkingDirectoryPath(String path) {
    }

    void setBackupDirectoryPath(String path) {
    }

    void setShortIndividualResultPrinting(boolean shortPrinting) {
    }

    void setShortGlobalResultPrinting(boolean shortPrinting) {
    }

    void setCategoriesTemplate(CategorieVector categories) {
    }

    void setTooltipsEnabled(boolean enabled) {
    }

    void setFontScale(int fontScale) {
    }

    void saveGlobalSettings() {
    }
}
