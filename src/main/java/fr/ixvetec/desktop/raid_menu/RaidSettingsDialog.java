package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.CategoryEditorDialog;
import fr.ixvetec.desktop.CategoryTableModel;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.categorie.CategorieVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Raid name, print header and footer, and the raid's categories. Nothing is applied before
 * Validate.
 */
@ExcludeFromJacocoGeneratedReport
final class RaidSettingsDialog extends GDialog {

    private final transient RaidMenuPresenter _presenter;
    private final transient Runnable _updateCallback;
    private final CategorieVector _categories;
    private JTextField _raidNameTextField;
    private JTextArea _headerTextArea;
    private JTextArea _footerTextArea;
    private JTable _categoryTable;
    private JButton _editCategoryButton;
    private JButton _removeButton;

    RaidSettingsDialog(JFrame parent, RaidMenuPresenter presenter, Runnable updateCallback) {
        super(parent);
        _presenter = presenter;
        _updateCallback = updateCallback;
        _categories = new CategorieVector(presenter.getCategories());
        _initializeUI();
    }

    private void _initializeUI() {
        setTitle(L10n.getString("raid_settings.title"));
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout(0, 8));
        add(_createTextPanel(), BorderLayout.NORTH);
        add(_createCategoriePanel(), BorderLayout.CENTER);
        add(_createButtonPanel(), BorderLayout.SOUTH);
        pack();
    }

    private JPanel _createTextPanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        final JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel(L10n.getString("raid_settings.name")));
        _raidNameTextField = new JTextField(_presenter.getRaidName(), 30);
        namePanel.add(_raidNameTextField);
        panel.add(namePanel, BorderLayout.NORTH);
        final JPanel printPanel = new JPanel(new GridLayout(2, 1, 0, 8));
        _headerTextArea = new JTextArea(_presenter.getPageHeader(), 3, 40);
        printPanel.add(_createTextAreaPanel("raid_settings.header", _headerTextArea));
        _footerTextArea = new JTextArea(_presenter.getPageFooter(), 3, 40);
        printPanel.add(_createTextAreaPanel("raid_settings.footer", _footerTextArea));
        panel.add(printPanel, BorderLayout.CENTER);
        return panel;
    }

    private JScrollPane _createTextAreaPanel(final String titleKey, final JTextArea textArea) {
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        final JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(new TitledBorder(null, L10n.getString(titleKey), TitledBorder.LEADING, TitledBorder.TOP));
        return scrollPane;
    }

    private JPanel _createCategoriePanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("raid_settings.categories"), TitledBorder.LEADING, TitledBorder.TOP));
        _categoryTable = new JTable(new CategoryTableModel(_categories));
        _categoryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _categoryTable.getTableHeader().setReorderingAllowed(false);
        _categoryTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                _updateButtonState();
                if (event.getClickCount() > 1) {
                    _openEditorInModifyMode();
                }
            }
        });
        final JScrollPane scrollPane = new JScrollPane(_categoryTable);
        scrollPane.setPreferredSize(new Dimension(500, 125));
        panel.add(scrollPane, BorderLayout.CENTER);
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JButton addButton = new IconButton("add-24.png");
        addButton.setToolTipText(L10n.getString("global_settings.category.add"));
        addButton.addActionListener(event -> _openEditor(new Categorie(), true));
        buttonPanel.add(addButton);
        _editCategoryButton = new IconButton("edit-24.png");
        _editCategoryButton.setToolTipText(L10n.getString("global_settings.category.modify"));
        _editCategoryButton.addActionListener(event -> _openEditorInModifyMode());
        buttonPanel.add(_editCategoryButton);
        _removeButton = new IconButton("delete-24.png");
        _removeButton.setToolTipText(L10n.getString("global_settings.category.delete"));
        _removeButton.addActionListener(event -> {
            if (_categoryTable.getSelectedRow() >= 0) {
                _categories.removeCategorieWithShortName(_getSelectedShortName());
                _categoryTable.setModel(new CategoryTableModel(_categories));
                _updateButtonState();
            }
        });
        buttonPanel.add(_removeButton);
        _updateButtonState();
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    private String _getSelectedShortName() {
        return (String) _categoryTable.getModel().getValueAt(_categoryTable.getSelectedRow(), 1);
    }

    private void _openEditorInModifyMode() {
        if (_categoryTable.getSelectedRow() >= 0) {
            _openEditor(_categories.getCategorieFromShortName(_getSelectedShortName()), false);
        }
    }

    private void _openEditor(final Categorie categorie, final boolean isCreation) {
        final CategoryEditorDialog editor = new CategoryEditorDialog(this, categorie, _categories, updatedCategories -> {
            _categoryTable.setModel(new CategoryTableModel(updatedCategories));
            _updateButtonState();
        }, isCreation);
        editor.setLocationRelativeTo(this);
        editor.setVisible(true);
    }

    private void _updateButtonState() {
        final boolean selected = _categoryTable.getSelectedRowCount() > 0;
        _editCategoryButton.setEnabled(selected);
        _removeButton.setEnabled(selected);
    }

    private JPanel _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        final JButton okButton = new JButton(L10n.getString("validate"));
        okButton.addActionListener(event -> {
            _presenter.setRaidName(_raidNameTextField.getText().trim());
            _presenter.setPageHeader(_headerTextArea.getText().trim());
            _presenter.setPageFooter(_footerTextArea.getText().trim());
            _presenter.setCategories(_categories);
            _presenter._desktopPresenter.setModified(true);
            _updateCallback.run();
            dispose();
        });
        setDefaultButton(okButton);
        panel.add(okButton);
        final JButton cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener(event -> dispose());
        setCancelButton(cancelButton);
        panel.add(cancelButton);
        return panel;
    }
}
