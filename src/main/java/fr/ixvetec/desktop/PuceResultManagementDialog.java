/*
 * Modal Swing dialog for inspecting and correcting one chip result of the raid held by the
 * presenter. Four chained combo boxes narrow the choice: picking a parcours reloads and selects
 * the first etape, that reloads and selects the first equipe, and the equipe listener loads the
 * team's PuceResult into _puceResult. It then fills the start and finish spinners and the partiel
 * list, and fills the puce box, whose own listener reloads the result for a single chip id.
 * Spinner, list and button handlers edit _puceResult's puce in place and flag the presenter as
 * modified when they change something. The finish spinners read _puceResult and the start spinners
 * read _startDate, so both must be assigned before any spinner value is set.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.model.StartType;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

/**
 * Every widget field below is assigned while _initializeUI builds the content pane, so the
 * constructors call it before touching any combo box, spinner or list.
 */
@ExcludeFromJacocoGeneratedReport
public final class PuceResultManagementDialog extends GDialog {

    /**
     * Keys linking Escape and Enter in the code search field's input map to the cancel and
     * validate actions built in _showBaliseCodeInputDialog.
     */
    static final String CANCEL_ACTION = "cancel-search";
    static final String ENTER_ACTION = "validate-search";

    /**
     * Source of the raid's PuceResultVector for every lookup, and the receiver of setModified
     * after each edit and of the request to display a result.
     */
    private final transient DesktopPresenter _presenter;
    /**
     * Result currently shown in the result panel; every edit handler reads or changes its puce.
     * Null until the equipe or puce listener loads one.
     */
    @SuppressWarnings("squid:S1068")
    private transient PuceResult _puceResult;

    private JComboBox<Parcours> _parcoursComboBox;
    private JComboBox<Etape> _etapeComboBox;
    private JComboBox<Equipe> _equipeComboBox;
    /**
     * Holds raw chip ids as strings, filled by _initPucesComboBox with only the team's ids that
     * have a result on the chosen parcours and etape.
     */
    private JComboBox<String> _pucesComboBox;
    /**
     * Shows the puce's partiels in the order returned by getPartielsAsArray; it is rebuilt from
     * the puce after every add, edit, delete or move.
     */
    private JList<Partiel> _baliseList;
    private JPanel _panelCenter;
    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;
    private JSpinner _startSecondSpinner;
    private JSpinner _finishHourSpinner;
    private JSpinner _finishMinuteSpinner;
    private JSpinner _finishSecondSpinner;
    /**
     * Kept as a field so _initPucesComboBox can make the chip row visible once a team is loaded.
     */
    private JPanel _pucesSelectorPanel;
    /**
     * Working start time shown by the three start spinners; seeded by _calculateStartDate on each
     * load and replaced on every start spinner change.
     */
    private Date _startDate;

    /**
     * Opens on the first parcours, which through the combo box cascade loads the first team's
     * result of its first etape.
     */
    public PuceResultManagementDialog(JFrame parent, DesktopPresenter presenter) {
        super(parent);
        _presenter = presenter;
        _initializeUI();
        _panelCenter.setVisible(false);
        // Shows the result panel again when the raid has at least one parcours with results.
        _reloadParcoursComboBox();
    }

