/*
 * Builds the Tools menu with two items, a time calculator and a QR code generator, whose labels
 * come from L10n and whose clicks are handed to the DesktopPresenter given to the constructor.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

@ExcludeFromJacocoGeneratedReport
public final class ToolsMenu extends JMenu {
  /**
   * Transient because JMenu is Serializable; the presenter is left out of any serialized form of
   * the menu.
   */
  private final transient DesktopPresenter _presenter;

  public ToolsMenu(final DesktopPresenter presenter) {
    super(L10n.getString("desktop.menu.tools.title"));
    _presenter = presenter;
    _initializeUI();
  }

  private void _initializeUI() {
    // Items appear in the order they are added.
    add(_createMenuItemTimeCalculator());
    add(_createMenuItemQRCode());
  }

  private JMenuItem _createMenuItemTimeCalculator() {
    final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.tools.time_calculator"));
    menuItem.addActionListener(event -> _presenter.openTimeCalculator());
    return menuItem;
  }

  private JMenuItem _createMenuItemQRCode() {
    final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.tools.qr_code"));
    menuItem.addActionListener(event -> _presenter.openQRCodeGenerator());
    return menuItem;
  }
}
