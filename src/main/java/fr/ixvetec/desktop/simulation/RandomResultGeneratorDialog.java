/*
 * Builds a modal dialog that collects the settings for generating random results and hands them to
 * the simulation presenter. The settings are a result count, a count of random PM, a list of
 * custom PM codes, a gap between controls and a start time. The builder methods create the Swing
 * components and store each control in a field, and `_generateRandomResults` reads those fields
 * back when Validate is pressed. The delete button's enabled state follows the list selection
 * through `_updateButtonState`, which is called at startup, after each add or delete, and on every
 * selection change. Cancel only disposes the dialog and never calls the presenter.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.HashSet;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

@ExcludeFromJacocoGeneratedReport
final class RandomResultGeneratorDialog extends GDialog {
    /**
     * Receives every collected setting in a single `generateRandomResults` call on validate;
     * marked transient so it is skipped if the dialog is serialized.
     */
    private final transient SimulationPresenter _presenter;
    /**
     * Backing model for the custom PM codes; the add button keeps it free of duplicates, and its
     * contents are copied into a set on validate.
     */
    private final DefaultListModel<Integer> _pmListModel = new DefaultListModel<>();
    private JList<Integer> _pmList;
    private JSpinner _resultCountSpinner;
    private JSpinner _pmCountSpinner;
    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;
    private JSpinner _startSecondSpinner;
    private JLabel _errorLabel;
    private JSpinner _gapMinuteSpinner;
    private JSpinner _gapSecondSpinner;
    /**
     * Removes the selected code from the custom PM list; it stays disabled unless a list entry is
     * selected.
     */
    private JButton _deleteBaliseButton;

    RandomResultGeneratorDialog(final SimulationView parent, final SimulationPresenter presenter) {
        super(parent);
        _presenter = presenter;
        _initializeUI();
    }

    /**
     * The content panel must be built before `_updateButtonState` runs, because that method reads
     * `_pmList` and `_deleteBaliseButton`, which only the panel builders create. `pack()` sizes
     * the window from the preferred sizes set below.
     */
    private void _initializeUI() {
        setModal(true);
        setTitle(L10n.getString("random_result_generator_dialog.title"));
        final JPanel pane = new JPanel(new BorderLayout());
        pane.add(_getContentPanel(), BorderLayout.CENTER);
        pane.add(_getButtonPanel(), BorderLayout.SOUTH);
        setContentPane(pane);
        pack();
        _updateButtonState();
    }

    private JPanel _getContentPanel() {
        final JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(_getParamsPanel());
        contentPanel.add(_getErrorPanel());
        return contentPanel;
    }

    /**
     * Stacks the parameter sections vertically in the order added; the fixed 400x400 preferred
     * size makes the scroll pane scroll instead of growing the dialog.
     */
    private JScrollPane _getParamsPanel() {
        final JScrollPane scrollPane = new JScrollPane();
        final JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.Y_AXIS));
        paramsPanel.add(_createResultCountPanel());
        paramsPanel.add(_createRandomPMPanel());
        paramsPanel.add(_createPMPanel());
        paramsPanel.add(_createGapPanel());
        paramsPanel.add(_createStartPanel());
        scrollPane.setViewportView(paramsPanel);
        scrollPane.setPreferredSize(new Dimension(400, 400));
        return scrollPane;
    }

    private JPanel _getErrorPanel() {
        final JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Starts as a single space so the label already takes one text line of height, and the
        // dialog does not change size when an error appears.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);
        errorPanel.add(_errorLabel);
        return errorPanel;
    }

    private JPanel _createResultCountPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.total_results")));
        panel.add(_createTotalResultsSpinner());
        return panel;
    }

    private JSpinner _createTotalResultsSpinner() {
        // The total result count runs from 1 to 999 in steps of 1 and defaults to 1, so zero can
        // never be requested.
        _resultCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
        return _resultCountSpinner;
    }

    private JPanel _createRandomPMPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("random_result_generator_dialog.random_PM"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.total_PM")));
        panel.add(_createPMCountSpinner());
        return panel;
    }

    private JSpinner _createPMCountSpinner() {
        // Runs from 0 to 99 and defaults to 0.
        _pmCountSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        return _pmCountSpinner;
    }

    private JPanel _createPMPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("random_result_generator_dialog.custom_PM"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createControlPanel());
        panel.add(_createPMList());
        return panel;
    }

    private JPanel _createControlPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddPMButton());
        panel.add(_createDeletePMButton());
        return panel;
    }

    private JButton _createAddPMButton() {
        final JButton button = new IconButton("add-24.png");
        button.setToolTipText(L10n.getString("random_result_generator_dialog.add.tooltip"));
        // Shows a code spinner inside an OK/Cancel option dialog. Closing the dialog or pressing
        // Cancel leaves both the list and the error label unchanged.
        button.addActionListener(event -> {
            final JSpinner codeSpinner = _createCodeSpinner();
            final int option = JOptionPane.showOptionDialog(
                    rootPane,
                    codeSpinner,
                    L10n.getString("random_result_generator_dialog.add.title"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    null);
            if (option == JOptionPane.OK_OPTION) {
                final int code = (Integer) codeSpinner.getValue();
                // `contains` compares by `equals` on the boxed value. For example, adding 45 when
                // 45 is already listed only shows the error and leaves the list as it was.
                if (_pmListModel.contains(code)) {
                    _errorLabel.setText(L10n.getString("random_result_generator_dialog.error1"));
                }
                else {
                    // Clears any error from an earlier duplicate attempt, keeping the label's height.
                    _errorLabel.setText(" ");
                    _pmListModel.addElement(code);
                    _updateButtonState();
                }
            }
        });
        return button;
    }

    private static JSpinner _createCodeSpinner() {
        // Allowed codes run from 31 to 800 and default to 31.
        final JSpinner codeSpinner = new JSpinner(new SpinnerNumberModel(31, 31, 800, 1));
        // When the option pane adds the spinner to its window, `ancestorAdded` requests focus for
        // it, so the user can type a code right away without clicking.
        codeSpinner.addAncestorListener(new AncestorListener() {
            @Override public void ancestorRemoved(final AncestorEvent event) {
                // do nothing
            }

            @Override public void ancestorMoved(final AncestorEvent event) {
                // do nothing
            }

            @Override public void ancestorAdded(final AncestorEvent event) {
                event.getComponent().requestFocusInWindow();

            }
        });

        return codeSpinner;
    }

    private JButton _createDeletePMButton() {
        _deleteBaliseButton = new IconButton("delete-24.png");
        _deleteBaliseButton.setToolTipText(L10n.getString("random_result_generator_dialog.delete.tooltip"));
        _deleteBaliseButton.addActionListener(event -> {
            // `getSelectedIndex` is -1 when nothing is selected. Because the add button rejects
            // duplicates, `removeElement` on the selected value removes exactly that selected row.
            if (_pmList.getSelectedIndex() != -1) {
                _pmListModel.removeElement(_pmList.getSelectedValue());
            }
            _pmList.repaint();
            // Recomputes the enabled state from whatever selection remains after the removal.
            _updateButtonState();
        });
        return _deleteBaliseButton;
    }

    private void _updateButtonState() {
        // Enables delete only while a list entry is selected. This is why the button starts
        // disabled when `_initializeUI` calls it on an empty list.
        _deleteBaliseButton.setEnabled(_pmList.getSelectedIndex() > -1);
    }

    private JPanel _createGapPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.gap")));
        panel.add(_createGapMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createGapSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createGapMinuteSpinner() {
        // The gap defaults to 0 min 10 s. The "00" editor pattern shows each value with two
        // digits, for example 5 as 05.
        _gapMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _gapMinuteSpinner.setEditor(new JSpinner.NumberEditor(_gapMinuteSpinner, "00"));
        return _gapMinuteSpinner;
    }

    private JSpinner _createGapSecondSpinner() {
        _gapSecondSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 59, 1));
        _gapSecondSpinner.setEditor(new JSpinner.NumberEditor(_gapSecondSpinner, "00"));
        return _gapSecondSpinner;
    }

    private JScrollPane _createPMList() {
        _pmList = new JList<>();
        _pmList.setModel(_pmListModel);
        // Single selection ensures that the delete button acts on only one code.
        _pmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Keeps the delete button in step with each selection change.
        _pmList.addListSelectionListener(e -> _updateButtonState());
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(_pmList);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        return scrollPane;
    }

    private JPanel _createStartPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.start")));
        panel.add(_createStartHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createStartMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createStartSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createStartHourSpinner() {
        // The start hour is limited to 0–23, and the start minute and second spinners below to
        // 0–59, so the three fields always form a valid time of day.
        _startHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
        _startHourSpinner.setEditor(new JSpinner.NumberEditor(_startHourSpinner, "00"));
        return _startHourSpinner;
    }

    private JSpinner _createStartMinuteSpinner() {
        _startMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _startMinuteSpinner.setEditor(new JSpinner.NumberEditor(_startMinuteSpinner, "00"));
        return _startMinuteSpinner;
    }

    private JSpinner _createStartSecondSpinner() {
        _startSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _startSecondSpinner.setEditor(new JSpinner.NumberEditor(_startSecondSpinner, "00"));
        return _startSecondSpinner;
    }

    private JPanel _getButtonPanel() {
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(_createValidateButton());
        buttonPanel.add(_createCancelButton());
        return buttonPanel;
    }

    private JButton _createValidateButton() {
        final JButton validateButton = new JButton(L10n.getString("random_result_generator_dialog.validate"));
        validateButton.addActionListener(
                event -> {
                    // Results are generated first, so the presenter receives the values before the
                    // dialog and its spinners are disposed.
                    _generateRandomResults();
                    dispose();
                });
        return validateButton;
    }

    private void _generateRandomResults() {
        // Starts from the epoch `Date` and sets the hour, minute and second in turn through
        // `DateTimeUtils`, feeding each returned `Date` into the next call. For example, 08, 30
        // and 00 produce a `Date` carrying 08:30:00.
        Date startTime = new Date(0);
        startTime = DateTimeUtils.setHoursToDate(startTime, (Integer) _startHourSpinner.getValue());
        startTime = DateTimeUtils.setMinutesToDate(startTime, (Integer) _startMinuteSpinner.getValue());
        startTime = DateTimeUtils.setSecondsToDate(startTime, (Integer) _startSecondSpinner.getValue());
        // Builds the gap the same way, but from minutes and seconds only; the defaults give a gap
        // of 0 min 10 s.
        Date timeGapBetweenBalises = new Date(0);
        timeGapBetweenBalises = DateTimeUtils.setMinutesToDate(timeGapBetweenBalises, (Integer) _gapMinuteSpinner.getValue());
        timeGapBetweenBalises = DateTimeUtils.setSecondsToDate(timeGapBetweenBalises, (Integer) _gapSecondSpinner.getValue());
        final int totalEquipesToGenerate = (Integer) _resultCountSpinner.getValue();
        final int totalRandomPmToGenerate = (Integer) _pmCountSpinner.getValue();
        // Copies the list model's codes into a set, the form the presenter call expects; an empty
        // list gives an empty set.
        final HashSet<Integer> codesToBeSetAsPm = new HashSet<>();
        for (int i = 0; i < _pmListModel.getSize(); i++) {
            codesToBeSetAsPm.add(_pmListModel.getElementAt(i));
        }
        _presenter.generateRandomResults(totalEquipesToGenerate, totalRandomPmToGenerate, codesToBeSetAsPm, startTime, timeGapBetweenBalises);
    }

    private JButton _createCancelButton() {
        final JButton cancelButton = new JButton(L10n.getString("cancel"));
        // Cancel disposes the dialog without reading any field, so nothing is generated.
        cancelButton.addActionListener(event -> dispose());
        setCancelButton(cancelButton);
        return cancelButton;
    }

}
