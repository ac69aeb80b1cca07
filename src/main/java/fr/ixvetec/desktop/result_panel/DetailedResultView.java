package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.TableWithHeaderTooltips;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.EpreuveVisualizationLevel;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.IVisualization;
import fr.ixvetec.result.ParcoursVisualizationLevel;
import fr.ixvetec.result.epreuve.EpreuveResult;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tab with the ranking table of the selected parcours, etape or epreuve and its export tools. The
 * parcours, etape and epreuve widgets are shared with the raid panel, whose presenter refreshes
 * this table when their selection changes.
 */
@ExcludeFromJacocoGeneratedReport
final class DetailedResultView extends JPanel {

    private static final String HTML_IMAGE_NAME = "html-24.png";

    /**
     * The whole-raid HTML export ranks a team with several chips on its worst chip; the table does
     * the same, so the exported page matches it.
     */
    private static final boolean USE_WORST_EQUIPE_PUCE = true;

    /**
     * Model column holding the chip ids in the three result models.
     */
    private static final int PUCE_COLUMN = 2;

    private final DesktopView _desktopView;
    private final JLabel _courseStateLabel;
    private final transient ResultPresenter _presenter;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JList<Epreuve> _epreuvesList;
    private final JComboBox<Etape> _etapesComboBox;
    private final JComboBox<Categorie> _categoriesComboBox;

