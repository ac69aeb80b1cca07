/*
 * Adds a desktop menu whose single item opens a new SimulationView, centred on the desktop window,
 * for the raid the desktop presenter holds when the item is clicked. update enables that item only
 * when the raid has at least one parcours, which SimulationView needs because it selects the first
 * parcours on opening.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

@ExcludeFromJacocoGeneratedReport
public final class SimulatorMenu extends JMenu implements StatefulComponent {
    private final JMenuItem _launcherItem = new JMenuItem(L10n.getString("desktop.menu.simulator.launch"));

    public SimulatorMenu(final DesktopView desktopView, final DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.simulator.title"));

        _launcherItem.addActionListener(event -> {
            SimulationView dialog = new SimulationView(presenter.getRaid());
            dialog.setLocationRelativeTo(desktopView);
            dialog.setVisible(true);
        });

        add(_launcherItem);
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        _launcherItem.setEnabled(presenter.getRaid().getParcoursVector().getSize() > 0);
    }
}
