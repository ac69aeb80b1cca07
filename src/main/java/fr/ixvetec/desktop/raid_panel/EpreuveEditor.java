/*
 * Builds and runs a modal dialog that edits one Epreuve of an Etape, either a new one or an
 * existing one. The constructor stores its arguments, builds every widget through the _create
 * methods, then copies the Epreuve's values into them. Listeners keep dependent widgets consistent
 * while the user works, for example forcing the timed box on or making pairs of checkboxes exclude
 * each other. The two type radio buttons, usable only on creation, replace the edited object with
 * one made by a standard or gel factory and switch the visible option card. On validation the name
 * is checked against the EtapeEpreuveMap, the widget values are written back into the Epreuve, the
 * callback receives it and the dialog is disposed, while Cancel only disposes the dialog.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveType;
import fr.ixvetec.model.epreuve.GelEpreuveFactory;
import fr.ixvetec.model.epreuve.StandardEpreuveFactory;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Keeps the construction context (Etape, map, callback, mode flags) plus a reference to each
 * widget that a listener or _validate reads later, which is why the widgets are fields rather than
 * locals of the builder methods.
 */
@ExcludeFromJacocoGeneratedReport
final class EpreuveEditor extends GDialog {

	private final transient Etape _etape;
	/**
	 * Receives the edited Epreuve once, after a successful validation; it is not called on cancel
	 * or when the name is rejected.
	 */
	private final transient Consumer<Epreuve> _updateCallback;
	/**
	 * True for a new Epreuve: it picks the title and the validate-button text, enables the type
	 * radio buttons and decides how the variant box is set up.
	 */
	private final boolean _isCreation;
	private final boolean _isInVariante;
	/**
	 * Answers both the name-uniqueness question and the first/last-position questions, always
	 * asked about _etape and the current _epreuve.
	 */
	private final transient EtapeEpreuveMap _etapeEpreuveMap;
	/**
	 * Not final because the type radio buttons replace it with a factory-built Epreuve; every
	 * later read, including the balise-model callbacks and the final callback, sees the
	 * replacement.
	 */
	private transient Epreuve _epreuve;
	private JTextField _nameTextField;
	private JLabel _errorLabel;
	private JComboBox<LimitType> _limitTypeComboBox;
	private JPanel _durationLimitPanel;
	private JSpinner _hourDurationLimitSpinner;
	private JSpinner _minuteDurationLimitSpinner;
	private JPanel _timeLimitPanel;
	private JSpinner _hourTimeLimitSpinner;
	private JSpinner _minuteTimeLimitSpinner;
	private JSpinner _secondDurationLimitSpinner;
	private JPanel _penalitePanel;
	private JSpinner _pointsSpinner;
	private JSpinner _penaltyIntervalSpinner;
	private JSpinner _timePenaltySpinner;
	private JCheckBox _startTimeWithLastBaliseOfPreviousEpreuveCheckbox;
	private JCheckBox _stopTimeWithFirstBaliseOfNextEpreuveCheckbox;
	private JCheckBox _courseEnLigneCheckbox;
	private JCheckBox _isAscenseurCheckBox;
	private JCheckBox _isEpreuveTimedCheckbox;
	private JCheckBox _toBeDoneAfterFinishCheckbox;
	private JSpinner _timeMultiplicatorSpinner;
	private JCheckBox _toBeDoneAfterPreviousEpreuveCheckbox;
	private JCheckBox _toBeDoneBeforeNextEpreuveCheckbox;
	private JCheckBox _exclusiveWithNextEpreuveCheckbox;
	private JCheckBox _variantCheckBox;
	private JButton _validationButton;
	private JRadioButton _gelRadioButton;
	private JRadioButton _epreuveRadioButton;
	private JPanel _freezePanel;
	private JPanel _chronoPanel;
	private JCheckBox _backAndForthCheckBox;
	private JPanel _timeMultiplicatorPanel;

