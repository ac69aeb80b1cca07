/*
 * Shows a block of HTML text in a read-only, scrollable window with buttons to print it, save the
 * raid summary to disk and close the window. The constructor builds the widgets through
 * _initializeUI before loading the text, so the editor pane exists when its content type and text
 * are set. Printing wraps the pane in a scaled-down DocumentRenderer. Saving asks the
 * DesktopPresenter for both the target folder and the raid whose parcours are exported. The close
 * button and Ctrl+Q both dispose the frame.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.sportident_panel.DocumentRenderer;
import fr.ixvetec.desktop.swing_ext.ErrorPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Provide a simple HTML viewer
 */
public class HtmlViewer extends JFrame {

    /**
     * Created by _initializeUI, filled by the constructor and rendered by the print action.
     */
    private JEditorPane _editorPane;

    public HtmlViewer(DesktopPresenter desktopPresenter, String htmlText) {
        super();
        setTitle(L10n.getString("desktop.menu.raid.summary.menuitem"));
        _initializeUI(desktopPresenter);
        // Setup the html text
        _editorPane.setContentType("text/html");
        // Must come after setContentType, so the string is parsed with the HTML kit that call
        // installs rather than shown as plain text.
        _editorPane.setText(htmlText);
        // Packed only once the text is in place, so the frame size follows the rendered document.
        pack();
    }

    private void _initializeUI(DesktopPresenter desktopPresenter) {
        setLayout(new BorderLayout());
        _editorPane = new JEditorPane();
        // Allow html and hyperlink rendering
        _editorPane.setEditable(false);
        _editorPane.setOpaque(false);

        // Initialize button container
        JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton printButton = new JButton(L10n.getString("print"));
        buttonContainer.add(printButton);
        // The user picks a printer first. Cancelling that dialog makes printDialog return false,
        // so nothing is printed. A PrinterException from either call is reported in an error
        // dialog over this frame.
        printButton.addActionListener(event -> {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            PageFormat pageFormat = printerJob.defaultPage();
            DocumentRenderer documentRenderer = new DocumentRenderer(_editorPane);
            // Shrink the document so that it fits the page
            documentRenderer.setScale(0.66);
            printerJob.setPrintable(documentRenderer, pageFormat);
            try {
                if (printerJob.printDialog()) {
                    printerJob.print();
                }
            } catch (PrinterException e) {
                ErrorPane.showPrintErrorDialog(this, e);
            }
        });

        JButton saveButton = new JButton(L10n.getString("filechooser.saveButtonText"));
        buttonContainer.add(saveButton);
        saveButton.addActionListener(event -> _save(desktopPresenter));

        JButton closeButton = new JButton(L10n.getString("close"));
        closeButton.addActionListener(event -> dispose());
        buttonContainer.add(closeButton);

        add(new JScrollPane(_editorPane), BorderLayout.CENTER);
        add(buttonContainer, BorderLayout.SOUTH);

        _addShortCutToCloseWindow();
    }

    private void _addShortCutToCloseWindow() {
        // Using WHEN_IN_FOCUSED_WINDOW on the root pane makes Ctrl+Q work whichever child holds
        // the focus, such as the editor pane or a button.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        KeyStroke ctrlQKey  = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK);
        // The keystroke's string form is the shared key that links this InputMap entry to the
        // ActionMap action below.
        inputMap.put(ctrlQKey, ctrlQKey.toString());
        actionMap.put(ctrlQKey.toString(), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    /**
     * Writes to a fixed file name, raid-resume.html, in the backup directory from the global
     * settings. The HTML is regenerated from the raid's parcours, not taken from the text shown in
     * the pane. The boolean from RaidHtmlWriter.generate chooses between an information message
     * naming the path and an error dialog.
     */
    private void _save(DesktopPresenter desktopPresenter) {
        String outputDirectory = desktopPresenter.getGlobalSettings().getBackupDirectoryPath();
        String absoluteFilename = outputDirectory + File.separator + "raid-resume.html";
        if (RaidHtmlWriter.generate(desktopPresenter.getRaid().exportAllParcoursAsHTML(), absoluteFilename)) {
            JOptionPane.showMessageDialog(getParent(),
                    L10n.getString("html_viewer.save.message", absoluteFilename),
                    L10n.getString("information"),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            ErrorPane.showMessageDialog(getParent(), L10n.getString("html_viewer.save.error", absoluteFilename));
        }
    }
}
