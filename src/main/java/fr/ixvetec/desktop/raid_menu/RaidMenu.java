/*
 * Builds the raid menu of the desktop window and hands each menu item's action to a
 * RaidMenuPresenter made in the constructor from the desktop presenter and view. _initializeUI
 * builds the items once, in a fixed order, and puts the SportIdent result entries in a nested
 * submenu. Only the summary item has state: the owner calls update with the desktop presenter, and
 * the item is enabled only while the raid has at least one parcours.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

@ExcludeFromJacocoGeneratedReport
public final class RaidMenu extends JMenu implements StatefulComponent {

    /**
     * Declared transient so the presenter stays out of the Java serialization that JMenu inherits
     * from Component. Every item's listener calls into it.
     */
    private final transient RaidMenuPresenter _presenter;

    /**
     * Kept as a field, unlike the other items, because update changes its enabled state after
     * construction.
     */
    private JMenuItem _summaryMenuItem;

    public RaidMenu(final DesktopView desktopView,
                    final DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.raid.title"));
        _presenter = new RaidMenuPresenter(
                presenter,
                desktopView);
        // Must run before any update call, because update dereferences _summaryMenuItem, which is
        // assigned while building the items.
        _initializeUI();
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        // A parcours count of 0 disables the summary and a count of 3 enables it. The raid comes
        // from the presenter passed to this call, not from the one captured in the constructor.
        _summaryMenuItem.setEnabled(presenter.getRaid().getParcoursVector().getSize() > 0);
    }

    /**
     * The add calls set the on-screen order: summary, team search, penalties and the SportIdent
     * submenu, then the two balise edits, then settings, with a separator between groups.
     */
    private void _initializeUI() {
        add(_createMenuItemRaidSummary());
        add(_createMenuEquipeSearch());
        add(_createMenuItemPenalty());
        add(_createMenuSportIdentResults());
        add(new JSeparator());
        add(_createMenuReplaceBalise());
        add(_createMenuSwapTwoBalises());
        add(new JSeparator());
        add(_createMenuItemRaidConfiguration());
    }

    private JMenuItem _createMenuItemRaidSummary() {
        _summaryMenuItem = new JMenuItem(L10n.getString("desktop.menu.raid.summary.menuitem"));
        _summaryMenuItem.addActionListener(action -> _presenter.displayRaidSummary());
        return _summaryMenuItem;
    }

    private JMenuItem _createMenuEquipeSearch() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.raid.search.equipe"));
        // Ctrl+F runs the team search without opening the menu first.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                                                       InputEvent.CTRL_DOWN_MASK));
        menuItem.addActionListener(event -> _presenter.searchEquipe());
        return menuItem;
    }

    private JMenuItem _createMenuItemPenalty() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.raid.penalty"));
        menuItem.addActionListener(event -> _presenter.managePenalties());
        return menuItem;
    }

    /**
     * Puts the three SportIdent result actions (manage, export to CSV, import from CSV) in a
     * submenu, which has no listener of its own.
     */
    private JMenu _createMenuSportIdentResults() {
        final JMenu menu = new JMenu(L10n.getString("desktop.menu.raid.sportident"));
        menu.add(_createMenuItemManageResults());
        menu.add(_createMenuItemExportResultToCsvFile());
        menu.add(_createMenuImportResultFromCsvFile());
        return menu;
    }

    private JMenuItem _createMenuItemManageResults() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.manage"));
        menuItem.addActionListener(event -> _presenter.managePuceResults());
        return menuItem;
    }

    private JMenuItem _createMenuItemExportResultToCsvFile() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.export"));
        menuItem.addActionListener(event -> _presenter.exportResultToCsvFile());
        return menuItem;
    }

    private JMenuItem _createMenuImportResultFromCsvFile() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.import"));
        menuItem.addActionListener(action -> _presenter.importResultFromCsvFile());
        return menuItem;
    }

    private JMenuItem _createMenuItemRaidConfiguration() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.raid.settings"));
        menuItem.addActionListener(event -> _presenter.configureRaid());
        return menuItem;
    }

    private JMenuItem _createMenuReplaceBalise() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.raid.replace_balise"));
        menuItem.addActionListener(event -> _presenter.replaceBalises());
        return menuItem;
    }

    private JMenuItem _createMenuSwapTwoBalises() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.raid.swap_two_balises"));
        menuItem.addActionListener(event -> _presenter.swapTwoBalises());
        return menuItem;
    }

}
