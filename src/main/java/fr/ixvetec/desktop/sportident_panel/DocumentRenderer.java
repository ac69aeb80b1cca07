package fr.ixvetec.desktop.sportident_panel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;

/**
 * Prints the content of an editor pane, scaled, page after page. The pane need not be on screen.
 */
public class DocumentRenderer implements Printable {

    private final JEditorPane _pane;
    private double _scale = 1.0;

    public DocumentRenderer(JEditorPane pane) {
        _pane = pane;
    }

    public void setScale(double scale) {
        _scale = scale;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // The pane is laid out at the page width, before scaling
        int width = (int) (pf.getImageableWidth() / _scale);
        _pane.setSize(width, Integer.MAX_VALUE / 2);
        int height = _pane.getPreferredSize().height;
        _pane.setSize(width, height);

        double pageHeight = pf.getImageableHeight() / _scale;
        if (pageIndex * pageHeight >= height) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(_scale, _scale);
        g2.clipRect(0, 0, width, (int) Math.ceil(pageHeight));
        g2.translate(0, -pageIndex * pageHeight);
        _pane.print(g2);
        return PAGE_EXISTS;
    }
}
