/*
 * Modal dialog that edits one PuceResult's Puce in place. It shows the parcours, etape and team,
 * lets the user change the start and finish times with hour, minute and second spinners, and
 * manages the Puce's list of Partiel entries. Each change is written straight into the Puce as it
 * happens, with no apply or cancel step in this class. The JList is only a view: after every add,
 * edit, delete or move, the code reloads it from getPartielsAsArray() and then reselects a row.
 * Editing a single entry is handed to PartialEditorDialog, which reports back through a callback.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.PartialEditorDialog;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.model.StartType;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

@ExcludeFromJacocoGeneratedReport
final class RandomResultEditor extends GDialog
{
	/**
	 * Held as transient so it is left out when the dialog, a Swing component, is serialized; every
	 * edit goes through its getPuce().
	 */
	private final transient PuceResult _puceResult;
	/**
	 * Created in _createJScrollPane, so it is null until _initializeUI has run; it holds a
	 * snapshot of the Puce's Partiel array that setListData replaces after each change.
	 */
	private JList<Partiel> _baliseList;

	RandomResultEditor(JFrame parent, PuceResult puceResult)
	{
		super(parent);
		_puceResult = puceResult;

		// Must run before the list is filled below, because _initializeUI is what creates
		// _baliseList.
		_initializeUI();

		setAlwaysOnTop(true);

		// Loads the rows and selects the first; on an empty array JList ignores index 0, so
		// nothing is selected.
		_baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
		_baliseList.setSelectedIndex(0);
	}

	private void _initializeUI()
	{
		// Modal, so a caller's setVisible(true) blocks until the dialog is closed.
		setModal(true);
		setTitle(L10n.getString("random_result_editor.title"));

		final JPanel pane = new JPanel(new BorderLayout());
		pane.add(_createContentPanel(), BorderLayout.CENTER);

		setContentPane(pane);
		// Sizes the window from the children's preferred sizes, such as the 200 by 200 list
		// viewport.
		pack();
	}

	private JPanel _createContentPanel()
	{
		final JPanel contentPanel = new JPanel();
		// Stacks the three sections from top to bottom in the order they are added.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

		contentPanel.add(_createInformationPanel());
		contentPanel.add(_createParametersPanel());
		contentPanel.add(_createPunchesPanel());

		return contentPanel;
	}

	private JPanel _createInformationPanel()
	{
		final JPanel infoPanel = new JPanel();

		// Each label joins a localized caption with the value's string form; for the team only its
		// name is shown.
		final JLabel parcoursLabel = new JLabel(L10n.getString("parcours_semicolon") + " " + _puceResult.getParcours());
		parcoursLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		infoPanel.add(parcoursLabel);

		final JLabel etapeLabel = new JLabel(L10n.getString("etape_semicolon") + " " + _puceResult.getEtape());
		etapeLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		infoPanel.add(etapeLabel);

		final JLabel equipeLabel = new JLabel(L10n.getString("equipe_semicolon") + " " + _puceResult.getEquipe().getName());
		equipeLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		infoPanel.add(equipeLabel);

		return infoPanel;
	}

	private JPanel _createParametersPanel()
	{
		final JPanel outPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		outPanel.setBorder(new TitledBorder(null, L10n.getString("random_result_editor.result_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));

		// Two rows of four cells, filled in add order: caption, hours, minutes, seconds for the
		// start, then the same for the finish, so the add calls below must keep this sequence.
		final JPanel panel = new JPanel(new GridLayout(2,4));

		panel.add(new JLabel(L10n.getString("random_result_editor.result_panel.start")));

		final JPanel row11 = new JPanel();
		row11.add(_createStartHourSpinner());
		row11.add(new JLabel(L10n.getString("hour_abbreviation")));
		panel.add(row11);

		final JPanel row12 = new JPanel();
		row12.add(_createStartMinuteSpinner());
		row12.add(new JLabel(L10n.getString("minute_abbreviation")));
		panel.add(row12);

		final JPanel row13 = new JPanel();
		row13.add(_createStartSecondSpinner());
		row13.add(new JLabel(L10n.getString("second_abbreviation")));
		panel.add(row13);


		panel.add(new JLabel(L10n.getString("random_result_editor.result_panel.finish")));

		final JPanel row21 = new JPanel();
		row21.add(_createFinishHourSpinner());
		row21.add(new JLabel(L10n.getString("hour_abbreviation")));
		panel.add(row21);

		final JPanel row22 = new JPanel();
		row22.add(_createFinishMinuteSpinner());
		row22.add(new JLabel(L10n.getString("minute_abbreviation")));
		panel.add(row22);

		final JPanel row23 = new JPanel();
		row23.add(_createFinishSecondSpinner());
		row23.add(new JLabel(L10n.getString("second_abbreviation")));
		panel.add(row23);

		outPanel.add(panel);
		return outPanel;
	}

	private JSpinner _createStartHourSpinner()
	{
		// Seeded from the Puce's current start time; the model holds an Integer from 0 to 23,
		// stepped by 1.
		final JSpinner startHourSpinner = new JSpinner(new SpinnerNumberModel
				(DateTimeUtils.getHoursFromDate(_puceResult.getPuce().getStartTime()), 0, 23, 1));

		// The "00" pattern pads single digits, so 7 is shown as 07.
		startHourSpinner.setEditor(new JSpinner.NumberEditor(startHourSpinner, "00"));

		// On each change the hour is applied to the start time as currently stored in the Puce,
		// not to a copy taken when the spinner was built, so values written by the minute and
		// second spinners are kept.
		startHourSpinner.addChangeListener(evt ->
		{
			final Date startTime = DateTimeUtils.setHoursToDate(_puceResult.getPuce().getStartTime(), (Integer)startHourSpinner.getValue());
			_puceResult.getPuce().setStartTime(startTime);
		});

		// Start fields can be edited only when the etape's start type is BOITIER; otherwise they
		// just display the stored time.
		startHourSpinner.setEnabled(_puceResult.getEtape().getStartType() == StartType.BOITIER);

		return startHourSpinner;
	}

	private JSpinner _createStartMinuteSpinner()
	{
		final JSpinner startMinuteSpinner = new JSpinner(new SpinnerNumberModel
				(DateTimeUtils.getMinutesFromDate(_puceResult.getPuce().getStartTime()), 0, 59, 1));

		startMinuteSpinner.setEditor(new JSpinner.NumberEditor(startMinuteSpinner, "00"));

		startMinuteSpinner.addChangeListener(evt ->
		{
			final Date startTime = DateTimeUtils.setMinutesToDate(_puceResult.getPuce().getStartTime(), (Integer)startMinuteSpinner.getValue());
			_puceResult.getPuce().setStartTime(startTime);
		});

		startMinuteSpinner.setEnabled(_puceResult.getEtape().getStartType() == StartType.BOITIER);

		return startMinuteSpinner;
	}

	private JSpinner _createStartSecondSpinner()
	{
		final JSpinner startSecondSpinner = new JSpinner(new SpinnerNumberModel
				(DateTimeUtils.getSecondsFromDate(_puceResult.getPuce().getStartTime()), 0, 59, 1));

		startSecondSpinner.setEditor(new JSpinner.NumberEditor(startSecondSpinner, "00"));

		startSecondSpinner.addChangeListener(evt ->
		{
			final Date startTime = DateTimeUtils.setSecondsToDate(_puceResult.getPuce().getStartTime(), (Integer)startSecondSpinner.getValue());
			_puceResult.getPuce().setStartTime(startTime);
		});

		startSecondSpinner.setEnabled(_puceResult.getEtape().getStartType() == StartType.BOITIER);

		return startSecondSpinner;
	}

	private JSpinner _createFinishHourSpinner()
	{
		// Unlike the start hour, the finish hour accepts 0 to 47; the finish spinners are enabled
		// whatever the start type.
		final JSpinner finishHourSpinner = new JSpinner(new SpinnerNumberModel
				(DateTimeUtils.getHoursFromDate(_puceResult.getPuce().getFinishTime()), 0, 47, 1));

		finishHourSpinner.setEditor(new JSpinner.NumberEditor(finishHourSpinner, "00"));

		finishHourSpinner.addChangeListener(evt ->
		{
			// Same read-then-replace pattern as the start spinners, on the finish time.
			final Date finishTime = DateTimeUtils.setHoursToDate(_puceResult.getPuce().getFinishTime(), (Integer)finishHourSpinner.getValue());
			_puceResult.getPuce().setFinishTime(finishTime);
		});

		return finishHourSpinner;
	}

	private JSpinner _createFinishMinuteSpinner()
	{
		final JSpinner finishMinuteSpinner = new JSpinner(new SpinnerNumberModel
				(DateTimeUtils.getMinutesFromDate(_puceResult.getPuce().getFinishTime()), 0, 59, 1));

		finishMinuteSpinner.setEditor(new JSpinner.NumberEditor(finishMinuteSpinner, "00"));

		finishMinuteSpinner.addChangeListener(evt ->
		{
			final Date finishTime = DateTimeUtils.setMinutesToDate(_puceResult.getPuce().getFinishTime(), (Integer)finishMinuteSpinner.getValue());
			_puceResult.getPuce().setFinishTime(finishTime);
		});

		return finishMinuteSpinner;
	}

	private JSpinner _createFinishSecondSpinner()
	{
		final JSpinner finishSecondSpinner = new JSpinner(new SpinnerNumberModel
				(DateTimeUtils.getSecondsFromDate(_puceResult.getPuce().getFinishTime()), 0, 59, 1));

		finishSecondSpinner.setEditor(new JSpinner.NumberEditor(finishSecondSpinner, "00"));

		finishSecondSpinner.addChangeListener(evt ->
		{
			final Date finishTime = DateTimeUtils.setSecondsToDate(_puceResult.getPuce().getFinishTime(), (Integer)finishSecondSpinner.getValue());
			_puceResult.getPuce().setFinishTime(finishTime);
		});

		return finishSecondSpinner;
	}

	private JPanel _createPunchesPanel()
	{
		// Buttons sit along the top, the list fills the centre and the move up/down buttons sit on
		// its left.
		final JPanel punchesPanel = new JPanel(new BorderLayout());
		punchesPanel.setBorder(new TitledBorder(null, L10n.getString("random_result_editor.control_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));

		punchesPanel.add(_createButtonsPanel(), BorderLayout.NORTH);
		punchesPanel.add(_createJScrollPane(), BorderLayout.CENTER);
		punchesPanel.add(_createSortButtonsPanel(), BorderLayout.WEST);

		return punchesPanel;
	}

	private JPanel _createButtonsPanel()
	{
		final JPanel panel = new JPanel();

		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		panel.add(_createAddControlButton());
		panel.add(_createEditControlButton());
		panel.add(_createDeleteControlButton());

		return panel;
	}

	private JButton _createAddControlButton()
	{
		final JButton button = new IconButton("add-24.png");

		button.setToolTipText(L10n.getString("random_result_editor.control_panel.add.tooltip"));
		button.addActionListener(evt ->
		{
			// The AtomicInteger is a mutable holder that the callback lambda can write; if the
			// callback never runs, it stays 0 and the first row is selected afterwards.
			final AtomicInteger index = new AtomicInteger(0);
			// The creator starts from a blank Partiel; its callback adds it to the Puce and
			// records the position that addPartiel returns.
			final PartialEditorDialog dialog = PartialEditorDialog.buildCreator(this, new Partiel(), partiel ->
			{
				Puce puce = _puceResult.getPuce();
				index.set(puce.addPartiel(partiel));
				_baliseList.setSelectedIndex(index.get());
			});
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);

			// Runs once setVisible returns: it reloads the list from the Puce, then selects and
			// scrolls to the recorded index, e.g. row 3 if addPartiel put the new entry at
			// position 3.
			_baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
			_baliseList.setSelectedIndex(index.get());
			_baliseList.ensureIndexIsVisible(index.get());
		});
		return button;
	}

	private JButton _createEditControlButton()
	{
		final JButton button = new IconButton("edit-24.png");
		button.setToolTipText(L10n.getString("random_result_editor.control_panel.edit.tooltip"));
		button.addActionListener(evt ->
		{
			final AtomicInteger index = new AtomicInteger(0);
			// Skips the editor on an empty list; with several rows selected, getSelectedValue
			// gives the one with the lowest index.
			if(_baliseList.getModel().getSize() > 0)
			{
				final PartialEditorDialog dialog = PartialEditorDialog.buildEditor(this, _baliseList.getSelectedValue(), partiel ->
				{
					Puce puce = _puceResult.getPuce();
					// movePartiel returns the entry's index after the edit, so the selection can
					// follow it if the edit moved it in the Puce's order.
					index.set(puce.movePartiel(partiel));
				});
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);

				_baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
				_baliseList.setSelectedIndex(index.get());
				_baliseList.ensureIndexIsVisible(index.get());
			}
		});
		return button;
	}

	private JButton _createDeleteControlButton()
	{
		final JButton button = new IconButton("delete-24.png");
		button.setToolTipText(L10n.getString("random_result_editor.control_panel.delete.tooltip"));
		button.addActionListener(evt -> _deleteBalise());

		return button;
	}

	private void _deleteBalise()
	{
		if(_baliseList.getModel().getSize() > 0)
		{
			final String message;
			// Uses the first message only when exactly one row is selected; zero or several rows
			// get the second message.
			if (_baliseList.getSelectedIndices().length == 1)
				message = L10n.getString("random_result_editor.delete.confirmation_message1");
			else
				message = L10n.getString("random_result_editor.delete.confirmation_message2");

			final int reply = JOptionPane.showConfirmDialog(rootPane,
					message,
					L10n.getString("random_result_editor.result_panel.confirmation_title"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			if (reply == JOptionPane.YES_OPTION)
			{
				// Removes by Partiel object, so each removal does not shift the rest of the
				// selection.
				for (Partiel partiel : _baliseList.getSelectedValuesList())
					_puceResult.getPuce().removePartiel(partiel);
			}

			// Runs whether or not the user confirmed, and resets the selection to the first row.
			_baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
			_baliseList.repaint();
			_baliseList.setSelectedIndex(0);
		}
	}

	private JPanel _createSortButtonsPanel()
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(_createMoveUpButton());
		panel.add(_createMoveDownButton());

		return panel;
	}

	private JButton _createMoveUpButton()
	{
		final JButton button = new IconButton("up-24.png");
		button.setToolTipText(L10n.getString("random_result_editor.control_panel.up.tooltip"));
		button.addActionListener(evt ->
		{
			// Only the first selected row is moved; with nothing selected getSelectedIndex returns
			// -1 and nothing happens.
			final int selectedIndex = _baliseList.getSelectedIndex();
			if(selectedIndex >= 0)
			{
				_puceResult.getPuce().moveUpPartiel(selectedIndex);
				_baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
				// The selection follows the moved entry, e.g. from row 4 to row 3.
				_baliseList.setSelectedIndex(selectedIndex - 1);
				_baliseList.ensureIndexIsVisible(selectedIndex - 1);
			}
		});
		return button;
	}

	private JButton _createMoveDownButton()
	{
		final JButton button = new IconButton("down-24.png");
		button.setMnemonic(0);
		button.setToolTipText(L10n.getString("random_result_editor.control_panel.down.tooltip"));
		button.addActionListener(evt ->
		{
			final int selectedIndex = _baliseList.getSelectedIndex();
			if(selectedIndex >= 0)
			{
				_puceResult.getPuce().moveDownPartiel(selectedIndex);
				_baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
				// The selection follows the moved entry, e.g. from row 2 to row 3.
				_baliseList.setSelectedIndex(selectedIndex + 1);
				_baliseList.ensureIndexIsVisible(selectedIndex + 1);
			}
		});
		return button;
	}

	//Création de la partie Centrale
	private JScrollPane _createJScrollPane()
	{
		final JScrollPane scrollPane = new JScrollPane();

		_baliseList = new JList<>();
		// Multiple-interval selection lets delete act on several rows, while edit and the move
		// buttons use only the first.
		_baliseList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Captured here because inside the anonymous MouseAdapter below, this refers to the
		// adapter, not the dialog.
		final JDialog parent = this;
		_baliseList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				AtomicInteger index = new AtomicInteger(0);
				// A double click on a non-empty list runs the same editor flow as the edit button.
				if(evt.getClickCount() > 1 && _baliseList.getModel().getSize() > 0)
				{
					PartialEditorDialog dialog = PartialEditorDialog.buildEditor(parent, _baliseList.getSelectedValue(), partiel ->
					{
						Puce puce = _puceResult.getPuce();
						index.set(puce.movePartiel(partiel));
					});
					dialog.setLocationRelativeTo(null);
					dialog.setVisible(true);

					_baliseList.setListData(_puceResult.getPuce().getPartielsAsArray());
					_baliseList.setSelectedIndex(index.get());
					_baliseList.ensureIndexIsVisible(index.get());
				}
			}
		});

		// Binds the delete shortcut on the list to _deleteBalise, so it asks for the same
		// confirmation as the delete button.
		SwingUtils.addDeleteShortcut(_baliseList, new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				_deleteBalise();
			}
		});

		scrollPane.setViewportView(_baliseList);
		scrollPane.setPreferredSize(new Dimension(200, 200));
		return scrollPane;
	}
}
