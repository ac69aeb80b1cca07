/*
 * Static helpers that show modal error dialogs titled with the localized "error" string: a plain
 * message, a printing failure, or a long text that needs wrapping and scrolling.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;
import java.awt.print.PrinterException;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@ExcludeFromJacocoGeneratedReport
public final class ErrorPane {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ErrorPane() {
    }

    public static void showMessageDialog(Component parentComponent, Object message) {
        JOptionPane.showMessageDialog(parentComponent, message, L10n.getString("error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * A job the printer refuses may give its reason only in its cause, which is shown then.
     */
    public static void showPrintErrorDialog(final Component parentComponent, final PrinterException e) {
        // If the exception has no message, the cause's text is used; String.valueOf turns a
        // missing cause into "null".
        showMessageDialog(parentComponent, L10n.getString("print_error", Objects.requireNonNullElse(e.getMessage(), String.valueOf(e.getCause()))));
    }

    public static void showLargeMessageDialog(final Component parentComponent, final String message) {
        // Six rows by fifty columns, wrapped on word boundaries; longer text scrolls, and the area
        // is styled to read like a label.
        var textArea = new JTextArea(message, 6, 50);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setBorder(null);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        JOptionPane.showMessageDialog(parentComponent, new JScrollPane(textArea), L10n.getString("error"),
                JOptionPane.ERROR_MESSAGE);
    }
}
