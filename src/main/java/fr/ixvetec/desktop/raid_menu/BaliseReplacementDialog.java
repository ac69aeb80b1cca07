/*
 * Modal dialog that asks for an old and a new integer code and passes the pair to a callback when
 * they differ. The constructor stores the callback, puts a two-row grid of labels and spinners
 * above a centred validate/cancel row, and packs the window. The spinners are kept in fields
 * because the validate listener reads them later, when clicked. Validate calls the callback only
 * if the two values differ, then closes the dialog. Cancel closes it without calling the callback.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.BiConsumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
final class BaliseReplacementDialog extends GDialog
{
    /**
     * Takes (old code, new code). Transient because Swing components are Serializable and a lambda
     * callback need not be.
     */
    private final transient BiConsumer<Integer, Integer> _updateCallback;

    /**
     * Assigned while the constructor builds the UI, so they are non-null before any button can be
     * clicked.
     */
    private JSpinner _oldSpinner;
    private JSpinner _newSpinner;

    BaliseReplacementDialog(JFrame parent, BiConsumer<Integer, Integer> updateCallback)
    {
        super(parent);
        _updateCallback = updateCallback;
        setModal(true);
        setTitle(L10n.getString("global_balise_replacement.title"));
        _initializeUI();
    }

    private void _initializeUI()
    {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.add(_createOldAndNewPanel(), BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);
        // Must follow setContentPane, since pack sizes the window from the preferred sizes of the
        // content just added.
        pack();
    }

    private JPanel _createOldAndNewPanel()
    {
        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Labels go in column 0 with no weight and spinners in column 1 with weight 1 and
        // horizontal fill, so any extra width goes only to the spinners.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        contentPanel.add(new JLabel(L10n.getString("global_balise_replacement.old_label")), gbc);

        // A new constraints object for each cell keeps the previous cell's settings, such as the
        // WEST anchor, from carrying over.
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        _oldSpinner = _createSpinner();
        contentPanel.add(_oldSpinner, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        contentPanel.add(new JLabel(L10n.getString("global_balise_replacement.new_label")), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        _newSpinner = _createSpinner();
        contentPanel.add(_newSpinner, gbc);

        return contentPanel;
    }

    private JSpinner _createSpinner()
    {
        // Start 31, minimum 31, maximum 500, step 1. Each call builds its own model, so the two
        // spinners never share a value.
        SpinnerModel model = new SpinnerNumberModel(31, 31, 500, 1);
        return new JSpinner(model);
    }

    private JPanel _createButtonPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton()
    {
        JButton button = new JButton(L10n.getString("global_balise_replacement.validate"));
        button.addActionListener(event -> {
            // The cast holds because an int-bounded SpinnerNumberModel yields Integer values.
            int oldCode = (Integer) _oldSpinner.getValue();
            int newCode = (Integer) _newSpinner.getValue();
            // Equal codes, e.g. 31 and 31, skip the callback, but the dialog still closes.
            if (oldCode != newCode)
                _updateCallback.accept(oldCode, newCode);

            dispose();
        });
        setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton()
    {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }
}
