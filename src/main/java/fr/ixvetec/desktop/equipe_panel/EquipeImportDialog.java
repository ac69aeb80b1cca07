/*
 * Modal dialog that collects CSV file paths and import options for teams, then hands them to the
 * presenter. The first tab takes an equipe file, a separate puce file, a puce-count mode and
 * per-variante vacant-team counts; the second tab takes one combined file. Each browse button
 * writes into a read-only text field: the chosen path, or the localized no-file text on cancel. It
 * then re-runs the completeness check that enables Validate. Validate reads the active tab, calls
 * the matching presenter import, refreshes the variante combo box and closes; a failure shows an
 * error and leaves the dialog open. Two template links ask for a save path and have the presenter
 * write an example CSV there.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.model.parcours.ParcoursVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

@ExcludeFromJacocoGeneratedReport
final class EquipeImportDialog extends GDialog {
    /**
     * Localization key whose text fills a file field that has no file chosen; the completeness
     * check compares field text against it, so a field counts as empty while it shows this text.
     */
    private static final String NO_FILE = "equipe_import_dialog.no_file_selected";

    private static final String CSV_DESCRIPTION = "csv_file.description";

    private final transient EquipePanelPresenter _presenter;

    private final transient ParcoursVector _parcoursVector;

    /**
     * Vacant-team count per variante name, seeded with 0 for each variante when the panes are
     * built and updated by its spinner; passed as-is to the two-file import. Keyed by variante
     * name alone, so two parcours with a variante of the same name share one entry, and whichever
     * of their spinners changed last sets it.
     */
    private final HashMap<String, Integer> _vacantEquipeVariante = new HashMap<>();

    private JButton _validateButton;

    private JTextField _equipeFileText;

    private JTextField _puceFileText;

    private JTextField _allFileText;

    private JTabbedPane _tabs;

    /**
     * True while the one-puce-per-member radio button is chosen, matching that button's initial
     * selection; Validate reads it to choose between 0 and the spinner value.
     */
    private boolean _onePucePerEquipier = true;

    private JSpinner _pucesPerEquipeSpinner;

    /**
     * Builds the whole UI here from the parcours vector, so the variante rows and their counts
     * reflect the vector's contents at construction time only.
     */
    EquipeImportDialog(final JFrame parent, final EquipePanelPresenter presenter, final ParcoursVector parcoursVector) {
        super(parent);
        _presenter = presenter;
        _parcoursVector = parcoursVector;
        _initializeUI();
    }

    private void _initializeUI() {
        setModal(true);
        setTitle(L10n.getString("equipe_import_dialog.title"));
        setMinimumSize(new Dimension(500, 100));
        setContentPane(_createContentPane());
        // Sizes the dialog to its content's preferred sizes, kept no smaller than the 500x100
        // minimum set above.
        pack();
    }

    /**
     * Enables Validate only when the visible tab has what it needs. Tab 0 needs both the equipe
     * and puce paths chosen and different from each other, so picking the same file for both keeps
     * the button off; tab 1 needs only the combined file. Example: on tab 0 with only the equipe
     * file chosen, the puce field still shows the no-file text, so the first clause is false and
     * the button stays disabled.
     */
    private void _checkCompletenessOfValues() {
        _validateButton.setEnabled((!_equipeFileText.getText().equals(L10n.getString(NO_FILE))
                && !_puceFileText.getText().equals(L10n.getString(NO_FILE))
                && !_puceFileText.getText().equals(_equipeFileText.getText())
                && _tabs.getSelectedIndex() == 0)
                || (!_allFileText.getText().equals(L10n.getString(NO_FILE)) && _tabs.getSelectedIndex() == 1));
    }

    /**
     * The tab listener is attached here but Validate is built later in the button pane; the check
     * only runs on user actions after construction, so _validateButton is set by then.
     */
    private JPanel _createContentPane() {
        final JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(new EmptyBorder(5, 5, 5, 5));
        _tabs = new JTabbedPane();
        // Tab order matters: index 0 is the two-file import and index 1 the single-file import,
        // and both the completeness check and Validate test these indexes.
        _tabs.add(L10n.getString("equipe_import_dialog.title_1"), _createDualImportTab());
        _tabs.add(L10n.getString("equipe_import_dialog.title_2"), _createMonoImportTab());
        // Switching tabs re-runs the check, since each tab has its own requirements and files
        // chosen on the other tab must not leave the button enabled.
        _tabs.addChangeListener(event -> _checkCompletenessOfValues());
        pane.add(_tabs, BorderLayout.CENTER);
        pane.add(_createButtonPane(), BorderLayout.SOUTH);
        return pane;
    }

    private JPanel _createDualImportTab() {
        final JPanel importPane = new JPanel();
        importPane.setLayout(new BoxLayout(importPane, BoxLayout.Y_AXIS));
        importPane.add(_createPucesPerEquipePanel());
        importPane.add(_createEquipeImportPane());
        importPane.add(_createPuceImportPanel());
        final JPanel dualImportPanel = new JPanel(new BorderLayout());
        dualImportPanel.add(importPane, BorderLayout.NORTH);
        // The vacant-team spinners live only on the two-file tab; the single-file import never
        // receives their counts.
        dualImportPanel.add(_createVacantEquipePane(), BorderLayout.CENTER);
        return dualImportPanel;
    }

    private JComponent _createPucesPerEquipePanel() {
        final JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(null, L10n.getString("equipe_import_dialog.puce.title"), TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Groups the two radio buttons so selecting one deselects the other.
        final ButtonGroup buttonGroup = new ButtonGroup();

        // One puce per person
        final JPanel onePucePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JRadioButton onePuceButton = new JRadioButton(L10n.getString("parcours_editor.puce.button1.label"));
        onePuceButton.setToolTipText(L10n.getString("parcours_editor.puce.button1.tooltip"));
        onePuceButton.setSelected(true);
        onePuceButton.addItemListener(e -> _onePucePerEquipier = true);
        onePucePanel.add(onePuceButton);
        buttonGroup.add(onePuceButton);
        panel.add(onePucePanel);

        // Or a fixed number of puces per Equipe
        final JPanel multiPucePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JRadioButton multiPuceButton = new JRadioButton();
        multiPucePanel.add(multiPuceButton);
        buttonGroup.add(multiPuceButton);
        // Fixed puce count per team: 1 to 50 in steps of 1, starting at 1.
        _pucesPerEquipeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 50, 1));
        _pucesPerEquipeSpinner.addChangeListener(e -> multiPuceButton.setSelected(true)); // If Spinner is used, multiPuceButton is auto-selected
        multiPucePanel.add(_pucesPerEquipeSpinner);
        multiPucePanel.add(new JLabel(L10n.getString("parcours_editor.puce.button2.label")));
        multiPuceButton.setToolTipText(L10n.getString("parcours_editor.puce.button2.tooltip"));
        // Selecting this button, by a click or through the spinner listener above, clears the
        // one-puce flag so Validate sends the spinner value instead of 0.
        multiPuceButton.addItemListener(e -> _onePucePerEquipier = false);
        panel.add(multiPucePanel);
        return panel;
    }

    private JPanel _createEquipeImportPane() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(
                new TitledBorder(null, L10n.getString("equipe_import_dialog.import_equipe"), TitledBorder.LEADING,
                        TitledBorder.TOP, null, null));

        final JPanel fileLoadingPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        // The text field takes the row's extra width while the browse button keeps its preferred
        // size.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        fileLoadingPanel.add(_createEquipeFileText(), constraints);
        fileLoadingPanel.add(_createImportEquipeButton());
        panel.add(fileLoadingPanel, BorderLayout.CENTER);

        panel.add(_createEquipeCsvFileExampleButton(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel _createPuceImportPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("equipe_import_dialog.import_puce"), TitledBorder.LEADING,
                TitledBorder.TOP, null, null));

        final JPanel fileLoadingPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        fileLoadingPanel.add(_createPuceFileText(), constraints);
        fileLoadingPanel.add(_createImportPuceButton());
        panel.add(fileLoadingPanel, BorderLayout.CENTER);

        panel.add(_createPuceCsvFileExampleButton(), BorderLayout.SOUTH);

        return panel;
    }

    private JTextField _createAllFileText() {
        _allFileText = new JTextField(L10n.getString(NO_FILE));
        _allFileText.setBackground(Color.white);
        _allFileText.setEditable(false);
        return _allFileText;
    }

    private JButton _createImportAllButton() {
        final JButton importAllButton = new JButton(L10n.getString("browse"));
        importAllButton.addActionListener(event -> {
            // Opens in the raid folder; an approved choice is also reported to the presenter as
            // the last open directory before the field is updated.
            final JFileChooser chooser = new JFileChooser(_presenter.getRaidFolderPath());
            chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString(CSV_DESCRIPTION), "csv"));
            chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
            final int returnVal = chooser.showOpenDialog(getRootPane());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                final String filename = chooser.getSelectedFile().getAbsolutePath();
                _presenter.setLastOpenDirectory(chooser.getSelectedFile());
                _allFileText.setText(filename);
            } else {
                // Cancelling resets any earlier choice to the no-file text, which disables
                // Validate while this tab is shown.
                _allFileText.setText(L10n.getString(NO_FILE));
            }
            _checkCompletenessOfValues();
        });
        return importAllButton;
    }

    private JPanel _createMonoImportTab() {
        final JPanel importLine = new JPanel(new BorderLayout());
        importLine.setBorder(new EmptyBorder(10, 5, 5, 0));
        importLine.add(_createImportAllButton(), BorderLayout.EAST);
        importLine.add(_createAllFileText(), BorderLayout.CENTER);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(
                new TitledBorder(null, L10n.getString("equipe_import_dialog.import_all"), TitledBorder.LEADING,
                        TitledBorder.TOP, null, null));
        panel.add(importLine, BorderLayout.NORTH);
        return panel;
    }

    private JScrollPane _createVacantEquipePane() {
        final JPanel vacantEquipePane = new JPanel();
        vacantEquipePane.setLayout(new BoxLayout(vacantEquipePane, BoxLayout.Y_AXIS));
        vacantEquipePane.setMaximumSize(new Dimension(25, 25));
        // One row per variante of each parcours, in the vector's order.
        for (final Parcours parcours : _parcoursVector.getParcoursVector()) {
            for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
                vacantEquipePane.add(_createVariantePane(parcours.getName(), variante.getName()));
            }
        }
        final JScrollPane scrollPane = new JScrollPane(vacantEquipePane);
        scrollPane.setPreferredSize(new Dimension(250, 175));
        scrollPane.setBorder(new TitledBorder(null, L10n.getString("equipe_import_dialog.parcours_title"),
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        return scrollPane;
    }

    private JPanel _createVariantePane(final String parcoursName, final String varianteName) {
        final JPanel variantePane = new JPanel();
        variantePane.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Seeds the count at 0 to match the spinner's initial value; putIfAbsent keeps an existing
        // entry when a variante name repeats.
        _vacantEquipeVariante.putIfAbsent(varianteName, 0);
        final JLabel varianteNameLabel = new JLabel(L10n.getString("equipe_import_dialog.variante") + " " + parcoursName + " (" + varianteName + ")");
        variantePane.add(varianteNameLabel);
        variantePane.add(_createVarianteSpinner(varianteName));
        return variantePane;
    }

    private JSpinner _createVarianteSpinner(final String name) {
        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        // replace only updates a key that is already present, which _createVariantePane seeds
        // before creating the spinner; values run from 0 to 99.
        spinner.addChangeListener(event -> _vacantEquipeVariante.replace(name, (Integer) spinner.getValue()));
        return spinner;
    }

    private JTextField _createPuceFileText() {
        _puceFileText = new JTextField(L10n.getString(NO_FILE));
        _puceFileText.setBackground(Color.white);
        _puceFileText.setToolTipText(L10n.getString("equipe_import_dialog.help_puce"));
        _puceFileText.setEditable(false);
        return _puceFileText;
    }

    private JButton _createImportPuceButton() {
        final JButton importPuceButton = new JButton(L10n.getString("browse"));
        importPuceButton.setToolTipText(L10n.getString("equipe_import_dialog.help_puce"));
        importPuceButton.addActionListener(event -> {
            // Unlike the equipe and combined browse buttons, this chooser does not report the
            // selection to the presenter as the last open directory.
            final JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString(CSV_DESCRIPTION), "csv"));
            chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
            final int returnVal = chooser.showOpenDialog(getRootPane());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                final String filename = chooser.getSelectedFile().getAbsolutePath();
                _puceFileText.setText(filename);
            } else {
                _puceFileText.setText(L10n.getString(NO_FILE));
            }
            _checkCompletenessOfValues();
        });
        return importPuceButton;
    }

    private JPanel _createEquipeCsvFileExampleButton() {
        final JPanel panel = new JPanel();
        final JLabel hyperlink = new JLabel(L10n.getString("equipe_import_dialog.model_label"));
        hyperlink.setToolTipText(L10n.getString("equipe_import_dialog.help_equipe"));
        hyperlink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                final JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString(CSV_DESCRIPTION), "csv"));
                chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
                // Save dialog, so the chosen path need not exist yet.
                final int returnVal = chooser.showSaveDialog(getRootPane());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // The path goes through FileUtils.checkExtension with .csv before use, and
                    // both the overwrite check and the export use the resulting path.
                    final String filename = FileUtils.checkExtension(
                            chooser.getSelectedFile().getAbsolutePath(), ".csv");
                    final File file = new File(filename);
                    // Defaults to yes so a new file is written without asking; only an existing
                    // file triggers the confirmation, and answering no skips the export.
                    int option = JOptionPane.YES_OPTION;
                    if (file.exists()) {
                        option = JOptionPane.showConfirmDialog(
                                getRootPane(), L10n.getString("confirm_file_overwrite", filename),
                                L10n.getString("confirmation_title"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                    }
                    if (option == JOptionPane.YES_OPTION) {
                        // The template is written before opening it with the system's default
                        // application, so if opening throws IOException the file is still in place
                        // and the error is ignored.
                        _presenter.exportEquipeCsvTemplate(filename);
                        try {
                            Desktop.getDesktop().open(file);
                        } catch (final IOException ioException) {
                            // Do nothing
                        }
                    }
                }
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                // Do nothing.
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                // Do nothing.
            }
        });
        panel.add(hyperlink);
        return panel;
    }

    /**
     * Same flow as the equipe template link, but the presenter writes the puce template and the
     * tooltip uses the puce help text.
     */
    private JPanel _createPuceCsvFileExampleButton() {
        final JPanel panel = new JPanel();
        final JLabel hyperlink = new JLabel(L10n.getString("equipe_import_dialog.model_label"));
        hyperlink.setToolTipText(L10n.getString("equipe_import_dialog.help_puce"));
        hyperlink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                final JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString(CSV_DESCRIPTION), "csv"));
                chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
                final int returnVal = chooser.showSaveDialog(getRootPane());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    final String filename = FileUtils.checkExtension(
                            chooser.getSelectedFile().getAbsolutePath(), ".csv");
                    final File file = new File(filename);
                    int option = JOptionPane.YES_OPTION;
                    if (file.exists()) {
                        option = JOptionPane.showConfirmDialog(
                                getRootPane(),
                                L10n.getString("confirm_file_overwrite", filename),
                                L10n.getString("confirmation_title"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                    }
                    if (option == JOptionPane.YES_OPTION) {
                        _presenter.exportPuceCsvTemplate(filename);
                        try {
                            Desktop.getDesktop().open(file);
                        } catch (final IOException ioException) {
                            // Do nothing.
                        }
                    }
                }
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                // Do nothing.
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                // Do nothing.
            }
        });

        panel.add(hyperlink);
        return panel;
    }

    private JTextField _createEquipeFileText() {
        // Read-only, so its text changes only through the browse button and holds either an
        // absolute path or the no-file text.
        _equipeFileText = new JTextField(L10n.getString(NO_FILE));
        _equipeFileText.setBackground(Color.white);
        _equipeFileText.setEditable(false);
        _equipeFileText.setToolTipText(L10n.getString("equipe_import_dialog.help_equipe"));
        return _equipeFileText;
    }

    private JButton _createImportEquipeButton() {
        final JButton importEquipeButton = new JButton(L10n.getString("browse"));
        importEquipeButton.setToolTipText(L10n.getString("equipe_import_dialog.help_equipe"));
        importEquipeButton.addActionListener(event -> {
            final JFileChooser chooser = new JFileChooser(_presenter.getRaidFolderPath());
            chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString(CSV_DESCRIPTION), "csv"));
            chooser.setCurrentDirectory(new File(_presenter.getRaidFolderPath()));
            final int returnVal = chooser.showOpenDialog(getRootPane());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                final String filename = chooser.getSelectedFile().getAbsolutePath();
                _presenter.setLastOpenDirectory(chooser.getSelectedFile());
                _equipeFileText.setText(filename);
            } else {
                _equipeFileText.setText(L10n.getString(NO_FILE));
            }
            _checkCompletenessOfValues();
        });
        return importEquipeButton;
    }

    private JPanel _createButtonPane() {
        // Centers Validate and Cancel with 50 pixels of horizontal gap between them.
        final JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 50, 0));
        buttonPane.setBorder(new EmptyBorder(8, 0, 5, 0));
        buttonPane.add(_createValidateButton());
        buttonPane.add(_createCancelButton());
        return buttonPane;
    }

    private JButton _createValidateButton() {
        _validateButton = new JButton(L10n.getString("validate"));
        // Starts disabled because no file is chosen when the dialog is built; only the
        // completeness check enables it.
        _validateButton.setEnabled(false);
        _validateButton.addActionListener(event -> {
            try {
                if (_tabs.getSelectedIndex() == 1) { // Mono-file import
                    _presenter.importEquipeWithOneFile(_allFileText.getText());
                } else {
                    final int numberOfPucesPerEquipe;
                    if (_onePucePerEquipier) {
                        numberOfPucesPerEquipe = 0; // 0 means that one puce is expected for each equipe member.
                    } else {
                        // The spinner's range is 1 to 50, so 0 can only come from the one-puce
                        // mode.
                        numberOfPucesPerEquipe = (Integer) _pucesPerEquipeSpinner.getValue();
                    }
                    _presenter.importEquipeWithTwoFiles(_equipeFileText.getText(), _puceFileText.getText(),
                            _vacantEquipeVariante, numberOfPucesPerEquipe);
                }
                // Reached only when the import returned normally; on failure the combo box refresh
                // and dispose are skipped.
                _presenter.resetParcoursVarianteComboBox();
                dispose();
            } catch (RuntimeException | IOException exception) {
                // On a RuntimeException or IOException the message is shown and the dialog stays
                // open with all choices intact, so the user can correct them and validate again.
                ErrorPane.showMessageDialog(rootPane, exception.getMessage());
            }
        });
        return _validateButton;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }

}
