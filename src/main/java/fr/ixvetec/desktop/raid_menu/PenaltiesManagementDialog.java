/*
 * Modal dialog for managing the penalties of one étape of one parcours of the current raid. They
 * are shown in a table whose column 2 holds each row's puce ids and whose penalty columns start at
 * index 3. The parcours combo box drives the étape combo box, and any change to either rebuilds
 * the table through _refreshTable, which also resizes the columns and recomputes which buttons are
 * enabled. Buttons and double clicks open PenaltyEditor or IndividualPenaltyEditor, or import,
 * export or delete; afterwards the table is refreshed and the raid is flagged modified through the
 * DesktopPresenter. The widgets must exist before any data is loaded.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Manage all penalties
 *
 */
@ExcludeFromJacocoGeneratedReport
final class PenaltiesManagementDialog extends GDialog {

    /**
     * Marked transient so both presenters are skipped if the dialog is serialized.
     */
    private final transient DesktopPresenter _desktopPresenter;
    /**
     * Passed on to PenaltyEditor and CsvPenaltyHelper rather than used directly here.
     */
    private final transient RaidMenuPresenter _raidMenuPresenter;

    /**
     * Its model is replaced on every refresh, so code that needs the model, such as the export
     * action, reads it from _table.getModel() at the moment of use.
     */
    private JTable _table;
    private JComboBox<Parcours> _parcoursComboBox;
    private JComboBox<Etape> _etapesComboBox;
    /**
     * Button fields are kept so that _updateButton can enable or disable them after each click or
     * refresh.
     */
    private JButton _editIndividualPenaltyButton;
    private JButton _addPenaltyButton;
    private JButton _editPenaltyButton;
    private JButton _deletePenaliteButton;
    private JButton _exportPenalitesButton;

    PenaltiesManagementDialog(JFrame parent, RaidMenuPresenter raidMenuPresenter, DesktopPresenter desktopPresenter) {
        super(parent);
        _desktopPresenter = desktopPresenter;
        _raidMenuPresenter = raidMenuPresenter;
        // Order matters: _initialiseData and _updateButton both dereference the combo boxes, table
        // and buttons that _initializeUI creates.
        _initializeUI();
        _initialiseData();
        _updateButton();
    }

    private void _initializeUI() {
        setModal(true);
        setIconImage(Toolkit.getDefaultToolkit().getImage(PenaltiesManagementDialog.class.getClassLoader().getResource("fr/ixvetec/icon/logo32.png")));
        setTitle(L10n.getString("penalty_management_dialog.title"));
        setMinimumSize(new Dimension(750, 400));
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Panels stack top to bottom: global penalty controls, then the individual penalty button,
        // then the table.
        contentPane.add(_createGlobalPanel());
        contentPane.add(_createPenaliteIndividualButtonPanel());
        contentPane.add(_createTeamListPanel());
        setContentPane(contentPane);
        pack();
    }

    private JPanel _createGlobalPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("penalty_management_dialog.global_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(new JLabel(L10n.getString("penalty_management_dialog.global_panel.label1")));
        panel.add(_createParcoursComboBox());
        panel.add(new JLabel(L10n.getString("penalty_management_dialog.global_panel.label2")));
        panel.add(_createEtapesComboBox());
        panel.add(_createAddPenaliteButton());
        panel.add(_createEditPenaliteButton());
        panel.add(_createDeletePenaliteButton());
        panel.add(_createImportPenaltyButton());
        panel.add(_createExportPenalitesButton());
        return panel;
    }

    private JButton _createAddPenaliteButton() {
        _addPenaltyButton = new IconButton("add-24.png");
        _addPenaltyButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.button_add"));
        _addPenaltyButton.addActionListener(event -> {
            // Nothing happens without a selected étape, because the new Penalite takes both the
            // selected parcours and the selected étape. The editor gets _refreshTable as its
            // callback, plus true here where the edit button passes false.
            if (_etapesComboBox.getSelectedIndex() > -1) {
                Penalite penalty = new Penalite();
                penalty.setParcours((Parcours) _parcoursComboBox.getSelectedItem());
                penalty.setEtape((Etape) _etapesComboBox.getSelectedItem());
                PenaltyEditor editor = new PenaltyEditor(this, _raidMenuPresenter, penalty, this::_refreshTable, true);
                // The raid is flagged modified when the editor opens, not from the editor's
                // callback.
                _desktopPresenter.setModified(true);
                editor.setLocationRelativeTo(null);
                editor.setVisible(true);
            }
        });
        return _addPenaltyButton;
    }

