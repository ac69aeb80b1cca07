/*
 * Edits, in one modal dialog, the shared points and time of one or more individual penalties
 * chosen by their puce ids. _initializeUI seeds the widgets from the first penalty, showing
 * magnitudes and a penalty/bonus choice instead of signed numbers; the Validate button turns them
 * back into signed values and passes new PenaliteIndividuelle objects, one per input penalty, to
 * the callback. The input array is only read, and Cancel closes without calling back.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that edits the points and the time of the individual penalties of the given puce
 * ids, as a penalty (points lost, time added) or a bonus (points won, time removed). On validate,
 * fresh objects go to the callback.
 */
@ExcludeFromJacocoGeneratedReport
final class IndividualPenaltyEditor extends GDialog {

    /**
     * Its length sets how many objects the callback receives.
     */
    private final transient PenaliteIndividuelle[] _penalties;
    private final transient Consumer<List<PenaliteIndividuelle>> _updateCallback;

    private JSpinner _pointsSpinner;
    private JSpinner _hoursSpinner;
    private JSpinner _minutesSpinner;
    private JSpinner _secondsSpinner;
    /**
     * Only the penalty button is kept as a field: within the button group, its state alone decides
     * the sign on validate.
     */
    private JRadioButton _penaltyRadioButton;

    IndividualPenaltyEditor(JDialog parent, PenaliteIndividuelle[] penalties,
            Consumer<List<PenaliteIndividuelle>> updateCallback, boolean isCreation) {
        super(parent);
        _penalties = penalties;
        _updateCallback = updateCallback;
        setModal(true);
        // isCreation only picks between the two titles.
        setTitle(L10n.getString(isCreation ? "individual_penalty_editor.title1" : "individual_penalty_editor.title2"));
        _initializeUI();
    }

    private void _initializeUI() {
        // The fields start from the first penalty; a bonus has positive points or a negative time.
        int points = 0;
        int timeInS = 0;
        StringBuilder puceIds = new StringBuilder();
        for (PenaliteIndividuelle penalty : _penalties) {
            // Puce ids are joined with a slash separator, e.g. 12 and 34 give 12 / 34.
            puceIds.append(puceIds.isEmpty() ? "" : " / ").append(penalty.getPuceIds());
        }
        // With no penalties both values stay 0, which opens the dialog as a penalty of 0 points
        // and 0:00:00.
        if (_penalties.length > 0) {
            points = _penalties[0].getPoints();
            timeInS = _penalties[0].getTimeInS();
        }
        // Example: points 5 and time -60 s read as a bonus and show 5 points and 0:01:00; points
        // -5 and time 60 s read as a penalty with the same display.
        boolean isBonus = points > 0 || timeInS < 0;
        timeInS = Math.abs(timeInS);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(_createRow(new JLabel(L10n.getString("individual_penalty_editor.puces", puceIds.toString()))));

        _penaltyRadioButton = new JRadioButton(L10n.getString("individual_penalty_editor.penalty"), !isBonus);
        JRadioButton bonusRadioButton = new JRadioButton(L10n.getString("individual_penalty_editor.bonus"), isBonus);
        ButtonGroup group = new ButtonGroup();
        group.add(_penaltyRadioButton);
        group.add(bonusRadioButton);
        centerPanel.add(_createRow(_penaltyRadioButton, bonusRadioButton));

        // Spinners take magnitudes only, so the stored sign is dropped here and restored from the
        // radio buttons on validate.
        _pointsSpinner = new JSpinner(new SpinnerNumberModel(Math.abs(points), 0, 100000, 1));
        centerPanel.add(_createRow(new JLabel(L10n.getString("individual_penalty_editor.points")), _pointsSpinner));

        // The seconds are split into h:m:s, e.g. 3725 s gives 1 : 2 : 5.
        _hoursSpinner = new JSpinner(new SpinnerNumberModel(timeInS / 3600, 0, 99, 1));
        _minutesSpinner = new JSpinner(new SpinnerNumberModel(timeInS / 60 % 60, 0, 59, 1));
        _secondsSpinner = new JSpinner(new SpinnerNumberModel(timeInS % 60, 0, 59, 1));
        centerPanel.add(_createRow(new JLabel(L10n.getString("individual_penalty_editor.time")),
                _hoursSpinner, new JLabel(":"), _minutesSpinner, new JLabel(":"), _secondsSpinner));

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);
        pack();
    }

    private static JPanel _createRow(Component... components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component component : components) {
            panel.add(component);
        }
        return panel;
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        JButton button = new JButton(L10n.getString("validate"));
        button.addActionListener(event -> {
            int points = (Integer) _pointsSpinner.getValue();
            // Reassembles seconds: 1 h 2 min 5 s gives 3725.
            int timeInS = (Integer) _hoursSpinner.getValue() * 3600 + (Integer) _minutesSpinner.getValue() * 60
                    + (Integer) _secondsSpinner.getValue();
            boolean isPenalty = _penaltyRadioButton.isSelected();
            // Fresh objects, since each setter forces its value to the sign opposite the other
            // field: a penalty has negative points and a positive time, a bonus the reverse.
            List<PenaliteIndividuelle> result = new ArrayList<>();
            for (PenaliteIndividuelle penalty : _penalties) {
                PenaliteIndividuelle edited = new PenaliteIndividuelle();
                edited.setPuceIds(penalty.getPuceIds());
                // A penalty of 10 points and 3725 s is stored as -10 points and 3725 s; the same
                // values as a bonus give 10 and -3725.
                edited.setPoints(isPenalty ? -points : points);
                edited.setTimeInS(isPenalty ? timeInS : -timeInS);
                result.add(edited);
            }
            // Every penalty gets the same values; an empty input gives an empty list.
            _updateCallback.accept(result);
            dispose();
        });
        setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }
}
