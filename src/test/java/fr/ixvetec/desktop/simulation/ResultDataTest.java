/*
 * Checks that ResultData simulates results for a parcours on a copy of a fixture raid: the
 * generated equipes get punches and finish times, can be ranked, and are removed again by
 * clearData. The fixture raid keeps its own equipe and gets no result. JUnit creates a new
 * instance for each test, so every test starts from fresh fields.
 */
package fr.ixvetec.desktop.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.ixvetec.model.RaidFixture;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ResultDataTest {

    private final RaidFixture _fixture = new RaidFixture(31, 32, 33);
    private final Equipe _realEquipe = _fixture.addEquipe("1", "Réelle", "123");
    private final ResultData _data = new ResultData(_fixture.raid);
    /**
     * The parcours and etape come from the ResultData copy, not from the fixture raid.
     */
    private final Parcours _parcours = _data.getParcoursVector().get(0);
    private final Etape _etape = _parcours.getEtapeVector().get(0);

    /**
     * Three equipes punching every minute from the 09:00 grouped start; the missed balise 32 takes no minute.
     */
    private List<Equipe> _generate() {
        // Three equipes are generated, with balise 32 in the set of missed balises.
        _data.generateResultsToEquipes(_parcours, 3, 0, Set.of(32), new Date(0), new Date(60_000));
        return _parcours.getVarianteVector().getVarianteParcoursVector().get(0).getEquipeVector().getEquipeVector();
    }

    @Test
    void generatesResultsOnACopyOfTheRaid() {
        final List<Equipe> equipes = _generate();

        assertEquals(3, equipes.size());
        final PuceResult result = _data.getPuceResult(_etape, equipes.get(0));
        assertEquals(List.of(31, 33), result.getPuce().getPartiels().stream().map(Partiel::getCode).toList());
        // 09:00 plus one minute for 31, one for 33 and one to the finish gives 09:03.
        assertEquals(new Date((9 * 60 + 3) * 60_000L), result.getPuce().getFinishTime());
        // The real raid keeps its single equipe and gets no result.
        assertEquals(List.of(_realEquipe), _fixture.variante.getEquipeVector().getEquipeVector());
        assertEquals(0, _fixture.raid.getPuceResultVector().getSize());
    }

    @Test
    void ranksTheSimulatedEquipes() {
        _generate();

        // One row for each simulated equipe, since the copy's variante holds only the three
        // generated ones.
        assertEquals(3, _data.createParcours(_parcours, null).getTableRowData().length);
    }

    @Test
    void clearsTheResultsOfTheParcours() {
        final Equipe equipe = _generate().get(0);

        _data.clearData(_parcours);

        assertEquals(0, _parcours.getVarianteVector().getVarianteParcoursVector().get(0).getEquipeVector().getSize());
        // The cleared equipe no longer has a result on the etape.
        assertNull(_data.getPuceResult(_etape, equipe));
    }
}
