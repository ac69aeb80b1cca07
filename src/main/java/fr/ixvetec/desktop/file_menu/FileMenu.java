package fr.ixvetec.desktop.file_menu;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JMenu;

@ExcludeFromJacocoGeneratedReport
public final class FileMenu extends JMenu {

    private final transient DesktopPresenter _presenter;

    public FileMenu(DesktopPresenter presenter) {
        _presenter = presenter;
    }
}
