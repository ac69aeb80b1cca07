package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JMenu;

@ExcludeFromJacocoGeneratedReport
public final class SettingMenu extends JMenu {

    private final transient DesktopPresenter _presenter;

    public SettingMenu(DesktopPresenter presenter) {
        _presenter = presenter;
    }
}
