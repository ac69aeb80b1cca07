/*
 * Builds penalties tied to the fixture's parcours and etape and checks how they apply. It covers
 * the individual penalty table, the effect on the etape result row, replacement of an entry for
 * the same chip list, and matching of chips against each entry's list.
 */
package fr.ixvetec.result.penalite;

import fr.ixvetec.model.RaidFixture;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.etape.EtapeResult;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class PenaliteTest {

    /**
     * The puce ids form a comma-separated list, and the points are negative in these tests, so
     * they are taken off the score.
     */
    private static PenaliteIndividuelle _individual(String puceIds, int points, int timeInS) {
        PenaliteIndividuelle penaliteIndividuelle = new PenaliteIndividuelle();
        penaliteIndividuelle.setPuceIds(puceIds);
        penaliteIndividuelle.setPoints(points);
        penaliteIndividuelle.setTimeInS(timeInS);
        return penaliteIndividuelle;
    }

    /**
     * The penalty object itself is placed in the raid's vector, so individual entries added to it
     * afterwards are part of what the raid sees.
     */
    private static Penalite _addPenalite(RaidFixture fixture) {
        Penalite penalite = new Penalite();
        penalite.setName("Retard");
        penalite.setParcours(fixture.parcours);
        penalite.setEtape(fixture.etape);
        fixture.raid.getPenaliteVector().add(penalite);
        return penalite;
    }

    @Test
    void penaltyOfATeamShowsInThePenaltyTableAndInTheEtapeResult() {
        RaidFixture fixture = new RaidFixture(31);
        Equipe equipe = fixture.addEquipe("1", "Les Lynx", "12345");
        fixture.addPuceResult(equipe, 0, 60, 31, 10);
        // A penalty of −3 points and 60 seconds for the team's only chip.
        _addPenalite(fixture).addPenaliteIndividuelle(_individual("12345", -3, 60));

        fixture.raid.getResultColumnNameHeaders(fixture.etape);
        Object[][] table = fixture.raid.getPenalitesIndividuellesAsTable(fixture.parcours, fixture.etape);
        // The row gives bib, name, chip ids, points and the time as h:mm:ss.
        assertArrayEquals(new Object[] {"1", "Les Lynx", "12345", "-3", "0:01:00"}, table[0]);

        Object[] row = new EtapeResult(fixture.raid, fixture.etape, fixture.parcours, null, new Categorie("Toutes", ""),
                EtapeVisualizationLevel.SIMPLE, false, false).getTableRowData()[0];
        // 1:00:00 of race plus 60 s gives 1:01:00, and 10 points − 3 gives 7.
        assertArrayEquals(new Object[] {"1:01:00", "7"}, Arrays.copyOfRange(row, 5, 7));
    }

    @Test
    void editedIndividualPenaltyReplacesTheOneOfTheSamePuces() {
        RaidFixture fixture = new RaidFixture(31);
        Penalite penalite = _addPenalite(fixture);
        penalite.addPenaliteIndividuelle(_individual("12345,678", -3, 0));
        // Same chip list as the entry before, so this entry takes its place.
        penalite.addPenaliteIndividuelle(_individual("12345,678", -5, 0));

        // Asking with "678" alone gives −5, not −8, so only the later entry counts and a chip
        // anywhere in the list matches.
        assertEquals(-5, fixture.raid.getPenaliteVector().getSanctionPoints(fixture.parcours, fixture.etape, "678"));
    }

    @Test
    void sanctionGoesOnlyToTheChipsListedInThePenalty() {
        RaidFixture fixture = new RaidFixture(31);
        Penalite penalite = _addPenalite(fixture);
        // "512345" contains "12345" as a substring, but the first assertion expects 0, so only
        // whole ids match.
        penalite.addPenaliteIndividuelle(_individual("512345", -3, 0));
        penalite.addPenaliteIndividuelle(_individual("101,202", -2, 0));
        PenaliteVector penaliteVector = fixture.raid.getPenaliteVector();

        assertEquals(0, penaliteVector.getSanctionPoints(fixture.parcours, fixture.etape, "12345"));
        // 202 is the second id in its entry's list and still receives that entry's −2.
        assertEquals(-2, penaliteVector.getSanctionPoints(fixture.parcours, fixture.etape, "202"));
    }
}
