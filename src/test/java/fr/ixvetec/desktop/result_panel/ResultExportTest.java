package fr.ixvetec.desktop.result_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.ParcoursVisualizationLevel;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.result.puce.PuceResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultExportTest {

    @TempDir
    Path _dir;

    private final Categorie _categorie = new Categorie("Mixte", "MX");

    /**
     * A raid with parcours "Court" (teams "Lents" then "Rapides") and "Long" (team "Seuls"), one
     * etape each, started at 9:00 and finished after the given minutes.
     */
    private Raid _createRaid() {
        final Raid raid = new Raid();
        raid.setRaidName("Raid");
        raid.addCategorie(_categorie);
        _addParcours(raid, "Court", new String[] {"Lents", "Rapides"}, new int[] {90, 60});
        _addParcours(raid, "Long", new String[] {"Seuls"}, new int[] {120});
        return raid;
    }

    private void _addParcours(final Raid raid, final String name, final String[] equipeNames, final int[] minutes) {
        final Parcours parcours = new Parcours(name);
        parcours.addVariante(new ParcoursVariante(name + "-0"));
        final Etape etape = new Etape(name + "-E1");
        parcours.addEtape(etape);
        raid.addParcours(parcours);
        for (int i = 0; i < equipeNames.length; i++) {
            final Equipe equipe = new Equipe(raid.getPuceResultVector());
            equipe.setName(equipeNames[i]);
            equipe.setBib(name + i);
            equipe.setPuceIds(name + "-" + i);
            equipe.setCategorie(_categorie);
            raid.addEquipe(parcours.getVarianteVector().getVarianteParcoursVector().get(0), equipe);
            final PuceResult puceResult = new PuceResult();
            puceResult.setParcours(parcours);
            puceResult.setEtape(etape);
            puceResult.setEquipe(equipe);
            puceResult.getPuce().setId(name + "-" + i);
            puceResult.getPuce().setStartTime(etape.getStartHour());
            puceResult.getPuce().setFinishTime(new Date(etape.getStartHour().getTime() + minutes[i] * 60_000L));
            raid.addPuceResult(puceResult);
        }
    }

    @Test
    void exportsAParcoursRankingAsCsv() throws Exception {
        final Raid raid = _createRaid();
        final ParcoursResult result = new ParcoursResult(raid, raid.getParcoursVector().getParcoursVector().get(0),
                _categorie, ParcoursVisualizationLevel.SIMPLE, true, false);
        final Path file = _dir.resolve("court.csv");

        CsvWriter.export(new ParcoursTableModel(result), file.toString());

        final List<String> lines = Files.readAllLines(file);
        final String[] headers = result.getTableColumnHeaders();
        assertEquals(3, lines.size());
        assertEquals(headers[0] + Arrays.stream(headers, 1, headers.length).map(h -> ";\"" + h + "\"").collect(Collectors.joining()),
                lines.get(0));
        // The faster team comes first.
        assertTrue(lines.get(1).startsWith("1;\"Court1\";\"Court-1\";\"Rapides\";\"MX\""), lines.get(1));
        assertTrue(lines.get(2).startsWith("2;\"Court0\";\"Court-0\";\"Lents\""), lines.get(2));
    }

    @Test
    void writesTheGlobalResultsPageOfEveryParcours() throws Exception {
        final Raid raid = _createRaid();

        final String byParcours = HtmlWriter.refreshResults(_dir.toString(), raid, true, false);

        assertEquals(_dir.resolve("Raid.html").toString(), byParcours);
        final String page = Files.readString(Path.of(byParcours));
        assertTrue(page.indexOf("Court") < page.indexOf("Rapides") && page.indexOf("Rapides") < page.indexOf("Lents"));
        assertTrue(page.indexOf("Lents") < page.indexOf(L10n.getString("parcours") + " : Long"));
        assertTrue(page.contains("Seuls"));

        HtmlWriter.refreshResults(_dir.toString(), raid, false, false);
        final String byEtape = Files.readString(Path.of(byParcours));
        assertTrue(byEtape.contains(L10n.getString("etape") + " : Court-E1") && byEtape.contains(L10n.getString("etape") + " : Long-E1"));
    }

    private JTable _courtTable(final Raid raid) {
        return new JTable(new ParcoursTableModel(new ParcoursResult(raid, raid.getParcoursVector().getParcoursVector().get(0),
                _categorie, ParcoursVisualizationLevel.SIMPLE, true, false)));
    }

    @Test
    void exportsAParcoursRankingAsHtml() throws Exception {
        final String path = HtmlWriter.exportResults(_dir.toString(), "Raid", VisualizationType.PARCOURS, "Court", "MX",
                null, null, _courtTable(_createRaid()));

        assertEquals(_dir.resolve("Raid_Court_MX.html").toString(), path);
        final String page = Files.readString(Path.of(path));
        assertTrue(page.indexOf("Rapides") > 0 && page.indexOf("Rapides") < page.indexOf("Lents"), page);
    }

    @Test
    void podiumKeepsTheFirstPlaces() {
        final String podium = HtmlWriter.exportPodiumAsHtml("Court", "Mixte", null, null, _courtTable(_createRaid()), 1,
                VisualizationType.PARCOURS);

        assertTrue(podium.contains("Court") && podium.contains("Rapides"), podium);
        assertFalse(podium.contains("Lents"), podium);
    }
}
