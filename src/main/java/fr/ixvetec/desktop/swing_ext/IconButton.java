/*
 * Flat 30×30 button showing a classpath icon at its unscaled pixel size on the theme background.
 * It gets a faint accent tint while pressed and a translucent background veil when disabled.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JButton;

@ExcludeFromJacocoGeneratedReport
public final class IconButton extends JButton {

    /**
     * Accent colour at alpha 30 of 255, a light tint behind the icon while the button is pressed.
     */
    final static Color HIGHLIGHT_COLOR = new Color(//
            LookAndFeelTheme.ACCENT_COLOR.getRed(), //
            LookAndFeelTheme.ACCENT_COLOR.getGreen(), //
            LookAndFeelTheme.ACCENT_COLOR.getBlue(), //
            30//
    );

    /**
     * Background colour at alpha 180 of 255, drawn over the icon so a disabled button looks faded.
     */
    final static Color DISABLE_COLOR = new Color(//
            LookAndFeelTheme.BACKGROUND_COLOR.getRed(), //
            LookAndFeelTheme.BACKGROUND_COLOR.getGreen(), //
            LookAndFeelTheme.BACKGROUND_COLOR.getBlue(), //
            180//
    );

    /**
     * Loads from fr/ixvetec/icon/ on the classpath, without the NoScalingIcon wrapping that the
     * constructor adds.
     */
    public static ImageIcon getImageIcon(final String iconName) {
        return new ImageIcon(IconButton.class.getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
    }

    public IconButton(final String iconName) {
        this.setOpaque(false);
        this.setContentAreaFilled(false);
        this.setPreferredSize(new Dimension(30, 30));
        var defaultIcon = new ImageIcon(this.getClass().getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
        this.setIcon(new NoScalingIcon(defaultIcon));
    }

    @Override
    protected void paintComponent(final Graphics g) {
        if (this.getModel().isPressed()) {
            g.setColor(HIGHLIGHT_COLOR);
        } else {
            g.setColor(LookAndFeelTheme.BACKGROUND_COLOR);
        }
        // The content area is not filled, so this fill is the button's only background.
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // The icon is drawn after the fill and before the disabled overlay, so the overlay covers
        // it.
        super.paintComponent(g);
        if (!this.getModel().isEnabled()) {
            g.setColor(DISABLE_COLOR);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
    }
}
