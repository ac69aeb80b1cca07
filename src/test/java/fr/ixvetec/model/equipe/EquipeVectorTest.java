/*
 * Checks two EquipeVector operations on hand-built teams with no raid involved: renumbering the
 * bibs of every variante of a parcours, and finding the team that holds a given chip id.
 */
package fr.ixvetec.model.equipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.puce.PuceResultVector;

import org.junit.jupiter.api.Test;

class EquipeVectorTest {

    @Test
    void bibsOfEveryVarianteAreRenumberedWithPrefixAndSuffix() {
        Parcours parcours = new Parcours("P1");
        ParcoursVariante first = new ParcoursVariante("V1");
        ParcoursVariante second = new ParcoursVariante("V2");
        parcours.addVariante(first);
        parcours.addVariante(second);
        Equipe lynx = new Equipe(new PuceResultVector());
        Equipe ours = new Equipe(new PuceResultVector());
        // Teams go straight into each variante's list, so only the vector logic is under test.
        first.getEquipeVector().getEquipeVector().add(lynx);
        second.getEquipeVector().getEquipeVector().add(ours);

        // As EquipePanelPresenter.numberAllBibs does with the dialog's {prefix, start, suffix}.
        Object[] values = {"A", 10, "-R"};
        // The bib is prefix, number and suffix, and numbering runs on across variantes: the first
        // variante's team gets 10, and the second variante's team gets 11.
        parcours.getEquipeVector().renumberEquipeBibs((String) values[0], (Integer) values[1], (String) values[2]);

        assertEquals("A10-R", lynx.getBib());
        assertEquals("A11-R", ours.getBib());
    }

    @Test
    void anEquipeIsFoundByAWholePuceIdOnly() {
        EquipeVector equipes = new EquipeVector();
        Equipe holderOf123 = new Equipe(new PuceResultVector());
        holderOf123.setPuceIds("123,456");
        Equipe holderOf12 = new Equipe(new PuceResultVector());
        holderOf12.setPuceIds("12");
        equipes.getEquipeVector().add(holderOf123);
        equipes.getEquipeVector().add(holderOf12);

        // "12" is a prefix of "123", and the team holding 123 is listed first, so a prefix match
        // would return the wrong team.
        assertEquals(holderOf12, equipes.getEquipeFromPuceId("12"));
        // The leading space is ignored, and an id that is second in a team's list is still found.
        assertEquals(holderOf123, equipes.getEquipeFromPuceId(" 456"));
    }
}
