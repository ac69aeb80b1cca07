/*
 * Checks that DocumentRenderer prints a long HTML document over several pages: page 0 draws
 * something, page 1 still exists, and a page index past the content gives NO_SUCH_PAGE.
 */
package fr.ixvetec.desktop.sportident_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

class DocumentRendererTest {

    @Test
    void htmlPrintedOnAsManyPagesAsItNeeds() {
        // Eighty paragraphs are more than one page holds, even at the 0.66 scale set below.
        JEditorPane pane = new JEditorPane("text/html", "<html><body>" + "<p>Balise 31 - 10:05:00</p>".repeat(80) + "</body></html>");
        DocumentRenderer renderer = new DocumentRenderer(pane);
        renderer.setScale(0.66);
        PageFormat pageFormat = new PageFormat();
        // 612 by 792 matches the default PageFormat's Letter paper in points, and the white fill
        // lets any drawn pixel stand out.
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 612, 792);

        assertEquals(Printable.PAGE_EXISTS, renderer.print(g, pageFormat, 0));
        // getRGB returns opaque ARGB, so 0xFFFFFFFF is the white fill and any other value was
        // drawn by the renderer.
        assertTrue(Arrays.stream(page.getRGB(0, 0, 612, 792, null, 0, 612)).anyMatch(rgb -> rgb != 0xFFFFFFFF));
        assertEquals(Printable.PAGE_EXISTS, renderer.print(page.createGraphics(), pageFormat, 1));
        assertEquals(Printable.NO_SUCH_PAGE, renderer.print(page.createGraphics(), pageFormat, 20));
    }
}
