/*
 * Builds the main window on the event dispatch thread and checks that its menu bar holds six
 * visible menus, each with at least one item.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DesktopViewTest {

    @Test
    void theMainWindowIsBuiltWithItsMenus() throws Exception {
        // Skipped rather than failed on a machine with no display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        IxveTec.setLocaleForTests();
        List<JMenu> menus = new ArrayList<>();
        // invokeAndWait fills the list before the assertions run, and the window is disposed on
        // the same thread that built it.
        SwingUtilities.invokeAndWait(() -> {
            DesktopView view = new DesktopView();
            JMenuBar bar = view.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                // Null slots and hidden menus are not counted.
                if (bar.getMenu(i) != null && bar.getMenu(i).isVisible()) {
                    menus.add(bar.getMenu(i));
                }
            }
            view.dispose();
        });
        // File, Raid, Settings, Simulator, Tools and Help, each with its items.
        assertEquals(6, menus.size());
        for (JMenu menu : menus) {
            assertTrue(menu.getItemCount() > 0, menu.getText());
        }
    }
}
