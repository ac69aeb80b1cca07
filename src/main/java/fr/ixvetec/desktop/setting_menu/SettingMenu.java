/*
 * Builds a settings menu with two items whose listeners forward to the presenter. The global
 * settings item calls update afterwards, but only when configureGlobalSettings returns true. The
 * publication settings item calls configurePublicationSettings and nothing else.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Settings menu entries. Each action is delegated to the presenter.
 */
@ExcludeFromJacocoGeneratedReport
public final class SettingMenu extends JMenu {
    /**
     * transient because JMenu is Serializable, so the presenter is left out of serialization.
     */
    private final transient DesktopPresenter _presenter;

    public SettingMenu(DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.settings.title"));
        _presenter = presenter;
        _initializeUI();
    }

    private void _initializeUI() {
        add(_createMenuItemGlobalSettings());
        add(_createMenuItemPublicationSettings());
    }

    private JMenuItem _createMenuItemGlobalSettings() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.settings.global"));
        menuItem.addActionListener(event -> {
            // update is called only when this returns true; on false the view is left as it was.
            if (_presenter.configureGlobalSettings()) {
                _presenter.update();
            }
        });
        return menuItem;
    }

    private JMenuItem _createMenuItemPublicationSettings() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.settings.publication"));
        // No update call follows here, unlike the global settings item.
        menuItem.addActionListener(event -> _presenter.configurePublicationSettings());
        return menuItem;
    }
}
