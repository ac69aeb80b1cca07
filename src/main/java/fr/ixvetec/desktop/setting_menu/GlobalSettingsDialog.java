/*
 * Builds a modal Swing dialog that edits application-wide settings: the club name, the working and
 * backup directories, font scale, tooltips, reduced result printing, balise scoring values and a
 * template list of categories. Stored values are read through a GlobalSettingsPresenter that wraps
 * the desktop presenter. Most edits stay in the widgets and a local CategorieVector until OK
 * pushes them all back, saves them and runs the update callback. Balise values are the exception:
 * they are written to the presenter's global settings as soon as the balise editor confirms.
 * Almost every widget listener calls _enableValidateButtonIfSettingsCompleted, which enables OK
 * only while both directory fields name paths that exist and are writable.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.CategoryEditorDialog;
import fr.ixvetec.desktop.CategoryTableModel;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.raid_panel.BaliseEditor;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.categorie.CategorieVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.VisibleForTesting;

@ExcludeFromJacocoGeneratedReport
public final class GlobalSettingsDialog extends GDialog {
    private final transient GlobalSettingsPresenter _presenter;
    private final transient Runnable _updateCallback;
    /**
     * Working list of template categories for this dialog. The add, edit and remove actions change
     * it, the table model is rebuilt from it, and OK hands this same instance to the presenter.
     * Cancel simply drops it.
     */
    private final transient CategorieVector _categories = new CategorieVector();

    private JTextField _clubNameTextField;
    private JTextField _workingDirectoryTextField;
    private JTextField _backupDirectoryTextField;
    private JTable _categoryTable;
    private JButton _editCategoryButton;
    private JButton _removeButton;
    private JCheckBox _individualResultReducedPrintCheckbox;
    private JCheckBox _globalResultReducedPrintCheckbox;
    private JButton _okButton;
    /**
     * Last directory accepted by either browse button, shared by both. It starts null, and a
     * JFileChooser given a null path opens in the user's default directory.
     */
    private String _currentDirectory;
    private JCheckBox _tooltipsCheckbox;
    private JSlider _fontScaleSlider;

    public GlobalSettingsDialog(final JFrame parent, final DesktopPresenter presenter, final Runnable updateCallback) {
        super(parent);
        // The dialog reads and writes settings only through this wrapper around the desktop
        // presenter.
        _presenter = new GlobalSettingsPresenter(presenter);
        _updateCallback = updateCallback;
        // The UI must be built first, because the loader writes into the text fields, checkboxes,
        // slider and table that the builders create.
        _initializeUI();
        _initializeData();
    }

    // A directory is refused when it lies under the directory the application runs from.
    @VisibleForTesting
    static boolean _isInDistributionDirectory(final String currentDistributionDirectory, final String dirname) {
        // Plain string prefix test with no path normalisation. With "/opt/app" as the current
        // directory, "/opt/app/data" and "/opt/app" itself both return true, while "/srv/data"
        // returns false.
        return dirname.startsWith(currentDistributionDirectory);
    }

    private void _initializeUI() {
        setTitle(L10n.getString("global_settings.title"));
        // Modal, so showing the dialog blocks its caller until OK or Cancel disposes it.
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout(0, 8));
        add(_createParametersPanel(), BorderLayout.NORTH);
        // The category panel takes the CENTER slot, so it is the region that grows when the dialog
        // is resized.
        add(_createCategoriePanel(), BorderLayout.CENTER);
        add(_createButtonPanel(), BorderLayout.SOUTH);
        // Sizes the dialog from the preferred sizes, including the 300 px slider width and the
        // 500x125 category scroll pane.
        pack();
    }

    /**
     * The OK button starts disabled and is evaluated once the stored values are loaded, so valid
     * stored directories enable it at once.
     */
    private void _initializeData() {
        // setText fires the club-name document listener, which runs the OK check. This is harmless
        // because _okButton already exists by now.
        _clubNameTextField.setText(_presenter.getClubName());
        _workingDirectoryTextField.setText(_presenter.getWorkingDirectoryPath());
        _backupDirectoryTextField.setText(_presenter.getBackupDirectoryPath());
        _individualResultReducedPrintCheckbox.setSelected(_presenter.isShortIndividualResultPrinting());
        _globalResultReducedPrintCheckbox.setSelected(_presenter.isShortGlobalResultPrinting());
        // A stored value outside 90–120 is clamped by the slider's range model. Snapping to ticks
        // applies only to user dragging, not to this call.
        _fontScaleSlider.setValue(_presenter.getFontScale());
        _tooltipsCheckbox.setSelected(_presenter.isTooltipsEnabled());
        final CategorieVector categories = _presenter.getCategoriesTemplateCopy();
        final List<Categorie> categorieVector = categories.getCategorieVector();
        // Entries are added one by one to the dialog's own vector, so the table and the editors
        // work on _categories and not on the presenter's object.
        for (final Categorie categorie : categorieVector) {
            _categories.addCategorie(categorie);
        }
        _categoryTable.setModel(new CategoryTableModel(_categories));
        // Runs the check once with the loaded values, since setSelected on the checkboxes does not
        // fire their action listeners.
        _enableValidateButtonIfSettingsCompleted();
    }

    private JPanel _createParametersPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(_createDirectoryPanel());
        panel.add(_createFontScalePanel());
        panel.add(_createTooltipPanel());
        panel.add(_createPrintPanel());
        return panel;
    }

    private JPanel _createFontScalePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Range 90 to 120, starting at 100. With 5-step snapping, a dragged value always lands on
        // one of 90, 95, …, 120, which is seven positions.
        _fontScaleSlider = new JSlider(JSlider.HORIZONTAL, 90, 120, 100);
        _fontScaleSlider.setMinorTickSpacing(5);
        _fontScaleSlider.setMajorTickSpacing(10);
        _fontScaleSlider.setSnapToTicks(true);
        _fontScaleSlider.setPaintTicks(true);
        _fontScaleSlider.setPaintLabels(true);
        _fontScaleSlider.setLabelTable(_createStandardLabels());
        // Fires on every value change, including while dragging. It only re-evaluates the OK
        // button and never writes the scale back.
        _fontScaleSlider.addChangeListener(event -> _enableValidateButtonIfSettingsCompleted());
        panel.add(_fontScaleSlider);
        final Dimension preferredSize = _fontScaleSlider.getPreferredSize();
        // Keeps the slider's natural height but widens it to 300 px so the four labels have room.
        _fontScaleSlider.setPreferredSize(new Dimension(300, preferredSize.height));
        panel.setBorder(new TitledBorder(null, L10n.getString("global_settings.font_scale.title"), TitledBorder.LEADING, TitledBorder.TOP));
        return panel;
    }

    private Hashtable<Integer, JComponent> _createStandardLabels() {
        final Hashtable<Integer, JComponent> table = new Hashtable<>();
        // Labels only the 10-step ticks, giving 90, 100, 110 and 120: four labels over seven snap
        // positions.
        for (int i = 90; i <= 120; i += 10) {
            table.put(i, new JLabel(i + " %"));
        }
        return table;
    }

    private JPanel _createTooltipPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _tooltipsCheckbox = new JCheckBox(L10n.getString("global_settings.tooltips.state"));
        _tooltipsCheckbox.addActionListener(event -> _enableValidateButtonIfSettingsCompleted());
        panel.add(_tooltipsCheckbox);
        panel.setBorder(new TitledBorder(null, L10n.getString("global_settings.tooltips.title"), TitledBorder.LEADING, TitledBorder.TOP));
        return panel;
    }

    private JPanel _createCategoriePanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        final JPanel categoryListPanel = new JPanel(new BorderLayout());
        categoryListPanel.setBorder(new TitledBorder(null, L10n.getString("global_settings.category.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        categoryListPanel.add(_createCategoryButtonPanel(), BorderLayout.NORTH);
        categoryListPanel.add(_createCategoryList(), BorderLayout.CENTER);
        panel.add(categoryListPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel _createDirectoryPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createClubNamePanel());
        panel.add(Box.createVerticalStrut(10));
        panel.add(_createWorkingDirectoryPanel());
        panel.add(Box.createVerticalStrut(10));
        panel.add(_createBackupDirectoryPanel());
        panel.add(Box.createVerticalStrut(10));
        panel.add(_createBaliseSettingButton());
        panel.add(Box.createVerticalStrut(10));
        return panel;
    }

    private JPanel _createWorkingDirectoryPanel() {
        final JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(new JLabel(L10n.getString("global_settings.working_directory")), BorderLayout.WEST);
        _workingDirectoryTextField = new JTextField();
        _workingDirectoryTextField.setEditable(false);
        panel.add(_workingDirectoryTextField, BorderLayout.CENTER);
        panel.add(_createDirectoryBrowserButton(_workingDirectoryTextField), BorderLayout.EAST);
        return panel;
    }

    private JPanel _createBackupDirectoryPanel() {
        final JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(new JLabel(L10n.getString("global_settings.backup_directory")), BorderLayout.WEST);
        _backupDirectoryTextField = new JTextField();
        _backupDirectoryTextField.setEditable(false);
        panel.add(_backupDirectoryTextField, BorderLayout.CENTER);
        panel.add(_createDirectoryBrowserButton(_backupDirectoryTextField), BorderLayout.EAST);
        return panel;
    }

    private JPanel _createClubNamePanel() {
        final JPanel clubNamePanel = new JPanel(new BorderLayout(5, 0));
        clubNamePanel.add(new JLabel(L10n.getString("global_settings.club_name")), BorderLayout.WEST);
        _clubNameTextField = new JTextField(0);
        // The club name takes no part in the validity check, so an empty name never disables OK.
        // The listener only keeps the button state current.
        _clubNameTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(final DocumentEvent event) {
            }

            @Override
            public void removeUpdate(final DocumentEvent event) {
                _enableValidateButtonIfSettingsCompleted();
            }

            @Override
            public void insertUpdate(final DocumentEvent event) {
                _enableValidateButtonIfSettingsCompleted();
            }
        });
        clubNamePanel.add(_clubNameTextField, BorderLayout.CENTER);
        return clubNamePanel;
    }

    private void _enableValidateButtonIfSettingsCompleted() {
        // Both fields must pass. For example, a writable working directory with an empty backup
        // field yields false and OK stays disabled.
        final boolean valid = _isValidDirectory(_workingDirectoryTextField.getText())
                && _isValidDirectory(_backupDirectoryTextField.getText());
        _okButton.setEnabled(valid);
    }

    private boolean _isValidDirectory(final String dirname) {
        // Null or empty input is invalid. Otherwise the path must both exist and be writable for
        // the current process.
        if (dirname != null && !dirname.isEmpty()) {
            final File file = new File(dirname);
            return file.exists() && file.canWrite();
        }
        return false;
    }

    private boolean _isInDistributionDirectory(final String dirname) {
        // user.dir is the JVM's working directory at launch, taken here as the application's own
        // directory.
        final String currentDistributionDirectory = System.getProperty("user.dir");
        return _isInDistributionDirectory(currentDistributionDirectory, dirname);
    }

    private JButton _createDirectoryBrowserButton(final JTextField directoryTextField) {
        final JButton browseButton = new JButton(L10n.getString("browse"));
        browseButton.addActionListener(event -> {
            String initialDirectory = directoryTextField.getText();
            // The chooser opens at the field's current path. An empty field falls back to the last
            // directory accepted by either button.
            if (initialDirectory.isEmpty()) {
                initialDirectory = _currentDirectory;
            }
            final JFileChooser chooser = new JFileChooser(initialDirectory);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // Removing the accept-all filter, together with DIRECTORIES_ONLY, leaves only
            // directories selectable.
            chooser.setAcceptAllFileFilterUsed(false);
            final int returnVal = chooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                final String absoluteDirectoryName = chooser.getSelectedFile().toString();
                // The distribution check comes first, so a writable directory under the
                // application directory is still refused, with the bad_directory message rather
                // than the generic one.
                if (_isInDistributionDirectory(absoluteDirectoryName)) {
                    DesktopView.beep();
                    ErrorPane.showMessageDialog(rootPane, L10n.getString("global_settings.bad_directory"));
                } else if (_isValidDirectory(absoluteDirectoryName)) {
                    // Only an accepted choice updates the shared start directory and the field.
                    // Refused choices leave both unchanged.
                    _currentDirectory = absoluteDirectoryName;
                    directoryTextField.setText(absoluteDirectoryName);
                    _enableValidateButtonIfSettingsCompleted();
                } else {
                    DesktopView.beep();
                    ErrorPane.showMessageDialog(rootPane, L10n.getString("global_settings.directory.error"));
                }
            }
        });
        return browseButton;
    }

    private JPanel _createCategoryButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddButton());
        panel.add(_createEditButton());
        panel.add(_createRemoveButton());
        return panel;
    }

    private JScrollPane _createCategoryList() {
        // Placeholder table. _initializeData installs the real CategoryTableModel once the
        // categories are loaded.
        _categoryTable = new JTable(null);
        _categoryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _categoryTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // Edit and remove are enabled only from here and after an add or remove. A
                // double-click also opens the editor on the row that the click just selected.
                _updateButtonState();
                if (event.getClickCount() > 1) {
                    _openEditorInModifyMode();
                }
            }
        });
        // Column order is fixed. Edit and remove read model column 1 as the category short name.
        _categoryTable.getTableHeader().setReorderingAllowed(false);
        final JScrollPane scrollPane = new JScrollPane(null);
        scrollPane.setPreferredSize(new Dimension(500, 125));
        scrollPane.setViewportView(_categoryTable);
        return scrollPane;
    }

    private JButton _createAddButton() {
        final JButton button = new IconButton("add-24.png");
        button.setToolTipText(L10n.getString("global_settings.category.add"));
        button.addActionListener(event -> {
            // The add editor gets a fresh Categorie, the working list and a true flag, while
            // modify mode passes false.
            CategoryEditorDialog editor = new CategoryEditorDialog(this, new Categorie(), _categories, updatedCategories -> {
                // On confirm, the model is rebuilt from the list that the editor returns, and the
                // last row is selected so edit and remove become enabled.
                _categoryTable.setModel(new CategoryTableModel(updatedCategories));
                final int lastRow = _categoryTable.getRowCount() - 1;
                _categoryTable.setRowSelectionInterval(lastRow, lastRow);
                _updateButtonState();
                _enableValidateButtonIfSettingsCompleted();
            }, true);
            editor.setLocationRelativeTo(this);
            editor.setVisible(true);
        });
        return button;
    }

    private JButton _createEditButton() {
        _editCategoryButton = new IconButton("edit-24.png");
        _editCategoryButton.setEnabled(false);
        _editCategoryButton.setToolTipText(L10n.getString("global_settings.category.modify"));
        _editCategoryButton.addActionListener(event -> _openEditorInModifyMode());
        return _editCategoryButton;
    }

    private void _openEditorInModifyMode() {
        // Precondition: a row is selected. Its model column 1 holds the short name, which is
        // looked up in _categories to find the object to edit.
        final Categorie selectedCategory = _categories.getCategorieFromShortName((String) _categoryTable.getModel()
                .getValueAt(_categoryTable.getSelectedRow(), 1));
        final CategoryEditorDialog editor = new CategoryEditorDialog(this, selectedCategory, _categories, updatedCategories -> {
            // Only the table model is rebuilt. Selection and button state are left as the editor
            // finds them.
            _categoryTable.setModel(new CategoryTableModel(updatedCategories));
            _enableValidateButtonIfSettingsCompleted();
        }, false);
        editor.setLocationRelativeTo(this);
        editor.setVisible(true);
    }

    private JButton _createRemoveButton() {
        _removeButton = new IconButton("delete-24.png");
        _removeButton.setEnabled(false);
        _removeButton.setToolTipText(L10n.getString("global_settings.category.delete"));
        _removeButton.addActionListener(event -> {
            // With no selected row, the click does nothing.
            if (_categoryTable.getSelectedRow() >= 0) {
                final String shortName = (String) _categoryTable.getModel().getValueAt(_categoryTable.getSelectedRow(), 1);
                // Removes by short name, then rebuilds the model from _categories. The new model
                // leaves no row selected, so _updateButtonState disables edit and remove.
                _categories.removeCategorieWithShortName(shortName);
                _categoryTable.setModel(new CategoryTableModel(_categories));
                _updateButtonState();
                _enableValidateButtonIfSettingsCompleted();
            }
        });
        return _removeButton;
    }

    private void _updateButtonState() {
        // Edit and remove are enabled together, and only while a row is selected.
        if (_categoryTable.getSelectedRowCount() > 0) {
            _editCategoryButton.setEnabled(true);
            _removeButton.setEnabled(true);
        } else {
            _editCategoryButton.setEnabled(false);
            _removeButton.setEnabled(false);
        }
    }

    private JComponent _createBaliseSettingButton() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The icon is read from the classpath through this class's class loader.
        final ImageIcon icon = new ImageIcon(this.getClass().getClassLoader().getResource("fr/ixvetec/icon/flag-24.png"));
        final JButton button = new JButton(L10n.getString("global_settings.balises.button"), icon);
        button.setToolTipText(L10n.getString("global_settings.balises.tooltip"));
        button.addActionListener(event -> {
            // The editor works on a new Balise built from the stored balise model, so the stored
            // one is untouched until confirmation.
            final Balise balise = new Balise(_presenter.getGlobalSettings().getBaliseModel());
            final BaliseEditor view = new BaliseEditor((JFrame) getParent(), balise, editedBalise -> {
                // The four bonus and penalty values are written into the presenter's global
                // settings immediately, not at OK. Nothing in this dialog rolls them back on
                // Cancel.
                _presenter.getGlobalSettings().setPunchPointsBonus(editedBalise.getPunchPointsBonus());
                _presenter.getGlobalSettings().setPunchTimeBonusInS(editedBalise.getPunchTimeBonusInS());
                _presenter.getGlobalSettings().setMispunchPointsPenalty(editedBalise.getMispunchPointsPenalty());
                _presenter.getGlobalSettings().setMispunchTimePenaltyInS(editedBalise.getMispunchTimePenaltyInS());
                _enableValidateButtonIfSettingsCompleted();
            }, true, true);
            view.setLocationRelativeTo(this);
            view.setVisible(true);
        });
        panel.add(button);
        return panel;
    }

    private JPanel _createPrintPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("global_settings.print.title"), TitledBorder.LEADING, TitledBorder.TOP));
        final JPanel individualPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        individualPanel.add(_createIndividualResultReducedPrintCheckbox());
        panel.add(individualPanel);
        final JPanel globalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        globalPanel.add(_createGlobalResultReducedPrintCheckbox());
        panel.add(globalPanel);
        return panel;
    }

    private JCheckBox _createIndividualResultReducedPrintCheckbox() {
        _individualResultReducedPrintCheckbox = new JCheckBox(L10n.getString("global_settings.print.individual"));
        _individualResultReducedPrintCheckbox.addActionListener(event -> _enableValidateButtonIfSettingsCompleted());
        return _individualResultReducedPrintCheckbox;
    }

    private JCheckBox _createGlobalResultReducedPrintCheckbox() {
        _globalResultReducedPrintCheckbox = new JCheckBox(L10n.getString("global_settings.print.global"));
        _globalResultReducedPrintCheckbox.addActionListener(event -> _enableValidateButtonIfSettingsCompleted());
        return _globalResultReducedPrintCheckbox;
    }

    private JPanel _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _okButton = new JButton(L10n.getString("validate"));
        // OK starts disabled and is enabled only by the directory validity check.
        _okButton.setEnabled(false);
        _okButton.addActionListener(event -> {
            // Text values are trimmed before storage. All setters run first, then
            // saveGlobalSettings, then the update callback, and dispose comes last.
            _presenter.setClubName(_clubNameTextField.getText().trim());
            _presenter.setWorkingDirectoryPath(_workingDirectoryTextField.getText().trim());
            _presenter.setBackupDirectoryPath(_backupDirectoryTextField.getText().trim());
            _presenter.setShortIndividualResultPrinting(_individualResultReducedPrintCheckbox.isSelected());
            _presenter.setShortGlobalResultPrinting(_globalResultReducedPrintCheckbox.isSelected());
            // Passes the working vector itself, carrying every add, edit and remove made in this
            // dialog.
            _presenter.setCategoriesTemplate(_categories);
            _presenter.setTooltipsEnabled(_tooltipsCheckbox.isSelected());
            _presenter.setFontScale(_fontScaleSlider.getValue());
            _presenter.saveGlobalSettings();
            _updateCallback.run();
            dispose();
        });
        setDefaultButton(_okButton);
        return _okButton;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        // Cancel only disposes the dialog. None of the widget values or the working category list
        // reach the presenter.
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }
}
