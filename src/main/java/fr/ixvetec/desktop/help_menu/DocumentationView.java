/*
 * Opens a documentation file with the platform's default application and reports a missing file or
 * a failed open in an error dialog over the desktop window.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * View dedicated dealing with the help.
 */
@ExcludeFromJacocoGeneratedReport
final class DocumentationView {
    public static void displayHelp(DesktopView desktopView, String document) {
        // When the Desktop API is unsupported the method returns without any message.
        if (Desktop.isDesktopSupported()) {
            try {
                // A bare name such as manual.pdf resolves against the working directory.
                File myFile = new File(document);
                if (!myFile.exists()) {
                    ErrorPane.showMessageDialog(desktopView, L10n.getString("documentation_view.manual.error1"));
                    return;
                }
                Desktop.getDesktop().open(myFile);
            } catch (IOException | RuntimeException e) {
                // Both I/O and runtime failures are shown, with the exception's class name filled
                // into the error2 text.
                ErrorPane.showMessageDialog(
                        desktopView,
                        L10n.getString("documentation_view.manual.error2", e.getClass().getName())
                );
            }
        }
    }
}
