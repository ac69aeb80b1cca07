/*
 * Runs the Raid menu actions on a RaidFixture and checks their effect on the model. It covers the
 * HTML summary text, team lookups by name fragment and by equipier name, and balise code
 * replacement and swapping as read back in epreuve order.
 */
package fr.ixvetec.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The raid-wide actions of the Raid menu: summary, search, replacing and swapping balise codes.
 */
class RaidMenuActionsTest {

    @Test
    void summaryListsTheEtapeAndItsBalises() {
        String html = new RaidFixture(31, 32).raid.exportAllParcoursAsHTML();
        assertTrue(html.contains("Jour 1") && html.contains("Balise 31") && html.contains("Balise 32"), html);
    }

    @Test
    void equipeIsFoundByNameAndByEquipier() {
        RaidFixture fixture = new RaidFixture(31);
        fixture.addEquipe("1", "Les Lynx", "2001");
        Equipe ours = fixture.addEquipe("2", "Les Ours", "2002");
        ours.getEquipierVector().addEquipier(new Equipier("Martin", "Anne"));
        // The fragment " LYNX" differs in case from the name and includes the leading space, yet
        // it still finds "Les Lynx".
        assertEquals("Les Lynx", fixture.raid.getAllEquipesThatNameContains(" LYNX").getEquipeVector().get(0).getName());
        // Only the team whose equipier is Martin comes back; "Les Lynx" has no equipier.
        assertEquals(List.of(ours), fixture.raid.getAllEquipesThatEquipierNameContains("Martin").getEquipeVector());
    }

    @Test
    void replacedCodeChangesInTheEpreuve() {
        RaidFixture fixture = new RaidFixture(31, 32, 33);
        // The new code takes the old code's place, so the position in the epreuve is kept.
        fixture.raid.replaceBalise(32, 35);
        assertEquals(List.of(31, 35, 33), _codes(fixture));
    }

    @Test
    void swappedCodesTradePlaces() {
        RaidFixture fixture = new RaidFixture(31, 32, 33);
        fixture.raid.swapBalises(31, 33);
        assertEquals(List.of(33, 32, 31), _codes(fixture));
    }

    /**
     * Reads the codes in the epreuve's own balise order, which the replace and swap assertions
     * depend on.
     */
    private static List<Integer> _codes(RaidFixture fixture) {
        return fixture.epreuve.getBaliseVector().getBaliseVector().stream().map(Balise::getNumber).toList();
    }
}
