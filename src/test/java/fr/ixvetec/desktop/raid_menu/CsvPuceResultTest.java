package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.model.RaidFixture;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.result.puce.PuceResult;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class CsvPuceResultTest {

    @TempDir
    Path _dir;

    @Test
    void exportedChipResultsAreReadBackIntoAFreshRaid() throws Exception {
        RaidFixture source = new RaidFixture(31, 32, 33);
        source.addPuceResult(source.addEquipe("7", "Les Lynx", "12345,678"), 0, 65, 31, 12, 33, 40, 32, 51);
        RaidFixture copy = new RaidFixture(31, 32, 33);
        Equipe equipe = copy.addEquipe("7", "Les Lynx", "12345,678");
        String file = _dir.resolve("puces.csv").toString();

        CsvPuceResult.exportToFile(source.raid.getPuceResultVector(), file);
        CsvPuceResult.importFromFile(copy.raid, file);

        List<PuceResult> imported = copy.raid.getPuceResultVector().getPuceResultVector();
        assertEquals(1, imported.size());
        assertSame(equipe, imported.get(0).getEquipe());
        assertSame(copy.etape, imported.get(0).getEtape());
        assertEquals(source.raid.getPuceResultVector().getPuceResultVector().get(0).toCSV(), imported.get(0).toCSV());
    }
}