    private final JComboBox<IVisualization> _levelComboBox = new JComboBox<>();
    private final JCheckBox _displayTeammateCheckBox = new JCheckBox(L10n.getString("result_view.detailed_result.display_teammates"));
    private final JCheckBox _cumulativePenalitesCheckBox = new JCheckBox(L10n.getString("result_view.detailed_result.cumulative_penalties"));
    private final JCheckBox _publicationCheckBox = new JCheckBox(L10n.getString("result_view.detailed_result.publication"));
    private final JSpinner _frequencySpinner = new JSpinner(new SpinnerNumberModel(60, 10, 3600, 10));
    private final JSpinner _podiumSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 20, 1));
    private final JPopupMenu _popupMenu = new JPopupMenu();

    private JTable _resultTable;
    private JRadioButton _epreuveRadioButton;
    private JRadioButton _etapeRadioButton;
    private JButton _htmlExportButton;
    private JButton _automaticExportButton;
    private JButton _csvExportButton;
    private JButton _printButton;
    private JButton _podiumButton;
    private boolean _isAutomaticExportRunning;

    /**
     * What was shown at the last successful HTML export: the selection and the table text. Null
     * until the first export.
     */
    private String _exportedResult;

    DetailedResultView(final DesktopView desktopView, final JLabel courseStateLabel, final ResultPresenter presenter,
                       final JComboBox<Parcours> parcoursComboBox, final JList<Epreuve> epreuvesList,
                       final JComboBox<Etape> etapesComboBox, final JComboBox<Categorie> categoriesComboBox) {
        super(new BorderLayout());
        _desktopView = desktopView;
        _courseStateLabel = courseStateLabel;
        _presenter = presenter;
        _parcoursComboBox = parcoursComboBox;
        _epreuvesList = epreuvesList;
        _etapesComboBox = etapesComboBox;
        _categoriesComboBox = categoriesComboBox;
        _initializeUI();
    }

    /**
     * The three status setters are called from the automatic export thread, so the icon is
     * changed on the EDT.
     */
    void setExportSuccess() {
        _setHtmlExportIcon("success-24.png");
    }

    void setExportFailure() {
        _setHtmlExportIcon("error-24.png");
    }

    void setExportNormal() {
        _setHtmlExportIcon(HTML_IMAGE_NAME);
    }

    /**
     * True when a ranking is shown and it, or the selection it belongs to, differs from the last
     * export.
     */
    boolean isModified() {
        return _resultTable.getModel() instanceof DataTableModel && !_getShownResult().equals(_exportedResult);
    }

    /**
     * Publishes too when the publication box is ticked. Returns the file path, or null when no
     * ranking is shown or the export failed.
     */
    String exportResultIntoHtmlFile() {
        if (!(_resultTable.getModel() instanceof DataTableModel)) {
            return null;
        }
        final Etape etape = (Etape) _etapesComboBox.getSelectedItem();
        final Epreuve epreuve = _epreuvesList.getSelectedValue();
        final String path = _presenter.exportResultIntoHtmlFile(_getVisualizationType(),
                ((Parcours) _parcoursComboBox.getSelectedItem()).getName(),
                ((Categorie) _categoriesComboBox.getSelectedItem()).getShortName(),
                etape == null ? null : etape.getName(), epreuve == null ? null : epreuve.getName(),
                _resultTable, _publicationCheckBox.isSelected());
        if (path != null) {
            _exportedResult = _getShownResult();
        }
        return path;
    }

    void update(final DesktopPresenter presenter) {
        final boolean hasParcours = presenter.hasParcours();
        _htmlExportButton.setEnabled(hasParcours);
        _automaticExportButton.setEnabled(hasParcours || _isAutomaticExportRunning);
        _csvExportButton.setEnabled(hasParcours);
        _printButton.setEnabled(hasParcours);
        _podiumButton.setEnabled(hasParcours);
        _displayTeammateCheckBox.setSelected(presenter.getRaid().withTeammates());
        // The raid settings dialog may have changed the categories.
        if (!_isCategoriesComboBoxUpToDate(presenter.getRaid())) {
            _presenter.fillCategoriesComboBox();
        }
    }

    /**
     * Rebuilds the table from the current selection; the table is emptied when the type lacks a
     * selection it needs.
     */
    void refreshResultTable() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        final Etape etape = (Etape) _etapesComboBox.getSelectedItem();
        final Epreuve epreuve = _epreuvesList.getSelectedValue();
        final Categorie categorie = (Categorie) _categoriesComboBox.getSelectedItem();
        final VisualizationType type = _getVisualizationType();
        if (parcours == null || categorie == null || (type != VisualizationType.PARCOURS && etape == null)
                || (type == VisualizationType.EPREUVE && epreuve == null)) {
            cleanTable();
            _courseStateLabel.setText(" ");
            return;
        }

        final Raid raid = _presenter.getRaid();
        final ParcoursVariante variante = _desktopView.getSelectedVariante();
        final boolean cumulativePenalites = _cumulativePenalitesCheckBox.isSelected();
        final IVisualization level = (IVisualization) _levelComboBox.getSelectedItem();
        switch (type) {
            case EPREUVE:
                _resultTable.setModel(new EpreuveTableModel(new EpreuveResult(raid, epreuve, etape, variante, categorie,
                        (EpreuveVisualizationLevel) level, USE_WORST_EQUIPE_PUCE, cumulativePenalites)));
                break;
            case ETAPE:
                _resultTable.setModel(new EtapeTableModel(new EtapeResult(raid, etape, parcours, variante, categorie,
                        (EtapeVisualizationLevel) level, USE_WORST_EQUIPE_PUCE, cumulativePenalites)));
                break;
            default:
                _resultTable.setModel(new ParcoursTableModel(new ParcoursResult(raid, parcours, categorie,
                        (ParcoursVisualizationLevel) level, USE_WORST_EQUIPE_PUCE, cumulativePenalites)));
                break;
        }
        // Must run after setModel, which rebuilds the columns.
        _updateTableColumnModel();
        _updateCourseStateLabel(parcours, etape, variante);
    }

    void cleanTable() {
        _resultTable.setModel(new DefaultTableModel());
    }

    void fillCategoriesComboBox() {
        _categoriesComboBox.removeAllItems();
        // The "all categories" entry is not in the raid's list, so the results apply no filter.
        _categoriesComboBox.addItem(new Categorie(L10n.getString("result_view.detailed_result.categorie.label1"),
                L10n.getString("result_view.detailed_result.categorie.label2")));
        for (final Categorie categorie : _presenter.getRaid().getCategorieVector().getCategorieVector()) {
            _categoriesComboBox.addItem(categorie);
        }
        _categoriesComboBox.setSelectedIndex(0);
    }

    int getPublishingFrequencyInS() {
        return (Integer) _frequencySpinner.getValue();
    }

    boolean isCumulativePenalitesCheckBoxSelected() {
        return _cumulativePenalitesCheckBox.isSelected();
    }

    private void _initializeUI() {
        final FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
        layout.setAlignOnBaseline(true);
        final JPanel controlPanel = new JPanel(layout);
        controlPanel.add(_createTypeToolbar());
        controlPanel.add(_createFilterToolbar());
        controlPanel.add(_createOptionToolbar());
        controlPanel.add(_createExportToolbar());
        add(controlPanel, BorderLayout.NORTH);

        _createDetailedResultsTable();
        final JScrollPane scrollPane = new JScrollPane(_resultTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, BorderLayout.CENTER);
    }

    private JPanel _createTypeToolbar() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.type.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;

        _epreuveRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type.choice1"));
        _etapeRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type.choice2"));
        final JRadioButton parcoursRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type.choice3"));
        final ButtonGroup buttonGroup = new ButtonGroup();
        c.gridx = 0;
        for (final JRadioButton radioButton : List.of(_epreuveRadioButton, _etapeRadioButton, parcoursRadioButton)) {
            buttonGroup.add(radioButton);
            radioButton.addActionListener(e -> _selectType());
            panel.add(radioButton, c);
        }

        c.gridx = 1;
        c.gridheight = 3;
        c.anchor = GridBagConstraints.CENTER;
        _levelComboBox.setToolTipText(L10n.getString("result_view.detailed_result.level.tooltip"));
        _levelComboBox.addActionListener(e -> refreshResultTable());
        panel.add(_levelComboBox, c);

        // Etape is the default type; setSelected fires no action, so the levels are set here.
        _etapeRadioButton.setSelected(true);
        _levelComboBox.setModel(new DefaultComboBoxModel<>(EtapeVisualizationLevel.values()));
        return panel;
    }

    private JPanel _createFilterToolbar() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.filter.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(new JLabel(L10n.getString("result_view.detailed_result.filter.label1")));
        final Dimension preferredSize = _categoriesComboBox.getPreferredSize();
        preferredSize.width = 150;
        _categoriesComboBox.setPreferredSize(preferredSize);
        _categoriesComboBox.addActionListener(e -> refreshResultTable());
        panel.add(_categoriesComboBox);
        return panel;
    }

    private JPanel _createOptionToolbar() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.options.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        _displayTeammateCheckBox.addActionListener(e -> _presenter.setEnabledDisplayTeammate(_displayTeammateCheckBox.isSelected()));
        _cumulativePenalitesCheckBox.addActionListener(e -> refreshResultTable());
        panel.add(_displayTeammateCheckBox);
        panel.add(_cumulativePenalitesCheckBox);
        return panel;
    }

    private JPanel _createExportToolbar() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.export.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;

        _htmlExportButton = new IconButton(HTML_IMAGE_NAME);
        _htmlExportButton.setToolTipText(L10n.getString("result_view.detailed_result.html_export.tooltip"));
        _htmlExportButton.addActionListener(e -> _exportHtml());
        panel.add(_htmlExportButton, c);

        _automaticExportButton = new IconButton("play-24.png");
        _automaticExportButton.setToolTipText(L10n.getString("result_view.detailed_result.automatic_export.start"));
        _automaticExportButton.addActionListener(e -> _runOrStopAutomaticExport());
        panel.add(_automaticExportButton, c);
        panel.add(new JLabel(L10n.getString("result_view.detailed_result.frequency.label")), c);
        panel.add(_frequencySpinner, c);

        _csvExportButton = new IconButton("export-csv-24.png");
        _csvExportButton.setToolTipText(L10n.getString("result_view.detailed_result.csv_export.tooltip"));
        _csvExportButton.addActionListener(e -> _exportCsv());
        panel.add(_csvExportButton, c);

        _printButton = new IconButton("print-24.png");
        _printButton.setToolTipText(L10n.getString("result_view.detailed_result.print.tooltip"));
        _printButton.addActionListener(e -> _print());
        panel.add(_printButton, c);

        _podiumButton = new IconButton("podium-24.png");
        _podiumButton.setToolTipText(L10n.getString("result_view.detailed_result.podium.tooltip"));
        _podiumButton.addActionListener(e -> _showPodium());
        panel.add(_podiumButton, c);
        panel.add(new JLabel(L10n.getString("result_view.detailed_result.podium.label")), c);
        panel.add(_podiumSpinner, c);

        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(_publicationCheckBox, c);
        return panel;
    }

    private void _createDetailedResultsTable() {
        _resultTable = new TableWithHeaderTooltips();
        _resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        _resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _resultTable.getTableHeader().setReorderingAllowed(false);
        _resultTable.getTableHeader().setBackground(Color.BLACK);
        _resultTable.getTableHeader().setForeground(Color.WHITE);
        _resultTable.setFocusable(true);
        _resultTable.setAutoCreateRowSorter(true);
        final Font font = _resultTable.getTableHeader().getFont();
        _resultTable.getTableHeader().setFont(font.deriveFont(12.0f));
        _resultTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                final int row = _resultTable.rowAtPoint(event.getPoint());
                final Etape etape = (Etape) _etapesComboBox.getSelectedItem();
                // The chip result displays all need an etape.
                if (event.getButton() == MouseEvent.BUTTON3 && row > -1 && etape != null
                        && _resultTable.getModel() instanceof DataTableModel) {
                    _resultTable.setRowSelectionInterval(row, row);
                    final String puce = String.valueOf(
                            _resultTable.getModel().getValueAt(_resultTable.convertRowIndexToModel(row), PUCE_COLUMN));
                    _showPopupMenu(event, (Parcours) _parcoursComboBox.getSelectedItem(), etape, puce);
                }
            }
        });
    }

    private void _showPopupMenu(final MouseEvent event, final Parcours parcours, final Etape etape, final String puce) {
        _popupMenu.removeAll();
        final JMenuItem reducedItem = new JMenuItem(L10n.getString("result_view.popup_menu_label1"));
        reducedItem.addActionListener(e -> _presenter.displayReduceResults(parcours, etape, puce));
        _popupMenu.add(reducedItem);
        final JMenuItem completeItem = new JMenuItem(L10n.getString("result_view.popup_menu_label2"));
        completeItem.addActionListener(e -> _presenter.displayCompleteResults(parcours, etape, puce));
        _popupMenu.add(completeItem);
        final JMenuItem puceItem = new JMenuItem(L10n.getString("result_view.popup_menu_label3"));
        puceItem.addActionListener(e -> _presenter.displaySPORTIdentResults(parcours, etape, puce));
        _popupMenu.add(puceItem);
        _popupMenu.show(_resultTable, event.getX(), event.getY());
    }

    /**
     * Each type has its own levels, and the table is rebuilt at the first level of the new type.
     */
    private void _selectType() {
        switch (_getVisualizationType()) {
            case EPREUVE:
                _levelComboBox.setModel(new DefaultComboBoxModel<>(EpreuveVisualizationLevel.values()));
                break;
            case ETAPE:
                _levelComboBox.setModel(new DefaultComboBoxModel<>(EtapeVisualizationLevel.values()));
                break;
            default:
                _levelComboBox.setModel(new DefaultComboBoxModel<>(ParcoursVisualizationLevel.values()));
                break;
        }
        refreshResultTable();
    }

    private VisualizationType _getVisualizationType() {
        if (_epreuveRadioButton.isSelected()) {
            return VisualizationType.EPREUVE;
        }
        if (_etapeRadioButton.isSelected()) {
            return VisualizationType.ETAPE;
        }
        return VisualizationType.PARCOURS;
    }

    private String _getShownResult() {
        final DataTableModel model = (DataTableModel) _resultTable.getModel();
        return _getVisualizationType() + "\n" + _parcoursComboBox.getSelectedItem() + "\n"
                + _etapesComboBox.getSelectedItem() + "\n" + _epreuvesList.getSelectedValue() + "\n"
                + _categoriesComboBox.getSelectedItem() + "\n" + model.generateHeaderAsCsv() + "\n"
                + String.join("\n", model.generateDataAsCsv());
    }

    private boolean _isCategoriesComboBoxUpToDate(final Raid raid) {
        final List<Categorie> categories = raid.getCategorieVector().getCategorieVector();
        if (_categoriesComboBox.getItemCount() != categories.size() + 1) {
            return false;
        }
        for (int i = 0; i < categories.size(); i++) {
            if (_categoriesComboBox.getItemAt(i + 1) != categories.get(i)) {
                return false;
            }
        }
        return true;
    }

    private void _setHtmlExportIcon(final String iconName) {
        SwingUtilities.invokeLater(() -> _htmlExportButton.setIcon(IconButton.getImageIcon(iconName)));
    }

    private void _updateCourseStateLabel(final Parcours parcours, final Etape etape, final ParcoursVariante variante) {
        final EquipeVector equipes = variante == null ? parcours.getEquipeVector() : variante.getEquipeVector();
        int present = 0;
        for (final ParcoursVariante parcoursVariante : parcours.getVarianteVector().getVarianteParcoursVector()) {
            if (variante == null || variante == parcoursVariante) {
                present += parcoursVariante.getNumberOfEquipesPresent();
            }
        }
        final int notArrived = etape == null ? 0 : equipes.getNotArrivedEquipes(parcours, etape);
        _courseStateLabel.setText(L10n.getString("result_view.course_state", present, notArrived));
    }

    private void _exportHtml() {
        final String path = exportResultIntoHtmlFile();
        if (path != null) {
            JOptionPane.showMessageDialog(this, L10n.getString("result_view.detailed_result.html_export.message", path),
                    L10n.getString("information"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            ErrorPane.showMessageDialog(this, L10n.getString("result_view.detailed_result.html_export.error"));
        }
    }

    /**
     * The publication settings are asked for here, on the EDT, rather than by the export thread.
     */
    private void _runOrStopAutomaticExport() {
        if (!_isAutomaticExportRunning && _publicationCheckBox.isSelected()) {
            _presenter.showConnectionViewIfNeeded();
        }
        _isAutomaticExportRunning = _presenter.runOrStopAutomaticExportResultsAsHtml();
        _automaticExportButton.setIcon(IconButton.getImageIcon(_isAutomaticExportRunning ? "stop-24.png" : "play-24.png"));
        _automaticExportButton.setToolTipText(L10n.getString(_isAutomaticExportRunning
                ? "result_view.detailed_result.automatic_export.stop" : "result_view.detailed_result.automatic_export.start"));
        _frequencySpinner.setEnabled(!_isAutomaticExportRunning);
        if (!_isAutomaticExportRunning) {
            setExportNormal();
        }
    }

    private void _exportCsv() {
        if (!(_resultTable.getModel() instanceof DataTableModel)) {
            return;
        }
        final JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv"));
        chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            _presenter.exportResultAsCSV(chooser.getSelectedFile().getAbsolutePath(), _resultTable, _getVisualizationType());
        }
    }

    /**
     * The presenter reads the etape and epreuve names whatever the type, so both must be selected.
     */
    private void _print() {
        final Etape etape = (Etape) _etapesComboBox.getSelectedItem();
        final Epreuve epreuve = _epreuvesList.getSelectedValue();
        if (!(_resultTable.getModel() instanceof DataTableModel) || etape == null || epreuve == null) {
            DesktopView.beep();
            return;
        }
        try {
            _presenter.printResults(_resultTable, _getVisualizationType(), (Parcours) _parcoursComboBox.getSelectedItem(),
                    (Categorie) _categoriesComboBox.getSelectedItem(), etape, epreuve);
        } catch (final PrinterException e) {
            ErrorPane.showMessageDialog(this, e.getMessage());
        }
    }

    private void _showPodium() {
        final Etape etape = (Etape) _etapesComboBox.getSelectedItem();
        final Epreuve epreuve = _epreuvesList.getSelectedValue();
        if (!(_resultTable.getModel() instanceof DataTableModel) || etape == null) {
            DesktopView.beep();
            return;
        }
        final String htmlText = _presenter.exportPodiumAsHtml(_getVisualizationType(),
                (Parcours) _parcoursComboBox.getSelectedItem(), (Categorie) _categoriesComboBox.getSelectedItem(),
                etape, epreuve == null ? null : epreuve.getName(), _resultTable, (Integer) _podiumSpinner.getValue());
        final JEditorPane editorPane = new JEditorPane("text/html", htmlText);
        editorPane.setEditable(false);
        final JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane.setPreferredSize(new Dimension(700, 400));
        JOptionPane.showMessageDialog(this, scrollPane, L10n.getString("result_view.detailed_result.podium.title"),
                JOptionPane.PLAIN_MESSAGE);
    }

    private void _updateTableColumnModel() {
        // Every column but the names (3) is centred.
        final DefaultTableCellRenderer centerCellRenderer = new DefaultTableCellRenderer();
        centerCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        final TableColumnModel columnModel = _resultTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            if (i != 3) {
                columnModel.getColumn(i).setCellRenderer(centerCellRenderer);
            }
        }

        // Each column gets the width of its widest cell plus 20%, within its maximum width.
        for (int column = 0; column < _resultTable.getColumnCount(); column++) {
            final TableColumn tableColumn = columnModel.getColumn(column);
            int preferredWidth = tableColumn.getPreferredWidth();
            final int maxWidth = tableColumn.getMaxWidth();
            for (int row = 0; row < _resultTable.getRowCount(); row++) {
                final TableCellRenderer cellRenderer = _resultTable.getCellRenderer(row, column);
                final Component c = _resultTable.prepareRenderer(cellRenderer, row, column);
                final int width = c.getPreferredSize().width + _resultTable.getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);
                if (preferredWidth >= maxWidth) {
                    preferredWidth = maxWidth;
                    break;
                }
            }
            tableColumn.setPreferredWidth((int) (preferredWidth * 1.2));
        }
    }
}
