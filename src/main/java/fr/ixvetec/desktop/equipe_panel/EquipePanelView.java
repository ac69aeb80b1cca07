/*
 * A Swing panel showing the raid's team list below a row of icon buttons. Each button, mouse
 * gesture and the Delete shortcut forwards to an EquipePanelPresenter created with the same JList,
 * which changes the model and calls back update or updateEquipeTotal. update enables buttons from
 * desktop presenter state and the number of rows listed. A right-click on a team with chip results
 * for the selected etape opens a one-item popup, and a double-click opens the editor. The popup is
 * hidden on the next click or when the list loses focus.
 */
package fr.ixvetec.desktop.equipe_panel;

import com.formdev.flatlaf.ui.FlatLineBorder;

import fr.ixvetec.L10n;
import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

@ExcludeFromJacocoGeneratedReport
public final class EquipePanelView extends JPanel implements StatefulComponent {

    /**
     * Transient so that the presenter is left out when the Serializable JPanel is serialized.
     */
    private final transient EquipePanelPresenter _presenter;
    private final JList<Equipe> _equipeList;
    /**
     * One popup is reused; _createPopupMenu empties and refills it on each right-click.
     */
    private final JPopupMenu _popupMenu = new JPopupMenu();
    /**
     * These widgets are assigned by the _create methods during _initializeUI and are null before
     * that, so update must not run earlier.
     */
    private JLabel _teamCounterLabel;
    private JButton _addButton;
    private JButton _editTeamButton;
    private JButton _deleteButton;
    private JButton _exportEquipesButton;
    private JButton _importEquipesButton;
    private JButton _moveEquipesButton;
    private JButton _sortEquipesButton;
    private JButton _numberBibsButton;

    public EquipePanelView(DesktopView parent,
                           DesktopPresenter presenter,
                           JList<Equipe> equipeList) {
        super(new BorderLayout());
        _equipeList = equipeList;
        // The presenter receives this panel so that it can call update and updateEquipeTotal
        // later. Its constructor only stores references, so it runs safely before the widgets
        // exist.
        _presenter = new EquipePanelPresenter(this, presenter, parent, equipeList);
        _initializeUI(parent, equipeList);
    }

    /**
     * Add needs a parcours plus either a selected variante or exactly one variante. Example: 3
     * variantes with none selected (index -1) disables it, while 1 variante with none selected
     * enables it. Import needs only a parcours. The other buttons also need at least one listed
     * row. The search button is never touched here.
     */
    @Override
    public void update(DesktopPresenter presenter) {
        boolean hasParcours = presenter.hasParcours();
        int numberOfVariantes = presenter.getVarianteComboBox().getModel().getSize();
        boolean isVarianteSelected = presenter.getVarianteComboBox().getSelectedItemIndex() > -1;

        _addButton.setEnabled(hasParcours && (isVarianteSelected || (numberOfVariantes == 1)));

        boolean hasEquipe = _presenter.hasEquipes();
        _editTeamButton.setEnabled(hasParcours && hasEquipe);
        _deleteButton.setEnabled(hasParcours && hasEquipe);
        _exportEquipesButton.setEnabled(hasParcours && hasEquipe);
        _importEquipesButton.setEnabled(hasParcours);
        _moveEquipesButton.setEnabled(hasParcours && hasEquipe);
        _sortEquipesButton.setEnabled(hasParcours && hasEquipe);
        _numberBibsButton.setEnabled(hasParcours && hasEquipe);
    }

    @SuppressWarnings("EmptyMethod")
    public void setEnabledPuceReaderButton(boolean value) {
    }

    public void readSportIdentPuce() {
        _presenter.readSportIdentPuce();
    }

    @SuppressWarnings("EmptyMethod")
    public void changePuceReaderIcon(String iconFilename) {
    }

    /**
     * Only counts above 1 use the plural key. Example: 0 and 1 both use the singular text.
     */
    public void updateEquipeTotal(int number) {
        if (number > 1) {
            _teamCounterLabel.setText(String.format(L10n.getString("equipe_panel.equipe_count_plural", number)));
        } else {
            _teamCounterLabel.setText(String.format(L10n.getString("equipe_panel.equipe_count_singular", number)));
        }
    }

    public void searchEquipe() {
        _presenter.searchEquipe();
    }

    /*------------------------------*
     | P R I V A T E   M E T H O D S
     *------------------------------*/

