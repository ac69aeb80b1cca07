package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that edits the name of a penalty. On validate the name is set, a penalty being
 * created is added to the raid, and the callback refreshes the caller.
 */
@ExcludeFromJacocoGeneratedReport
final class PenaltyEditor extends GDialog {

    private final transient RaidMenuPresenter _presenter;
    private final transient Penalite _penalty;
    private final transient Runnable _updateCallback;
    private final boolean _isCreation;

    private JTextField _nameTextField;

    PenaltyEditor(JDialog parent, RaidMenuPresenter presenter, Penalite penalty, Runnable updateCallback, boolean isCreation) {
        super(parent);
        _presenter = presenter;
        _penalty = penalty;
        _updateCallback = updateCallback;
        _isCreation = isCreation;
        setModal(true);
        setTitle(L10n.getString(isCreation ? "penalty_editor.title1" : "penalty_editor.title2"));
        _initializeUI();
    }

    private void _initializeUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel(L10n.getString("penalty_editor.name")));
        _nameTextField = new JTextField(_penalty.getName(), 20);
        namePanel.add(_nameTextField);
        contentPanel.add(namePanel, BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);
        pack();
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
            String name = _nameTextField.getText().trim();
            // A blank name would give headers without a penalty name, so it is refused.
            if (name.isEmpty()) {
                DesktopView.beep();
                return;
            }
            _penalty.setName(name);
            if (_isCreation) {
                _presenter.addPenalty(_penalty);
            }
            _updateCallback.run();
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
