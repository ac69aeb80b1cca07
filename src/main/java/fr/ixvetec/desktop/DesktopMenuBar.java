/*
 * Builds the main window's menu bar: the application menus in fixed order, a hidden new-release
 * indicator, and a right-aligned label naming the current raid file. The raid and simulator menus
 * are kept in fields because update forwards presenter state to them, while the other menus are
 * created once and never refreshed here. update also refreshes the label from the presenter's
 * current raid, so it relies on the constructor having already built the menus.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.file_menu.FileMenu;
import fr.ixvetec.desktop.help_menu.HelpMenu;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.desktop.setting_menu.SettingMenu;
import fr.ixvetec.desktop.simulation.SimulatorMenu;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.desktop.tools_menu.ToolsMenu;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

@ExcludeFromJacocoGeneratedReport
final class DesktopMenuBar extends JMenuBar implements StatefulComponent
{
   private final transient DesktopPresenter _presenter;
   private final transient DesktopView _desktopView;
   private SimulatorMenu _simulatorMenu;
   private RaidMenu _raidMenu;
   private JLabel _raidNameLabel;

   DesktopMenuBar(final DesktopView desktopView, final DesktopPresenter presenter)
   {
      this._presenter = presenter;
      this._desktopView = desktopView;

      this._createMenu();
   }

   @Override
   public void update(final DesktopPresenter presenter)
   {
      this._raidMenu.update(presenter);
      this._simulatorMenu.update(presenter);

      // An empty filename is shown as the fixed text Sans nom; otherwise only the last path
      // element is shown, so a path ending in /raids/team.xml displays team.xml.
      String filename = presenter.getRaid().getCurrentFilename();
      if (filename.isEmpty())
      {
         filename = "Sans nom";
      }
      else
      {
         filename = new File(filename).getName();
      }
      this._raidNameLabel.setText(filename);
   }

   /**
    * Creates the menus and adds them to the menu bar.
    */
   private void _createMenu()
   {
      this.setMargin(new Insets(5, 5, 5, 10));
      this.setOpaque(true);
      this.add(new FileMenu(this._presenter));
      this._raidMenu = new RaidMenu(this._desktopView, this._presenter);
      this.add(this._raidMenu);
      this.add(new SettingMenu(this._presenter));
      this._simulatorMenu = new SimulatorMenu(this._desktopView, this._presenter);
      this.add(this._simulatorMenu);
      this.add(new ToolsMenu(this._presenter));
      this.add(new HelpMenu(this._desktopView));
      this.add(Box.createHorizontalStrut(8));
      this.add(this._createNewReleaseNotification());
      // The glue absorbs the free width, pushing the raid name label to the right edge.
      this.add(Box.createHorizontalGlue());
      this._raidNameLabel = new JLabel();
      this._raidNameLabel.setForeground(Color.WHITE);
      this.add(this._raidNameLabel);
   }

   /**
    * Creates an item menu that act as an indicator of new release in the menu bar.
    *
    * @return The item menu.
    */
   private JMenu _createNewReleaseNotification()
   {
      JMenu releaseMenu = new JMenu();
      ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
          this.getClass().getClassLoader().getResource("fr/ixvetec/icon/notification-16.png")));
      releaseMenu.setIcon(icon);
      // Starts hidden; the presenter is handed the menu and decides whether to show it when a
      // newer release is available.
      releaseMenu.setVisible(false);
      releaseMenu.setToolTipText(L10n.getString("new_version.tooltip"));
      this._presenter.setButtonVisibleIfNewReleaseAvailable(releaseMenu);

      return releaseMenu;
   }
}
