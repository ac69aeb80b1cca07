/*
 * Swing panel that shows a classification results table with two filters: a pair of radio buttons
 * choosing Parcours or Etape results, and a category combo box. Every control's action calls the
 * presenter's refreshResultTable. refreshTable builds a new table model from the presenter using
 * the category combo box, then sets column renderers and widths. The Parcours combo box comes from
 * the caller, and only its selection is read here: with no selection the table is emptied. The
 * category list is filled on the first refresh that has a selection, with an all-categories entry
 * at index 0.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.result_panel.EtapeTableModel;
import fr.ixvetec.desktop.result_panel.ParcoursTableModel;
import fr.ixvetec.desktop.swing_ext.TableWithHeaderTooltips;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@ExcludeFromJacocoGeneratedReport
final class ClassificationView extends JPanel {
    /**
     * Marked transient because the panel is Serializable and the presenter must not be serialized
     * with it.
     */
    private final transient SimulationPresenter _presenter;
    /**
     * Supplied and owned by the caller; only its selected index is read here.
     */
    private final JComboBox<Parcours> _parcoursComboBox;
    /**
     * Handed whole to the presenter, which reads the chosen category from it when building
     * results.
     */
    private final JComboBox<Categorie> _categoryComboBox = new JComboBox<>();

    /**
     * These three fields are set during _initializeUI, so refreshTable relies on the constructor
     * having completed.
     */
    private JTable _resultTable;
    private JRadioButton _etapeRadioButton;
    private JRadioButton _parcoursRadioButton;

    ClassificationView(SimulationPresenter presenter, JComboBox<Parcours> parcoursComboBox) {
        super(new BorderLayout());
        this._presenter = presenter;
        this._parcoursComboBox = parcoursComboBox;
        _initializeUI();
    }

    void refreshTable() {
        if (_parcoursComboBox.getSelectedIndex() >= 0) {
            // The combo box is filled only while it is empty, so the existing entries and
            // selection are kept on later refreshes.
            if (_categoryComboBox.getModel().getSize() <= 0) {
                _fillCategoriesComboBox();
            }

            // Etape is the default choice; the Parcours model is used only when its button is
            // selected.
            if (_parcoursRadioButton.isSelected()) {
                _resultTable.setModel(
                        new ParcoursTableModel(_presenter.createParcoursResult(_categoryComboBox)));
            } else {
                _resultTable.setModel(new EtapeTableModel(_presenter.createEtapeResult(_categoryComboBox)));
            }

            // Runs after setModel because a new model rebuilds the columns, which drops earlier
            // renderers and widths.
            _updateTableColumnModel();
        } else {
            // An empty DefaultTableModel clears both rows and columns.
            _resultTable.setModel(new DefaultTableModel());
        }
    }

    private void _initializeUI() {
        setLayout(new BorderLayout());
        add(_createControlPanel(), BorderLayout.NORTH);
        add(_createResultsPanel(), BorderLayout.CENTER);
    }

    private JPanel _createControlPanel() {
        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
        // Aligns the two toolbars on their baselines within the row.
        layout.setAlignOnBaseline(true);

        JPanel panel = new JPanel(layout);
        panel.add(_createTypeToolbar());
        panel.add(_createFilterToolbar());
        return panel;
    }

    private JComponent _createResultsPanel() {
        JTable table = _createDetailedResultsTable();
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    private void _fillCategoriesComboBox() {
        _categoryComboBox.removeAllItems();
        // ajout de la premiere categorie (toutes les categories)
        _categoryComboBox.addItem(new Categorie(L10n.getString("result_view.detailed_result.categorie.label1"),
                L10n.getString("result_view.detailed_result.categorie.label2")));

        // The presenter's categories follow the all-categories entry, so index 0 always stays the
        // unfiltered choice and is the one selected.
        List<Categorie> categorieVector = _presenter.getCategorieVector();
        for (Categorie c : categorieVector) {
            _categoryComboBox.addItem(c);
        }
        _categoryComboBox.setSelectedIndex(0);
    }

    private void _updateTableColumnModel() {
        // centrage textuel des nombres
        DefaultTableCellRenderer centerCellRenderer = new DefaultTableCellRenderer();
        centerCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        TableColumnModel columnModel = _resultTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            // Column 3 keeps the default left-aligned renderer; all other columns share one
            // centered renderer instance.
            if (i != 3) {
                columnModel.getColumn(i).setCellRenderer(centerCellRenderer);
            }
        }

        // adaptation de la taille des colonnes
        for (int column = 0; column < _resultTable.getColumnCount(); column++) {
            TableColumn tableColumn = _resultTable.getColumnModel().getColumn(column);
            // Each width starts from the column's current preferred width and grows to the widest
            // rendered cell plus the intercell spacing, capped at the maximum width.
            int preferredWidth = tableColumn.getPreferredWidth();
            int maxWidth = tableColumn.getMaxWidth();

            for (int row = 0; row < _resultTable.getRowCount(); row++) {
                TableCellRenderer cellRenderer = _resultTable.getCellRenderer(row, column);
                Component c = _resultTable.prepareRenderer(cellRenderer, row, column);
                int width = c.getPreferredSize().width + _resultTable.getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);

                // We've exceeded the maximum width, no need to check other rows

                if (preferredWidth >= maxWidth) {
                    preferredWidth = maxWidth;
                    break;
                }
            }

            // Adds 20% margin, e.g. an 81-pixel cell gives 97; TableColumn clamps any result above
            // the maximum width back to it.
            tableColumn.setPreferredWidth((int) (preferredWidth * 1.2));
        }
    }

    private JTable _createDetailedResultsTable() {
        _resultTable = new TableWithHeaderTooltips();
        // In this mode the preferred widths act as proportions whenever all columns fit in the
        // viewport.
        _resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        _resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _resultTable.getTableHeader().setReorderingAllowed(false);
        _resultTable.getTableHeader().setBackground(Color.BLACK);
        _resultTable.getTableHeader().setForeground(Color.WHITE);
        _resultTable.setFocusable(true);
        // Because a row sorter is created automatically, each setModel in refreshTable installs a
        // new sorter, so the user's sort order resets on every refresh.
        _resultTable.setAutoCreateRowSorter(true);

        Font font = _resultTable.getTableHeader().getFont();
        _resultTable.getTableHeader().setFont(font.deriveFont(12.0f));

        return _resultTable;
    }

    private JRadioButton _createEtapeRadioButton() {
        _etapeRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type.choice2"));
        _etapeRadioButton.addActionListener(e -> _presenter.refreshResultTable());
        // Selected at start so that the first refresh shows Etape results.
        _etapeRadioButton.setSelected(true);
        return _etapeRadioButton;
    }

    private JRadioButton _createParcoursButton() {
        _parcoursRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type.choice3"));
        _parcoursRadioButton.addActionListener(e -> _presenter.refreshResultTable());
        return _parcoursRadioButton;
    }

    private JPanel _createTypeToolbar() {

        // creation du panel
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.type.title"),
                TitledBorder.LEADING, TitledBorder.TOP));

        // Parcours appears above Etape in the panel; the ButtonGroup below makes the two buttons
        // exclusive.
        panel.add(_createParcoursButton());
        panel.add(_createEtapeRadioButton());

        // grouper les 2 types
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(_etapeRadioButton);
        buttonGroup.add(_parcoursRadioButton);

        // ajustier la taille
        Dimension preferredSize = panel.getPreferredSize();
        // A fixed height of 90 gives this toolbar the same height as the filter toolbar, while the
        // width still follows the content.
        preferredSize.height = 90;
        panel.setPreferredSize(preferredSize);

        return panel;
    }

    private JPanel _createFilterToolbar() {
        // creation du panel
        JPanel panel = new JPanel();
        // With two rows set, GridLayout works out the column count from the number of components,
        // so these two components stack as label above combo box.
        panel.setLayout(new GridLayout(2, 2));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.filter.title"),
                TitledBorder.LEADING, TitledBorder.TOP));

        // ajout d'un textelabel
        panel.add(new JLabel(L10n.getString("result_view.detailed_result.filter.label1")));

        // ajout de la comboBox
        panel.add(_createCategorieComboBox());

        // ajustier la taille
        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.height = 90;
        panel.setPreferredSize(preferredSize);

        return panel;
    }

    private JComboBox<Categorie> _createCategorieComboBox() {
        Dimension preferredSize = _categoryComboBox.getPreferredSize();
        // Fixes the width at 100 pixels but keeps the height the content asks for.
        preferredSize.width = 100;
        _categoryComboBox.setPreferredSize(preferredSize);
        // Picking a category triggers a refresh through the presenter, like the radio buttons do.
        _categoryComboBox.addActionListener(e -> _presenter.refreshResultTable());
        return _categoryComboBox;
    }
}
