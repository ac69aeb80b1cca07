/*
 * Modal dialog that edits one Etape of a Parcours, or fills in a new one: its name, finished flag,
 * start type and start time, limit type with a clock-time or duration limit, penalty settings and
 * freeze option. The constructor builds every Swing component first and only then copies the
 * Etape's values into them, because loading reads and toggles fields that the builders assign.
 * Combo-box listeners show only the panels that fit the selected start and limit types. The name
 * listener enables the validate button only for a non-blank name. Validating checks the name,
 * writes into the Etape in place, passes it to the callback and closes; cancel closes without
 * writing anything.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.StartType;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
final class EtapeEditor extends GDialog {

    /**
     * The Etape under edit; validation calls its setters directly, then hands this same object to
     * _updateCallback.
     */
    private final transient Etape _etape;
    /**
     * Used only to check that no other Etape of this Parcours already has the chosen name.
     */
    private final transient Parcours _parcours;
    private final transient Consumer<Etape> _updateCallback;
    private JTextField _nameTextField;
    private JCheckBox _completedCheckBox;
    private JLabel _errorLabel;
    private JComboBox<StartType> _typeComboBox;
    private JPanel _startHourPanel;
    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;
    private JComboBox<LimitType> _limitTypeComboBox;
    private JPanel _durationLimitPanel;
    private JSpinner _hourDurationLimitSpinner;
    private JSpinner _minuteDurationLimitSpinner;
    private JPanel _timeLimitPanel;
    private JSpinner _hourTimeLimitSpinner;
    private JSpinner _minuteTimeLimitSpinner;
    private JPanel _penalitePanel;
    private JSpinner _penaltyPointsSpinner;
    private JSpinner _penaltyIntervalSpinner;
    private JSpinner _penaltyTimeSpinner;
    private JPanel _gelPanel;
    private JCheckBox _gelCheckbox;
    /**
     * Chooses the creation or modification wording for the title and validate button; nothing else
     * depends on it.
     */
    private final boolean _isCreation;
    private JButton _validationButton;

    EtapeEditor(JFrame parent, Parcours parcours, Etape etape, Consumer<Etape> consumer, boolean isCreation) {
        super(parent);
        _parcours = parcours;
        _etape = etape;
        _updateCallback = consumer;
        _isCreation = isCreation;
        // The UI must exist before initializeData, which sets values on the spinners, combos and
        // panels these builders assign. Setting the name text there fires the name listener, which
        // reaches the validate button, so the button has to be built first.
        _initializeUI();
        initializeData();
    }

    private void _initializeUI() {
        setTitle(L10n.getString(_isCreation ? "etape_editor.title1" : "etape_editor.title2"));
        setContentPane(_createContentPane());
        // Being modal, showing the dialog blocks the caller until validate or cancel disposes it.
        setModal(true);
        // Sizes the dialog to the components as built, before initializeData hides any panel.
        pack();
    }

    private void initializeData() {
        // The model is filled before the selection is set. setSelectedItem also fires the action
        // listener from _createJComboBoxType, and the switch below sets the start-hour panel
        // again.
        _typeComboBox.setModel(new DefaultComboBoxModel<>(StartType.values()));
        _typeComboBox.setSelectedItem(_etape.getStartType());
        // Only a GROUPE start carries a start hour; DateTimeUtils splits its Date into the hour
        // and minute spinners. For BOITIER the panel is hidden and the spinners keep their 0
        // defaults.
        switch (_etape.getStartType()) {
            case GROUPE:
                _startHourSpinner.setValue(DateTimeUtils.getHoursFromDate(_etape.getStartHour()));
                _startMinuteSpinner.setValue(DateTimeUtils.getMinutesFromDate(_etape.getStartHour()));
                break;
            case BOITIER:
                _startHourPanel.setVisible(false);
                break;
            default:
                break;
        }

        _nameTextField.setText(_etape.getName());
        _completedCheckBox.setSelected(_etape.isFinished());

        _limitTypeComboBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
        _limitTypeComboBox.setSelectedItem(_etape.getLimitType());

        // Penalty spinners are filled whatever the limit type, so switching the combo later shows
        // the stored values. The penalty panel's visibility is set by the limit-type listener,
        // which setSelectedItem above has just fired.
        _penaltyPointsSpinner.setValue(_etape.getPenaltyPoints());
        _penaltyTimeSpinner.setValue(_etape.getPenaltyTimeInMn());
        _penaltyIntervalSpinner.setValue(_etape.getPenaltyInterval());
        // Shows one of the clock-time or duration panels, or neither for SANSLIMITE. The freeze
        // checkbox appears only with the duration panel, matching the listener in
        // _createJComboBoxTypeLimite.
        switch (_etape.getLimitType()) {
            case AVECLIMITEHORAIRE:
                _timeLimitPanel.setVisible(true);
                _durationLimitPanel.setVisible(false);
                _gelPanel.setVisible(false);
                _hourTimeLimitSpinner.setValue(DateTimeUtils.getHoursFromDate(_etape.getLimitHour()));
                _minuteTimeLimitSpinner.setValue(DateTimeUtils.getMinutesFromDate(_etape.getLimitHour()));
                break;
            case AVECLIMITETEMPS:
                _timeLimitPanel.setVisible(false);
                _durationLimitPanel.setVisible(true);
                _gelPanel.setVisible(true);
                _hourDurationLimitSpinner.setValue(DateTimeUtils.getHoursFromDate(_etape.getDurationLimit()));
                _minuteDurationLimitSpinner.setValue(DateTimeUtils.getMinutesFromDate(_etape.getDurationLimit()));
                _gelCheckbox.setSelected(_etape.isGelUsedInTimeLimit());
                break;
            case SANSLIMITE:
                _timeLimitPanel.setVisible(false);
                _durationLimitPanel.setVisible(false);
                _gelPanel.setVisible(false);
                break;
            default:
                break;
        }

        // An empty name inserts nothing into the document, so the name listener does not run here
        // and the button is disabled directly. Typing a non-blank name re-enables it.
        if (_nameTextField.getText().isEmpty()) {
            _validationButton.setEnabled(false);
        }
    }

    private JPanel _createContentPane() {
        JPanel jContentPane = new JPanel(new BorderLayout());
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        jContentPane.add(_createJPanel(), java.awt.BorderLayout.NORTH);
        jContentPane.add(_createButtonPanel(), java.awt.BorderLayout.SOUTH);
        return jContentPane;
    }

    /**
     * Rows are stacked top to bottom in this fixed order, and the visibility toggles elsewhere
     * hide or show whole rows. The error label goes last, under the fields.
     */
    private JPanel _createJPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        JPanel labelPanel = new JPanel(new BorderLayout(5, 0));
        labelPanel.add(new JLabel(L10n.getString("etape_editor.etape_name")), java.awt.BorderLayout.WEST);
        labelPanel.add(_createJTextFieldNom(), java.awt.BorderLayout.CENTER);
        panel.add(labelPanel);
        panel.add(_createJCheckBoxFini());
        panel.add(_createJPanelType());
        panel.add(_createJPanelHeureDepart());
        panel.add(_createJPanelTypeLimite());
        panel.add(_createJPanelHeureLimiteTemps());
        panel.add(_createHeureLimiteHorairePanel());
        panel.add(_createPenalitePanel());
        panel.add(_createGelPanel());
        panel.add(_getLabelError());
        return panel;
    }

    private JTextField _createJTextFieldNom() {
        _nameTextField = new JTextField();
        _nameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                // Runs on each insert or removal, including the setText in initializeData. A name
                // of only spaces counts as blank, consistent with the trimmed check made on
                // validation.
                _validationButton.setEnabled(!_nameTextField.getText().trim().isEmpty());
            }
        });
        return _nameTextField;
    }

    private JComponent _getLabelError() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _errorLabel = new JLabel("");
        _errorLabel.setForeground(Color.red);
        // The label starts empty, so this fixed 340 by 60 size reserves its space before any error
        // text is set.
        _errorLabel.setPreferredSize(new Dimension(340, 60));
        panel.add(_errorLabel);
        return panel;
    }

    private JComponent _createJCheckBoxFini() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _completedCheckBox = new JCheckBox(L10n.getString("etape_editor.finished_checkbox"));
        panel.add(_completedCheckBox);
        return panel;
    }

    private JPanel _createJPanelType() {
        JPanel jPanelType = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanelType.add(new JLabel(L10n.getString("etape_editor.start_type")));
        jPanelType.add(_createJComboBoxType());
        return jPanelType;
    }

    private JComboBox<StartType> _createJComboBoxType() {
        _typeComboBox = new JComboBox<>();
        // Runs on user selection and on the setSelectedItem in initializeData; only GROUPE shows
        // the start-hour panel.
        _typeComboBox.addActionListener(e -> {
            // The selection is expected to be non-null because the model always holds StartType
            // values before anything is selected.
            assert _typeComboBox.getSelectedItem() != null;
            switch ((StartType) _typeComboBox.getSelectedItem()) {
                case GROUPE:
                    _startHourPanel.setVisible(true);
                    break;
                case BOITIER:
                    _startHourPanel.setVisible(false);
                    break;
                default:
                    break;
            }
        });
        return _typeComboBox;
    }

    private JPanel _createJPanelHeureDepart() {
        _startHourPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _startHourPanel.add(new JLabel(L10n.getString("etape_editor.start_time")));
        _startHourPanel.add(_createJSpinnerHeure());
        _startHourPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
        _startHourPanel.add(_createJSpinnerMinute());
        _startHourPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return _startHourPanel;
    }

    private JSpinner _createJSpinnerHeure() {
        // Hours run 0 to 48, not 0 to 23, so the stored start offset can go past one day; minutes
        // stay 0 to 59.
        _startHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 48, 1));
        return _startHourSpinner;
    }

    private JSpinner _createJSpinnerMinute() {
        _startMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _startMinuteSpinner;
    }

    private JPanel _createJPanelTypeLimite() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("etape_editor.limit")));
        panel.add(_createJComboBoxTypeLimite());
        return panel;
    }

    private JComboBox<LimitType> _createJComboBoxTypeLimite() {
        _limitTypeComboBox = new JComboBox<>();
        // Clock-time panel for AVECLIMITEHORAIRE, duration panel plus freeze checkbox for
        // AVECLIMITETEMPS, and penalties for both; SANSLIMITE hides all four.
        _limitTypeComboBox.addActionListener(e -> {
            assert _limitTypeComboBox.getSelectedItem() != null;
            switch ((LimitType) _limitTypeComboBox.getSelectedItem()) {
                case AVECLIMITEHORAIRE:
                    _timeLimitPanel.setVisible(true);
                    _durationLimitPanel.setVisible(false);
                    _penalitePanel.setVisible(true);
                    _gelPanel.setVisible(false);
                    break;
                case AVECLIMITETEMPS:
                    _timeLimitPanel.setVisible(false);
                    _durationLimitPanel.setVisible(true);
                    _penalitePanel.setVisible(true);
                    _gelPanel.setVisible(true);
                    break;
                case SANSLIMITE:
                    _timeLimitPanel.setVisible(false);
                    _durationLimitPanel.setVisible(false);
                    _penalitePanel.setVisible(false);
                    _gelPanel.setVisible(false);
                    break;
                default:
                    break;
            }
        });
        return _limitTypeComboBox;
    }

    private JPanel _createJPanelHeureLimiteTemps() {
        _durationLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _durationLimitPanel.add(new JLabel(L10n.getString("etape_editor.limit_time")));
        _durationLimitPanel.add(_createJSpinnerHeureLimiteTemps());
        _durationLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
        _durationLimitPanel.add(_createJSpinnerMinuteLimiteTemps());
        _durationLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return _durationLimitPanel;
    }

    private JSpinner _createJSpinnerHeureLimiteTemps() {
        // Duration hours are capped at 23, unlike the 48 allowed for the clock-time limit and
        // start hour.
        _hourDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
        return _hourDurationLimitSpinner;
    }

    private JSpinner _createJSpinnerMinuteLimiteTemps() {
        _minuteDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _minuteDurationLimitSpinner;
    }

    private JPanel _createHeureLimiteHorairePanel() {
        _timeLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Starts hidden; initializeData or the limit-type listener then decides whether it shows.
        _timeLimitPanel.setVisible(false);
        _timeLimitPanel.add(new JLabel(L10n.getString("etape_editor.limit_hour")));
        _timeLimitPanel.add(_createHeureLimiteHoraireSpinner());
        _timeLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
        _timeLimitPanel.add(_createMinuteLimiteHoraireSpinner());
        _timeLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return _timeLimitPanel;
    }

    private JSpinner _createHeureLimiteHoraireSpinner() {
        _hourTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 48, 1));
        return _hourTimeLimitSpinner;
    }

    private JSpinner _createMinuteLimiteHoraireSpinner() {
        _minuteTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _minuteTimeLimitSpinner;
    }

    private JPanel _createPenalitePanel() {
        _penalitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _penalitePanel.add(new JLabel(L10n.getString("etape_editor.minus")));
        _penalitePanel.add(_createPenaltyPointsSpinner());
        _penalitePanel.add(new JLabel(L10n.getString("etape_editor.points_and_plus")));
        _penalitePanel.add(_createPenaltyTimeSpinner());
        _penalitePanel.add(new JLabel(L10n.getString("etape_editor.mn_by")));
        _penalitePanel.add(_createPenaltyIntervalSpinner());
        _penalitePanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return _penalitePanel;
    }

    private JSpinner _createPenaltyPointsSpinner() {
        // Penalty points run from 0 to 500 in steps of 10.
        _penaltyPointsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 500, 10));
        return _penaltyPointsSpinner;
    }

    private JSpinner _createPenaltyIntervalSpinner() {
        // Both the start value and the minimum are 1, so the interval in minutes is never zero.
        _penaltyIntervalSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
        return _penaltyIntervalSpinner;
    }

    private JSpinner _createPenaltyTimeSpinner() {
        _penaltyTimeSpinner = new JSpinner();
        _penaltyTimeSpinner.setMinimumSize(new Dimension(47, 20));
        // Penalty minutes are bounded 0 to 60 by this model, which replaces the spinner's default
        // model.
        _penaltyTimeSpinner.setModel(new SpinnerNumberModel(0, 0, 60, 1));
        return _penaltyTimeSpinner;
    }

    private JPanel _createGelPanel() {
        _gelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _gelCheckbox = new JCheckBox(L10n.getString("etape_editor.freeze_checkbox"));
        _gelPanel.add(_gelCheckbox);
        return _gelPanel;
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _validationButton = new JButton(L10n.getString(_isCreation ? "etape_editor.validate_button1" : "etape_editor.validate_button2"));
        setDefaultButton(_validationButton);
        // Checks run in order: blank name, then duplicate name, and only after both any write to
        // the Etape. A rejected click leaves the Etape untouched and the dialog open with a red
        // message.
        _validationButton.addActionListener(e -> {
            final String name = _nameTextField.getText();
            if (name.trim().isEmpty()) {
                DesktopView.beep();
                _errorLabel.setText(L10n.getString("etape_editor.error1"));
            } else if (_parcours.existsAnotherEtapeWithSameName(name, _etape)) {
                // Vérification que le nom d'étape ne soit pas déjà utilisé, avant toute modification
                DesktopView.beep();
                _errorLabel.setText(L10n.getString("etape_editor.error2"));
            } else {
                // The name is stored trimmed.
                _etape.setName(name.trim());
                _etape.setFinished(_completedCheckBox.isSelected());
                _etape.setStartType((StartType) _typeComboBox.getSelectedItem());
                assert _etape.getStartType() != null;
                if (_etape.getStartType() == StartType.GROUPE) {
                    // Hours and minutes become milliseconds in a Date, e.g. 9 h 30 gives 9*3600000
                    // + 30*60000 = 34,200,000 ms. This is written only for GROUPE, so a BOITIER
                    // Etape keeps its previous start hour.
                    _etape.setStartHour(new Date(
                        (Integer) _startHourSpinner.getValue() * 3600000L + (Integer) _startMinuteSpinner.getValue() * 60000L)
                    );
                }
                _etape.setLimitType((LimitType) _limitTypeComboBox.getSelectedItem());
                assert _etape.getLimitType() != null;
                if (_etape.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
                    // Same hours-and-minutes to milliseconds conversion. Only the field for the
                    // chosen limit type is written, so the values of the other type stay as they
                    // were.
                    _etape.setLimitHour(new Date(
                        (Integer) _hourTimeLimitSpinner.getValue() * 3600000L + (Integer) _minuteTimeLimitSpinner.getValue() * 60000L)
                    );
                }
                if (_etape.getLimitType() == LimitType.AVECLIMITETEMPS) {
                    _etape.setDurationLimit(new Date(
                        (Integer) _hourDurationLimitSpinner.getValue() * 3600000L + (Integer) _minuteDurationLimitSpinner.getValue() * 60000L)
                    );
                    // The freeze flag is saved only with a duration limit, the one case where its
                    // checkbox is shown.
                    _etape.setGelUsedInTimeLimit(_gelCheckbox.isSelected());
                }
                // Penalties are saved for both limit kinds. Under SANSLIMITE the Etape's previous
                // penalty values stay untouched.
                if (_etape.getLimitType() != LimitType.SANSLIMITE) {
                    _etape.setPenaltyPoints((int)_penaltyPointsSpinner.getValue());
                    _etape.setPenaltyTimeInMn((int)_penaltyTimeSpinner.getValue());
                    _etape.setPenaltyInterval((int)_penaltyIntervalSpinner.getValue());
                }
                // The callback receives the modified Etape before the dialog is disposed.
                _updateCallback.accept(_etape);
                dispose();
            }
        });
        return _validationButton;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        // Closes without touching the Etape or calling the callback.
        button.addActionListener(e -> dispose());
        setCancelButton(button);
        return button;
    }

}