    private void _initializeUI(DesktopView parent, JList<Equipe> equipeList) {
        setBorder(new TitledBorder(null, L10n.getString("equipe_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        setMinimumSize(new Dimension(450, 100));
        add(_createButtonPanel(), BorderLayout.NORTH);
        add(_createTable(parent, equipeList), BorderLayout.CENTER);
    }

    /**
     * Insertion order sets the left-to-right button order in the FlowLayout.
     */
    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createTeamCounterPanel());
        panel.add(_createAddTeamButton());
        panel.add(_createEditTeamButton());
        panel.add(_createDeleteTeamButton());
        panel.add(_createSearchButton());
        panel.add(_createMoveEquipesButton());
        panel.add(_createNumberBibsButton());
        panel.add(_createSortTeamButton());
        panel.add(_createImportTeamsButton());
        panel.add(_createExportEquipesButton());
        return panel;
    }

    private JButton _createImportTeamsButton() {
        _importEquipesButton = new IconButton("import-csv-24.png");
        _importEquipesButton.setToolTipText(L10n.getString("equipe_panel.import_csv.tooltip"));
        _importEquipesButton.addActionListener(event -> _presenter.createEquipeImportDialog());
        return _importEquipesButton;
    }

    /**
     * Does nothing on an empty list. The chooser opens in the raid folder, and the chosen path
     * goes through FileUtils.checkExtension with ".csv" before the export. Cancelling exports
     * nothing.
     */
    private JButton _createExportEquipesButton() {
        _exportEquipesButton = new IconButton("export-csv-24.png");
        _exportEquipesButton.setToolTipText(L10n.getString("equipe_panel.export_csv.tooltip"));
        _exportEquipesButton.addActionListener(event -> {
            if (_equipeList.getModel().getSize() > 0) {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new FileNameExtensionFilter(
                                L10n.getString("csv_file.description"),
                                "csv"));
                chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
                int returnVal = chooser.showSaveDialog(getRootPane());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filename = FileUtils.checkExtension(
                            chooser.getSelectedFile().getAbsolutePath(), ".csv");
                    _presenter.exportEquipes(filename);
                }
            }
        });
        return _exportEquipesButton;
    }

    /**
     * Kept in a local variable, not a field, so update never disables it.
     */
    private JButton _createSearchButton() {
        JButton searchButton = new IconButton("search-24.png");
        searchButton.setToolTipText(L10n.getString("equipe_panel.chip.tooltip"));
        searchButton.addActionListener(event -> _presenter.searchEquipe());
        return searchButton;
    }

    /**
     * Also checks for rows at click time, in addition to the enablement set by update.
     */
    private JButton _createNumberBibsButton() {
        _numberBibsButton = new IconButton("bib-24.png");
        _numberBibsButton.setToolTipText(L10n.getString("equipe_panel.bib_numbering.tooltip"));
        _numberBibsButton.addActionListener(event -> {
            if (_equipeList.getModel().getSize() > 0) {
                _presenter.numberAllBibs();
            }
        });
        return _numberBibsButton;
    }

    private JButton _createSortTeamButton() {
        _sortEquipesButton = new IconButton("sorting-24.png");
        _sortEquipesButton.addActionListener(event -> {
            if (_equipeList.getModel().getSize() > 0) {
                _presenter.sortEquipes();
            }
        });
        _sortEquipesButton.setToolTipText(L10n.getString("equipe_panel.sort.tooltip"));
        return _sortEquipesButton;
    }

    /**
     * Passes every selected team; the presenter then checks that a selection exists.
     */
    private JButton _createMoveEquipesButton() {
        _moveEquipesButton = new IconButton("move-24.png");
        _moveEquipesButton.setToolTipText(L10n.getString("equipe_panel.move.tooltip"));
        _moveEquipesButton.addActionListener(event -> {
            var equipes = _equipeList.getSelectedValuesList();
            _presenter.moveEquipesToAnotherParcours(equipes);
        });
        return _moveEquipesButton;
    }


    /**
     * Accent-coloured panel with a line border whose arc is 15. The label starts at 0 teams
     * (singular text).
     */
    private JComponent _createTeamCounterPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(LookAndFeelTheme.ACCENT_COLOR);
        panel.setBorder(new FlatLineBorder(new Insets(0, 0, 0, 0), LookAndFeelTheme.ACCENT_COLOR,
                0, 15));
        _teamCounterLabel = new JLabel();
        _teamCounterLabel.setForeground(Color.WHITE);
        updateEquipeTotal(0);
        panel.add(_teamCounterLabel);
        // "Resize" the panel
        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.width = 100;
        panel.setPreferredSize(preferredSize);
        return panel;
    }

    private JButton _createAddTeamButton() {
        _addButton = new IconButton("add-24.png");
        _addButton.setToolTipText(L10n.getString("equipe_panel.add.tooltip"));
        _addButton.addActionListener(event -> _presenter.addEquipe());
        return _addButton;
    }

    private JButton _createEditTeamButton() {
        _editTeamButton = new IconButton("edit-24.png");
        _editTeamButton.setToolTipText(L10n.getString("equipe_panel.modify.tooltip"));
        _editTeamButton.addActionListener(event -> {
            if (_equipeList.getSelectedIndex() != -1) {
                _presenter.editCurrentSelectedEquipe(_equipeList.getSelectedValue());
            }
        });
        return _editTeamButton;
    }

    private JButton _createDeleteTeamButton() {
        _deleteButton = new IconButton("delete-24.png");
        _deleteButton.setToolTipText(L10n.getString("equipe_panel.delete.tooltip"));
        // An AbstractAction also serves as an ActionListener; the Delete key shortcut runs the
        // same _deleteEquipes.
        _deleteButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _deleteEquipes();
            }
        });
        return _deleteButton;
    }

    /**
     * Requires rows and at least one selected row; all selected teams are passed for deletion.
     */
    private void _deleteEquipes() {
        if (_equipeList.getModel().getSize() > 0 && _equipeList.getSelectedIndex() > -1) {
            var equipes = _equipeList.getSelectedValuesList();
            _presenter.deleteCurrentSelectedEquipes(equipes);
        }
    }

    private JScrollPane _createTable(DesktopView parent, JList<Equipe> equipeList) {
        JScrollPane scrollPane = new JScrollPane();
        // The vertical scroll bar appears only when the team rows exceed the viewport.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(_createTeamList(parent, equipeList));
        return scrollPane;
    }

    /**
     * Clearing first keeps the popup at exactly one item, whose listener captures this click's
     * team. It hides the popup before opening the results dialog.
     */
    private void _createPopupMenu(Equipe equipe) {
        if (_popupMenu.getComponentCount() > 0) {
            _popupMenu.removeAll();
        }
        JMenuItem menuItem = new JMenuItem(L10n.getString("result_view.popup_menu_label3"));
        menuItem.addActionListener(event -> {
            _popupMenu.setVisible(false);
            _presenter.displaySportIdentPuceResults(equipe);
        });
        _popupMenu.add(menuItem);
    }

    private JList<Equipe> _createTeamList(DesktopView parent, JList<Equipe> equipeList) {
        equipeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                _popupMenu.setVisible(false);
                if (event.getClickCount() > 1) {
                    Equipe equipe = _equipeList.getSelectedValue();
                    _presenter.editCurrentSelectedEquipe(equipe);
                } else if (event.getButton() == MouseEvent.BUTTON3) {
                    // JList.locationToIndex returns the nearest row, so a right-click below the
                    // last row selects the last team. It returns -1 only for an empty list.
                    _equipeList.setSelectedIndex(_equipeList.locationToIndex(event.getPoint()));
                    Equipe equipe = _equipeList.getSelectedValue();
                    // The popup opens only if the team has chip results for the selected etape.
                    if (_presenter.hasResult(equipe)) {
                        _createPopupMenu(equipe);
                        _popupMenu.setLocation(event.getXOnScreen(), event.getYOnScreen());
                        _popupMenu.setVisible(true);
                        // Focus is requested so that a later focus loss fires focusLost and hides
                        // the popup.
                        equipeList.requestFocusInWindow();
                        equipeList.requestFocus();
                    }
                }
            }
        });
        SwingUtils.addDeleteShortcut(equipeList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _deleteEquipes();
            }
        });

        equipeList.setMinimumSize(new Dimension(450, 0));
        // Multiple-interval selection lets delete and move act on several teams at once.
        equipeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        equipeList.setCellRenderer(new EquipeListCellRenderer(parent));
        equipeList.setFocusable(true);
        equipeList.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Nothing to do here
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Hides the popup whenever the list loses focus, for example when another
                // component is clicked.
                _popupMenu.setVisible(false);
            }
        });
        return equipeList;
    }

}