    private JButton _createEditPenaliteButton() {
        _editPenaltyButton = new IconButton("edit-24.png");
        _editPenaltyButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.button_edit"));
        _editPenaltyButton.addActionListener(event -> {
            // Penalty columns start at 3
            if (_table.getSelectedColumn() > 2) {
                // Converts the selected table column into the penalty's position within the
                // selected étape, which getPenalite uses to find it.
                int index = _getSelectedColumnIndex();
                Penalite penalty = _desktopPresenter.getRaid().getPenalite((Etape) _etapesComboBox.getSelectedItem(), index);
                PenaltyEditor editor = new PenaltyEditor(this, _raidMenuPresenter, penalty, this::_refreshTable, false);
                _desktopPresenter.setModified(true);
                editor.setLocationRelativeTo(null);
                editor.setVisible(true);
            }
        });
        return _editPenaltyButton;
    }

    private JButton _createDeletePenaliteButton() {
        _deletePenaliteButton = new IconButton("delete-24.png");
        _deletePenaliteButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.button_delete"));
        _deletePenaliteButton.addActionListener(event -> _deletePenalite());

        return _deletePenaliteButton;
    }

    /**
     * Shared by the delete button and the Delete key on the table. It needs a penalty column and
     * an existing penalty at that position, and asks for confirmation before removing the penalty
     * from the raid's penalty list. Answering No or closing the confirmation leaves the raid and
     * the table unchanged.
     */
    private void _deletePenalite() {
        // Penalty columns start at 3
        if (_table.getSelectedColumn() > 2) {
            int index = _getSelectedColumnIndex();
            Penalite penalite = _desktopPresenter.getRaid().getPenalite((Etape) _etapesComboBox.getSelectedItem(), index);
            if (penalite != null) {
                int answer = JOptionPane.showConfirmDialog(rootPane, L10n.getString("penalty_management_dialog.global_panel.delete.message", penalite.getName()),
                        L10n.getString("penalty_management_dialog.global_panel.delete.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    _desktopPresenter.getRaid().getPenaliteVector().remove(penalite);
                    _refreshTable();
                    _desktopPresenter.setModified(true);
                }
            }
        }
    }

    private JButton _createImportPenaltyButton() {
        JButton button = new IconButton("import-csv-24.png");
        button.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.tooltip_import_penalty"));
        button.addActionListener(event -> {
            // Import targets the selected parcours and étape, so it does nothing when no étape is
            // selected.
            if (_etapesComboBox.getSelectedIndex() > -1) {
                JFileChooser chooser = new JFileChooser(_desktopPresenter.getRaidFolderPath());
                FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
                chooser.setFileFilter(filter);
                int returnVal = chooser.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filename = chooser.getSelectedFile().getAbsolutePath();
                    _desktopPresenter.setLastOpenDirectory(chooser.getSelectedFile());
                    // Once the helper returns, the table is rebuilt from the raid so whatever the
                    // import added appears, and the raid is flagged modified.
                    CsvPenaltyHelper.importAsCsv(_raidMenuPresenter, (Parcours) _parcoursComboBox.getSelectedItem(),
                            (Etape) _etapesComboBox.getSelectedItem(), filename);
                    _refreshTable();
                    _desktopPresenter.setModified(true);
                }
            }
        });
        return button;
    }

