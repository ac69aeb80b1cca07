/*
 * Shows one PuceResult as HTML in a modal dialog, in a non-editable editor pane with Print and
 * Close buttons. When an equipe holds the chip, the HTML comes from EtapePuceResult, fed with the
 * sanction points and time from the raid's penalty vector. Otherwise it comes from _unknownToHtml,
 * which lists only the chip's punches. Print wraps the same pane in a DocumentRenderer at scale
 * 0.66, so the printout matches the text shown.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.model.Raid;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the result of one chip as HTML, printable. The result is already stored by its caller.
 */
@ExcludeFromJacocoGeneratedReport
public class SportIdentPuceResultDialog extends GDialog {

    /**
     * @param isSelectedEquipe false when no equipe holds the chip: only the chip's punches are shown
     * @param isReadOnly every caller shows a stored result, so the dialog never edits it
     */
    public SportIdentPuceResultDialog(DesktopPresenter presenter, PuceResult result, boolean isSelectedEquipe,
                                      boolean isReadOnly, boolean isReducedResult) {
        super(presenter.getFrame());
        // The dialog is modal, so input to the owner frame is blocked while it is shown.
        setModal(true);
        setTitle(L10n.getString("sportident_result.title", result.getPuce().getId()));

        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setContentType("text/html");
        // isSelectedEquipe picks the page: the full etape result needs the raid, while the
        // unknown-chip page needs only the chip.
        editorPane.setText(isSelectedEquipe ? _toHtml(presenter.getRaid(), result, isReducedResult) : _unknownToHtml(result));
        // Caret at 0 so the scroll pane opens on the top of the document.
        editorPane.setCaretPosition(0);

        JButton printButton = new JButton(L10n.getString("print"));
        printButton.addActionListener(event -> {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            // The renderer lays out this same pane at the page width divided by the scale. For
            // example, an imageable width of 468 becomes 709 at 0.66, so the pane is laid out
            // wider and drawn at two thirds size.
            DocumentRenderer documentRenderer = new DocumentRenderer(editorPane);
            documentRenderer.setScale(0.66);
            printerJob.setPrintable(documentRenderer, printerJob.defaultPage());
            try {
                // print runs only when the user confirms the print dialog; cancelling it does
                // nothing.
                if (printerJob.printDialog()) {
                    printerJob.print();
                }
            } catch (PrinterException e) {
                // Print failures are shown over this dialog instead of leaving the listener as an
                // exception.
                ErrorPane.showPrintErrorDialog(this, e);
            }
        });
        JButton closeButton = new JButton(L10n.getString("close"));
        closeButton.addActionListener(event -> dispose());
        setCancelButton(closeButton);

        JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonContainer.add(printButton);
        buttonContainer.add(closeButton);

        JScrollPane scrollPane = new JScrollPane(editorPane);
        // pack sizes the dialog from this 700 by 600 preferred size whatever the HTML length, so
        // longer content scrolls.
        scrollPane.setPreferredSize(new Dimension(700, 600));
        add(scrollPane, BorderLayout.CENTER);
        add(buttonContainer, BorderLayout.SOUTH);
        pack();
    }

    private static String _toHtml(Raid raid, PuceResult result, boolean isReducedResult) {
        String puceId = result.getPuce().getId();
        // Sanction points and time are both looked up by parcours, etape and chip id, then passed
        // with the raid's teammates flag.
        int sanctionPoints = raid.getPenaliteVector().getSanctionPoints(result.getParcours(), result.getEtape(), puceId);
        int sanctionTime = raid.getPenaliteVector().getSanctionTimeInS(result.getParcours(), result.getEtape(), puceId);
        return new EtapePuceResult(result, sanctionPoints, sanctionTime, raid.withTeammates()).toHtml(raid, isReducedResult);
    }

    /**
     * The chip's id and punches, for a chip that no equipe holds.
     */
    private static String _unknownToHtml(PuceResult result) {
        StringBuilder html = new StringBuilder("<html><body><h2>");
        html.append(L10n.getString("sportident_result.unknown", result.getPuce().getId())).append("</h2>");
        // Each punch is written through its toString, one per line; a chip with no punches gives
        // only the heading.
        for (Partiel partiel : result.getPuce().getPartiels()) {
            html.append(partiel).append("<br>");
        }
        return html.append("</body></html>").toString();
    }
}
