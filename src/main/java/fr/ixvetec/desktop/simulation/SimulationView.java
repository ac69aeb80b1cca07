/*
 * Builds the simulation window: it creates the parcours combo, etape combo and team list once and
 * hands the same instances to a SimulationPresenter, a GenerationView and a ClassificationView, so
 * all three act on one shared selection. The presenter calls back through updateResultView,
 * updateButtonState and refreshClassificationTable, which only forward to the two sub-views.
 * Constructor order matters: the presenter needs this window, the sub-views need the presenter,
 * the layout needs the sub-views, and the parcours values are loaded last into the combo that is
 * already built.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
final class SimulationView extends JFrame {
    private final ClassificationView _classificationView;
    private final GenerationView _generationView;

    SimulationView(Raid raid) {
        JList<Equipe> equipeList = new JList<>();
        JComboBox<Etape> etapeComboBox = new JComboBox<>();
        JComboBox<Parcours> parcoursComboBox = new JComboBox<>();
        // The presenter receives this frame before the sub-view fields are assigned, so it must
        // not call back into the view until the constructor has set them.
        SimulationPresenter presenter = new SimulationPresenter(this, raid, parcoursComboBox, etapeComboBox, equipeList);

        _generationView = new GenerationView(presenter, parcoursComboBox, etapeComboBox, equipeList);
        _classificationView = new ClassificationView(presenter, parcoursComboBox);

        // Layout must follow sub-view creation, since it adds both sub-views and updateButtonState
        // forwards to _generationView.
        _initializeUI();
        _initializeValues(presenter, parcoursComboBox);
        _addShortCutToCloseWindow();
    }

    void updateResultView(String htmlCode) {
        _generationView.updateResultView(htmlCode);
    }

    void updateButtonState() {
        _generationView.updateButtonState();
    }

    void refreshClassificationTable() {
        _classificationView.refreshTable();
    }

    private void _addShortCutToCloseWindow() {
        // WHEN_IN_FOCUSED_WINDOW lets Ctrl+Q fire from whichever component has focus in this
        // frame; the keystroke's string form is the key that links the input map to the action
        // map.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        KeyStroke ctrlQKey = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK);
        inputMap.put(ctrlQKey, ctrlQKey.toString());
        actionMap.put(
                ctrlQKey.toString(),
                new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Disposes only this window; the desktop stays open.
                        dispose();
                    }
                });
    }

    private void _initializeUI() {
        setTitle(L10n.getString("simulator.title"));
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(_createContentPanel(), BorderLayout.CENTER);
        pane.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(pane);
        // pack sizes the frame to the preferred sizes of the tabs and buttons before the button
        // states are set.
        pack();
        updateButtonState();
    }

    /**
     * JComboBox.setSelectedIndex throws IllegalArgumentException when index 0 is out of range, so
     * at least one parcours is required; SimulatorMenu enables its launcher only when the raid has
     * one.
     */
    private void _initializeValues(SimulationPresenter presenter, JComboBox<Parcours> parcoursComboBox) {
        parcoursComboBox.setModel(new DefaultComboBoxModel<>(presenter.getParcoursVector()));
        parcoursComboBox.setSelectedIndex(0);
    }

    private JTabbedPane _createContentPanel() {
        JTabbedPane pane = new JTabbedPane();
        pane.add(L10n.getString("simulator.tab1.title"), _createGenerationPanel());
        pane.add(L10n.getString("simulator.tab2.title"), _createResultsPanel());
        return pane;
    }

    private JPanel _createGenerationPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(_generationView);
        return panel;
    }

    private JPanel _createResultsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(_classificationView);
        return panel;
    }

    private JPanel _createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        buttonPanel.add(_createPrintButton());
        buttonPanel.add(_createQuitButton());
        return buttonPanel;
    }

    private JButton _createPrintButton() {
        JButton printButton = new JButton(L10n.getString("simulator.print"));
        // Printing is delegated to the generation sub-view.
        printButton.addActionListener(event -> _generationView.printResult());
        return printButton;
    }

    private JButton _createQuitButton() {
        JButton quitButton = new JButton(L10n.getString("simulator.quit"));
        quitButton.addActionListener(event -> dispose());
        return quitButton;
    }
}
