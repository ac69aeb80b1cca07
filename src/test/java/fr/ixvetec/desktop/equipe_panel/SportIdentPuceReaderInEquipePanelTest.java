/*
 * Exercises _assignPuce with two equipes in one variante that start without puce ids. New chip ids
 * go to the next equipe still without one. A chip read again returns the equipe already holding it
 * and is not added twice.
 */
package fr.ixvetec.desktop.equipe_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.ixvetec.model.Raid;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;

import java.util.List;

import org.junit.jupiter.api.Test;

class SportIdentPuceReaderInEquipePanelTest {

    @Test
    void readChipsGoToEquipesWithoutPuce() {
        Raid raid = new Raid();
        Parcours parcours = new Parcours("P");
        ParcoursVariante variante = new ParcoursVariante("V");
        parcours.addVariante(variante);
        raid.getParcoursVector().addParcours(parcours);
        Equipe first = _equipe(raid, variante, "1");
        Equipe second = _equipe(raid, variante, "2");

        assertSame(first, SportIdentPuceReaderInEquipePanel._assignPuce(raid, parcours, 0, "501"));
        assertSame(second, SportIdentPuceReaderInEquipePanel._assignPuce(raid, parcours, 0, "502"));
        assertSame(first, SportIdentPuceReaderInEquipePanel._assignPuce(raid, parcours, 1, "501"));
        // Reading "501" again left the first equipe with that single id.
        assertEquals(List.of("501"), first.getPuceIds());
    }

    private static Equipe _equipe(Raid raid, ParcoursVariante variante, String bib) {
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setBib(bib);
        // Empty puce ids leave the equipe free to receive a chip.
        equipe.setPuceIds("");
        equipe.getEquipierVector().addEquipier(new Equipier("Martin", bib));
        raid.addEquipe(variante, equipe);
        return equipe;
    }
}
