/*
 * GenerationView builds the simulator's editing screen as three vertically stacked sections: a
 * command toolbar, a selection area with parcours and etape combo boxes above the team list, and a
 * read-only HTML result pane. It holds no simulation logic. The buttons, combo boxes, list
 * selection, double-click and Delete shortcut all forward to SimulationPresenter, which pushes
 * results back through updateResultView and updateButtonState. The combo boxes and list arrive
 * already built, and the view only attaches listeners and a renderer to them. Team cells read the
 * currently selected parcours to show each team's variante.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.sportident_panel.DocumentRenderer;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.html.HTMLDocument;

/**
 * This view shows UI components to generate or edit simulation results.
 * UI components are grouped by topic: Tool bar, team selection list,
 * result pane (view of the data) and parcours/step selection.
 *
 */
@ExcludeFromJacocoGeneratedReport
final class GenerationView extends JPanel {

    /**
     * Receives every user action and answers the selection queries made in updateButtonState.
     */
    private final transient SimulationPresenter _presenter;

    private final JComboBox<Parcours> _parcoursComboBox;
    private final JComboBox<Etape> _etapeComboBox;
    private final JList<Equipe> _equipeList;

    private final JEditorPane _resultPane = new JEditorPane();

    /**
     * Assigned by the button factory methods while the constructor builds the toolbar, which is
     * why these are not final; updateButtonState relies on them being set.
     */
    private JButton _resetButton;
    private JButton _deleteButton;
    private JButton _editButton;

    GenerationView(SimulationPresenter presenter,
                   JComboBox<Parcours> parcoursComboBox,
                   JComboBox<Etape> etapeComboBox,
                   JList<Equipe> equipeList) {
        this._presenter = presenter;
        this._parcoursComboBox = parcoursComboBox;
        this._etapeComboBox = etapeComboBox;
        this._equipeList = equipeList;

        // Runs after the injected components are stored, because the listeners and the cell
        // renderer are attached directly to those instances.
        _initializeUI();
    }

