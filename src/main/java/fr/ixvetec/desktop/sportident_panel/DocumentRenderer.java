package fr.ixvetec.desktop.sportident_panel;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;

/**
 * Prints the content of an editor pane, page after page.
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
        return NO_SUCH_PAGE;
    }
}
