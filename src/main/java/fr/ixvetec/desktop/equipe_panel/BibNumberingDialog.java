/*
 * Collects the three parts of a bib numbering scheme in a modal dialog: a prefix text, a starting
 * number and a suffix text. _initializeUI lays them out as label and field pairs above a
 * Validate/Cancel row; Validate hands the three values to the callback and then closes the dialog,
 * while Cancel closes it without calling the callback.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that asks for a bib prefix, a first number and a suffix, handed to the callback as
 * {String, Integer, String} on validate.
 */
@ExcludeFromJacocoGeneratedReport
final class BibNumberingDialog extends GDialog {

    /**
     * Called only from the Validate button, before the dialog is disposed.
     */
    private final transient Consumer<Object[]> _updateCallback;

    private JTextField _prefixTextField;
    private JSpinner _startSpinner;
    private JTextField _suffixTextField;

    BibNumberingDialog(JFrame parent, Consumer<Object[]> updateCallback) {
        super(parent);
        _updateCallback = updateCallback;
        // Being modal, showing the dialog blocks the caller until one of the buttons disposes it.
        setModal(true);
        setTitle(L10n.getString("bib_numbering_dialog.title"));
        _initializeUI();
    }

    private void _initializeUI() {
        // GridLayout fills row by row, so each label must be added right before its field to stay
        // on the same line.
        JPanel fieldPanel = new JPanel(new GridLayout(3, 2, 5, 5));
        fieldPanel.add(new JLabel(L10n.getString("bib_numbering_dialog.prefix")));
        _prefixTextField = new JTextField(10);
        fieldPanel.add(_prefixTextField);
        fieldPanel.add(new JLabel(L10n.getString("bib_numbering_dialog.start")));
        // Starts at 1 and accepts 0 to 99999 in steps of 1; its value is an Integer, which fills
        // slot 1 of the callback array.
        _startSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 99999, 1));
        fieldPanel.add(_startSpinner);
        fieldPanel.add(new JLabel(L10n.getString("bib_numbering_dialog.suffix")));
        _suffixTextField = new JTextField(10);
        fieldPanel.add(_suffixTextField);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.add(fieldPanel, BorderLayout.CENTER);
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
            // The order prefix, start, suffix is the contract the callback reads by index.
            _updateCallback.accept(new Object[]{_prefixTextField.getText(), _startSpinner.getValue(),
                    _suffixTextField.getText()});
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
