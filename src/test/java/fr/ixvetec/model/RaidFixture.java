/*
 * Builds a small raid for the model and result tests: one category, one parcours with one variante
 * and one etape, and one epreuve made from the given balise codes. Tests then add teams with
 * addEquipe and their chip read-outs with addPuceResult. Each read-out is tied to the same
 * parcours and etape, and takes the team's first puce id, so a team must be added before its
 * read-out.
 */
package fr.ixvetec.model;

import fr.ixvetec.IxveTec;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.StandardEpreuveFactory;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;

import java.util.Date;
import java.util.List;

/**
 * A raid built the way the raid panel builds it: a parcours with its first variante, one grouped-start
 * etape (09:00) and one epreuve whose balises give 10 points when found and 5 minutes when missed.
 */
public final class RaidFixture {

    public final Raid raid = new Raid();
    public final Categorie categorie = new Categorie("Mixte", "MX");
    public final Parcours parcours = new Parcours("Épée");
    public final ParcoursVariante variante = new ParcoursVariante("Épée-0");
    public final Etape etape = new Etape("Jour 1");
    public final Epreuve epreuve;

    /**
     * Codes become balises in the order given; with no codes the epreuve has no balises at all.
     */
    public RaidFixture(Integer... codes) {
        IxveTec.setLocaleForTests();
        raid.addCategorie(categorie);
        raid.addParcours(parcours);
        parcours.addVariante(variante);
        parcours.addEtape(etape);
        // The balise serves only as the model handed to the factory; it is never added to the
        // epreuve itself.
        Balise model = new Balise();
        model.setPunchPointsBonus(10);
        model.setMispunchTimePenaltyInS(300);
        epreuve = new StandardEpreuveFactory().createEpreuve(model);
        epreuve.setName("Course");
        epreuve.addBalisesFromNumbers(List.of(codes));
        parcours.addEpreuveToEtape(etape, epreuve);
    }

    public Equipe addEquipe(String bib, String name, String puceIds) {
        // The team is given the raid's own puce result vector, so read-outs added through the raid
        // are the ones the team sees.
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setBib(bib);
        equipe.setName(name);
        equipe.setCategorie(categorie);
        equipe.setPuceIds(puceIds);
        // Every team joins the single variante, so results and lookups always involve that
        // variante.
        raid.addEquipe(variante, equipe);
        return equipe;
    }

    /**
     * Adds the read-out of the team's first chip: start, finish and punches given as minutes after
     * 09:00, codes and minutes alternating.
     */
    public PuceResult addPuceResult(Equipe equipe, int startMn, int finishMn, int... codeAndMinutes) {
        PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(etape);
        puceResult.setEquipe(equipe);
        // The team must hold at least one puce id, otherwise get(0) fails.
        puceResult.getPuce().setId(equipe.getPuceIds().get(0));
        puceResult.getPuce().setStartTime(at(startMn));
        puceResult.getPuce().setFinishTime(at(finishMn));
        // Codes and minutes come in pairs; an odd count makes the last index i + 1 go out of
        // bounds.
        for (int i = 0; i < codeAndMinutes.length; i += 2) {
            puceResult.getPuce().addPartiel(new Partiel(codeAndMinutes[i], at(codeAndMinutes[i + 1])));
        }
        raid.addPuceResult(puceResult);
        return puceResult;
    }

    private static Date at(int minutesAfterNine) {
        // Counts from 09:00 of the epoch day, in milliseconds: at(30) gives (540 + 30) × 60 000 =
        // 34 200 000.
        return new Date((9 * 60 + minutesAfterNine) * 60_000L);
    }
}
