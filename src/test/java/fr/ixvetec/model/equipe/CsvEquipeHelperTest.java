package fr.ixvetec.model.equipe;

import fr.ixvetec.L10n;
import fr.ixvetec.model.RaidFixture;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CsvEquipeHelperTest {

    @TempDir
    Path _dir;

    private RaidFixture _fixture;

    @BeforeEach
    void setUp() {
        // An etape of 21 balises: more than a pCard (20) holds, less than an SI-Card 5 (30)
        _fixture = new RaidFixture(IntStream.rangeClosed(31, 51).boxed().toArray(Integer[]::new));
    }

    private String _writeEquipeFile(String puceId) throws IOException {
        Path file = _dir.resolve("equipes.csv");
        Files.write(file, List.of(L10n.getString("csv_equipe_helper.csv_export_header2"),
                "7;Les Lynx;" + puceId + ";MX;Epee;0601020304;Martin;Anne"));
        return file.toString();
    }

    @Test
    void importedEquipeJoinsTheVarianteWithItsChipAndEquipier() throws IOException {
        CsvEquipeHelper.importEquipesUniqueFile(_fixture.raid, _writeEquipeFile("12345"));

        List<Equipe> equipes = _fixture.variante.getEquipeVector().getEquipeVector();
        assertEquals(1, equipes.size());
        assertEquals(List.of("12345"), equipes.get(0).getPuceIds());
        assertEquals("Martin Anne", equipes.get(0).getEquipierNames());
    }

    @Test
    void chipWithTooLittleMemoryForTheEtapeIsRefused() throws IOException {
        String file = _writeEquipeFile("4000001");

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> CsvEquipeHelper.importEquipesUniqueFile(_fixture.raid, file));

        assertTrue(e.getMessage().contains("4000001"));
        assertEquals(0, _fixture.variante.getEquipeVector().getSize());
    }
}
