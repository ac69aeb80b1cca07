/*
 * Exercises CSV import and export of puce results with RaidFixture. One test exports a result from
 * one fixture and imports it into a second fixture built the same way. It expects the result
 * linked to the copy's own equipe and etape, with an identical CSV row. The other writes a file
 * whose puce id belongs to no equipe, and expects InvalidCsvDataException naming the id and ending
 * with the localized line number.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.model.RaidFixture;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CsvPuceResultTest {

    @TempDir
    Path _dir;

    @Test
    void exportedChipResultsAreReadBackIntoAFreshRaid() throws Exception {
        RaidFixture source = new RaidFixture(31, 32, 33);
        // A grouped start with no start punch is exported as --:--.
        source.addPuceResult(source.addEquipe("7", "Les Lynx", "12345,678"), 0, 65, 31, 12, 33, 40, 32, 51)
                .getPuce().setStartTime(DateTimeUtils.NO_TIME);
        RaidFixture copy = new RaidFixture(31, 32, 33);
        // Same bib, name and puce ids as the source equipe, so the import can match it.
        Equipe equipe = copy.addEquipe("7", "Les Lynx", "12345,678");
        String file = _dir.resolve("puces.csv").toString();

        CsvPuceResult.exportToFile(source.raid.getPuceResultVector(), file);
        CsvPuceResult.importFromFile(copy.raid, file);

        List<PuceResult> imported = copy.raid.getPuceResultVector().getPuceResultVector();
        assertEquals(1, imported.size());
        // assertSame proves the import links to the copy's equipe object, not a new one.
        assertSame(equipe, imported.get(0).getEquipe());
        assertSame(copy.etape, imported.get(0).getEtape());
        // Equal rows show that start, finish and every partiel survive the trip, including the
        // --:-- start.
        assertEquals(source.raid.getPuceResultVector().getPuceResultVector().get(0).toCSV(), imported.get(0).toCSV());
    }

    @Test
    void aChipOfNoEquipeOfTheParcoursIsReportedWithItsLine() throws Exception {
        RaidFixture raid = new RaidFixture(31);
        raid.addEquipe("7", "Les Lynx", "12345");
        Path file = _dir.resolve("puces.csv");
        // A header line, then one data row whose puce 99999 belongs to no equipe.
        Files.writeString(file, "Parcours;Étape;Dossard;Équipe;Catégorie;Puce;Départ;Arrivée\n"
                + "Épée;Jour 1;7;Les Lynx;MX;99999;9:00:00;10:05:00\n");

        InvalidCsvDataException e = assertThrows(InvalidCsvDataException.class,
                () -> CsvPuceResult.importFromFile(raid.raid, file.toString()));
        assertTrue(e.getMessage().contains("99999") && e.getMessage().endsWith(L10n.getString("error_line", 2)), e.getMessage());
    }
}