    /**
     * Wraps the result pane in a DocumentRenderer scaled to 0.66 on the printer's default page. It
     * prints only if the user confirms the print dialog, and a PrinterException is shown as an
     * error dialog instead of propagating.
     */
    public void printResult() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        PageFormat pageFormat = printerJob.defaultPage();
        DocumentRenderer documentRenderer = new DocumentRenderer(_resultPane);
        documentRenderer.setScale(0.66);
        printerJob.setPrintable(documentRenderer, pageFormat);
        try {
            if (printerJob.printDialog()) {
                printerJob.print();
            }
        } catch (PrinterException e) {
            ErrorPane.showPrintErrorDialog(this, e);
        }
    }

    /**
     * A null value hides the pane. Otherwise the HTML replaces the whole content, and the caret
     * moves to 0 so the scroll view starts at the top rather than wherever setText left it.
     */
    void updateResultView(String htmlCode) {
        if (htmlCode == null) {
            _resultPane.setVisible(false);
        } else {
            _resultPane.setText(htmlCode);
            _resultPane.setCaretPosition(0);
            _resultPane.setVisible(true);
        }
    }

    /**
     * Edit and delete need both an etape and a team selected. Reset depends only on the team list
     * being non-empty, so it can stay enabled with nothing selected.
     */
    void updateButtonState() {
        boolean isEtapeSelected = _presenter.isEtapeSelected();
        boolean isEquipeSelected = _presenter.isEquipeSelected();

        _editButton.setEnabled(isEtapeSelected && isEquipeSelected);
        _deleteButton.setEnabled(isEtapeSelected && isEquipeSelected);
        _resetButton.setEnabled(_presenter.isNotEmptyEquipeList());
    }

    /**
     * Each section gets LEFT_ALIGNMENT so the Y-axis BoxLayout lines their left edges up; mixed
     * alignments would offset them horizontally.
     */
    private void _initializeUI() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel panel = _createToolBar();
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(panel);

        panel = _createSelectionPanel();
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(panel);

        panel = _createResultPanel();
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(panel);
    }

    private JPanel _createToolBar() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("simulator.command.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createAddResultsButton());
        panel.add(_createEditResultButton());
        panel.add(_createDeleteResultButton());
        panel.add(_createClearButton());
        return panel;
    }

    private Component _createAddResultsButton() {
        JButton button = new IconButton("add-24.png");
        // The empty 20-pixel left and right border spaces the icon buttons apart within the X-axis
        // toolbar.
        button.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        button.setToolTipText(L10n.getString("simulator.generate.tooltip"));
        // The add button is kept only as a local because updateButtonState never toggles it, so it
        // stays enabled.
        button.addActionListener(event -> _presenter.addRandomResults());
        return button;
    }

    private Component _createEditResultButton() {
        _editButton = new IconButton("edit-24.png");
        _editButton.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        _editButton.setToolTipText(L10n.getString("simulator.edit.tooltip"));
        _editButton.addActionListener(event -> _presenter.editResult());
        return _editButton;
    }

    private Component _createDeleteResultButton() {
        _deleteButton = new IconButton("delete-24.png");
        _deleteButton.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        _deleteButton.setToolTipText(L10n.getString("simulator.delete.tooltip"));
        _deleteButton.addActionListener(event -> _presenter.deleteResult());
        return _deleteButton;
    }

    private Component _createClearButton() {
        _resetButton = new IconButton("trash-24.png");
        _resetButton.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        _resetButton.setToolTipText(L10n.getString("simulator.clear_results.tooltip"));
        // Clears the results only for the parcours currently selected, not for the whole
        // simulation.
        _resetButton.addActionListener(event -> _presenter.clearResultsForCurrentParcours());
        return _resetButton;
    }

    // ********************************
    // * Selection UI initialization. *
    // ********************************

    private JPanel _createSelectionPanel() {
        JPanel selectionPanel = new JPanel();
        selectionPanel.setBorder(new TitledBorder(null, L10n.getString("simulator.selection.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.Y_AXIS));
        selectionPanel.add(_createSelectorsPanel());
        selectionPanel.add(_createEquipesScrollPane());
        return selectionPanel;
    }

    private JPanel _createSelectorsPanel() {
        JPanel comboBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        comboBoxPanel.add(new JLabel(L10n.getString("simulator.parcours")));
        comboBoxPanel.add(_createParcoursComboBox());
        comboBoxPanel.add(new JLabel(L10n.getString("simulator.etape")));
        comboBoxPanel.add(_createEtapeComboBox());
        return comboBoxPanel;
    }

    private JComboBox<Parcours> _createParcoursComboBox() {
        // A JComboBox action listener also fires on programmatic selection changes, so the
        // presenter is notified whether the user or code changes the parcours.
        _parcoursComboBox.addActionListener(event -> _presenter.selectParcours());
        return _parcoursComboBox;
    }

    private JComboBox<Etape> _createEtapeComboBox() {
        // Changing the etape only refreshes the displayed result; it does not touch the team list.
        _etapeComboBox.addActionListener(event -> _presenter.updateResult());
        return _etapeComboBox;
    }

    private JScrollPane _createEquipesScrollPane() {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(_createEquipeList());
        return scrollPane;
    }

    private JList<Equipe> _createEquipeList() {
        // Minimum width of 500 pixels with no minimum height, so the scroll pane can shrink
        // vertically.
        _equipeList.setMinimumSize(new Dimension(500, 0));
        // Single selection keeps the presenter's edit and delete actions working on exactly one
        // team.
        _equipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The cell renderer shows the variante of each team.
        _equipeList.setCellRenderer(new EquipeListSimulatorCellRenderer(this));
        _equipeList.addListSelectionListener(event -> _presenter.updateResult());
        _equipeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // A double click opens the edit action. Every click then refreshes the button
                // states, because it may have changed the selection.
                if (event.getClickCount() > 1) {
                    _presenter.editResult();
                }
                updateButtonState();
            }
        });
        // Pressing Delete on the list runs the same presenter action as the delete button.
        SwingUtils.addDeleteShortcut(_equipeList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _presenter.deleteResult();
            }
        });
        return _equipeList;
    }

    //  ******************************
    //  * Result UI initialization. *
    //  ******************************

    private JPanel _createResultPanel() {
        JPanel resultPanel = new JPanel(new BorderLayout());

        resultPanel.setBorder(new TitledBorder(null, L10n.getString("simulator.result.title"), TitledBorder.LEADING, TitledBorder.TOP));

        resultPanel.add(_createResultJScrollPane(), BorderLayout.CENTER);

        return resultPanel;
    }

    private JComponent _createResultJScrollPane() {
        JScrollPane scrollPane = new JScrollPane();
        // This preferred size of 1100 by 300 pixels sets the result area's initial footprint in
        // the window.
        scrollPane.setPreferredSize(new Dimension(1100, 300));

        scrollPane.setViewportView(_createDetailedResultPanel());

        // Scrolls 15 pixels per wheel or arrow step; the default increment makes long HTML results
        // slow to scroll.
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        return scrollPane;

    }

    private JComponent _createDetailedResultPanel() {
        JPanel resultPanel = new JPanel(new BorderLayout());
        // The HTML content type makes setText in updateResultView parse markup. Being non-editable
        // and non-focusable keeps the pane as a pure viewer that never takes keyboard focus from
        // the list.
        _resultPane.setContentType("text/html; charset=UTF-8");
        _resultPane.setBackground(Color.white);
        _resultPane.setEditable(false);
        _resultPane.setFocusable(false);
        _resultPane.setDocument(new HTMLDocument());
        resultPanel.add(_resultPane, BorderLayout.CENTER);
        return resultPanel;
    }

    /**
     * Returns null when the combo box has no selection.
     */
    private Parcours _getSelectedParcours() {
        return (Parcours) _parcoursComboBox.getSelectedItem();
    }

    /**
     * Creates specific cell content for team selection on simulation panel.
     * Adds team variant to team name.
     */
    @ExcludeFromJacocoGeneratedReport
    private static final class EquipeListSimulatorCellRenderer extends JLabel implements ListCellRenderer<Equipe> {
        /**
         * Kept so each cell can look up the variante through the parent's selected parcours.
         */
        private final GenerationView _parent;

        EquipeListSimulatorCellRenderer(GenerationView parent) {
            // JLabel is transparent by default, so without this the selection background colours
            // would never be painted.
            setOpaque(true);
            this._parent = parent;
        }

        /**
         * One label instance is reused for every cell and reconfigured on each call. For a team
         * whose toString is "T1" and whose variante is "B", the cell reads T1 (B) with B in
         * italics. A parcours must be selected whenever the list paints.
         */
        @Override
        public Component getListCellRendererComponent(JList<? extends Equipe> list, Equipe equipe, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            if (isSelected) {
                setForeground(_copyColor(list.getSelectionForeground()));
                setBackground(_copyColor(list.getSelectionBackground()));
            } else {
                setBackground(_copyColor(list.getBackground()));
                setForeground(_copyColor(list.getForeground()));
            }
            // Custom display with html tag (for italic font).
            setText("<html>" + equipe.toString() + " (<span style='font-style:italic;'>"
                    + _parent._getSelectedParcours().getVarianteFromEquipe(equipe) + "</span>)</html>");
            setEnabled(list.isEnabled());
            return this;
        }

        /**
         * Builds a new opaque Color from the red, green and blue components only, so any alpha
         * value of the list colour is dropped.
         */
        private Color _copyColor(Color color) {
            return new Color(color.getRed(), color.getGreen(), color.getBlue());
        }
    }
}