	/**
	 * The fields must be assigned before _initializeUI, because building the widgets already reads
	 * _epreuve and _isCreation; _initializeData must come after, since it fills widgets that exist
	 * only once the UI is built.
	 */
	EpreuveEditor(JFrame parent, Epreuve epreuve, Etape etape, EtapeEpreuveMap etapeEpreuveMap, Consumer<Epreuve> updateCallback, boolean isCreation, boolean isInVariante) {
		super(parent);
		_epreuve = epreuve;
		_etape = etape;
		_etapeEpreuveMap = etapeEpreuveMap;
		_updateCallback = updateCallback;
		_isCreation = isCreation;
		_isInVariante = isInVariante;
		_initializeUI();
		_initializeData();
	}

	private void _initializeUI() {
		setModal(true);
		setTitle(L10n.getString(_isCreation ? "epreuve_editor.title1" : "epreuve_editor.title2"));
		setContentPane(_createContentPane());
		pack();
	}

	/**
	 * Reads the Epreuve without replacing it: setSelected on the radio buttons fires no action
	 * event, so the factory listeners do not run here.
	 */
	private void _initializeData() {
		_nameTextField.setText(_epreuve.getName());
		_timeMultiplicatorSpinner.setValue(_epreuve.getTimeMultiplier());
		// The full LimitType list is loaded before the stored limit type is selected; for a gel
		// one entry is removed further down.
		_limitTypeComboBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
		_limitTypeComboBox.setSelectedItem(_epreuve.getLimitType());
		_pointsSpinner.setValue(_epreuve.getPenaltyPoints());
		_timePenaltySpinner.setValue(_epreuve.getPenaltyTimeInMn());
		_penaltyIntervalSpinner.setValue(_epreuve.getPenaltyIntervalInMn());
		// Shows the panel matching the stored limit type and splits the stored Date into the
		// spinner fields; SANSLIMITE hides both limit panels.
		switch (_epreuve.getLimitType()) {
			case AVECLIMITEHORAIRE:
				_timeLimitPanel.setVisible(true);
				_durationLimitPanel.setVisible(false);
				_hourTimeLimitSpinner.setValue(DateTimeUtils.getHoursFromDate(_epreuve.getTimeLimit()));
				_minuteTimeLimitSpinner.setValue(DateTimeUtils.getMinutesFromDate(_epreuve.getTimeLimit()));
				break;
			case AVECLIMITETEMPS:
				_timeLimitPanel.setVisible(false);
				_durationLimitPanel.setVisible(true);
				_hourDurationLimitSpinner.setValue(DateTimeUtils.getHoursFromDate(_epreuve.getDurationLimit()));
				_minuteDurationLimitSpinner.setValue(DateTimeUtils.getMinutesFromDate(_epreuve.getDurationLimit()));
				_secondDurationLimitSpinner.setValue(DateTimeUtils.getSecondsFromDate(_epreuve.getDurationLimit()));
				break;
			case SANSLIMITE:
				_timeLimitPanel.setVisible(false);
				_durationLimitPanel.setVisible(false);
				break;
			default:
				break;
		}
		// These states are set after the limit type, so the box shows the stored flag even if the
		// combo listener has just switched the timed box on.
		_isEpreuveTimedCheckbox.setSelected(_epreuve.isTimed());
		_courseEnLigneCheckbox.setSelected(_epreuve.isEnLigne());
		_toBeDoneAfterFinishCheckbox.setSelected(_epreuve.isToBeDoneAfterFinish());
		_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setSelected(_epreuve.isStartTheLastBaliseOfPreviousEpreuve());
		_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setSelected(_epreuve.isFinishTheFirstBaliseOfNextEpreuve());
		_toBeDoneAfterPreviousEpreuveCheckbox.setSelected(_epreuve.isToBeDoneAfterPreviousEpreuve());
		_toBeDoneBeforeNextEpreuveCheckbox.setSelected(_epreuve.isToBeDoneBeforeNextEpreuve());
		_exclusiveWithNextEpreuveCheckbox.setSelected(_epreuve.isExclusiveWithNextEpreuve());
		_backAndForthCheckBox.setSelected(_epreuve.isBackAndForth());
		_isAscenseurCheckBox.setSelected(_epreuve.isAscenseur());
		// Starts the validate button disabled for an empty name; from then on the document
		// listener on the name field decides.
		if (_nameTextField.getText().isEmpty()) {
			_validationButton.setEnabled(false);
		}
		if (_epreuve.getType() == EpreuveType.EPREUVE) {
			_epreuveRadioButton.setSelected(true);
		} else if (_epreuve.getType() == EpreuveType.GEL) {
			_limitTypeComboBox.removeItem(LimitType.AVECLIMITEHORAIRE);
			_gelRadioButton.setSelected(true);
			_chronoPanel.setVisible(false);
			_freezePanel.setVisible(true);
			_timeMultiplicatorPanel.setVisible(false);
		}

		// The variant box is editable in one case only: editing an existing Epreuve inside a
		// variante while its isVariante is false. Otherwise it is locked: checked when created in
		// a variante or already a variante, unchecked outside a variante.
		if (_isCreation) {
			if (_isInVariante) {
				_variantCheckBox.setSelected(true);
				_variantCheckBox.setEnabled(false);
			} else {
				_variantCheckBox.setSelected(false);
				_variantCheckBox.setEnabled(false);
			}
		} else {
			if (_isInVariante) {
				_variantCheckBox.setSelected(_epreuve.isVariante());
				_variantCheckBox.setEnabled(!_epreuve.isVariante());
			} else {
				_variantCheckBox.setSelected(false);
				_variantCheckBox.setEnabled(false);
			}
		}
	}

