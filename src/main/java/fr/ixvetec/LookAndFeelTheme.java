/*
 * Defines the application's colour palette and HTML cell styles, and installs a FlatLaf light
 * theme tuned with them. setup first pushes the custom keys through _loadTheme, then installs
 * FlatLightLaf. Any exception from either step is swallowed, so the application goes on with
 * whatever look and feel is in place, and the tooltip delay is set regardless. The HTML style
 * strings reuse the palette as plain CSS fragments; the rank cell's #008000 matches ACCENT_COLOR.
 */
package fr.ixvetec;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.util.SystemInfo;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

@ExcludeFromJacocoGeneratedReport
public final class LookAndFeelTheme
{
   public static final Color ACCENT_COLOR = new Color(0, 128, 0);
   /**
    * Same green as ACCENT_COLOR with alpha 25 out of 255, used as the selected tab background.
    */
   public static final Color ACCENT_COLOR_TRANSPARENT = new Color(0, 128, 0, 25);
   public static final Color BACKGROUND_COLOR = new Color(242, 242, 242);
   public static final Color ABSENCE_COLOR = new Color(137, 81, 41);
   public static final Color SHADOW_COLOR = new Color(15658734);
   public static final Color WARNING_COLOR = new Color(254, 126, 0);
   public static final Color SUCCESS_COLOR = new Color(73, 183, 72);
   public static final Color FAILURE_COLOR = new Color(238, 60, 72);

   public static final String HTML_HEADER_COLUMN_STYLE = "background-color:#000;color:#FFF;padding:5px 3px 5px 3px;";
   public static final String HTML_ODD_ROW_STYLE = "background-color:#EAEAEA;";
   public static final String HTML_EVEN_ROW_STYLE = "background-color:#FFF;";
   public static final String HTML_RANK_CELL_STYLE = "background-color:#008000;color:#FFF;";

   /* Visible methods ----------------------------------------------------- */

   /**
    * Set up the Swing renderer theme.
    */
   public static void setup()
   {
      try
      {
         // Runs before setLookAndFeel so the extra defaults, UIManager entries and decoration
         // properties are already set when FlatLightLaf is installed.
         _loadTheme();

         UIManager.setLookAndFeel(new FlatLightLaf());
      }
      catch (Exception ignored)
      { }

      // Tooltip management
      ToolTipManager.sharedInstance().setDismissDelay(10_000);
   }

   /* Private methods ----------------------------------------------------- */

   /**
    * FlatLaf theme.
    */
   private static void _loadTheme()
   {
      Map<String, String> extra = new HashMap<>();
      // FlatLaf variables take hex strings, so the colours are converted; BACKGROUND_COLOR becomes
      // #f2f2f2.
      extra.put("@background", _toHexadecimal(BACKGROUND_COLOR));
      extra.put("@accentColor", _toHexadecimal(ACCENT_COLOR));
      FlatLaf.setGlobalExtraDefaults(extra);

      UIManager.put("TabbedPane.selectedBackground", ACCENT_COLOR_TRANSPARENT);

      // Expects the current defaults to hold a FontUIResource under this key; a missing entry or
      // another type throws here, which setup catches silently.
      FontUIResource fontUIResource = (FontUIResource) UIManager.get("TitledBorder.font");
      UIManager.put("TitledBorder.font", fontUIResource.deriveFont(Font.BOLD));

      UIManager.put("Table.paintOutsideAlternateRows", true);
      UIManager.put("Table.alternateRowColor", SHADOW_COLOR);

      UIManager.put("Component.arrowType", "triangle");

      UIManager.put("RootPane.background", ACCENT_COLOR);

      UIManager.put("MenuBar.background", ACCENT_COLOR);
      UIManager.put("MenuBar.foreground", Color.WHITE);
      UIManager.put("TitlePane.foreground", Color.WHITE);
      UIManager.put("TitlePane.inactiveForeground", Color.LIGHT_GRAY);
      UIManager.put("TitlePane.iconSize", new Dimension(24, 24));

      UIManager.put("MenuBar.selectionBackground", Color.WHITE);
      UIManager.put("MenuBar.selectionForeground", Color.BLACK);

      // Windows gets FlatLaf window decorations; Linux gets look-and-feel decorated frames and
      // dialogs with the menu bar embedded in the title pane; other systems set none of these.
      if (SystemInfo.isWindows)
      {
         System.setProperty("flatlaf.useWindowDecorations", "true");
      }
      else if (SystemInfo.isLinux)
      {
         JFrame.setDefaultLookAndFeelDecorated(true);
         JDialog.setDefaultLookAndFeelDecorated(true);
         System.setProperty("flatlaf.menuBarEmbedded", "true");
      }
   }

   private static String _toHexadecimal(final Color color)
   {
      // Drops the alpha channel; ACCENT_COLOR (0, 128, 0) gives #008000.
      return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
   }
}
