/*
 * Exercises the team CSV import and export against a fixture etape of 21 balises. It covers import
 * from a single file, refusal of a chip that cannot hold the etape, an export read back into
 * another raid, and the two-file template import that hands out puces to equipiers and then to
 * vacant teams. Each test gets a fresh fixture and a fresh temporary directory.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.L10n;
import fr.ixvetec.model.RaidFixture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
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

    /**
     * The header line comes from the localized export header, so the data row has to follow its
     * column layout.
     */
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
        // The chip number alone decides the refusal here: the row is otherwise identical to the
        // one the first test accepts.
        String file = _writeEquipeFile("4000001");

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> CsvEquipeHelper.importEquipesUniqueFile(_fixture.raid, file));

        // The message names the refused chip, and no team is left in the variante, so nothing is
        // added before the refusal.
        assertTrue(e.getMessage().contains("4000001"));
        assertEquals(0, _fixture.variante.getEquipeVector().getSize());
    }

    @Test
    void exportedEquipesAreReadBackByTheUniqueFileImport() throws IOException {
        // Two puce ids in one comma-separated field; both must come back in the same order.
        _fixture.addEquipe("7", "Les Lynx", "12345,12346").getEquipierVector().addEquipier(new Equipier("Martin", "Anne"));
        File file = _dir.resolve("export.csv").toFile();
        CsvEquipeHelper._exportEquipes(_fixture.raid, file);

        // The raid that reads the file back has a single balise, so the import only has the
        // exported rows to go on.
        RaidFixture other = new RaidFixture(31);
        CsvEquipeHelper.importEquipesUniqueFile(other.raid, file.toString());

        Equipe equipe = other.variante.getEquipeVector().getEquipeVector().get(0);
        assertEquals("Les Lynx", equipe.getName());
        assertEquals(List.of("12345", "12346"), equipe.getPuceIds());
        assertEquals("Martin Anne", equipe.getEquipierNames());
    }

    @Test
    void filledTemplatesGiveOnePucePerEquipierThenOneToEachVacantEquipe() throws IOException {
        Path equipes = _dir.resolve("equipes.csv");
        Path puces = _dir.resolve("puces.csv");
        CsvEquipeHelper.exportEquipesTemplate(equipes.toString());
        CsvEquipeHelper.exportPucesTemplate(puces.toString());
        // The leading line break puts the team row on its own line after the template's content;
        // the row lists two equipiers.
        Files.writeString(equipes, "\n7;Les Lynx;MX;Epee;;Martin;Anne;Durand;Paul", StandardOpenOption.APPEND);
        Files.writeString(puces, "\n12345\n12346\n12347", StandardOpenOption.APPEND);
        // This team is in the variante before the import and has an empty bib, so it stays at
        // index 0.
        _fixture.addEquipe("", "Les Ours", "22222");

        // The variante is looked up by name and mapped to 1; the expected outcome below has
        // exactly one vacant team, Vacant-0.
        CsvEquipeHelper.importEquipesAndPuces(_fixture.raid, equipes.toString(), puces.toString(),
                Map.of(_fixture.variante.getName(), 1), 0);

        // The equipe without a bib is left aside: the vacant equipe takes the bib after the 7 of
        // the same import, so it is listed after it.
        List<Equipe> imported = _fixture.variante.getEquipeVector().getEquipeVector();
        // Les Lynx has two equipiers, so it takes the first two puces of the file in order,
        // leaving 12347 for the vacant team.
        assertEquals(List.of("12345", "12346"), imported.get(1).getPuceIds());
        assertEquals("Vacant-0", imported.get(2).getName());
        assertEquals("8", imported.get(2).getBib());
        assertEquals(List.of("12347"), imported.get(2).getPuceIds());
    }
}