    public PuceResultManagementDialog(JFrame parent, DesktopPresenter presenter, Parcours parcours, Etape etape, Equipe equipe) {
        super(parent);
        _presenter = presenter;
        _initializeUI();
        // Hidden until a result is selected. _reloadParcoursComboBox shows it again when at least one
        // parcours exists.
        _panelCenter.setVisible(false);
        _reloadParcoursComboBox();
        // Each setSelectedItem fires its box's listener, so the parcours must be selected first to
        // fill the etape model, and the etape before the equipe; the equipe selection then loads
        // that team's result.
        _parcoursComboBox.setSelectedItem(parcours);
        _etapeComboBox.setSelectedItem(etape);
        _equipeComboBox.setSelectedItem(equipe);

        // Escape closes the dialog in this constructor and in the chip constructor that delegates
        // to it; the parcours-only constructor registers no such binding.
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public PuceResultManagementDialog(JFrame parent, DesktopPresenter presenter, Parcours parcours, Etape etape, Equipe equipe, String puce) {
        this(parent, presenter, parcours, etape, equipe);
        // Runs after the delegated constructor has loaded the team, so the chip id can be found in
        // the puce box; selecting it fires the puce listener, which loads that chip's own result.
        _pucesComboBox.setSelectedItem(puce);
    }

    /**
     * Replaces the parcours model with every parcours that has results. With at least one,
     * selecting index 0 fires the parcours listener and starts the cascade down to a loaded
     * result; with none, the etape and equipe boxes and the result panel are hidden.
     */
    private void _reloadParcoursComboBox() {
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getPuceResultVector().getAllParcours()));
        if (_parcoursComboBox.getItemCount() > 0) {
            _parcoursComboBox.setSelectedIndex(0);
            _etapeComboBox.setVisible(true);
            _equipeComboBox.setVisible(true);
            _panelCenter.setVisible(true);
        } else {
            _parcoursComboBox.setSelectedIndex(-1);
            _etapeComboBox.setVisible(false);
            _equipeComboBox.setVisible(false);
            _panelCenter.setVisible(false);
        }
    }

    /**
     * pack runs after the content pane is set so the dialog is sized to the built widgets.
     */
    private void _initializeUI() {
        setModal(true);
        setTitle(L10n.getString("puce_result_management_dialog.title"));
        setContentPane(_getContentPane());
        pack();
    }

    /**
     * Selectors go north, the result editor fills the centre and the red warning sits at the
     * bottom.
     */
    private JPanel _getContentPane() {
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(new EmptyBorder(10, 10, 10, 10));
        pane.add(_getResultChoicePanel(), BorderLayout.NORTH);
        pane.add(_getResultPanel(), BorderLayout.CENTER);
        pane.add(_getMessageInformation(), BorderLayout.SOUTH);

        return pane;
    }

    /**
     * The four selector rows are stacked vertically in cascade order: parcours, etape, equipe,
     * chip.
     */
    private JPanel _getResultChoicePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("puce_result_management_dialog.choice_panel.title"),
                TitledBorder.LEADING, TitledBorder.TOP));

        panel.add(_createParcoursSelectorPanel());
        panel.add(_createEtapeSelectorPanel());
        panel.add(_createEquipeSelectorPanel());
        panel.add(_createPucesSelectorPanel());

        return panel;
    }

    private JPanel _createPucesSelectorPanel() {
        JLabel label = new JLabel(L10n.getString("puce_result_management_dialog.chips"));
        // The fixed 70 by 16 label size is shared by all selector rows so their combo boxes line
        // up.
        label.setPreferredSize(new Dimension(70, 16));
        _pucesSelectorPanel = new JPanel(new BorderLayout(0, 5));
        _pucesSelectorPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        _pucesSelectorPanel.add(label, BorderLayout.WEST);
        _pucesSelectorPanel.add(_createPucesComboBox(), BorderLayout.CENTER);
        return _pucesSelectorPanel;
    }

    private JComboBox<String> _createPucesComboBox() {
        _pucesComboBox = new JComboBox<>();
        Dimension preferredSize = _pucesComboBox.getPreferredSize();
        _pucesComboBox.setPreferredSize(new Dimension(260, preferredSize.height));
        // Fires on every selection, including the ones made while _initPucesComboBox fills the
        // box; index -1 means nothing is selected, which hides the result panel.
        _pucesComboBox.addActionListener(event -> {
            if (_pucesComboBox.getSelectedIndex() != -1) {
                _panelCenter.setVisible(true);
                // Looks up the result by this single chip id, so picking another chip of the same
                // team swaps _puceResult to that chip's reading.
                _puceResult = _presenter.getRaid().getPuceResultVector().getPuceResult((Parcours) _parcoursComboBox.getSelectedItem(),
                        (Etape) _etapeComboBox.getSelectedItem(), (String) _pucesComboBox.getSelectedItem());
                assert _puceResult != null;
                // _startDate has to be assigned before the start spinners are set, because their
                // change listeners rebuild the start time from it. Setting them to its own fields is
                // no edit, so nothing is written into the puce.
                _startDate = _calculateStartDate(_puceResult);
                _startHourSpinner.setValue(DateTimeUtils.getHoursFromDate(_startDate));
                _startMinuteSpinner.setValue(DateTimeUtils.getMinutesFromDate(_startDate));
                _startSecondSpinner.setValue(DateTimeUtils.getSecondsFromDate(_startDate));
                // The finish spinners are set after _puceResult is assigned, because their
                // listeners read the finish time from its puce; setting them to that same time
                // marks nothing as modified.
                _finishHourSpinner.setValue(DateTimeUtils.getHoursFromDate(_puceResult.getPuce().getFinishTime()));
                _finishMinuteSpinner.setValue(DateTimeUtils.getMinutesFromDate(_puceResult.getPuce().getFinishTime()));
                _finishSecondSpinner.setValue(DateTimeUtils.getSecondsFromDate(_puceResult.getPuce().getFinishTime()));
                _baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
                // Selects the first partiel so the edit, delete and move buttons have a target
                // straight away.
                _baliseList.setSelectedIndex(0);
            } else {
                _panelCenter.setVisible(false);
            }
        });

        return _pucesComboBox;
    }

    /**
     * Chooses the start time shown for a result: for an etape with a GROUPE start, the etape's
     * common start hour; for any other start type, the start time stored in the chip.
     */
    private Date _calculateStartDate(PuceResult puceResult) {
        if (puceResult.getEtape().getStartType() == StartType.GROUPE) {
            return puceResult.getEtape().getStartHour();
        } else {
            return puceResult.getPuce().getStartTime();
        }
    }

    private JPanel _createParcoursSelectorPanel() {
        JLabel label = new JLabel(L10n.getString("parcours"));
        label.setPreferredSize(new Dimension(70, 16));
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        panel.add(label, BorderLayout.WEST);
        panel.add(_createParcoursComboBox(), BorderLayout.CENTER);

        return panel;
    }

    private JPanel _createEtapeSelectorPanel() {
        JLabel label = new JLabel(L10n.getString("etape"));
        label.setPreferredSize(new Dimension(70, 16));
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        panel.add(label, BorderLayout.WEST);
        panel.add(_createEtapeComboBox(), BorderLayout.CENTER);

        return panel;
    }

    private JComboBox<Parcours> _createParcoursComboBox() {
        _parcoursComboBox = new JComboBox<>();
        // Rebuilds the etape list for the chosen parcours and selects its first etape, which fires
        // the etape listener in turn.
        _parcoursComboBox.addActionListener(event -> {
            // Index -1 occurs when the parcours model is empty; the etape box is then left as it
            // is.
            if (_parcoursComboBox.getSelectedIndex() != -1) {
                _etapeComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getPuceResultVector()
                        .getEtapesForParcours((Parcours) _parcoursComboBox.getSelectedItem())));

                if (_etapeComboBox.getItemCount() > 0) {
                    // Selecting an index fires the etape box's action listener, continuing the
                    // cascade to the equipe box.
                    _etapeComboBox.setSelectedIndex(0);
                } else {
                    _etapeComboBox.setSelectedIndex(-1);
                }
            }
        });
        return _parcoursComboBox;
    }

    private JComboBox<Etape> _createEtapeComboBox() {
        _etapeComboBox = new JComboBox<>();
        Dimension preferredSize = _etapeComboBox.getPreferredSize();
        // Width of 260 pixels keeps the etape, equipe and chip boxes the same size; the height
        // comes from the box's default preferred size.
        _etapeComboBox.setPreferredSize(new Dimension(260, preferredSize.height));
        // Rebuilds the equipe list with the teams that have results on the chosen etape and
        // selects the first, which fires the equipe listener.
        _etapeComboBox.addActionListener(event -> {
            if (_etapeComboBox.getSelectedIndex() != -1) {
                _equipeComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getPuceResultVector()
                        .getEquipesForEtape((Etape) _etapeComboBox.getSelectedItem())));
                if (_equipeComboBox.getItemCount() > 0) {
                    _equipeComboBox.setSelectedIndex(0);
                } else {
                    _equipeComboBox.setSelectedIndex(-1);
                }
            }
        });

        return _etapeComboBox;
    }

    private JPanel _createEquipeSelectorPanel() {
        JLabel label = new JLabel(L10n.getString("equipe"));
        label.setPreferredSize(new Dimension(70, 16));
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        panel.add(label, BorderLayout.WEST);
        panel.add(_createEquipeComboBox(), BorderLayout.CENTER);

        return panel;
    }

    private JComboBox<Equipe> _createEquipeComboBox() {
        _equipeComboBox = new JComboBox<>();
        Dimension preferredSize = _equipeComboBox.getPreferredSize();
        _equipeComboBox.setPreferredSize(new Dimension(260, preferredSize.height));
        // Loads the selected team's result, fills the time spinners and partiel list, and fills
        // the chip box; index -1 hides the result panel instead.
        _equipeComboBox.addActionListener(event -> {
            if (_equipeComboBox.getSelectedIndex() != -1) {
                _panelCenter.setVisible(true);
                Object selectedItem = _equipeComboBox.getSelectedItem();
                assert selectedItem != null;
                // All of the team's chip ids are passed so the lookup can find the team's result
                // on this parcours and etape whichever chip was read.
                _puceResult = _presenter.getRaid().getPuceResultVector().getPuceResult((Parcours) _parcoursComboBox.getSelectedItem(),
                        (Etape) _etapeComboBox.getSelectedItem(), ((Equipe) selectedItem).getPuceIds().toArray(new String[0]));
                assert _puceResult != null;
                // Assigned before the start spinners are set, as in the chip listener, so that
                // loading writes nothing into the puce.
                _startDate = _calculateStartDate(_puceResult);
                _startHourSpinner.setValue(DateTimeUtils.getHoursFromDate(_startDate));
                _startMinuteSpinner.setValue(DateTimeUtils.getMinutesFromDate(_startDate));
                _startSecondSpinner.setValue(DateTimeUtils.getSecondsFromDate(_startDate));
                _finishHourSpinner.setValue(DateTimeUtils.getHoursFromDate(_puceResult.getPuce().getFinishTime()));
                _finishMinuteSpinner.setValue(DateTimeUtils.getMinutesFromDate(_puceResult.getPuce().getFinishTime()));
                _finishSecondSpinner.setValue(DateTimeUtils.getSecondsFromDate(_puceResult.getPuce().getFinishTime()));
                // Runs after _puceResult is loaded because it selects that result's chip id;
                // filling the box fires the chip listener, which reloads the result for that
                // single chip.
                _initPucesComboBox();
                // Rebuilt here from the current _puceResult, which the chip listener may have just
                // replaced.
                _baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
                _baliseList.setSelectedIndex(0);
            } else {
                _panelCenter.setVisible(false);
            }
        });

        return _equipeComboBox;
    }

    /**
     * Lists only the team's puce ids that have a result on the selected parcours and etape, then
     * selects the one behind the current result. The model is replaced first so ids from a
     * previously selected team do not linger.
     */
    private void _initPucesComboBox() {
        if (_equipeComboBox.getSelectedIndex() != -1) {
            assert _equipeComboBox.getSelectedItem() != null;
            Equipe selectedEquipe = (Equipe) _equipeComboBox.getSelectedItem();
            // A fresh empty model leaves no selection, so the first added id becomes selected and
            // fires the chip listener.
            _pucesComboBox.setModel(new DefaultComboBoxModel<>());

            // The first addItem selects its puce, whose result the puce listener loads: only puces
            // read on this parcours and etape are listed, so the first is the current result's.
            for (String puceId : selectedEquipe.getPuceIds()) {
                // A chip whose lookup gives null has no reading on this parcours and etape and is
                // left out of the list.
                if (_presenter.getRaid().getPuceResultVector().getPuceResult((Parcours) _parcoursComboBox.getSelectedItem(),
                        (Etape) _etapeComboBox.getSelectedItem(), puceId) != null) {
                    _pucesComboBox.addItem(puceId);
                }
            }

            // Selecting the current result's chip id fires the chip listener once more and leaves
            // that id shown.
            _pucesComboBox.setSelectedItem(_puceResult.getPuce().getId());
            _pucesSelectorPanel.setVisible(true);
        }
    }

    /**
     * The result panel is hidden while no result is selected; the selectors and constructors
     * toggle its visibility.
     */
    private JPanel _getResultPanel() {
        _panelCenter = new JPanel(new BorderLayout());
        _panelCenter.setBorder(
                new TitledBorder(null, L10n.getString("puce_result_management_dialog.result_panel.title"),
                        TitledBorder.LEADING, TitledBorder.TOP));

        // Result actions and start and finish times go on top, and the partiel list editor fills
        // the rest.
        _panelCenter.add(_createBaliseResultPanel(), BorderLayout.NORTH);
        _panelCenter.add(_createBalisesPanel(), BorderLayout.CENTER);

        return _panelCenter;
    }

    private JPanel _createBaliseResultPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel deleteButtonPanel = new JPanel(new BorderLayout());
        deleteButtonPanel.add(_createDeleteResultButton(), BorderLayout.CENTER);
        deleteButtonPanel.setBorder(new EmptyBorder(5, 5, 2, 5));
        panel.add(deleteButtonPanel);

        JPanel displayButtonPanel = new JPanel(new BorderLayout());
        displayButtonPanel.setBorder(new EmptyBorder(3, 5, 5, 5));
        displayButtonPanel.add(_createDisplayResultButton(), BorderLayout.CENTER);
        panel.add(displayButtonPanel);

        panel.add(_createStartPanel());
        panel.add(_createFinishPanel());

        return panel;
    }

    /**
     * Deletes the whole loaded result after a yes/no confirmation. Answering no or closing the
     * prompt changes nothing.
     */
    private JButton _createDeleteResultButton() {
        JButton button = new JButton(L10n.getString("puce_result_management_dialog.result_panel.delete"),
                IconButton.getImageIcon("delete-24.png"));
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.setToolTipText(L10n.getString("puce_result_management_dialog.result_panel.delete.tooltip"));
        button.addActionListener(event -> {
            int reply = JOptionPane.showConfirmDialog(rootPane,
                    L10n.getString("puce_result_management_dialog.result_panel.delete.confirmation_message"),
                    L10n.getString("puce_result_management_dialog.result_panel.confirmation_title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (reply == JOptionPane.YES_OPTION) {
                // After removing the result from the raid's vector the dialog is disposed, so no
                // view of the removed result stays open.
                _presenter.getRaid().getPuceResultVector().removePuceResult(_puceResult);
                _presenter.setModified(true);
                dispose();
            }
        });

        return button;
    }

    private JButton _createDisplayResultButton() {
        JButton button = new JButton(L10n.getString("puce_result_management_dialog.result_panel.display"),
                IconButton.getImageIcon("visible-24.png"));
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.setMnemonic(0);
        // Hands the loaded result to the presenter to show in its result dialog.
        button.addActionListener(event -> _presenter.showSportIdentResultDialog(_puceResult, true, true));

        return button;
    }

    private JPanel _createStartPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("puce_result_management_dialog.result_panel.start")));
        panel.add(_createStartHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createStartMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createStartSecondSpinner());

        return panel;
    }

    private JPanel _createFinishPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("puce_result_management_dialog.result_panel.finish")));
        panel.add(_createFinishHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createFinishMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createFinishSecondSpinner());
        return panel;
    }

    private JSpinner _createStartHourSpinner() {
        // Hours 0 to 23; the "00" pattern shows two digits, so 7 is displayed as 07.
        _startHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
        _startHourSpinner.setEditor(new JSpinner.NumberEditor(_startHourSpinner, "00"));
        // Each start spinner takes _startDate and replaces only its own field. The other two
        // fields come from _startDate, not from the puce's current start time, and _startDate
        // follows each change.
        _startHourSpinner.addChangeListener(event -> {
            _setStartDate(DateTimeUtils.setHoursToDate(_startDate, (Integer) _startHourSpinner.getValue()));
        });

        return _startHourSpinner;
    }

    private JSpinner _createStartMinuteSpinner() {
        // Minutes 0 to 59, shown with two digits; the same setup is used for the seconds spinners.
        _startMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _startMinuteSpinner.setEditor(new JSpinner.NumberEditor(_startMinuteSpinner, "00"));
        _startMinuteSpinner.addChangeListener(event -> {
            _setStartDate(DateTimeUtils.setMinutesToDate(_startDate, (Integer) _startMinuteSpinner.getValue()));
        });

        return _startMinuteSpinner;
    }

    private JSpinner _createStartSecondSpinner() {
        _startSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _startSecondSpinner.setEditor(new JSpinner.NumberEditor(_startSecondSpinner, "00"));
        _startSecondSpinner.addChangeListener(event -> {
            _setStartDate(DateTimeUtils.setSecondsToDate(_startDate, (Integer) _startSecondSpinner.getValue()));
        });

        return _startSecondSpinner;
    }

    /**
     * Example: with _startDate at 10:15:00, setting the minute spinner to 20 gives 10:20:00, which
     * differs, so the puce's start becomes 10:20:00, the presenter is flagged, and _startDate
     * moves to 10:20:00 for the next edit.
     */
    private void _setStartDate(final Date startDate) {
        // Loading a puce sets the spinners to _startDate itself: only a real edit is a change, and
        // only an edit writes into the puce, so viewing keeps its recorded start.
        if (!startDate.equals(_startDate)) {
            _presenter.setModified(true);
            _puceResult.getPuce().setStartTime(startDate);
        }
        _startDate = startDate;
    }

    /**
     * Unlike the start, the finish time is written into the puce on each call and only the
     * modified flag depends on a difference. Example: a finish of 11:02:30 with the second spinner
     * set to 45 gives 11:02:45, which differs, so the presenter is flagged.
     */
    private void _setFinishTime(final Date finishTime) {
        if (!finishTime.equals(_puceResult.getPuce().getFinishTime())) {
            _presenter.setModified(true);
        }
        _puceResult.getPuce().setFinishTime(finishTime);
    }

    private JSpinner _createFinishHourSpinner() {
        // The finish hour accepts 0 to 47, a wider range than the start hour's 0 to 23.
        _finishHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 47, 1));
        _finishHourSpinner.setEditor(new JSpinner.NumberEditor(_finishHourSpinner, "00"));
        _finishHourSpinner.addChangeListener(event -> {
            // Built from the puce's current finish time, so only the hour is replaced and the
            // minutes and seconds stay as recorded.
            Date finishTime = DateTimeUtils.setHoursToDate(_puceResult.getPuce().getFinishTime(), (Integer) _finishHourSpinner.getValue());
            _setFinishTime(finishTime);
        });

        return _finishHourSpinner;
    }

    private JSpinner _createFinishMinuteSpinner() {
        _finishMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _finishMinuteSpinner.setEditor(new JSpinner.NumberEditor(_finishMinuteSpinner, "00"));
        _finishMinuteSpinner.addChangeListener(event -> {
            Date finishTime = DateTimeUtils.setMinutesToDate(_puceResult.getPuce().getFinishTime(),
                    (Integer) _finishMinuteSpinner.getValue());
            _setFinishTime(finishTime);
        });

        return _finishMinuteSpinner;
    }

    private JSpinner _createFinishSecondSpinner() {
        _finishSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _finishSecondSpinner.setEditor(new JSpinner.NumberEditor(_finishSecondSpinner, "00"));
        _finishSecondSpinner.addChangeListener(event -> {
            Date finishTime = DateTimeUtils.setSecondsToDate(_puceResult.getPuce().getFinishTime(),
                    (Integer) _finishSecondSpinner.getValue());
            _setFinishTime(finishTime);
        });
        return _finishSecondSpinner;
    }

    /**
     * Partiel list in the centre, add, edit, delete and search buttons above it, and the up and
     * down buttons on the left.
     */
    private JPanel _createBalisesPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("puce_result_management_dialog.balise_panel.title"),
                TitledBorder.LEADING, TitledBorder.TOP));

        panel.add(_createButtonsPanel(), BorderLayout.NORTH);
        panel.add(_createJScrollPane(), BorderLayout.CENTER);
        panel.add(_createSortButtonsPanel(), BorderLayout.WEST);

        return panel;
    }

    private JPanel _createButtonsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));

        panel.add(_createAddBaliseButton());
        panel.add(_createEditBaliseButton());
        panel.add(_createDeleteBaliseButton());
        panel.add(_createSearchBaliseButton());

        return panel;
    }

    /**
     * Opens an editor for a new partiel; its callback adds the partiel to the loaded puce and
     * records the position that addPartiel returns.
     */
    private JButton _createAddBaliseButton() {
        JButton button = new IconButton("add-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.add.tooltip"));
        button.addActionListener(event -> {
            // An AtomicInteger lets the callback pass the new position out of the lambda; if the
            // callback never runs, it stays 0 and the first partiel is selected.
            AtomicInteger index = new AtomicInteger(0);
            PartialEditorDialog dialog = PartialEditorDialog.buildCreator(this, new Partiel(), partiel -> {
                Puce puce = _puceResult.getPuce();
                index.set(puce.addPartiel(partiel));
                _baliseList.setSelectedIndex(index.get());
                _presenter.setModified(true);
            });
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The list is rebuilt from the puce after setVisible returns, then the new partiel is
            // selected and scrolled into view.
            _baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
            _baliseList.setSelectedIndex(index.get());
            _baliseList.ensureIndexIsVisible(index.get());
        });
        return button;
    }

    private JButton _createEditBaliseButton() {
        JButton button = new IconButton("edit-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.edit.tooltip"));
        button.addActionListener(event -> {
            // Does nothing on an empty list; otherwise the selected partiel is opened in the
            // editor.
            if (_baliseList.getModel().getSize() > 0) {
                _editBalise(_baliseList.getSelectedValue());
            }
        });

        return button;
    }

    /**
     * Opens an editor on an existing partiel. The callback asks the puce to reposition it, and the
     * list is then rebuilt and the index movePartiel returned is selected; without the callback
     * the index stays 0.
     */
    private void _editBalise(Partiel selectedPartiel) {
        AtomicInteger index = new AtomicInteger(0);
        PartialEditorDialog dialog = PartialEditorDialog.buildEditor(this, selectedPartiel, partiel -> {
            Puce puce = _puceResult.getPuce();
            index.set(puce.movePartiel(partiel));
            _presenter.setModified(true);
        });
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        _baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
        _baliseList.setSelectedIndex(index.get());
        _baliseList.ensureIndexIsVisible(index.get());
    }

    private JButton _createDeleteBaliseButton() {
        JButton button = new IconButton("delete-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.delete.tooltip"));
        button.addActionListener(event -> _deleteBalises());

        return button;
    }

    private JButton _createSearchBaliseButton() {
        JButton button = new IconButton("search-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.search.tooltip"));

        // Ctrl+F is bound in the focused-window map, so it opens the search from anywhere in the
        // dialog, not only when the button has focus.
        InputMap inputMap = button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = button.getActionMap();
        KeyStroke ctrlFKey = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
        // The keystroke's string form serves as the key that links the input map entry to the
        // action map entry.
        inputMap.put(ctrlFKey, ctrlFKey.toString());
        AbstractAction action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _searchBalises();
            }
        };

        actionMap.put(ctrlFKey.toString(), action);

        button.addActionListener(event -> _searchBalises());

        return button;
    }

    /**
     * Asks for a control code and selects the first partiel with that code. Example: with codes
     * 31, 45, 31 in the list, searching 31 selects index 0.
     */
    private void _searchBalises() {
        String baliseCodeAsString = _showBaliseCodeInputDialog();
        int baliseIndex = -1;

        try {
            // A cancelled prompt returns an empty string, whose parse throws NumberFormatException
            // and ends the search with nothing selected.
            int baliseCode = Integer.parseInt(baliseCodeAsString);
            ListModel<Partiel> partiels = _baliseList.getModel();

            for (int i = 0; i < partiels.getSize(); i++) {
                if (partiels.getElementAt(i).getCode() == baliseCode) {
                    baliseIndex = i;
                    break;
                }
            }
            // When no code matches, the current selection is kept.
            if (baliseIndex > -1) {
                _baliseList.setSelectedIndex(baliseIndex);
                _baliseList.ensureIndexIsVisible(baliseIndex);
            }
        } catch (NumberFormatException e) {
            // nothing to do here
        }
    }

    /**
     * Shows a small modal prompt and returns the text typed when it was validated, or an empty
     * string when it was closed by Escape or the window.
     */
    private String _showBaliseCodeInputDialog() {
        // An AtomicReference lets the action lambdas hand the text back out; the empty default is
        // what a cancelled prompt returns.
        AtomicReference<String> baliseCode = new AtomicReference<>("");
        GDialog dialog = new GDialog(this);
        dialog.setTitle(L10n.getString("puce_result_management_dialog.balise_panel.search.code"));
        NumberFormatter integerFormatter = getNumberFormatter();
        JFormattedTextField textField = new JFormattedTextField(integerFormatter);
        InputMap inputMap = textField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = textField.getActionMap();
        AbstractAction cancelAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        };

        // Escape disposes the prompt without storing the text, so the caller receives the empty
        // default.
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), CANCEL_ACTION);
        actionMap.put(CANCEL_ACTION, cancelAction);

        Action validateAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter stores the current text and closes; the same action is also the field's
                // action listener.
                baliseCode.set(textField.getText());
                dialog.dispose();
            }
        };

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
        actionMap.put(ENTER_ACTION, validateAction);

        textField.addActionListener(validateAction);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        dialog.getContentPane().add(panel);

        JPanel codePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        codePanel.add(new JLabel(L10n.getString("puce_result_management_dialog.balise_panel.search.label")));

        textField.setColumns(10);
        codePanel.add(textField);
        panel.add(codePanel);

        panel.add(Box.createVerticalStrut(20));

        /************* OK Button ******************/
        JButton selectButton = new JButton(L10n.getString("puce_result_management_dialog.balise_panel.search.button"));

        // The OK button does the same as Enter: store the text, then close.
        selectButton.addActionListener(event -> {
            baliseCode.set(textField.getText());
            dialog.dispose();
        });

        // Enables the OK button as soon as the text is non-empty; clearing the field later does
        // not disable it, and an empty code then selects nothing in _searchBalises.
        textField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                if (!textField.getText().isEmpty()) {
                    selectButton.setEnabled(true);
                }
            }
        });

        dialog.setDefaultButton(selectButton);
        // Disabled at first so the empty field cannot be validated by clicking OK.
        selectButton.setEnabled(false);
        panel.add(selectButton);

        dialog.pack();

        // Focus goes to the field so the code can be typed straight away.
        textField.requestFocusInWindow();
        dialog.setResizable(false);
        dialog.setModal(true);
        dialog.setLocationRelativeTo(this);
        // The prompt is modal, so this call blocks until it is disposed and the text below is the
        // final one.
        dialog.setVisible(true);

        return baliseCode.get();
    }

    /**
     * Integer formatter for the code field: setAllowsInvalid(false) rejects any keystroke leaving
     * unparsable text, such as a letter.
     */
    private static NumberFormatter getNumberFormatter() {
        NumberFormat integerFormat = NumberFormat.getIntegerInstance();
        // Without grouping, 1234 is shown as typed, with no thousands separator.
        integerFormat.setGroupingUsed(false);

        NumberFormatter integerFormatter = new NumberFormatter(integerFormat) {
            @Override
            public Object stringToValue(String text) throws ParseException {
                // Empty text becomes null instead of failing to parse, so the field can still be
                // cleared while invalid edits are refused.
                if (text.isEmpty()) {
                    return null;
                }
                return super.stringToValue(text);
            }
        };

        integerFormatter.setValueClass(Integer.class);
        integerFormatter.setAllowsInvalid(false);
        return integerFormatter;
    }

    /**
     * Deletes the selected partiels after confirmation; the list is rebuilt and its first entry
     * selected whether or not the user confirmed.
     */
    private void _deleteBalises() {
        if (_baliseList.getModel().getSize() > 0) {
            String message;
            // The first message is used when exactly one partiel is selected and the second in
            // every other case.
            if (_baliseList.getSelectedIndices().length == 1) {
                message = L10n.getString("puce_result_management_dialog.delete.confirmation_message1");
            } else {
                message = L10n.getString("puce_result_management_dialog.delete.confirmation_message2");
            }

            int reply = JOptionPane.showConfirmDialog(rootPane, message,
                    L10n.getString("puce_result_management_dialog.result_panel.confirmation_title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (reply == JOptionPane.YES_OPTION) {
                // Each selected partiel is removed from the puce one by one and the presenter
                // flagged for each.
                for (Partiel partiel : _baliseList.getSelectedValuesList()) {
                    _puceResult.getPuce().removePartiel(partiel);
                    _presenter.setModified(true);
                }
            }
            _baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
            _baliseList.setSelectedIndex(0);
        }
    }

    private JPanel _createSortButtonsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createMoveUpButton());
        panel.add(_createMoveDownButton());

        return panel;
    }

    /**
     * Moves the selected partiel one place up in the puce, then selects it at its new position.
     * With several selected, getSelectedIndex gives the lowest index and only that partiel moves.
     */
    private JButton _createMoveUpButton() {
        JButton button = new IconButton("up-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.up.tooltip"));
        button.addActionListener(event -> {
            int selectedIndex = _baliseList.getSelectedIndex();
            if (_baliseList.getSelectedIndex() >= 0) {
                _puceResult.getPuce().moveUpPartiel(selectedIndex);
                _baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
                // The selection follows the moved partiel to selectedIndex - 1, for example from
                // index 3 to index 2.
                _baliseList.setSelectedIndex(selectedIndex - 1);
                _baliseList.ensureIndexIsVisible(selectedIndex - 1);
                _presenter.setModified(true);
            }
        });

        return button;
    }

    /**
     * Mirror of the up button: moves the lowest selected partiel one place down and selects it at
     * selectedIndex + 1.
     */
    private JButton _createMoveDownButton() {
        JButton button = new IconButton("down-24.png");
        button.setMnemonic(0);
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.down.tooltip"));
        button.addActionListener(event -> {
            int selectedIndex = _baliseList.getSelectedIndex();
            if (selectedIndex >= 0) {
                _puceResult.getPuce().moveDownPartiel(selectedIndex);
                _baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
                _baliseList.setSelectedIndex(selectedIndex + 1);
                _baliseList.ensureIndexIsVisible(selectedIndex + 1);
                _presenter.setModified(true);
            }
        });

        return button;
    }

    /**
     * A fixed warning in red at the bottom of the dialog, text from the localized resources.
     */
    private JComponent _getMessageInformation() {
        JLabel label = new JLabel(L10n.getString("puce_result_management_dialog.warning_message"));
        label.setForeground(Color.red);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(label);
        return panel;
    }

    private JScrollPane _createJScrollPane() {
        JScrollPane scrollPane = new JScrollPane();
        _baliseList = new JList<>();
        // Multiple-interval selection lets the delete button and shortcut remove several partiels
        // at once.
        _baliseList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _baliseList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                @SuppressWarnings("unchecked") JList<Partiel> list = (JList<Partiel>) evt.getSource();
                // Only double clicks open the editor, on the partiel under the pointer rather than
                // the current selection.
                if (evt.getClickCount() > 1) {
                    int index = list.locationToIndex(evt.getPoint());
                    // -1 when the list is empty.
                    if (index > -1) {
                        _editBalise(_baliseList.getModel().getElementAt(index));
                    }
                }
            }
        });

        // The delete shortcut on the list runs the same confirmed deletion as the delete button.
        SwingUtils.addDeleteShortcut(_baliseList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _deleteBalises();
            }
        });

        scrollPane.setViewportView(_baliseList);

        return scrollPane;
    }
}
