/*
 * Offers the user a newer version in a modal dialog with three buttons: update in place, open the
 * publisher's download page in the browser, or cancel. The update path closes the dialog, lets the
 * presenter save the current raid, and then asks for confirmation to restart before calling
 * SoftwareUpdater.update with the version. Any failure from updating or browsing is reported
 * through ErrorPane instead of being thrown.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.SoftwareUpdater;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

@ExcludeFromJacocoGeneratedReport
final class ReleaseDialog extends GDialog {
    private static final String PUBLISHER_URL = "https://publisher.example/wp-content/geraid/";
    /**
     * This is the version shown in the message and passed to the updater.
     */
    private final String _version;
    private final DesktopPresenter _desktopPresenter;

    ReleaseDialog(DesktopPresenter desktopPresenter, String version) {
        super(desktopPresenter.getFrame());
        this._version = version;
        this._desktopPresenter = desktopPresenter;
        this.setTitle(L10n.getString("new_version.title"));
        _initializeUI();
    }

    private void _initializeUI() {
        this.setModal(true);
        this.setResizable(false);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(_createMessagePanel(), BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);

        this.setContentPane(contentPanel);
        this.pack();
    }

    private JPanel _createMessagePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel message = new JLabel(L10n.getString("new_version.message", _version));
        panel.add(message);
        return panel;
    }

    @NotNull
    private JPanel _createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton updateButton = new JButton(L10n.getString("new_version.update.button"));
        updateButton.setToolTipText(L10n.getString("new_version.update.tooltip"));
        updateButton.addActionListener(event -> {
            // The dialog is closed first, so the save and restart prompts appear without this
            // dialog still open.
            this.dispose();
            int choice = _desktopPresenter.saveCurrentRaidIfNeeded();
            // Only a cancel answer from the save step stops the update. Any other answer continues
            // to the restart prompt.
            if (choice == JOptionPane.CANCEL_OPTION) {
                return;
            }
            String[] options = {L10n.getString("new_version.restart.option"), L10n.getString("new_version.cancel.option")};
            // Index 0, restart, equals YES_OPTION. Choosing the second option or closing the
            // prompt skips the update.
            int answer = JOptionPane.showOptionDialog(
                    IxveTec.getRootFrame(),
                    L10n.getString("new_version.restart.label"),
                    L10n.getString("warning"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (answer == JOptionPane.YES_OPTION) {
                try {
                    // The checked exceptions from the update are caught here, and their message is
                    // inserted into the localized error text.
                    SoftwareUpdater.update(_version);
                } catch (IOException | URISyntaxException | NoSuchAlgorithmException e) {
                    ErrorPane.showMessageDialog(IxveTec.getRootFrame(), L10n.getString("new_version.update.error", e.getMessage()));
                }
            }
        });
        buttonPanel.add(updateButton);
        this.setDefaultButton(updateButton);

        JButton downloadButton = new JButton(L10n.getString("new_version.download.button"));
        downloadButton.setToolTipText(L10n.getString("new_version.download.tooltip"));
        downloadButton.addActionListener(event -> {
            ReleaseDialog.this.dispose();
            try {
                // Desktop.getDesktop() and browse throw UnsupportedOperationException where the
                // platform cannot open a browser, so that case is reported like the others.
                Desktop.getDesktop().browse(new URI(PUBLISHER_URL));
            } catch (URISyntaxException | IOException | UnsupportedOperationException e) {
                ErrorPane.showMessageDialog(IxveTec.getRootFrame(), L10n.getString("new_version.download.error", e.getMessage()));
            }
        });
        buttonPanel.add(downloadButton);

        JButton cancelButton = new JButton(L10n.getString("new_version.cancel.button"));
        cancelButton.addActionListener(event -> ReleaseDialog.this.dispose());
        buttonPanel.add(cancelButton);
        this.setCancelButton(cancelButton);
        return buttonPanel;
    }

}
