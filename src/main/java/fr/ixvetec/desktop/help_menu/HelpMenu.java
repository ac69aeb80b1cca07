/*
 * Builds the Help menu, with troubleshooting and manual entries above a separator and the about
 * entry below it; each entry forwards to a HelpPresenter created here.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Help menu options (i.e. troubleshooting, help, about).
 */
@ExcludeFromJacocoGeneratedReport
public final class HelpMenu extends JMenu {
    private final transient HelpPresenter _presenter;
    /**
     * Kept only to pass to the presenter as the parent for error dialogs when a document cannot be
     * opened.
     */
    private final DesktopView _desktopView;

    public HelpMenu(DesktopView desktopView) {
        super(L10n.getString("help_menu.help.title"));
        _presenter = new HelpPresenter();
        _desktopView = desktopView;
        add(_createMenuItemTroubleshootingHelp());
        add(_createMenuItemHelp());
        add(new JSeparator());
        add(_createMenuItemAbout());
    }

    private JMenuItem _createMenuItemTroubleshootingHelp() {
        var menuItem = new JMenuItem(L10n.getString("help_menu.troubleshooting.item"));
        menuItem.addActionListener(action -> _presenter.displayTroubleshootingHelp(_desktopView));
        return menuItem;
    }

    private JMenuItem _createMenuItemHelp() {
        var menuItem = new JMenuItem(L10n.getString("help_menu.help.item"));
        // F1 with no modifier triggers this item without opening the menu.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        menuItem.addActionListener(action -> _presenter.displayHelp(_desktopView));
        return menuItem;
    }

    private JMenuItem _createMenuItemAbout() {
        var menuItem = new JMenuItem(L10n.getString("help_menu.about.item"));
        // The about dialog takes no parent window; the presenter centers it on the screen.
        menuItem.addActionListener(action -> _presenter.displayAbout());
        return menuItem;
    }
}
