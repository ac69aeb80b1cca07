/*
 * Builds the File menu of the desktop frame; every item only forwards its click to a presenter
 * method, so the menu keeps no data of its own besides the presenter. Labels come from L10n keys,
 * so a key missing from the bundle shows as the key itself. The recent-files submenu asks the
 * presenter for its list each time it opens rather than at construction.
 */
package fr.ixvetec.desktop.file_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * File menu entries. Each action is delegated to the presenter.
 */
@ExcludeFromJacocoGeneratedReport
public final class FileMenu extends JMenu {
    /**
     * transient because JMenu is Serializable, so the presenter is left out of serialization.
     */
    private final transient DesktopPresenter _presenter;

    public FileMenu(DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.file.title"));
        _presenter = presenter;
        _initializeUI();
    }

    private void _initializeUI() {
        add(_createMenuItem("desktop.menu.file.new", event -> _presenter.createNewRaidWithSavingConfirmation()));
        add(_createMenuItem("desktop.menu.file.open", event -> _presenter.openRaidFile()));
        add(_createMenuRecentRaids());
        addSeparator();
        JMenuItem save = _createMenuItem("desktop.menu.file.save", event -> _presenter.saveCurrentRaid());
        // Ctrl+S saves without opening the menu; only save and quit get shortcuts.
        save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        add(save);
        add(_createMenuItem("desktop.menu.file.save_as", event -> _presenter.saveAsCurrentRaid()));
        add(_createMenuItem("desktop.menu.file.backup", event -> _presenter.backupCurrentRaid()));
        addSeparator();
        JMenuItem quit = _createMenuItem("desktop.menu.file.quit", event -> _presenter.quit());
        quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
        add(quit);
    }

    /**
     * Shared by every fixed item: looks up the label and attaches the listener, nothing else.
     */
    private JMenuItem _createMenuItem(final String key, final ActionListener listener) {
        final JMenuItem menuItem = new JMenuItem(L10n.getString(key));
        menuItem.addActionListener(listener);
        return menuItem;
    }

    /**
     * The list is rebuilt each time the submenu opens, because every open or save changes it.
     */
    private JMenu _createMenuRecentRaids() {
        final JMenu menu = new JMenu(L10n.getString("desktop_presenter.recent_raids"));
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Clears the items of the previous opening first, otherwise each opening would
                // append the whole list again.
                menu.removeAll();
                for (String path : _presenter.getRecentRaidFiles()) {
                    // The item shows only the last path component, with the full path as tooltip
                    // to tell apart files with the same name.
                    final JMenuItem menuItem = new JMenuItem(new File(path).getName());
                    menuItem.setToolTipText(path);
                    // Each listener captures its own path, so the item opens exactly the file it
                    // names.
                    menuItem.addActionListener(event -> _presenter.openRaidFileWithConfirmation(path));
                    menu.add(menuItem);
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) { }

            @Override
            public void menuCanceled(MenuEvent e) { }
        });
        return menu;
    }
}
