/*
 * A modal dialog that asks for an automatic-saving interval in minutes and returns the chosen
 * number. The run button copies the spinner value into a shared answer and disposes the dialog;
 * cancel resets the answer to 0 and disposes it. showDialog waits in setVisible until the dialog
 * is closed and then reads the answer. The answer starts at 0, so cancelling or closing the window
 * both give 0, meaning no interval was chosen.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;

import java.awt.BorderLayout;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

final class FrequencyDialog extends GDialog {
    /**
     * Written by the button listeners and read by showDialog once the modal dialog has closed.
     */
    final AtomicInteger _answer = new AtomicInteger(0);

    FrequencyDialog(JFrame parent, int backupFrequencyInMn) {
        super(parent, L10n.getString("file_panel.auto_save.title"), true);
        setModal(true);
        var contentPanel = new JPanel(new BorderLayout());

        // Center
        var spinnerPanel = new JPanel();
        var backupSpinnerInMinute = new JSpinner();
        // The spinner opens on the current interval and allows 1 to 59 in steps of 1;
        // SpinnerNumberModel throws if the starting value lies outside that range.
        backupSpinnerInMinute.setModel(new SpinnerNumberModel(backupFrequencyInMn, 1, 59, 1));
        spinnerPanel.add(new JLabel(L10n.getString("file_panel.auto_save.label")));
        spinnerPanel.add(backupSpinnerInMinute);
        spinnerPanel.add(new JLabel(L10n.getString("file_panel.auto_save.unit")));
        contentPanel.add(spinnerPanel, BorderLayout.CENTER);

        // Bottom
        var buttonPanel = new JPanel();
        JButton runButton = new JButton(L10n.getString("file_panel.auto_save.button1"));
        runButton.addActionListener(
                e -> {
                    // The number model holds Integer values, so the answer is between 1 and 59 and
                    // always positive, which the caller treats as a start.
                    _answer.set((Integer) backupSpinnerInMinute.getValue());
                    dispose();
                });
        setDefaultButton(runButton);
        buttonPanel.add(runButton);
        JButton cancelButton = new JButton(L10n.getString("file_panel.auto_save.button2"));
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.addActionListener(
                e -> {
                    _answer.set(0);
                    dispose();
                });
        setCancelButton(cancelButton);
        buttonPanel.add(cancelButton);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Build the dialog
        getContentPane().add(contentPanel);
        pack();
    }

    int showDialog() {
        setLocationRelativeTo(this);
        // For a modal dialog setVisible(true) returns only after dispose, so the value read next
        // is final.
        setVisible(true);
        return _answer.get();
    }
}