	/**
	 * The listeners added while building reference widgets created in later steps, such as the
	 * validate button or the multiplier spinner, so none of them may fire before the whole pane
	 * exists; _initializeData runs only after that.
	 */
	private JPanel _createContentPane() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(_createTopPanel(), BorderLayout.NORTH);
		panel.add(_createOptionsPanel(), BorderLayout.CENTER);
		panel.add(_createButtonPanel(), BorderLayout.SOUTH);
		return panel;
	}

	private JPanel _createTopPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		JPanel labelPanel = new JPanel(new BorderLayout(5, 0));
		labelPanel.add(new JLabel(L10n.getString("epreuve_editor.name")), BorderLayout.WEST);
		labelPanel.add(_createJTextFieldNom(), BorderLayout.CENTER);
		panel.add(labelPanel);
		panel.add(_createRadioButtonPanel());
		return panel;
	}

	/**
	 * The ButtonGroup makes the two type choices exclusive; neither is selected until
	 * _initializeData selects the one matching the Epreuve type.
	 */
	private JPanel _createRadioButtonPanel() {
		JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_epreuveRadioButton = _createEpreuveEpreuveRadioButton();
		_gelRadioButton = _createFrozenEpreuveRadioButton();
		ButtonGroup bg = new ButtonGroup();
		bg.add(_gelRadioButton);
		bg.add(_epreuveRadioButton);

		radioPanel.add(_epreuveRadioButton);
		radioPanel.add(_gelRadioButton);
		return radioPanel;
	}

	private JRadioButton _createEpreuveEpreuveRadioButton() {
		JRadioButton radioButton = new JRadioButton(L10n.getString("epreuve_editor.type1"));
		radioButton.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// On selection, replaces the edited object with one made by StandardEpreuveFactory from
		// the current one, reloads the full limit list and selects its first entry, then shows the
		// chrono card and the multiplier row.
		radioButton.addActionListener(e -> {
			_freezePanel.setVisible(false);
			_chronoPanel.setVisible(true);
			_epreuve = new StandardEpreuveFactory().createEpreuve(_epreuve);
			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>());
			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
			_limitTypeComboBox.setSelectedIndex(0);
			_timeMultiplicatorPanel.setVisible(true);
		});
		// The type can only be chosen for a new Epreuve; in edit mode both radio buttons are
		// disabled.
		radioButton.setEnabled(_isCreation);
		return radioButton;
	}

	private JRadioButton _createFrozenEpreuveRadioButton() {
		JRadioButton radioButton = new JRadioButton(L10n.getString("epreuve_editor.type2"));
		radioButton.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Same steps as the standard button but with GelEpreuveFactory; AVECLIMITEHORAIRE is
		// removed after the reload, so index 0 is taken from the reduced list.
		radioButton.addActionListener(e -> {
			_freezePanel.setVisible(true);
			_chronoPanel.setVisible(false);
			_epreuve = new GelEpreuveFactory().createEpreuve(_epreuve);
			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>());
			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
			_limitTypeComboBox.removeItem(LimitType.AVECLIMITEHORAIRE);
			_limitTypeComboBox.setSelectedIndex(0);
			_timeMultiplicatorPanel.setVisible(false);
		});
		radioButton.setEnabled(_isCreation);
		return radioButton;
	}

	/**
	 * The error label starts empty and only _validate writes to it; later edits do not clear a
	 * shown error.
	 */
	private JPanel _createOptionsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		panel.add(_createJPanelTypeLimite());
		panel.add(_createDurationLimitPanel());
		panel.add(_createTimeLimitPanel());
		panel.add(_createJPanelPenalite());
		panel.add(_createCheckBoxesPanel());
		panel.add(_createTimeMultiplicatorPanel());
		panel.add(_createBaliseModelPanel());
		panel.add(_createIsVarianteCheckbox());
		JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_errorLabel = new JLabel("");
		_errorLabel.setForeground(Color.red);
		errorPanel.add(_errorLabel);
		panel.add(errorPanel);
		return panel;
	}

	/**
	 * CardLayout shows one child at a time, initially the chrono card since it is added first; the
	 * code switches cards by setting the visibility of _chronoPanel and _freezePanel directly.
	 */
	private JPanel _createCheckBoxesPanel() {
		JPanel panel = new JPanel(new CardLayout());
		panel.add(_createJPanelChrono());
		panel.add(_createJPanelFreeze());
		return panel;
	}

	private JPanel _createJPanelFreeze() {
		_freezePanel = new JPanel();
		_freezePanel.setLayout(new BoxLayout(_freezePanel, BoxLayout.Y_AXIS));
		_freezePanel.add(_createBackAndForthCheckBox());
		return _freezePanel;
	}

	private JCheckBox _createBackAndForthCheckBox() {
		_backAndForthCheckBox = new JCheckBox(L10n.getString("epreuve_editor.checkbox10"));
		return _backAndForthCheckBox;
	}

	private JPanel _createIsVarianteCheckbox() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_variantCheckBox = new JCheckBox(L10n.getString("epreuve_editor.checkbox9"));
		panel.add(_variantCheckBox);
		return panel;
	}

	private JComponent _createBaliseModelPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(_createBaliseModelButton());
		return panel;
	}

	private JButton _createBaliseModelButton() {
		ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/flag-24.png"));
		JButton button = new JButton(L10n.getString("epreuve_editor.default_balise.button"), icon);
		button.setToolTipText(L10n.getString("epreuve_editor.default_balise.tooltip"));
		// The Balise is built once, from the model the Epreuve has when the dialog is created, and
		// the same instance is handed to the editor on every click.
		Balise balise = new Balise(_epreuve.getBaliseModel());
		button.addActionListener(e -> {
			// The save and remove callbacks read _epreuve when they run, so after a type switch
			// they act on the factory-built object; they change the Epreuve at once, so a later
			// Cancel here does not undo them.
			BaliseEditor view = new BaliseEditor(this, balise, b -> _epreuve.setLocalBaliseModel(b), () -> _epreuve.removeLocalBaliseModel(), false, true);
			view.setLocationRelativeTo(this);
			view.setVisible(true);
		});
		return button;
	}

	private JTextField _createJTextFieldNom() {
		_nameTextField = new JTextField();
		// Re-evaluated on each document change with the trimmed text, so a name of only spaces
		// such as "  " keeps the button disabled.
		_nameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
			@Override
			public void perform() {
				_validationButton.setEnabled(!_nameTextField.getText().trim().isEmpty());
			}
		});
		return _nameTextField;
	}

	private JPanel _createJPanelTypeLimite() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(L10n.getString("epreuve_editor.limit")));
		panel.add(_createJComboBoxTypeLimite());
		return panel;
	}

	private JComboBox<LimitType> _createJComboBoxTypeLimite() {
		_limitTypeComboBox = new JComboBox<>();
		// Shows the panel for the chosen limit and the penalty row only when a limit exists; any
		// limit forces the timed box on, which runs _checkChronoConstraints through that box's
		// listener, while SANSLIMITE leaves the timed box as it is.
		_limitTypeComboBox.addActionListener(e -> {
			assert _limitTypeComboBox.getSelectedItem() != null;
			switch ((LimitType) _limitTypeComboBox.getSelectedItem()) {
				case AVECLIMITEHORAIRE:
					_timeLimitPanel.setVisible(true);
					_durationLimitPanel.setVisible(false);
					_penalitePanel.setVisible(true);
					_isEpreuveTimedCheckbox.setSelected(true);
					break;
				case AVECLIMITETEMPS:
					_timeLimitPanel.setVisible(false);
					_durationLimitPanel.setVisible(true);
					_penalitePanel.setVisible(true);
					_isEpreuveTimedCheckbox.setSelected(true);
					break;
				case SANSLIMITE:
					_timeLimitPanel.setVisible(false);
					_durationLimitPanel.setVisible(false);
					_penalitePanel.setVisible(false);
					break;
				default:
					break;
			}
		});
		return _limitTypeComboBox;
	}

	private JPanel _createDurationLimitPanel() {
		_durationLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_durationLimitPanel.add(new JLabel(L10n.getString("epreuve_editor.time_limit")));
		_durationLimitPanel.add(_createHourDurationLimitSpinner());
		_durationLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
		_durationLimitPanel.add(_createMinuteDurationLimitSpinner());
		_durationLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
		_durationLimitPanel.add(_createSecondDurationLimitSpinner());
		_durationLimitPanel.add(new JLabel(L10n.getString("second_abbreviation")));
		return _durationLimitPanel;
	}

	private JSpinner _createHourDurationLimitSpinner() {
		// Duration hours are capped at 23, so the longest duration limit that can be entered is 23
		// h 59 min 59 s.
		_hourDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
		return _hourDurationLimitSpinner;
	}

	private JSpinner _createMinuteDurationLimitSpinner() {
		_minuteDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return _minuteDurationLimitSpinner;
	}

	private JPanel _createTimeLimitPanel() {
		_timeLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_timeLimitPanel.setVisible(false);
		_timeLimitPanel.add(new JLabel(L10n.getString("epreuve_editor.hour_limit")));
		_timeLimitPanel.add(_createHourTimeLimitSpinner());
		_timeLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
		_timeLimitPanel.add(_createMinuteTimeLimitSpinner());
		_timeLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
		return _timeLimitPanel;
	}

	private JSpinner _createHourTimeLimitSpinner() {
		// The time-of-day hour goes up to 48, unlike the duration hour capped at 23.
		_hourTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 48, 1));
		return _hourTimeLimitSpinner;
	}

	private JSpinner _createMinuteTimeLimitSpinner() {
		_minuteTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return _minuteTimeLimitSpinner;
	}

	/**
	 * Reads as a sentence: minus N points (0 to 500) and plus M minutes (0 to 60) for every K
	 * minutes (0 to 99); _validate stores the three values only for a limit type other than
	 * SANSLIMITE.
	 */
	private JPanel _createJPanelPenalite() {
		_penalitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_penalitePanel.add(new JLabel(L10n.getString("epreuve_editor.minus")), null);
		_penalitePanel.add(_createJSpinnerPoints());
		_penalitePanel.add(new JLabel(L10n.getString("epreuve_editor.point_and_plus")));
		_penalitePanel.add(_createJSpinnerPenaliteTemps());
		_penalitePanel.add(new JLabel(L10n.getString("epreuve_editor.mn_by")));
		_penalitePanel.add(_createPenaltyIntervalSpinner());
		_penalitePanel.add(new JLabel(L10n.getString("minute_abbreviation")));
		return _penalitePanel;
	}

	private JSpinner _createJSpinnerPoints() {
		_pointsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
		return _pointsSpinner;
	}

	private JSpinner _createPenaltyIntervalSpinner() {
		_penaltyIntervalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
		return _penaltyIntervalSpinner;
	}

	private JSpinner _createJSpinnerPenaliteTemps() {
		_timePenaltySpinner = new JSpinner();
		_timePenaltySpinner.setModel(new SpinnerNumberModel(0, 0, 60, 1));
		return _timePenaltySpinner;
	}

	private JPanel _createJPanelChrono() {
		_chronoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_chronoPanel.setLayout(new BoxLayout(_chronoPanel, BoxLayout.Y_AXIS));
		_chronoPanel.add(_createIsEpreuveTimedCheckbox());
		_chronoPanel.add(_createStartTimeWithLastBaliseOfPreviousEpreuveCheckbox());
		_chronoPanel.add(_createStopTimeWithFirstBaliseOfNextEpreuveCheckbox());
		_chronoPanel.add(_createCourseEnLigneCheckbox());
		_chronoPanel.add(_createIsAscenseurCheckBox());
		_chronoPanel.add(_createToBeDoneAfterFinishCheckbox());
		_chronoPanel.add(_createExclusiveWithNextEpreuveCheckbox());
		_chronoPanel.add(_createToBeDoneAfterPreviousEpreuveCheckbox());
		_chronoPanel.add(_createToBeDoneBeforeNextEpreuveCheckbox());
		return _chronoPanel;
	}

	private Component _createIsAscenseurCheckBox() {
		_isAscenseurCheckBox = new JCheckBox(L10n.getString("epreuve_editor.checkbox11"));
		// Makes this box exclusive with the en-ligne box: selecting it clears and disables the
		// other, clearing it re-enables the other; a ChangeListener also fires on press and
		// rollover, which just repeats the same settings.
		_isAscenseurCheckBox.addChangeListener(e -> {
			if (_isAscenseurCheckBox.isSelected()) {
				_courseEnLigneCheckbox.setSelected(false);
				_courseEnLigneCheckbox.setEnabled(false);
			} else {
				_courseEnLigneCheckbox.setEnabled(true);
			}
		});
		return _isAscenseurCheckBox;
	}

	private JCheckBox _createIsEpreuveTimedCheckbox() {
		_isEpreuveTimedCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox1"));
		// A ChangeListener fires on every button-model change, press and rollover included, so the
		// constraints are re-applied often, not only when the selection flips.
		_isEpreuveTimedCheckbox.addChangeListener(e -> _checkChronoConstraints());
		return _isEpreuveTimedCheckbox;
	}

	/**
	 * Forces the timed box on when the multiplier exceeds 1, a limit is set or gel is selected,
	 * then enables the start and stop linking boxes only for a timed standard Epreuve with a
	 * previous or next Epreuve in the Etape. A disabled box is also cleared. Example: timed and
	 * first but not last of its Etape gives a disabled, cleared start box and an enabled stop box.
	 */
	private void _checkChronoConstraints() {
		assert _limitTypeComboBox.getSelectedItem() != null;
		if ((Integer) _timeMultiplicatorSpinner.getValue() > 1 || _limitTypeComboBox.getSelectedItem() != LimitType.SANSLIMITE || _gelRadioButton.isSelected()) {
			// Selecting here re-enters this method through the change listener; that nested pass
			// finds the box selected and makes the same settings.
			_isEpreuveTimedCheckbox.setSelected(true);
		}
		if (_isEpreuveTimedCheckbox.isSelected()) {
			if (!_etapeEpreuveMap.isFirstEpreuveOfEtape(_etape, _epreuve) && !_gelRadioButton.isSelected()) {
				_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(true);
			} else {
				_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(false);
				_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setSelected(false);
			}
			if (!_etapeEpreuveMap.isLastEpreuve(_etape, _epreuve) && !_gelRadioButton.isSelected()) {
				_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(true);
			} else {
				_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(false);
				_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setSelected(false);
			}
		} else {
			_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setSelected(false);
			_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setSelected(false);
			_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(false);
			_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(false);
		}
	}

	private JCheckBox _createStartTimeWithLastBaliseOfPreviousEpreuveCheckbox() {
		_startTimeWithLastBaliseOfPreviousEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox2"));
		_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(false);
		return _startTimeWithLastBaliseOfPreviousEpreuveCheckbox;
	}

	private JCheckBox _createStopTimeWithFirstBaliseOfNextEpreuveCheckbox() {
		_stopTimeWithFirstBaliseOfNextEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox3"));
		_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(false);
		// Starts checked and disabled; _initializeData then sets the checked state from the stored
		// flag.
		_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setSelected(true);
		return _stopTimeWithFirstBaliseOfNextEpreuveCheckbox;
	}

	private JCheckBox _createCourseEnLigneCheckbox() {
		_courseEnLigneCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox4"));
		// Mirror of the ascenseur rule: selecting en-ligne clears and disables the ascenseur box,
		// clearing it re-enables that box.
		_courseEnLigneCheckbox.addChangeListener(e -> {
			if (_courseEnLigneCheckbox.isSelected()) {
				_isAscenseurCheckBox.setSelected(false);
				_isAscenseurCheckBox.setEnabled(false);
			} else {
				_isAscenseurCheckBox.setEnabled(true);
			}
		});
		return _courseEnLigneCheckbox;
	}

	private JCheckBox _createToBeDoneAfterFinishCheckbox() {
		_toBeDoneAfterFinishCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox5"));
		return _toBeDoneAfterFinishCheckbox;
	}

	private JCheckBox _createExclusiveWithNextEpreuveCheckbox() {
		_exclusiveWithNextEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox6"));
		return _exclusiveWithNextEpreuveCheckbox;
	}

	private JCheckBox _createToBeDoneAfterPreviousEpreuveCheckbox() {
		_toBeDoneAfterPreviousEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox7"));
		// Checking one of the two ordering boxes unchecks the other; both stay enabled, and
		// unchecking changes nothing.
		_toBeDoneAfterPreviousEpreuveCheckbox.addItemListener(e -> {
			if (_toBeDoneAfterPreviousEpreuveCheckbox.isSelected()) {
				_toBeDoneBeforeNextEpreuveCheckbox.setSelected(false);
			}
		});
		return _toBeDoneAfterPreviousEpreuveCheckbox;
	}

	private JCheckBox _createToBeDoneBeforeNextEpreuveCheckbox() {
		_toBeDoneBeforeNextEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox8"));
		_toBeDoneBeforeNextEpreuveCheckbox.addItemListener(e -> {
			if (_toBeDoneBeforeNextEpreuveCheckbox.isSelected()) {
				_toBeDoneAfterPreviousEpreuveCheckbox.setSelected(false);
			}
		});
		return _toBeDoneBeforeNextEpreuveCheckbox;
	}

	private JPanel _createTimeMultiplicatorPanel() {
		_timeMultiplicatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_timeMultiplicatorPanel.add(new JLabel(L10n.getString("epreuve_editor.multiplicator")));
		_timeMultiplicatorPanel.add(_createTimeMultiplicatorSpinner());
		return _timeMultiplicatorPanel;
	}

	private JSpinner _createTimeMultiplicatorSpinner() {
		// The multiplier runs from 1 to 999; any value above 1 forces the timed box on, which, if
		// it was off, also runs the chrono constraints.
		_timeMultiplicatorSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
		_timeMultiplicatorSpinner.addChangeListener(e -> {
			if ((Integer) _timeMultiplicatorSpinner.getValue() > 1) {
				_isEpreuveTimedCheckbox.setSelected(true);
			}
		});
		return _timeMultiplicatorSpinner;
	}

	private JSpinner _createSecondDurationLimitSpinner() {
		_secondDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return _secondDurationLimitSpinner;
	}

	private JPanel _createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		panel.add(_createValidateButton());
		panel.add(_createCancelButton());
		return panel;
	}

	private JButton _createValidateButton() {
		_validationButton = new JButton(L10n.getString(_isCreation ? "epreuve_editor.validate_button1" : "epreuve_editor.validate_button2"));
		setDefaultButton(_validationButton);
		_validationButton.addActionListener(e -> _validate());
		return _validationButton;
	}

	/**
	 * Asks for confirmation only when the variant box is both editable and checked, that is an
	 * existing Epreuve being made a variante; a No answer returns with nothing written.
	 */
	private void _validate() {
		if (_variantCheckBox.isEnabled() && _variantCheckBox.isSelected()) {
			String confirmationMessage = L10n.getString("epreuve_editor.warning_variant");
			int answer = JOptionPane.showConfirmDialog(rootPane, confirmationMessage, L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.NO_OPTION) {
				return;
			}
		}
		// The name is checked trimmed but stored exactly as typed.
		String epreuveName = _nameTextField.getText();
		if (epreuveName.trim().isEmpty()) {
			DesktopView.beep();
			_errorLabel.setText(L10n.getString("epreuve_editor.error1"));
			return;
		}
		// On a duplicate name the dialog stays open with an error, before any field is written, and
		// the callback is not called.
		if (_etapeEpreuveMap.existsAnotherEpreuveWithSameName(_etape, epreuveName, _epreuve)) {
			DesktopView.beep();
			_errorLabel.setText(L10n.getString("epreuve_editor.error2"));
			return;
		}
		// The multiplier and every checkbox are written unconditionally, including the boxes on
		// the hidden card, so a gel also receives the chrono flags as the widgets hold them.
		_epreuve.setName(epreuveName);
		_epreuve.setTimeMultiplier((Integer) _timeMultiplicatorSpinner.getValue());
		_epreuve.setLimitType((LimitType) _limitTypeComboBox.getSelectedItem());
		_epreuve.setTimed(_isEpreuveTimedCheckbox.isSelected());
		_epreuve.setEnLigne(_courseEnLigneCheckbox.isSelected());
		_epreuve.setToBeDoneAfterFinish(_toBeDoneAfterFinishCheckbox.isSelected());
		_epreuve.setStartTheLastBaliseOfPreviousEpreuve(_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.isSelected());
		_epreuve.setFinishTheFirstBaliseOfNextEpreuve(_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.isSelected());
		_epreuve.setToBeDoneAfterPreviousEpreuve(_toBeDoneAfterPreviousEpreuveCheckbox.isSelected());
		_epreuve.setToBeDoneBeforeNextEpreuve(_toBeDoneBeforeNextEpreuveCheckbox.isSelected());
		_epreuve.setExclusiveWithNextEpreuve(_exclusiveWithNextEpreuveCheckbox.isSelected());
		_epreuve.setVariante(_variantCheckBox.isSelected());
		_epreuve.setBackAndForth(_backAndForthCheckBox.isSelected());
		_epreuve.setAscenseur(_isAscenseurCheckBox.isSelected());

		assert _epreuve.getLimitType() != null;
		// Limits are stored as a Date built from a millisecond count, with long literals keeping
		// the products in long arithmetic; e.g. 1 h 30 gives 1 * 3,600,000 + 30 * 60,000 =
		// 5,400,000 ms.
		if (_epreuve.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
			_epreuve.setTimeLimit(new Date(((Integer) _hourTimeLimitSpinner.getValue()) * 60L * 60 * 1000 + ((Integer) _minuteTimeLimitSpinner.getValue()) * 60 * 1000L));
		}
		// Example: 0 h 2 min 5 s gives 2 * 60,000 + 5 * 1,000 = 125,000 ms; only the limit of the
		// chosen type is written, the other keeps its earlier value.
		if (_epreuve.getLimitType() == LimitType.AVECLIMITETEMPS) {
			_epreuve.setDurationLimit(new Date(((Integer) _hourDurationLimitSpinner.getValue()) * 60L * 60 * 1000 + ((Integer) _minuteDurationLimitSpinner.getValue()) * 60 * 1000L
				+ ((Integer) _secondDurationLimitSpinner.getValue()) * 1000L));
		}
		// Penalties are left untouched for SANSLIMITE, matching the hidden penalty row.
		if (_epreuve.getLimitType() != LimitType.SANSLIMITE) {
			_epreuve.setPenaltyPoints((Integer) _pointsSpinner.getValue());
			_epreuve.setPenaltyTimeInMn((Integer) _timePenaltySpinner.getValue());
			_epreuve.setPenaltyIntervalInMn((Integer) _penaltyIntervalSpinner.getValue());
		}
		// The callback gets the object actually edited, which after a type switch is the
		// factory-built one, not the Epreuve passed to the constructor.
		_updateCallback.accept(_epreuve);
		dispose();
	}

	/**
	 * Cancel disposes without calling the callback, so only changes already made through the
	 * balise-model editor remain on the Epreuve.
	 */
	private JButton _createCancelButton() {
		JButton button = new JButton(L10n.getString("cancel"));
		button.addActionListener(e -> dispose());
		setCancelButton(button);
		return button;
	}
}
