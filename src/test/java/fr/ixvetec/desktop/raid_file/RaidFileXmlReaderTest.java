/*
 * Round-trips a raid through its XML file. _buildRaid fills a raid with its name, print header and
 * footer, zero hour, a category, and one parcours with two variantes and one time-limited etape
 * holding a standard and a gel epreuve. It also adds an equipe, a puce result and a penalty. The
 * raid is written, read into a fresh Raid and written again, and both files must be equal. The
 * test then checks that the etape and the shared epreuve are single objects reached from every
 * place that refers to them.
 */
package fr.ixvetec.desktop.raid_file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.GelEpreuveFactory;
import fr.ixvetec.model.epreuve.StandardEpreuveFactory;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidFileXmlReaderTest {

    @Test
    void aRaidReadBackIsWrittenTheSameWithItsResultsOnTheSharedEtape(@TempDir Path dir) throws Exception {
        // The same settings build the epreuves and drive the reading, so both sides create them
        // alike.
        GlobalSettings settings = new GlobalSettings();
        String first = dir.resolve("first.grd").toString();
        String second = dir.resolve("second.grd").toString();
        RaidXmlFileWriter.writeIntoRaidFile(_buildRaid(settings), first);

        Raid raid = new Raid();
        RaidFileXmlReader.readRaidFile(raid, first, settings);
        RaidXmlFileWriter.writeIntoRaidFile(raid, second);

        // Equal text shows that reading loses nothing the writer emits.
        assertEquals(Files.readString(Path.of(first)), Files.readString(Path.of(second)));
        Parcours parcours = raid.getParcoursVector().getParcoursFromName("P1");
        Etape etape = parcours.getEtape("E1");
        // Index 1 is P1-1, the variante that holds the equipe.
        ParcoursVariante variante = parcours.getVarianteVector().getVarianteParcoursVector().get(1);
        // The variante must reuse the parcours' etape object, not a copy with the same name.
        assertSame(etape, variante.getEtapeVector().get(0));
        // The standard epreuve is one object in both the parcours and the variante.
        assertSame(parcours.getEpreuvesOfEtape(etape).getEpreuveVector().get(0),
                variante.getEpreuvesOfEtape(etape).getEpreuveVector().get(0));
        // The puce result and the penalty must also point at that same etape object.
        assertSame(etape, raid.getPuceResultVector().getPuceResultVector().get(0).getEtape());
        assertSame(etape, raid.getPenaliteVector().getPenaliteVector().get(0).getEtape());
    }

    private static Raid _buildRaid(GlobalSettings settings) {
        Raid raid = new Raid();
        raid.setRaidName("Raid des cimes");
        raid.setPrintHeader("En-tête");
        raid.setPrintFooter("Pied");
        raid.getHourZero().setHours(8);
        raid.getHourZero().setMinutes(5);
        Categorie categorie = new Categorie("Mixte", "X");
        raid.addCategorie(categorie);

        Parcours parcours = new Parcours("P1");
        raid.addParcours(parcours);
        parcours.addVariante(new ParcoursVariante("P1-0"));
        parcours.addVariante(new ParcoursVariante("P1-1"));
        Etape etape = new Etape("E1");
        etape.setLimitType(LimitType.AVECLIMITETEMPS);
        // 7,200,000 ms is a limit of two hours.
        etape.setDurationLimit(new Date(7_200_000));
        parcours.addEtape(etape);

        Epreuve shared = new StandardEpreuveFactory().createEpreuve(settings);
        shared.setName("Course");
        shared.setBackAndForth(true);
        shared.setLocalBaliseModel(new Balise(0));
        shared.addBalisesFromNumbers(List.of(31, 32));
        parcours.addEpreuveToEtape(etape, shared);
        Epreuve gel = new GelEpreuveFactory().createEpreuve(settings);
        gel.setName("Gel");
        // The gel epreuve is marked as variante while the standard one is not, so both kinds are
        // written and read back.
        gel.setVariante(true);
        gel.addBalisesFromNumbers(List.of(40, 41));
        parcours.addEpreuveToEtape(etape, gel);

        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setName("Les lynx");
        equipe.setBib("7");
        equipe.setPuceIds("2001,2002");
        equipe.setCategorie(categorie);
        equipe.getEquipierVector().addEquipier(new Equipier("Durand", "Léa"));
        // Added straight to the second variante's list, as a file read would place it.
        parcours.getVarianteVector().getVarianteParcoursVector().get(1).getEquipeVector().getEquipeVector().add(equipe);

        PuceResult result = new PuceResult();
        result.getPuce().setId("2001");
        // 36,000,000 ms is 10:00, and the partiel on balise 31 comes ten minutes later at
        // 36,600,000.
        result.getPuce().setStartTime(new Date(36_000_000));
        result.getPuce().setPartiels(List.of(new Partiel(31, new Date(36_600_000))));
        result.setParcours(parcours);
        result.setEtape(etape);
        result.setEquipe(equipe);
        raid.addPuceResult(result);

        Penalite penalite = new Penalite();
        penalite.setName("Retard");
        penalite.setParcours(parcours);
        penalite.setEtape(etape);
        PenaliteIndividuelle individuelle = new PenaliteIndividuelle();
        individuelle.setPuceIds("2001");
        individuelle.setPoints(5);
        individuelle.setTimeInS(60);
        // Added straight to the list, bypassing addPenaliteIndividuelle.
        penalite.getPenaliteIndividuelleVector().add(individuelle);
        raid.getPenaliteVector().add(penalite);
        return raid;
    }
}
