/*
 * Checks that importing an IOF 3.0 course file into an epreuve uses the course whose Name equals
 * the epreuve name and turns that course's controls into the epreuve's balises, in course order.
 */
package fr.ixvetec.desktop.raid_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.StandardEpreuveFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlParcoursReaderTest {

    @Test
    void theControlsOfTheCourseNamedLikeTheEpreuveBecomeItsBalises(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("courses.xml");
        // Court comes first and holds control 99, so reading the first course instead of the named
        // one would fail the test; Long mixes a Start, typed and untyped controls and a Finish.
        Files.writeString(file, """
                <?xml version="1.0" encoding="UTF-8"?>
                <CourseData xmlns="http://www.orienteering.org/datastandard/3.0" iofVersion="3.0">
                  <RaceCourseData>
                    <Course><Name>Court</Name>
                      <CourseControl><Control>99</Control></CourseControl>
                    </Course>
                    <Course><Name>Long</Name>
                      <CourseControl type="Start"><Control>S1</Control></CourseControl>
                      <CourseControl type="Control"><Control>31</Control><LegLength>250</LegLength></CourseControl>
                      <CourseControl><Control>45</Control></CourseControl>
                      <CourseControl type="Finish"><Control>F1</Control></CourseControl>
                    </Course>
                  </RaceCourseData>
                </CourseData>
                """);
        Epreuve epreuve = new StandardEpreuveFactory().createEpreuve(new GlobalSettings());
        epreuve.setName("Long");

        XmlParcoursReader.importEpreuve(epreuve, file.toString());

        // Only 31 and 45 remain: the Start and Finish entries are dropped, the untyped 45 still
        // counts as a balise, and its LegLength does not stop 31 from being read.
        assertEquals(List.of(31, 45), epreuve.getBaliseVector().getBaliseVector().stream().map(Balise::getNumber).toList());
    }
}
