/*
 * Starts the desktop application: main sets the French locale and makes UTC the default time zone,
 * installs the theme, then hands the rest of startup to the Swing event thread.
 * SessionLauncher.init builds the main window and stores it in the shared static frame that
 * getRootFrame returns. It then makes sure the global settings directory exists and is configured,
 * and only after that shows and initialises the window. The machine's own time zone is saved in a
 * static field before the default is replaced, so callers can still reach it through
 * getLocaleTimeZone.
 */
package fr.ixvetec;

import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.Raid;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@ExcludeFromJacocoGeneratedReport
public final class IxveTec
{
   /**
    * Null until SessionLauncher.init has run on the event thread.
    */
   private static JFrame _frame;
   /**
    * Holds the zone read before the default is forced to UTC; after setLocaleForTests it is UTC
    * itself.
    */
   private static TimeZone _localTimeZone;

   public static void main(final String[] args)
   {
      setLocale();
      LookAndFeelTheme.setup();
      SwingUtilities.invokeLater(() -> {
         SessionLauncher.init(args);
      });
   }

   public static JFrame getRootFrame()
   {
      return _frame;
   }

   public static TimeZone getLocaleTimeZone()
   {
      return _localTimeZone;
   }

   public static void setLocaleForTests()
   {
      Locale locale = new Locale.Builder().setLanguage("fr").setRegion("FR").build();
      L10n.setLocale(locale);
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      _localTimeZone = TimeZone.getDefault();
   }

   private static void setLocale()
   {
      // Must run before the UTC switch below, otherwise the machine's zone would be lost and this
      // field would also hold UTC.
      _localTimeZone = TimeZone.getDefault();
      Locale locale = new Locale.Builder().setLanguage("fr").setRegion("FR").build();
      L10n.setLocale(locale);
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
   }

   @ExcludeFromJacocoGeneratedReport
   public static final class SessionLauncher
   {
      public static String getVersion()
      {
         try
         {
            final InputStream inputStream = Raid.class.getResourceAsStream("/fr/ixvetec/version.txt");
            assert (null != inputStream);
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
            {
               // Returns only the first line of the resource; an empty file gives null, while a
               // read failure falls back to 0.0.0.
               return reader.readLine();
            }
         }
         catch (final IOException ignored)
         {
            return "0.0.0";
         }
      }

      static void init(final String[] args)
      {
         IxveTec._frame = new DesktopView();
         // Reads back the frame just stored, so the cast always succeeds.
         DesktopView desktop = (DesktopView)IxveTec.getRootFrame();

         desktop.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         desktop.setExtendedState(JFrame.MAXIMIZED_BOTH);
         desktop.setIconImages(Arrays.asList(
            new ImageIcon(
               desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo24.png")).getImage(),
            new ImageIcon(
               desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo32.png")).getImage(),
            new ImageIcon(
               desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo64.png")).getImage(),
            new ImageIcon(
               desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo128.png")).getImage()
         ));
         // Runs before setVisible so a first-time settings dialog appears before the main window
         // is shown.
         _configureGlobalSettingsIfNeeded(desktop);
         desktop.setVisible(true);
         desktop.initialise(args);
      }

      private static void _configureGlobalSettingsIfNeeded(final DesktopView desktop)
      {
         // Only a missing or empty directory triggers setup; cancelling the configuration exits
         // with status 0, and an IOException shows the directory path and exits with status 1.
         if (!PlatformSettingsHandler.isExistNotEmptyGlobalSettingsDirectory())
         {
            try
            {
               PlatformSettingsHandler.createGlobalSettingsDirectoryIfNeeded();
               desktop.initializeGlobalSettings();
               boolean validated = desktop.configureGlobalSettings();
               if (!validated)
               {
                  System.exit(0);
               }
            }
            catch (IOException ignored)
            {
               String directory = PlatformSettingsHandler.getGlobalSettingsDirectory();
               ErrorPane.showMessageDialog(desktop, L10n.getString("session_launcher.error_config_directory", directory));
               System.exit(1);
            }
         }
      }
   }
}
