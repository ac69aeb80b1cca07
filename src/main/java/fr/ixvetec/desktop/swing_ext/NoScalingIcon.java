/*
 * Icon wrapper that undoes the Graphics scale, so the wrapped icon is drawn at its own pixel size,
 * centred where the scaled icon would have been. The reported width and height stay unscaled for
 * layout.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

@ExcludeFromJacocoGeneratedReport
public final class NoScalingIcon implements Icon {

    private final Icon _icon;

    public NoScalingIcon(final Icon icon) {
        _icon = icon;
    }

    /*
    /////////////////////////////////////////////////////////////////////////////
    // public methods
    /////////////////////////////////////////////////////////////////////////////
    */

    @Override
    public int getIconWidth() {
        return _icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return _icon.getIconHeight();
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        // Works on a copy of the Graphics so the rescale does not leak into later painting; the
        // copy is disposed at the end.
        var g2d = (Graphics2D) g.create();
        AffineTransform transform = g2d.getTransform();

        // Calculate the scaled coordinates
        int scaleX = (int) (x * transform.getScaleX());
        int scaleY = (int) (y * transform.getScaleY());

        // Calculate the offset to center the icon
        int offsetX = (int) (_icon.getIconWidth() * (transform.getScaleX() - 1) / 2);
        // Example at scale 2, x 10, width 16: scaleX is 20, offsetX is 8 and locationX is 28, so
        // the 16-pixel icon sits centred in device pixels 20 to 52.
        int offsetY = (int) (_icon.getIconHeight() * (transform.getScaleY() - 1) / 2);
        // Adjust the scaled coordinates to be centered
        int locationX = scaleX + offsetX;
        int locationY = scaleY + offsetY;

        g2d.scale(1 / transform.getScaleX(), 1 / transform.getScaleY());
        _icon.paintIcon(c, g2d, locationX, locationY);
        g2d.dispose();
    }
}
