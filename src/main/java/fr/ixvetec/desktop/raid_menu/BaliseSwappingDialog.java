/*
 * Modal dialog that picks two codes to swap and passes them to a callback when they differ.
 * Construction builds two label-plus-spinner rows over a validate/cancel row and packs the window.
 * Each spinner accepts 31 to 500 and starts at 31. On validate, the listener reads both spinners,
 * calls the callback with (first, second) only if they differ, and then disposes. Cancel only
 * disposes.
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
final class BaliseSwappingDialog extends GDialog
{
    /**
     * Receives (first code, second code). Transient so serializing the dialog skips the lambda.
     */
    private final transient BiConsumer<Integer, Integer> _updateCallback;

    /**
     * Filled in by _createSpinnerPanel during construction and read by the validate listener
     * afterwards.
     */
    private JSpinner _spinner1;
    private JSpinner _spinner2;

    BaliseSwappingDialog(final JFrame parent, final BiConsumer<Integer, Integer> updateCallback)
    {
        super(parent);
        _updateCallback = updateCallback;
        setModal(true);
        setTitle(L10n.getString("global_balise_swapping.title"));

        _initializeUI();
    }

    private void _initializeUI()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        panel.add(_createSpinnerPanel(), BorderLayout.CENTER);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(panel);

        // Called last, so the window is sized to the finished content pane.
        pack();
    }

    private JPanel _createSpinnerPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // Column 0 holds left-anchored labels that do not grow. Column 1 holds spinners with
        // weight 1 that fill horizontally and take any spare width.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(L10n.getString("global_balise_swapping.old_label")), gbc);
        // Constraints are rebuilt for each cell rather than reused, so no field set for the label
        // leaks into the spinner's cell.
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        _spinner1 = _createSpinner();
        panel.add(_spinner1, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(L10n.getString("global_balise_swapping.new_label")), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        _spinner2 = _createSpinner();
        panel.add(_spinner2, gbc);

        return panel;
    }

    private JSpinner _createSpinner()
    {
        // Range 31..500 with step 1, starting at the minimum. A fresh model per spinner keeps
        // their values independent.
        SpinnerModel model = new SpinnerNumberModel(31, 31, 500, 1);
        return new JSpinner(model);
    }

    private JPanel _createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(_createValidateButton());
        buttonPanel.add(_createCancelButton());

        return buttonPanel;
    }

    private JButton _createValidateButton()
    {
        JButton validateButton = new JButton(L10n.getString("global_balise_swapping.validate"));
        validateButton.addActionListener(event -> {
            // Values come back as Integer because the model was built from int arguments.
            int code1 = (Integer) _spinner1.getValue();
            int code2 = (Integer) _spinner2.getValue();
            // Choosing the same code twice sends nothing and just closes the dialog.
            if (code1 != code2)
                _updateCallback.accept(code1, code2);

            dispose();
        });

        setDefaultButton(validateButton);
        return validateButton;
    }

    private JButton _createCancelButton()
    {
        JButton cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener(event -> dispose());
        setCancelButton(cancelButton);

        return cancelButton;
    }
}
