/*
 * A modal dialog edits a Partiel's code and time with spinners, in either creation or editing
 * mode. The static factories fix the mode, and the mode only picks the title and the OK button's
 * label. The constructor builds the UI, then loads the Partiel's current code and time into the
 * spinners. OK writes the spinner values back into the same Partiel object, passes it to the
 * callback and closes the dialog; Cancel closes it without touching the Partiel.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

@ExcludeFromJacocoGeneratedReport
public final class PartialEditorDialog extends GDialog {

    private final transient Partiel _partiel;
    /**
     * Called only from OK, with the Partiel already changed in place.
     */
    private final transient Consumer<Partiel> _updateCallback;
    /**
     * True in creation mode; selects the title1/button1 texts instead of title2/button2.
     */
    private final boolean _creation;
    private JSpinner _hourSpinner;
    private JSpinner _minuteSpinner;
    private JSpinner _secondSpinner;
    private JSpinner _codeSpinner;

    // =================================================================================================================
    // CONSTRUCTOR
    // =================================================================================================================

    public static PartialEditorDialog buildCreator(JDialog parent, Partiel partiel, Consumer<Partiel> updateCallback) {
       return new PartialEditorDialog(parent, partiel, updateCallback, true);

    }

    public static PartialEditorDialog buildEditor(JDialog parent, Partiel partiel, Consumer<Partiel> updateCallback) {
        return new PartialEditorDialog(parent, partiel, updateCallback, false);
    }

    private PartialEditorDialog(final JDialog parent, final Partiel partiel, final Consumer<Partiel> updateCallback, boolean creation) {
        super(parent);
        _partiel = partiel;
        _updateCallback = updateCallback;
        _creation = creation;

        // The spinners are created inside this call, so it must come before the setValue calls
        // below.
        _initializeUI();

        if (_creation) {
            setTitle(L10n.getString("partiel_editor_dialog_title1"));
        } else {
            setTitle(L10n.getString("partiel_editor_dialog_title2"));
        }

        // On applique les valeurs des spinners
        _codeSpinner.setValue(_partiel.getCode());
        _hourSpinner.setValue(DateTimeUtils.getHoursFromDate(_partiel.getTimeAsDate()));
        _minuteSpinner.setValue(DateTimeUtils.getMinutesFromDate(_partiel.getTimeAsDate()));
        _secondSpinner.setValue(DateTimeUtils.getSecondsFromDate(_partiel.getTimeAsDate()));
    }

    // =================================================================================================================
    // PRIVATE METHODS
    // =================================================================================================================

    private void _initializeUI() {
        // Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
        // it.
        setModal(true);
        setResizable(false);
        setContentPane(_createContentPane());
        pack();
    }

    private JPanel _createContentPane() {
        final JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(_createMainPanel(), BorderLayout.CENTER);
        contentPane.add(_createButtonPanel(), BorderLayout.SOUTH);
        return contentPane;
    }

    private JPanel _createMainPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createCodePanel());
        panel.add(_createStartTimePanel());
        return panel;
    }

    private JPanel _createCodePanel() {
        final JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel.add(new JLabel(L10n.getString("partiel_editor_dialog_code")));
        jPanel.add(_createCodeSpinner());
        return jPanel;
    }

    private JPanel _createStartTimePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("partiel_editor_dialog_time")));
        panel.add(_createHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createHourSpinner() {
        // Hours run from 0 to 47, so a time past one day can be entered; the "00" pattern shows 7
        // as 07.
        _hourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 47, 1));
        _hourSpinner.setEditor(new JSpinner.NumberEditor(_hourSpinner, "00"));
        return _hourSpinner;
    }

    private JSpinner _createMinuteSpinner() {
        _minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _minuteSpinner.setEditor(new JSpinner.NumberEditor(_minuteSpinner, "00"));
        return _minuteSpinner;
    }

    private JSpinner _createSecondSpinner() {
        _secondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _secondSpinner.setEditor(new JSpinner.NumberEditor(_secondSpinner, "00"));
        return _secondSpinner;
    }

    private JSpinner _createCodeSpinner() {
        // Starts at and cannot go below 31, with 500 as the top; the "000" pattern pads to three
        // digits, so 45 shows as 045.
        _codeSpinner = new JSpinner(new SpinnerNumberModel(31, 31, 500, 1));
        _codeSpinner.setEditor(new JSpinner.NumberEditor(_codeSpinner, "000"));
        return _codeSpinner;
    }

    private JPanel _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createOkButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createOkButton() {
        JButton button;
        if (_creation) {
            button = new JButton(L10n.getString("partiel_editor_dialog_button1"));
        } else {
            button = new JButton(L10n.getString("partiel_editor_dialog_button2"));
        }

        // setDefaultButton and setCancelButton come from GDialog and register OK and Cancel with
        // it.
        setDefaultButton(button);
        button.addActionListener((event) -> {
            _partiel.setCode((Integer) _codeSpinner.getValue());
            // The time is built as milliseconds from the three spinners. For example, 1 h 2 min 3
            // s gives 3600000 + 120000 + 3000 = 3723000. The long multipliers keep the sum in long
            // arithmetic.
            _partiel.setTimeAsDate(new Date(((Integer) _hourSpinner.getValue()) * 3600000L
                    + ((Integer) _minuteSpinner.getValue()) * 60000L
                    + ((Integer) _secondSpinner.getValue()) * 1000L));
            // The callback receives the already modified object, and the dialog is disposed only
            // after the callback returns.
            _updateCallback.accept(_partiel);
            dispose();
        });
        return button;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        // Closes without writing anything, so the Partiel keeps the values it had.
        button.addActionListener((event) -> dispose());
        setCancelButton(button);
        return button;
    }
}
