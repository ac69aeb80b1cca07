/*
 * Builds etape results from fixture read-outs and checks them. The table row's score and time
 * cells are tested, along with an epreuve time limit adding penalty time and the order of
 * validation codes for a back-and-forth gel epreuve.
 */
package fr.ixvetec.result.etape;

import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.RaidFixture;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.GelEpreuveFactory;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.data.BaliseValidationState;
import fr.ixvetec.result.data.EtapePuceResult;
import fr.ixvetec.result.puce.PuceResult;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class EtapeResultTest {

    /**
     * Builds the result for the whole etape with a catch-all category whose code is empty, at
     * SIMPLE level, and returns the first row of its table.
     */
    private static Object[] _firstRow(RaidFixture fixture) {
        EtapeResult result = new EtapeResult(fixture.raid, fixture.etape, fixture.parcours, null,
                new Categorie("Toutes", ""), EtapeVisualizationLevel.SIMPLE, false, false);
        return result.getTableRowData()[0];
    }

    @Test
    void scoreAndTimeComeFromThePunchesOfTheChip() {
        RaidFixture fixture = new RaidFixture(31, 32, 33);
        Equipe equipe = fixture.addEquipe("1", "Les Lynx", "12345");
        // Start at minute 0, finish at 60, with 31 punched at minute 10 and 33 at minute 30.
        fixture.addPuceResult(equipe, 0, 60, 31, 10, 33, 30);

        Object[] row = _firstRow(fixture);

        // 31 and 33 found: 2 x 10 points; 32 missed: 1 h of race + 5 min
        assertArrayEquals(new Object[] {1, "1", "12345", "Les Lynx", "MX", "1:05:00", "20"},
                Arrays.copyOf(row, 7));
    }

    @Test
    void epreuveOverrunTimeCountsInSecondsInTheEtapeTotal() {
        RaidFixture fixture = new RaidFixture(31);
        fixture.epreuve.setLimitType(LimitType.AVECLIMITETEMPS);
        // The limit is a Date 50 minutes after the epoch, which is used as a duration.
        fixture.epreuve.setDurationLimit(new Date(50 * 60_000L));
        fixture.epreuve.setPenaltyTimeInMn(2);
        Equipe equipe = fixture.addEquipe("1", "Les Lynx", "12345");
        fixture.addPuceResult(equipe, 0, 60, 31, 10);

        Object[] row = _firstRow(fixture);

        // 10 min over a 50 min limit: 2 started intervals of 5 min, 2 min each
        assertArrayEquals(new Object[] {"1:04:00", "10"}, Arrays.copyOfRange(row, 5, 7));
        // Cell 11 holds the epreuve penalty on its own, 2 × 2 min.
        assertEquals("0:04:00", row[11]);
    }

    @Test
    void forwardCodesOfABackAndForthEpreuveComeBeforeItsBackCodes() {
        // With no codes, the fixture's own epreuve has no balises, so only the gel epreuve's codes
        // appear.
        RaidFixture fixture = new RaidFixture();
        Epreuve gel = new GelEpreuveFactory().createEpreuve(new Balise(0));
        gel.setName("Gel");
        gel.setBackAndForth(true);
        gel.addBalisesFromNumbers(List.of(40, 41));
        fixture.parcours.addEpreuveToEtape(fixture.etape, gel);
        Equipe equipe = fixture.addEquipe("1", "Les Lynx", "12345");
        // Punches go 40 at minute 10, 41 at 15, 41 at 25 and 40 at 30, matching an out-and-back
        // run.
        PuceResult puceResult = fixture.addPuceResult(equipe, 0, 60, 40, 10, 41, 15, 41, 25, 40, 30);

        List<Integer> codes = new EtapePuceResult(puceResult, 0, 0, false).getCodeValidationStateVector().getStateVector()
                .stream().map(BaliseValidationState::getCode).toList();

        // The back of a gel swaps its two balises.
        assertEquals(List.of(EtapePuceResult.START_CODE, 40, 41, 41, 40, EtapePuceResult.FINISH_CODE), codes);
    }
}