    private JButton _createExportPenalitesButton() {
        _exportPenalitesButton = new IconButton("export-csv-24.png");
        _exportPenalitesButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.tooltip_export_penalty"));
        _exportPenalitesButton.addActionListener(event -> {
            JFileChooser chooser = new JFileChooser(_desktopPresenter.getRaidFolderPath());
            FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
            chooser.setFileFilter(filter);
            int returnVal = chooser.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = FileUtils.checkExtension(chooser.getSelectedFile().getAbsolutePath(), ".csv");
                _desktopPresenter.setLastOpenDirectory(chooser.getSelectedFile());
                // Exports the model currently displayed, so the file holds exactly the parcours
                // and étape on screen. The cast relies on the model that _refreshTable installs.
                CsvPenaltyHelper.exportPenalties((PenaliteTableModel) _table.getModel(), filename);
            }
        });
        return _exportPenalitesButton;
    }

    private JComboBox<Etape> _createEtapesComboBox() {
        _etapesComboBox = new JComboBox<>();
        // Any item event, whether selection or deselection, rebuilds the table for the étape now
        // chosen.
        _etapesComboBox.addItemListener(event -> _refreshTable());
        return _etapesComboBox;
    }

    private JComboBox<Parcours> _createParcoursComboBox() {
        _parcoursComboBox = new JComboBox<>();
        // A selected parcours replaces the étape list with its own étapes and selects the first
        // one, or none when it has no étape. With no parcours selected, the étape list is emptied.
        // The table is rebuilt in every case, so it never shows penalties from the previous
        // parcours.
        _parcoursComboBox.addItemListener(event -> {
            if (_parcoursComboBox.getSelectedIndex() != -1) {
                assert _parcoursComboBox.getSelectedItem() != null;
                _etapesComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector()));
                _etapesComboBox.repaint();
                if (_etapesComboBox.getItemCount() > 0) {
                    _etapesComboBox.setSelectedIndex(0);
                } else {
                    _etapesComboBox.setSelectedIndex(-1);
                }
            } else {
                _etapesComboBox.removeAllItems();
                _etapesComboBox.repaint();
                _etapesComboBox.setSelectedIndex(-1);
            }
            _refreshTable();
        });
        return _parcoursComboBox;
    }

    private JPanel _createPenaliteIndividualButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("penalty_management_dialog.individual_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        _editIndividualPenaltyButton = new IconButton("edit-24.png");
        _editIndividualPenaltyButton.setToolTipText(L10n.getString("penalty_management_dialog.individual_panel.edit.tooltip"));
        _editIndividualPenaltyButton.addActionListener(event -> _openIndividualPenaltyEditor());
        panel.add(_editIndividualPenaltyButton);

        return panel;
    }

    private JPanel _createTeamListPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        // The table tracks the viewport width only while its columns fit. Once its preferred width
        // reaches the parent's width it keeps its own width, and the scroll pane shows a
        // horizontal scroll bar.
        _table = new JTable() {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                return super.getScrollableTracksViewportWidth() &&
                        getPreferredSize().width < getParent().getWidth();
            }
        };
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Each click can change the selected cell, so button states are recomputed on
                // every click. A double click with the left button also opens the individual
                // penalty editor.
                _updateButton();
                if (event.getClickCount() > 1 && event.getButton() == MouseEvent.BUTTON1) {
                    _openIndividualPenaltyEditor();
                }
            }
        });
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.getTableHeader().setBackground(Color.BLACK);
        _table.getTableHeader().setForeground(Color.WHITE);
        Font font = _table.getTableHeader().getFont();
        _table.getTableHeader().setFont(font.deriveFont(12f));
        // Cell selection rather than row selection: the selected column identifies the penalty and
        // the selected row identifies the puce.
        _table.setRowSelectionAllowed(false);
        _table.setCellSelectionEnabled(true);
        _table.setFocusable(true);
        _table.getTableHeader().setReorderingAllowed(false);
        // On supprime le tout avec un DELETE
        SwingUtils.addDeleteShortcut(_table, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _deletePenalite();
            }
        });
        scrollPane.setViewportView(_table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    private void _openIndividualPenaltyEditor() {
        // Opens only for a penalty column (index above 2) on a row whose column 2 holds a
        // non-empty puce id.
        if (_table.getSelectedColumn() > 2 && !((String) _table.getValueAt(_table.getSelectedRow(), 2)).isEmpty()) {
            // An empty penalty cell means this puce has no individual penalty there yet, so the
            // editor opens in creation mode. Its callback attaches the returned entries to the
            // selected penalty, rebuilds the table and flags the raid modified.
            boolean isACreation = ((String) _table.getValueAt(_table.getSelectedRow(), _table.getSelectedColumn())).isEmpty();
            IndividualPenaltyEditor editor = new IndividualPenaltyEditor(this, _getSelectedIndividualPenalties(), individualPenalties -> {
                _addIndividualPenalties(individualPenalties);
                _refreshTable();
                _desktopPresenter.setModified(true);
            }, isACreation);
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
        }
    }

    private void _initialiseData() {
        // With no parcours, the combo boxes stay empty and the table keeps its initial empty
        // model, so _updateButton leaves the export button disabled.
        if (_desktopPresenter.getRaid().getParcoursVector().getSize() > 0) {
            _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_desktopPresenter.getRaid().getParcoursVector().getParcoursVector()));
            // A DefaultComboBoxModel built from a non-empty list selects its first element, which
            // this assert relies on.
            assert _parcoursComboBox.getSelectedItem() != null;
            _etapesComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector()));
            _etapesComboBox.repaint();
            if (_etapesComboBox.getItemCount() > 0) {
                _etapesComboBox.setSelectedIndex(0);
            } else {
                _etapesComboBox.setSelectedIndex(-1);
            }
            _refreshTable();
        }
    }

    private void _updateButton() {
        // Adding needs an étape; editing and deleting need a selected penalty column (index above
        // 2); exporting needs at least one row.
        _addPenaltyButton.setEnabled(_etapesComboBox.getSelectedIndex() > -1);
        boolean isPenaltyColumnSelected = _table.getSelectedColumn() > 2;
        _editPenaltyButton.setEnabled(isPenaltyColumnSelected);
        _deletePenaliteButton.setEnabled(isPenaltyColumnSelected);
        _exportPenalitesButton.setEnabled(_table.getModel().getRowCount() > 0);
        boolean isAPenaltySelected = isPenaltyColumnSelected && !((String) _table.getValueAt(_table.getSelectedRow(), 2)).isEmpty();
        // La colonne sélectionnée est une colonne de pénalité et la puce n'est pas vide (Sinon c'est une création)
        _editIndividualPenaltyButton.setEnabled(isAPenaltySelected);
    }

    /**
     * Each returned entry is attached to the penalty behind the currently selected column of the
     * selected étape. When no penalty matches that position, the entry is skipped.
     */
    private void _addIndividualPenalties(List<PenaliteIndividuelle> individualPenalties) {
        // Mise à jour du raid
        Raid raid = _desktopPresenter.getRaid();
        for (PenaliteIndividuelle p : individualPenalties) {
            Penalite penalite = raid.getPenalite((Etape) _etapesComboBox.getSelectedItem(), _getSelectedColumnIndex());
            if (penalite != null) {
                penalite.addPenaliteIndividuelle(p);
            }
        }
    }

    /**
     * Rebuilds the model from the raid for the selected parcours and étape, which are null when a
     * box is empty. setModel creates fresh columns, so renderers and widths are reapplied, and the
     * button states are then recomputed.
     */
    private void _refreshTable() {
        _table.setModel(new PenaliteTableModel(_desktopPresenter.getRaid(),
                (Parcours) _parcoursComboBox.getSelectedItem(), (Etape) _etapesComboBox.getSelectedItem()));
        _updateTableColumnModel();
        _updateButton();
    }

    private int _getSelectedColumnIndex() {
        // Penalty columns start at 3 and each penalty spans two adjacent columns, so the offset is
        // halved, rounding down. Columns 3 and 4 give 0; column 6 gives 6 - 3 = 3, which is odd,
        // so (3 - 1) / 2 = 1.
        int index = _table.getSelectedColumn() - 3;
        // Index impair ?
        if (index % 2 == 1) {
            index = (index - 1) / 2;
        } else {
            index = index / 2;
        }
        return index;
    }

    private PenaliteIndividuelle[] _getSelectedIndividualPenalties() {
        // Builds one fresh entry per selected row instead of handing out the stored objects, so
        // the editor works on copies. Each entry gets the puce id from column 2. Points and time
        // are copied when the raid already has an individual penalty for this étape, penalty and
        // puce.
        PenaliteIndividuelle[] selected = new PenaliteIndividuelle[_table.getSelectedRowCount()];
        int[] selectedRowIndexes = _table.getSelectedRows();
        for (int i = 0; i < selectedRowIndexes.length; i++) {
            PenaliteIndividuelle penalty = new PenaliteIndividuelle();
            penalty.setPuceIds((String) _table.getValueAt(selectedRowIndexes[i], 2));
            // retrieve the points and time if available
            PenaliteIndividuelle selectedPenalty = _desktopPresenter.getRaid().getPenaliteIndividuelle((Etape)
                            _etapesComboBox.getSelectedItem(), _getSelectedColumnIndex(),
                    (String) _table.getValueAt(selectedRowIndexes[i], 2));
            if (selectedPenalty != null) {
                penalty.setPoints(selectedPenalty.getPoints());
                penalty.setTimeInS(selectedPenalty.getTimeInS());
            }
            selected[i] = penalty;
        }
        return selected;
    }

    private void _updateTableColumnModel() {
        // Every column except index 3 is centered; column 3 keeps the default renderer's
        // alignment.
        DefaultTableCellRenderer centerCellRenderer = new DefaultTableCellRenderer();
        centerCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        TableColumnModel columnModel = _table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            if (i != 3) {
                columnModel.getColumn(i).setCellRenderer(centerCellRenderer);
            }
        }
        // Adjust table
        for (int i = 0; i < _table.getColumnCount(); i++) {
            TableColumn tableColumn = _table.getColumnModel().getColumn(i);
            int preferredWidth = tableColumn.getPreferredWidth();
            int maxWidth = tableColumn.getMaxWidth();

            for (int row = 0; row < _table.getRowCount(); row++) {
                TableCellRenderer cellRenderer = _table.getCellRenderer(row, i);
                Component c = _table.prepareRenderer(cellRenderer, row, i);
                int width = c.getPreferredSize().width + _table.getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);
                //We've exceeded the maximum width, no need to check other rows
                if (preferredWidth >= maxWidth) {
                    preferredWidth = maxWidth;
                    break;
                }
            }
            tableColumn.setPreferredWidth((int) (preferredWidth * 1.2));
        }
    }
}
