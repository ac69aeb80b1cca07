/*
 * Round-trips the epreuves of one etape through a CSV file in a temporary directory. Export writes
 * the first etape's epreuve, and import reads it into a second etape of the same parcours. The
 * copy must keep its name and its balise codes in order.
 */
package fr.ixvetec.model.epreuve;

import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.RaidFixture;
import fr.ixvetec.model.etape.Etape;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CsvEpreuveHelperTest {

    @Test
    void exportedEpreuvesAreReadBackByTheImportIntoAnotherEtape(@TempDir Path dir) {
        RaidFixture fixture = new RaidFixture(31, 46, 33);
        Etape etape2 = new Etape("Jour 2");
        fixture.parcours.addEtape(etape2);
        String file = dir.resolve("epreuves.csv").toString();

        CsvEpreuveHelper.exportEpreuve(fixture.parcours.getEpreuvesOfEtape(fixture.etape), file);
        // The target etape must already belong to the parcours, which is why it was added before
        // the import.
        CsvEpreuveHelper.importEpreuvesOfEtape(new GlobalSettings(), fixture.parcours, etape2, file);

        EpreuveVector imported = fixture.parcours.getEpreuvesOfEtape(etape2);
        assertEquals(1, imported.getSize());
        Epreuve epreuve = imported.getEpreuveVector().get(0);
        assertEquals("Course", epreuve.getName());
        // toCSV gives the name followed by each code, separated by semicolons; because 46 sits
        // between 31 and 33, an unsorted order must survive the round trip.
        assertEquals("Course;31;46;33", epreuve.toCSV());
    }
}
