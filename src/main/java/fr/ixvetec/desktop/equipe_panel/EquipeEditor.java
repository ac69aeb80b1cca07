/*
 * Modal dialog that creates or edits one team (Equipe): its name, bib, chip numbers, phone, state
 * flags, category and the list of its members (Equipier). The constructor builds every widget
 * through _initializeUI, then fills them from the team, then turns the validate button off, so the
 * button lights up only after the user changes something. Member add, edit and remove go through
 * EquipierEditor and act directly on the team's member vector, then rebuild the table model from
 * that vector. On validation the form values go to the presenter's createEquipe or modifyEquipe;
 * an exception leaves the dialog open and shows its message in red.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.JCustomTextField;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.equipe.EquipierVector;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.VisibleForTesting;

@ExcludeFromJacocoGeneratedReport
final class EquipeEditor extends GDialog {

    /**
     * Presenter that supplies the raid's categories and the team's variant, and that applies the
     * final create or modify.
     */
    private final transient DesktopPresenter _presenter;
    /**
     * Team being edited; its member vector is changed in place by the member buttons before
     * validation.
     */
    private final transient Equipe _equipe;
    /**
     * Called with the team only after a successful creation; the edit path never calls it.
     */
    private final transient Consumer<Equipe> _updateCallback;
    
    /**
     * Chosen once at construction; selects the title, the validate button's label and whether
     * createEquipe or modifyEquipe runs.
     */
    private final boolean _isCreation;
    private JTable _equipierTable;
    private JTextField _nameTextField;
    private JTextField _bibTextField;
    private JTextField _puceTextField;
    private JTextField _phoneTextField;
    private JComboBox<Categorie> _categorieComboBox;
    private JLabel _errorLabel;
    private JButton _editButton;
    private JButton _removeButton;
    private JCheckBox _notClassifiedCheckBox;
    private JCheckBox _absentOrAbandonCheckbox;
    private JCheckBox _compatibilityCheckBox;
    private JButton _validateButton;

    public EquipeEditor(JFrame parent, DesktopPresenter presenter, 
            Equipe equipe, Consumer<Equipe> updateCallback, 
            boolean isCreation) {
        super(parent);
        _presenter = presenter;
        _equipe = equipe;
        _isCreation = isCreation;
        _updateCallback = updateCallback;
        // The widgets must exist before the setText calls below, because each text field's
        // listener calls _updateButtonState, which reads _nameTextField and _validateButton.
        _initializeUI();
        if (_isCreation) {
            setTitle(L10n.getString("equipe_editor.title1"));
        } else {
            setTitle(L10n.getString("equipe_editor.title2"));
        }
        // Each setText fires the field's document listener, and changing the combo selection fires
        // its action listener, so the validate button may already be enabled by the time this
        // block ends.
        _nameTextField.setText(_equipe.getName());
        _bibTextField.setText(_equipe.getBib());
        _puceTextField.setText(_equipe.getPuceIdsAsString());
        _phoneTextField.setText(_equipe.getPhone());
        _notClassifiedCheckBox.setSelected(_equipe.isNotClassified());
        _absentOrAbandonCheckbox.setSelected(_equipe.isAbsent());
        // The category list is read once here; categories added to the raid while the dialog is
        // open do not appear.
        _categorieComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getCategorieVector().getCategorieVector()));
        if (_equipe.getCategorie() != null) {
            _categorieComboBox.setSelectedItem(_equipe.getCategorie());
        } else {
            // With no category on the team, the first one becomes the default; if the raid has no
            // categories, nothing is selected and getSelectedItem later passes null to the
            // presenter.
            if(_categorieComboBox.getItemCount() > 0) {
                _categorieComboBox.setSelectedIndex(0);
            }
        }
        _equipierTable.setModel(new EquipierTableModel(_equipe.getEquipierVector()));
        // Undoes the enabling done by the listeners during filling, so an unchanged team cannot be
        // validated until a field, box or member changes.
        _validateButton.setEnabled(false);
    }

    /**
     * Accepts the chip field's text while typing: empty, or digits followed by any number of comma
     * groups, each with zero or more digits. For example "12", "12,34" and "12," pass, but ",5",
     * "1,,a" and "a" fail. The atomic groups (?>...) stop backtracking inside each digit run.
     */
    @VisibleForTesting
    static boolean _isIntegerSeparatedByComa(String text) {
        if(text.isEmpty()) {
            return true;
        }
        String regex = "^(?:(?>\\d+)(?:,(?>\\d*))*)?$";
        return text.matches(regex);
    }

    /**
     * Enables validation only on a non-empty name. The check is untrimmed, so a name of spaces
     * enables the button, but _isInputsInvalid still rejects it.
     */
    private void _updateButtonState() {
        _validateButton.setEnabled(!_nameTextField.getText().isEmpty());
    }

    private EquipierVector getEquipiers() {
        return _equipe.getEquipierVector();
    }

    /**
     * A new model clears the selection, so Edit and Remove are disabled until a row is clicked.
     */
    private void setTableEquipierModel(EquipierTableModel equipierTableModel) {
        // A new model clears the selection, so Edit and Remove are disabled until a row is clicked.
        _equipierTable.setModel(equipierTableModel);
        _onSelectEquipierTable();
    }

    /**
     * Kept in step with the table only from mouse clicks and model rebuilds; a selection made from
     * the keyboard does not pass through here.
     */
    private void _onSelectEquipierTable() {
        if (_equipierTable.getSelectedRowCount() > 0) {
            _editButton.setEnabled(true);
            _removeButton.setEnabled(true);
        } else {
            _editButton.setEnabled(false);
            _removeButton.setEnabled(false);
        }
    }

    /**
     * The build order matters: the information panel creates the text fields, the content panel
     * creates the table and the Edit and Remove buttons, and the button panel creates
     * _validateButton. Every field must exist before the constructor fills them.
     */
    private void _initializeUI() {
        setModal(true);
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(_createInformationPanel(),BorderLayout.NORTH);
        pane.add(_createContentPanel(),BorderLayout.CENTER);
        pane.add(_createButtonPanel(),BorderLayout.SOUTH);
        setContentPane(pane);
        pack();
    }

    /**
     * Stacks the identification grid, the state checkboxes, the variant line, the category
     * selector and the phone line vertically, with a 10 px margin.
     */
    private JPanel _createInformationPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        panel.add(_createIdentificationPanel());
        panel.add(_createEquipeStatePanel());
        panel.add(_createVariantePanel());
        panel.add(_createCategoriePanel());
        panel.add(_createPhonePanel());
        return panel;
    }

    private JPanel _createPhonePanel() {
        JPanel phonePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        phonePanel.add(new JLabel(L10n.getString("equipe_editor.phone")));
        phonePanel.add(_createPhoneTextField());
        return phonePanel;
    }

    private JTextField _createPhoneTextField() {
        // The width of 8 columns only sets the preferred size; it does not limit the length of the
        // text.
        _phoneTextField = new JTextField(8);
        _phoneTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _updateButtonState();
            }
        });
        return _phoneTextField;
    }

    private JPanel _createCategoriePanel() {
        JPanel categoriePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        categoriePanel.add(new JLabel(L10n.getString("equipe_editor.category")));
        categoriePanel.add(_createCategorieComboBox());
        return categoriePanel;
    }

    private JPanel _createVariantePanel() {
        JPanel variantePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        variantePanel.add(new JLabel(L10n.getString("equipe_editor.variante")));
        // Read once when the dialog is built, so this label does not follow later changes of
        // category in the combo box.
        ParcoursVariante variante = _presenter.getVariante(_equipe);
        variantePanel.add(new JLabel(variante.getName()));
        return variantePanel;
    }

    private JTextField _createNameTextField() {
        _nameTextField = new JTextField();
        _nameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _updateButtonState();
            }
        });
        return _nameTextField;
    }

    private JTextField _createBibTextField() {
        _bibTextField = new JTextField();
        _bibTextField.getDocument().addDocumentListener(new AbstractTextFieldListener(){
            @Override
            public void perform() {
                _updateButtonState();
            }
        });
        return _bibTextField;
    }

    private JTextField _createPuceTextField() {
        // JCustomTextField receives _isIntegerSeparatedByComa as its check, so only
        // comma-separated digits are kept as chip input.
        _puceTextField = new JCustomTextField(EquipeEditor::_isIntegerSeparatedByComa);
        _puceTextField.getDocument().addDocumentListener(new AbstractTextFieldListener(){
            @Override
            public void perform() {
                _updateButtonState();
            }
        });
        _puceTextField.setToolTipText(L10n.getString("equipe_editor.multipleChip_text"));
        return _puceTextField;
    }

    private JComboBox<Categorie> _createCategorieComboBox() {
        _categorieComboBox = new JComboBox<>();
        _categorieComboBox.addActionListener((event)->_updateButtonState());
        return _categorieComboBox;
    }

    /**
     * A three-row grid in which each label sits in column 0, right-aligned with an 8 px gap. Each
     * field starts in column 1, spans 3 columns, fills horizontally and takes all the extra width
     * through weightx = 1.
     */
    private JPanel _createIdentificationPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        
        {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 0;
            c.insets = new Insets(0, 0, 0, 8);
            panel.add(new JLabel(L10n.getString("equipe_editor.name")),c);
        }
        
        {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 1;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 1;
            c.gridwidth = 3;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(_createNameTextField(),c);
        }
        
        {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 1;
            c.gridx = 0;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 0;
            c.insets = new Insets(0, 0, 0, 8);
            panel.add(new JLabel(L10n.getString("equipe_editor.bib_number")),c);
        }
        
        {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 1;
            c.gridx = 1;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 1;
            c.gridwidth = 3;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(_createBibTextField(),c);
        }
        
        {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 2;
            c.gridx = 0;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 0;
            c.insets = new Insets(0, 0, 0, 8);
            panel.add(new JLabel(L10n.getString("equipe_editor.chip_number")),c);
        }
        
        {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 2;
            c.gridx = 1;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 1;
            c.gridwidth = 3;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(_createPuceTextField(),c);
        }
        
        return panel;
    }

    private JPanel _createEquipeStatePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createNotClassifiedCheckBox());
        panel.add(_createAbsentOrAbandonCheckbox());
        return panel;
    }

    private JCheckBox _createNotClassifiedCheckBox() {
        _notClassifiedCheckBox = new JCheckBox(L10n.getString("equipe_editor.not_ranked.checkbox"));
        _notClassifiedCheckBox.addActionListener((event)->_updateButtonState());
        return _notClassifiedCheckBox;
    }

    private JPanel _createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("equipe_editor.equipier.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createEquipierButtonPanel(),BorderLayout.NORTH);
        panel.add(_createEquipierPanel(),BorderLayout.CENTER);
        panel.add(_createMessagePanel(),BorderLayout.SOUTH);
        return panel;
    }

    /**
     * A fixed preferred size of 340×55 keeps room for error messages from _isInputsInvalid and
     * from presenter exceptions.
     */
    private JPanel _createMessagePanel() {
        JPanel panelMessage = new JPanel();
        _errorLabel = new JLabel("");
        _errorLabel.setForeground(Color.red);
        _errorLabel.setPreferredSize(new Dimension(340, 55));
        panelMessage.add(_errorLabel);
        return panelMessage;
    }

    private JPanel _createEquipierPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(null, L10n.getString("equipe_editor.equipier.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createEquipierScrollPane());
        return panel;
    }

    private JPanel _createEquipierButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddButton());
        panel.add(_createEditButton());
        panel.add(_createRemoveButton());
        return panel;
    }

    private JButton _createAddButton() {
        // Adding builds a fresh Equipier and opens EquipierEditor in creation mode (true). Only
        // when that editor calls back is the member appended to the team's vector and the table
        // rebuilt. Rebuilding through setTableEquipierModel also disables Edit and Remove.
        JButton button = new IconButton("add-24.png");
        button.setToolTipText(L10n.getString("equipe_editor.add.button"));
        button.addActionListener((event) -> {
            EquipierEditor editor = new EquipierEditor(this, new Equipier(), (equipier) -> {
                EquipierVector equipiers = getEquipiers();
                equipiers.addEquipier(equipier);
                setTableEquipierModel(new EquipierTableModel(equipiers));
                _updateButtonState();
            }, true);
            editor.setLocationRelativeTo(this);
            editor.setVisible(true);
        });
        return button;
    }

    private JButton _createEditButton() {
        _editButton = new IconButton("edit-24.png");
        _editButton.setToolTipText(L10n.getString("equipe_editor.edit.button"));
        _editButton.setEnabled(false);
        _editButton.addActionListener((event) -> _editEquipe());
        return _editButton;
    }

    /**
     * Finds the member by the values in view columns 0 and 1 of the selected row. This is why
     * column reordering is turned off on the table header. The callback adds nothing, because the
     * editor works on the existing member object; it only rebuilds the table.
     */
    private void _editEquipe() {
        int row = _equipierTable.getSelectedRow();
        Equipier selectedEquipier = _equipe.getEquipierVector().getEquipier((String) _equipierTable.getValueAt(row, 0), (String) _equipierTable.getValueAt(row, 1));
        EquipierEditor editor = new EquipierEditor(this, selectedEquipier, (equipier) -> {
            EquipierVector equipiers = getEquipiers();
            setTableEquipierModel(new EquipierTableModel(equipiers));
            _updateButtonState();
        }, false);
        editor.setLocationRelativeTo(this);
        editor.setVisible(true);
    }

    private JButton _createRemoveButton() {
        // Removing uses the same two-column lookup as editing, then rebuilds the model and
        // refreshes Edit and Remove. It does not call _updateButtonState, so a removal alone does
        // not enable validation.
        _removeButton = new IconButton("delete-24.png");
        _removeButton.setToolTipText(L10n.getString("equipe_editor.remove.button"));
        _removeButton.setEnabled(false);
        _removeButton.addActionListener((event) -> {
            _equipe.getEquipierVector().removeEquipier(
                    (String) _equipierTable.getValueAt(_equipierTable.getSelectedRow(), 0), 
                    (String) _equipierTable.getValueAt(_equipierTable.getSelectedRow(), 1));
            _equipierTable.setModel(new EquipierTableModel(_equipe.getEquipierVector()));
            _onSelectEquipierTable();
        });
        return _removeButton;
    }

    private JScrollPane _createEquipierScrollPane() {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setPreferredSize(new Dimension(200, 80));
        scrollPane.setViewportView(_createEquipierTable());
        return scrollPane;
    }

    /**
     * Single selection keeps getSelectedRow pointing to one row. A double click opens the member
     * editor for that row, while a single click only updates the Edit and Remove buttons.
     */
    private JTable _createEquipierTable() {
        _equipierTable = new JTable();
        _equipierTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _equipierTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() > 1) {
                    _editEquipe();
                } else {
                    _onSelectEquipierTable();
                }
            }
        });
        // Edit and Remove read the cells at view columns 0 and 1, so letting the user drag columns
        // would make them read the wrong values.
        _equipierTable.getTableHeader().setReorderingAllowed(false);
        return _equipierTable;
    }

    private JCheckBox _createAbsentOrAbandonCheckbox() {
        _absentOrAbandonCheckbox = new JCheckBox(L10n.getString("equipe_editor.absent.checkbox"));
        _absentOrAbandonCheckbox.addActionListener((event)->_updateButtonState());
        return _absentOrAbandonCheckbox;
    }

    private JPanel _createButtonPanel() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Starts checked and is passed unchanged as a flag to createEquipe or modifyEquipe;
        // toggling it counts as a change and enables validation.
        _compatibilityCheckBox = new JCheckBox(L10n.getString("equipe_editor.compatibility.checkbox"));
        _compatibilityCheckBox.setSelected(true);
        _compatibilityCheckBox.addActionListener((event)->_updateButtonState());
        panel.add(_compatibilityCheckBox);
        pane.add(panel);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10,5));
        if(_isCreation) {
            buttonPanel.add(_createValidateCreationButton());
        } else {
            buttonPanel.add(_createValidateEditionButton());
        }
        buttonPanel.add(_createCancelButton());
        pane.add(buttonPanel);
        return pane;
    }

    /**
     * The only check made before calling the presenter: a blank or whitespace-only name beeps,
     * shows the message and stops the validation. All other rules are left to the presenter, whose
     * exceptions are caught by the validate buttons.
     */
    private boolean _isInputsInvalid() {
        if (_nameTextField.getText().trim().isEmpty()) {
            DesktopView.beep();
            _errorLabel.setText(L10n.getString("equipe_editor.error1"));
            return true;
        }
        return false;
    }

    /**
     * Creation path: the raw field texts, flags and selected category go to createEquipe, then the
     * callback receives the team and the dialog closes. If the presenter throws, the dialog stays
     * open with the message shown and the callback is not called.
     */
    private JButton _createValidateCreationButton() {
        _validateButton = new JButton(L10n.getString("equipe_editor.validate.button1"));
        setDefaultButton(_validateButton);
        _validateButton.addActionListener((event) -> {
            if(_isInputsInvalid()) {
                return;
            }
            try {
                _presenter.createEquipe(_equipe, _nameTextField.getText(),
                        _bibTextField.getText(),
                        _puceTextField.getText(),
                        _notClassifiedCheckBox.isSelected(),
                        _absentOrAbandonCheckbox.isSelected(),
                        (Categorie) _categorieComboBox.getSelectedItem(),
                        _compatibilityCheckBox.isSelected(),
                        _phoneTextField.getText());
                _updateCallback.accept(_equipe);
                dispose();
            } catch(Exception exception) {
                DesktopView.beep();
                _errorLabel.setText(exception.getMessage());
            }
        });
        return _validateButton;
    }

    /**
     * Edit path: identical to creation except that it calls modifyEquipe and never calls
     * _updateCallback; it closes the dialog only on success.
     */
    private JButton _createValidateEditionButton() {
        _validateButton = new JButton(L10n.getString("equipe_editor.validate.button2"));
        setDefaultButton(_validateButton);
        _validateButton.addActionListener((event) -> {
            if (_isInputsInvalid()) {
                return;
            }
            try {
                _presenter.modifyEquipe(_equipe, _nameTextField.getText(),
                        _bibTextField.getText(),
                        _puceTextField.getText(),
                        _notClassifiedCheckBox.isSelected(),
                        _absentOrAbandonCheckbox.isSelected(),
                        (Categorie) _categorieComboBox.getSelectedItem(),
                        _compatibilityCheckBox.isSelected(),
                        _phoneTextField.getText());
                dispose();
            } catch (Exception exception) {
                DesktopView.beep();
                _errorLabel.setText(exception.getMessage());
            }
        });
        return _validateButton;
    }

    /**
     * Cancel only disposes the dialog; it does not undo member changes already made to the team's
     * vector by the member buttons.
     */
    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        setCancelButton(button);
        button.addActionListener((event) -> {
            dispose();
        });
        return button;
    }
}
