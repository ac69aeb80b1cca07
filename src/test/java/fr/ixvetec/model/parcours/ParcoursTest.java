/*
 * Checks parcours operations on a one-balise fixture: sorting teams by name, moving a team to
 * another variante together with dropping its read-out, and refusing an epreuve whose name repeats
 * one already in the etape.
 */
package fr.ixvetec.model.parcours;

import fr.ixvetec.model.RaidFixture;
import fr.ixvetec.model.SortType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.StandardEpreuveFactory;
import fr.ixvetec.model.equipe.Equipe;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ParcoursTest {

    /**
     * JUnit makes a new instance for each test method by default, so each test starts from its own
     * fixture.
     */
    private final RaidFixture _fixture = new RaidFixture(31);

    @Test
    void sortingByNameOrdersTheEquipesOfTheVariante() {
        Equipe ours = _fixture.addEquipe("1", "Ours", "12345");
        Equipe lynx = _fixture.addEquipe("2", "Lynx", "12346");

        // The teams were added as Ours then Lynx, so sorting by name must reverse them.
        _fixture.parcours.sortEquipes(SortType.NOM);

        assertEquals(List.of(lynx, ours), _fixture.variante.getEquipeVector().getEquipeVector());
    }

    @Test
    void equipeMovedToAnotherVarianteLosesItsResults() {
        Equipe lynx = _fixture.addEquipe("7", "Lynx", "12345");
        // A read-out with start 0, finish 30 and balise 31 punched at minute 10 gives the raid one
        // puce result to remove.
        _fixture.addPuceResult(lynx, 0, 30, 31, 10);
        ParcoursVariante target = new ParcoursVariante("Épée-1");
        _fixture.parcours.addVariante(target);

        // The steps EquipePanelPresenter._moveEquipesToVariante takes for each equipe
        ParcoursVariante source = _fixture.parcours.getVarianteFromEquipe(lynx);
        target.transferEquipe(lynx);
        _fixture.raid.removePuceResultForEquipe(lynx);
        source.getEquipeVector().removeEquipe(lynx);

        assertSame(target, _fixture.parcours.getVarianteFromEquipe(lynx));
        assertEquals(0, _fixture.raid.getPuceResultVector().getSize());
    }

    @Test
    void anEpreuveNamedLikeAnotherOfTheEtapeIsNotAdded() {
        Epreuve sameName = new StandardEpreuveFactory().createEpreuve(new Balise(0));
        // " course " differs from the existing "Course" in case and in its surrounding spaces, yet
        // the etape still keeps only the original epreuve.
        sameName.setName(" course ");

        _fixture.parcours.addEpreuveToEtape(_fixture.etape, sameName);

        assertEquals(List.of(_fixture.epreuve), _fixture.parcours.getEpreuvesOfEtape(_fixture.etape).getEpreuveVector());
    }
}
