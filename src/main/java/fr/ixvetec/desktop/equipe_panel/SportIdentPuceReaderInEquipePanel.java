package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceReader;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.puce.Puce;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Reader of the equipe panel: each card read is given to the next equipe of the selected parcours
 * that still lacks a puce, from the selected equipe on. A card already given selects its equipe.
 */
public class SportIdentPuceReaderInEquipePanel extends SportIdentPuceReader {

    private final Raid _raid;

    public SportIdentPuceReaderInEquipePanel(Raid raid, DesktopPresenter presenter) {
        super(presenter);
        _raid = raid;
    }

    @Override
    protected void puceRead(Puce puce) {
        SwingUtilities.invokeLater(() -> {
            JList<Equipe> equipeList = _presenter.getEquipeList();
            Parcours parcours = (Parcours) _presenter.getParcoursComboBox().getSelectedItem();
            if (parcours == null) {
                DesktopView.beep();
                return;
            }
            boolean known = _raid.existsPuce(puce.getId());
            Equipe equipe = _assignPuce(_raid, parcours, Math.max(0, equipeList.getSelectedIndex()), puce.getId());
            if (equipe == null || known) {
                DesktopView.beep();
            }
            if (equipe != null) {
                equipeList.setSelectedValue(equipe, true);
                equipeList.repaint();
                if (!known) {
                    _presenter.setModified(true);
                }
            }
        });
    }

    /**
     * Gives the puce to the first equipe lacking one from the index on, unless an equipe already
     * holds it.
     *
     * @return the equipe that holds the puce, or null when no equipe can take it
     */
    @VisibleForTesting
    static Equipe _assignPuce(Raid raid, Parcours parcours, int fromIndex, String puceId) {
        if (raid.existsPuce(puceId)) {
            return raid.getEquipeFromPuceId(puceId);
        }
        Equipe equipe = raid.getEquipeWithoutPuceFromIndex(parcours, fromIndex);
        if (equipe != null) {
            // setPuceIds("") leaves one empty id, which the new id replaces
            if (equipe.getPuceIds().size() == 1 && equipe.getPuceIds().getFirst().isEmpty()) {
                equipe.getPuceIds().clear();
            }
            equipe.addPuceId(puceId);
        }
        return equipe;
    }
}
