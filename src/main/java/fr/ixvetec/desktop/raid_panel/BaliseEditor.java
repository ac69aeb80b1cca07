/*
 * Modal Swing dialog that edits one Balise in place: its code number, and for both a punched and a
 * missed checkpoint, a point amount, a time amount and a bonus/penalty choice. Each constructor
 * stores its arguments, builds every widget through _initializeUI, then copies the balise's values
 * into them with _initializeData. That order is required because the spinners and radio buttons
 * only exist once the UI is built. On load, spinners receive absolute values while the radio pairs
 * carry the sign. The validate button writes the sign back, mutates the same Balise, passes it to
 * the update callback and disposes; cancel only disposes.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

@ExcludeFromJacocoGeneratedReport
public final class BaliseEditor extends GDialog {
    // Attributes
    private final transient Balise _balise;
    /**
     * Receives the edited balise when the validate button is pressed; neither cancel nor remove
     * calls it.
     */
    private final transient Consumer<Balise> _okUpdateCallback;
    /**
     * Chooses between the two title texts and the two validate button texts.
     */
    private final boolean _isCreation;
    /**
     * When true, the code label and spinner are hidden, but the number loaded into the spinner is
     * still written back on validate.
     */
    private final boolean _reducedView;
    /**
     * Set only by the JDialog constructor; while null, no remove button is added, and the JFrame
     * constructor never assigns it.
     */
    private transient Runnable _removeCallback;

    private JLabel _codeLabel;
    /**
     * Its model bounds the code to 31..10000.
     */
    private JSpinner _codeSpinner;

    /**
     * Punch spinners hold unsigned amounts; the punch bonus/penalty radio pair supplies the sign
     * when saving.
     */
    private JSpinner _punchPointsSpinner;
    private JSpinner _punchHourSpinner;
    private JSpinner _punchMinutesSpinner;
    private JSpinner _punchSecondSpinner;
    private JRadioButton _punchBonusRadioButton;
    private JRadioButton _punchPenaltyRadioButton;

    /**
     * Mispunch widgets mirror the punch ones, with their own radio pair deciding the sign.
     */
    private JSpinner _mispunchPointsSpinner;
    private JSpinner _mispunchHourSpinner;
    private JSpinner _mispunchMinuteSpinner;
    private JSpinner _mispunchSecondSpinner;
    private JRadioButton _mispunchBonusRadioButton;
    private JRadioButton _mispunchPenaltyRadioButton;

    /** Creates a new instance of BaliseEditor */
    public BaliseEditor(
            final JFrame parent,
            final Balise balise,
            final Consumer<Balise> updateCallback,
            final boolean isCreation,
            final boolean reducedView) {
        super(parent);
        _balise = balise;
        _okUpdateCallback = updateCallback;
        _reducedView = reducedView;
        _isCreation = isCreation;

        // The UI is built first because _initializeData writes into spinners that _initializeUI
        // creates.
        this._initializeUI();
        // Only this constructor keeps the dialog above other windows.
        this.setAlwaysOnTop(true);
        this._initializeData();
    }

    public BaliseEditor(
            final JDialog parent,
            final Balise balise,
            final Consumer<Balise> updateCallback,
            final Runnable removeCallback,
            final boolean isCreation,
            final boolean reducedView) {
        super(parent);
        _balise = balise;
        _okUpdateCallback = updateCallback;
        // Assigned before _initializeUI because _createButtonPanel reads it to decide whether to
        // add the remove button.
        _removeCallback = removeCallback;
        _reducedView = reducedView;
        _isCreation = isCreation;

        this._initializeUI();
        this._initializeData();
    }

    private void _initializeUI() {
        this.setModal(true);
        this.setResizable(false);
        this.setContentPane(this._createContentPane());
        this.setTitle(L10n.getString(_isCreation ? "balise_editor.title1" : "balise_editor.title2"));
        // Packing happens before the code row is hidden, so in reduced view the dialog keeps the
        // size computed with that row present.
        this.pack();

        // Vue réduite : le code de la balise est masqué
        if (_reducedView) {
            _codeLabel.setVisible(false);
            _codeSpinner.setVisible(false);
        }
    }

    private void _initializeData() {
        _codeSpinner.setValue(_balise.getNumber());

        // The points spinners accept only 0..1000, so the stored signed value is shown as its
        // magnitude, e.g. -15 displays as 15 and the penalty radio carries the minus sign.
        _punchPointsSpinner.setValue(Math.abs(_balise.getPunchPointsBonus()));

        _mispunchPointsSpinner.setValue(Math.abs(_balise.getMispunchPointsPenalty()));

        this._initializeBonusAndPenalty();
        this._initTimes();
    }

    private void _initializeBonusAndPenalty() {
        // Punch counts as a bonus when points are not negative and time is not positive, matching
        // how validate stores a bonus as positive points and negative seconds; e.g. 10 points with
        // -60 s selects bonus, and 0 points with 0 s also selects bonus.
        final boolean punchBonus =
                _balise.getPunchPointsBonus() >= 0 && _balise.getPunchTimeBonusInS() <= 0;
        _punchBonusRadioButton.setSelected(punchBonus);
        _punchPenaltyRadioButton.setSelected(!punchBonus);

        // Mispunch counts as a bonus when points are positive or time is negative, so 0 points
        // with 0 s selects penalty here, unlike the punch pair.
        final boolean mispunchBonus =
                _balise.getMispunchPointsPenalty() > 0 || _balise.getMispunchTimePenaltyInS() < 0;
        _mispunchBonusRadioButton.setSelected(mispunchBonus);
        _mispunchPenaltyRadioButton.setSelected(!mispunchBonus);
    }

    private void _initTimes() {
        // Punch
        final int punchHours = (int)Math.floor(Math.abs(_balise.getPunchTimeBonusInS()) / 3600.0);
        final int punchMinutes =
                (int)Math.floor(
                        (Math.abs(_balise.getPunchTimeBonusInS()) - punchHours * 3600.0) / 60.0);
        // The remainder is computed in int arithmetic after removing whole hours and minutes, so
        // it stays in 0..59.
        final int punchSeconds =
                Math.abs(_balise.getPunchTimeBonusInS()) - punchHours * 3600 - punchMinutes * 60;
        _punchHourSpinner.setValue(punchHours);
        _punchMinutesSpinner.setValue(punchMinutes);
        _punchSecondSpinner.setValue(punchSeconds);

        // Mispunch
        final int mispunchHours =
                (int)Math.floor(Math.abs(_balise.getMispunchTimePenaltyInS()) / 3600.0);
        final int mispunchMinutes =
                (int)
                        Math.floor(
                                (Math.abs(_balise.getMispunchTimePenaltyInS()) - mispunchHours * 3600.0)
                                        / 60.0);
        final int mispunchSeconds =
                Math.abs(_balise.getMispunchTimePenaltyInS()) - mispunchHours * 3600 - mispunchMinutes * 60;
        _mispunchHourSpinner.setValue(mispunchHours);
        _mispunchMinuteSpinner.setValue(mispunchMinutes);
        _mispunchSecondSpinner.setValue(mispunchSeconds);
    }

    // ---------------------------------------------------------------------------------------------

    private JPanel _createContentPane() {
        // Form fields in the centre, button row at the bottom.
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(this._createContentPanel(), BorderLayout.CENTER);
        panel.add(this._createButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JComponent _createBaliseCodePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        this._codeLabel = new JLabel(L10n.getString("balise_editor.code"));
        panel.add(this._codeLabel);
        // The initial value 31 is replaced by the balise number in _initializeData.
        this._codeSpinner = new JSpinner(new SpinnerNumberModel(31, 31, 10000, 1));
        panel.add(this._codeSpinner);
        return panel;
    }

    private JPanel _createContentPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        panel.add(this._createBaliseCodePanel());
        panel.add(this._createPointsWhenPunchCheckpointPanel());
        panel.add(this._createPointsWhenMispunchCheckpointPanel());

        return panel;
    }

    private JPanel _createPointsWhenPunchCheckpointPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        TitledBorder titledBorder =
                new TitledBorder(
                        null,
                        L10n.getString("balise_editor.panel.checked_control"),
                        TitledBorder.LEADING,
                        TitledBorder.TOP);
        panel.setBorder(titledBorder);

        final JPanel radioButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The radio creator methods assign the fields that _initializeBonusAndPenalty and the
        // validate action read later.
        radioButtonPanel.add(_createPunchBonusRadioButton());
        radioButtonPanel.add(_createPunchPenaltyRadioButton());
        panel.add(radioButtonPanel);

        final JPanel pointPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pointPanel.add(_createPunchPointPanel());
        panel.add(pointPanel);

        final JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        timePanel.add(_createPunchTimePanel());
        panel.add(timePanel);

        // Grouping makes the two punch radios exclusive, so selecting one clears the other and
        // only one sign can be active.
        final ButtonGroup group = new ButtonGroup();
        group.add(_punchBonusRadioButton);
        group.add(_punchPenaltyRadioButton);
        return panel;
    }

    private JSpinner _createPunchPointSpinner() {
        // The upper bound of 1000 caps the amount whether it is saved as a bonus or a penalty.
        _punchPointsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1000, 1));
        return _punchPointsSpinner;
    }

    private JPanel _createPointsWhenMispunchCheckpointPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        final TitledBorder titledBorder =
                new TitledBorder(
                        null,
                        L10n.getString("balise_editor.panel.miss_control"),
                        TitledBorder.LEADING,
                        TitledBorder.TOP);
        panel.setBorder(titledBorder);

        final JPanel radioButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        radioButtonPanel.add(_createMispunchBonusRadioButton());
        radioButtonPanel.add(_createMispunchPenaltyRadioButton());
        panel.add(radioButtonPanel);

        final JPanel pointPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pointPanel.add(_createMispunchPointPanel());
        panel.add(pointPanel);

        final JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        timePanel.add(_createMispunchTimePanel());
        panel.add(timePanel);

        // Same exclusivity for the mispunch bonus/penalty pair.
        final ButtonGroup group = new ButtonGroup();
        group.add(_mispunchBonusRadioButton);
        group.add(_mispunchPenaltyRadioButton);
        return panel;
    }

    private JPanel _createMispunchPointPanel() {
        final JPanel panel = new JPanel(new FlowLayout());

        panel.add(new JLabel(L10n.getString("balise_editor.miss_control.points")));
        panel.add(this._createMispunchPointSpinner());
        return panel;
    }

    private JPanel _createPunchPointPanel() {
        final JPanel panel = new JPanel(new FlowLayout());
        panel.add(new JLabel(L10n.getString("balise_editor.checked_control.points")));
        panel.add(this._createPunchPointSpinner());

        return panel;
    }

    private JRadioButton _createPunchBonusRadioButton() {
        _punchBonusRadioButton = new JRadioButton(L10n.getString("balise_editor.checked_control.bonus"));
        return _punchBonusRadioButton;
    }

    private JSpinner _createMispunchPointSpinner() {
        _mispunchPointsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1000, 1));
        return _mispunchPointsSpinner;
    }

    private JSpinner _createMispunchHourSpinner() {
        // Hours are capped at 12, so the largest time that can be entered is 12*3600 + 59*60 + 59
        // = 46799 s.
        _mispunchHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 12, 1));
        return _mispunchHourSpinner;
    }

    private JSpinner _createMispunchMinuteSpinner() {
        _mispunchMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _mispunchMinuteSpinner;
    }

    private JSpinner _createMispunchSecondSpinner() {
        _mispunchSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _mispunchSecondSpinner;
    }

    private JRadioButton _createMispunchBonusRadioButton() {
        _mispunchBonusRadioButton = new JRadioButton();
        _mispunchBonusRadioButton.setText(L10n.getString("balise_editor.mis_control.bonus"));
        return _mispunchBonusRadioButton;
    }

    private JRadioButton _createMispunchPenaltyRadioButton() {
        _mispunchPenaltyRadioButton = new JRadioButton();
        _mispunchPenaltyRadioButton.setText(L10n.getString("balise_editor.miss_control.penalty"));
        return _mispunchPenaltyRadioButton;
    }

    private JPanel _createPunchTimePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("balise_editor.checked_control.time")));
        panel.add(this._createPunchHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(this._createPunchMinuteSpinner());
        // The leading space separates the minute field from the hour abbreviation label.
        panel.add(new JLabel(" " + L10n.getString("minute_abbreviation")));
        panel.add(this._createPunchSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createPunchHourSpinner() {
        _punchHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 12, 1));
        return _punchHourSpinner;
    }

    private JSpinner _createPunchMinuteSpinner() {
        _punchMinutesSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _punchMinutesSpinner;
    }

    private JSpinner _createPunchSecondSpinner() {
        _punchSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _punchSecondSpinner;
    }

    private JRadioButton _createPunchPenaltyRadioButton() {
        _punchPenaltyRadioButton =
                new JRadioButton(L10n.getString("balise_editor.checked_control.penalty"));
        return _punchPenaltyRadioButton;
    }

    private JPanel _createMispunchTimePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("balise_editor.miss_control.time")));
        panel.add(this._createMispunchHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(this._createMispunchMinuteSpinner());
        panel.add(new JLabel(" " + L10n.getString("minute_abbreviation")));
        panel.add(this._createMispunchSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    // ---------------------------------------------------------------------------------------------

    private JPanel _createButtonPanel() {
        // Buttons appear in this order: validate, optional remove, cancel.
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));

        panel.add(this._createValidateButton());
        if (_removeCallback != null) {
            panel.add(this._createRemoveButton());
        }
        panel.add(this._createCancelButton());
        return panel;
    }

    private JButton _createRemoveButton() {
        final JButton button = new JButton(L10n.getString("balise_editor.remove_button"));
        button.setToolTipText(L10n.getString("balise_editor.remove_tooltip"));
        button.addActionListener(
                event -> {
                    // Runs the caller's removal before closing; the balise itself is not modified
                    // here.
                    this._removeCallback.run();
                    this.dispose();
                });
        return button;
    }

    private JButton _createValidateButton() {
        final JButton button =
                new JButton(
                        L10n.getString(
                                this._isCreation
                                        ? "balise_editor.validate_button1"
                                        : "balise_editor.validate_button2"));
        button.addActionListener(
                event -> {
                    // The (int) casts rely on every spinner model having been built with Integer
                    // values.
                    _balise.setNumber((int)_codeSpinner.getValue());

                    // Points are stored positive for a bonus and negated for a penalty, e.g. 15
                    // with penalty selected saves -15.
                    if (_punchBonusRadioButton.isSelected()) {
                        _balise.setPunchPointsBonus((int)_punchPointsSpinner.getValue());
                    } else {
                        _balise.setPunchPointsBonus(-(int)_punchPointsSpinner.getValue());
                    }
                    // Time uses the opposite convention: _getPunchTimeInS returns a bonus time as
                    // negative seconds.
                    _balise.setPunchTimeBonusInS(this._getPunchTimeInS());

                    if (_mispunchBonusRadioButton.isSelected()) {
                        _balise.setMispunchPointsPenalty((int)_mispunchPointsSpinner.getValue());
                    } else {
                        _balise.setMispunchPointsPenalty(-(int)_mispunchPointsSpinner.getValue());
                    }

                    _balise.setMispunchTimePenaltyInS(_getMispunchTimeInS());

                    // The same Balise instance given to the constructor has already been mutated
                    // when the callback receives it.
                    _okUpdateCallback.accept(_balise);

                    this.dispose();
                });

        // Registered through GDialog as the dialog's default button.
        this.setDefaultButton(button);
        return button;
    }

    /**
     * Recombines the three spinners into seconds and negates the total for a bonus, e.g. 1 h 2 min
     * 5 s with bonus selected returns -3725.
     */
    private int _getPunchTimeInS() {
        int time =
                (int)_punchHourSpinner.getValue() * 3600
                        + (int)_punchMinutesSpinner.getValue() * 60
                        + (int)_punchSecondSpinner.getValue();

        if (_punchBonusRadioButton.isSelected()) {
            time *= -1;
        }
        return time;
    }

    /**
     * Mirror of _getPunchTimeInS for the mispunch spinners and radio pair.
     */
    private int _getMispunchTimeInS() {
        int time =
                (int)_mispunchHourSpinner.getValue() * 3600
                        + (int)_mispunchMinuteSpinner.getValue() * 60
                        + (int)_mispunchSecondSpinner.getValue();

        if (_mispunchBonusRadioButton.isSelected()) {
            time *= -1;
        }
        return time;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        // Cancel leaves the balise unchanged, because values are copied into it only by the
        // validate action.
        button.addActionListener(event -> this.dispose());
        // Registered through GDialog as the dialog's cancel button.
        this.setCancelButton(button);
        return button;
    }

}
