/*
 * Exercises the result panel's exports on a small raid: a parcours ranking written as CSV, the
 * global HTML page grouped by parcours or by etape, a ranking page and a podium built from a
 * JTable, and the paged printing of the parcours, etape and epreuve table models. Each test builds
 * its raid through _createRaid or _addParcours, which put equipes in a variante and add one
 * PuceResult per equipe with its start and finish times.
 */
package fr.ixvetec.desktop.result_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.StandardEpreuveFactory;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.EpreuveVisualizationLevel;
import fr.ixvetec.result.EtapeVisualizationLevel;
import fr.ixvetec.result.ParcoursVisualizationLevel;
import fr.ixvetec.result.epreuve.EpreuveResult;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.result.puce.PuceResult;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.DebugGraphics;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultExportTest {

    @TempDir
    Path _dir;

    /**
     * Passed to every equipe, result and export, so all rows fall in one category; its short name
     * MX shows up in the CSV row and in the exported file name.
     */
    private final Categorie _categorie = new Categorie("Mixte", "MX");

    /**
     * A raid with parcours "Court" (teams "Lents" then "Rapides") and "Long" (team "Seuls"), one
     * etape each, started at 9:00 and finished after the given minutes.
     */
    private Raid _createRaid() {
        final Raid raid = new Raid();
        raid.setRaidName("Raid");
        raid.addCategorie(_categorie);
        // Lents gets 90 minutes and Rapides 60, so Rapides ranks first even though it was added
        // second, and the ordering checks rely on that reversal.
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
        // Equipe i gets bib name+i and puce id name-i, for example Court1 and Court-1 for Rapides,
        // the values the CSV test expects.
        for (int i = 0; i < equipeNames.length; i++) {
            final Equipe equipe = new Equipe(raid.getPuceResultVector());
            equipe.setName(equipeNames[i]);
            equipe.setBib(name + i);
            equipe.setPuceIds(name + "-" + i);
            equipe.setCategorie(_categorie);
            // The equipe joins the only variante of the parcours.
            raid.addEquipe(parcours.getVarianteVector().getVarianteParcoursVector().get(0), equipe);
            final PuceResult puceResult = new PuceResult();
            puceResult.setParcours(parcours);
            puceResult.setEtape(etape);
            puceResult.setEquipe(equipe);
            puceResult.getPuce().setId(name + "-" + i);
            puceResult.getPuce().setStartTime(etape.getStartHour());
            // The finish is minutes[i] after the etape start hour; the long literal 60_000L makes
            // the product a long.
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
        // One header line plus one line per equipe of Court; the equipe of Long is not part of
        // this ranking.
        assertEquals(3, lines.size());
        // The first header is written bare, and each later one follows a semicolon inside double
        // quotes.
        assertEquals(headers[0] + Arrays.stream(headers, 1, headers.length).map(h -> ";\"" + h + "\"").collect(Collectors.joining()),
                lines.get(0));
        // The faster team comes first.
        assertTrue(lines.get(1).startsWith("1;\"Court1\";\"Court-1\";\"Rapides\";\"MX\""), lines.get(1));
        assertTrue(lines.get(2).startsWith("2;\"Court0\";\"Court-0\";\"Lents\""), lines.get(2));
    }

    @Test
    void writesTheGlobalResultsPageOfEveryParcours() throws Exception {
        final Raid raid = _createRaid();

        // true asks for the page grouped by parcours, and the returned path is the raid name plus
        // .html inside the given folder.
        final String byParcours = HtmlWriter.refreshResults(_dir.toString(), raid, true, false);

        assertEquals(_dir.resolve("Raid.html").toString(), byParcours);
        final String page = Files.readString(Path.of(byParcours));
        // Court's ranking comes first, and inside it Rapides precedes Lents.
        assertTrue(page.indexOf("Court") < page.indexOf("Rapides") && page.indexOf("Rapides") < page.indexOf("Lents"));
        assertTrue(page.indexOf("Lents") < page.indexOf(L10n.getString("parcours") + " : Long"));
        assertTrue(page.contains("Seuls"));

        // false rewrites the same Raid.html grouped by etape, with one heading for each etape of
        // each parcours.
        HtmlWriter.refreshResults(_dir.toString(), raid, false, false);
        final String byEtape = Files.readString(Path.of(byParcours));
        assertTrue(byEtape.contains(L10n.getString("etape") + " : Court-E1") && byEtape.contains(L10n.getString("etape") + " : Long-E1"));
    }

    /**
     * Wraps a fresh Court ranking in a JTable, the form from which the HTML ranking and podium
     * exporters read their rows.
     */
    private JTable _courtTable(final Raid raid) {
        return new JTable(new ParcoursTableModel(new ParcoursResult(raid, raid.getParcoursVector().getParcoursVector().get(0),
                _categorie, ParcoursVisualizationLevel.SIMPLE, true, false)));
    }

    @Test
    void exportsAParcoursRankingAsHtml() throws Exception {
        // The file name joins the raid name, the parcours name and the category short name with
        // underscores.
        final String path = HtmlWriter.exportResults(_dir.toString(), "Raid", VisualizationType.PARCOURS, "Court", "MX",
                null, null, _courtTable(_createRaid()));

        assertEquals(_dir.resolve("Raid_Court_MX.html").toString(), path);
        final String page = Files.readString(Path.of(path));
        // indexOf > 0 shows that Rapides is present, and its place before Lents shows that the
        // rows keep the table's ranking order.
        assertTrue(page.indexOf("Rapides") > 0 && page.indexOf("Rapides") < page.indexOf("Lents"), page);
    }

    @Test
    void podiumKeepsTheFirstPlaces() {
        // The limit of 1 keeps only the first place, so the slower Lents is left out.
        final String podium = HtmlWriter.exportPodiumAsHtml("Court", "Mixte", null, null, _courtTable(_createRaid()), 1,
                VisualizationType.PARCOURS);

        assertTrue(podium.contains("Court") && podium.contains("Rapides"), podium);
        assertFalse(podium.contains("Lents"), podium);
    }

    @Test
    void printedRankingsShowEveryRowOnceAboveTheFooter() throws Exception {
        // Forty equipes E0 to E39 finish in 60 to 99 minutes, so at ten rows a page each model
        // needs several pages; an epreuve is attached to the etape so that an EpreuveResult can be
        // built for it.
        final int count = 40;
        final String[] names = IntStream.range(0, count).mapToObj(i -> "E" + i).toArray(String[]::new);
        final Raid raid = new Raid();
        raid.setRaidName("Raid");
        raid.addCategorie(_categorie);
        _addParcours(raid, "Court", names, IntStream.range(0, count).map(i -> 60 + i).toArray());
        final Parcours parcours = raid.getParcoursVector().getParcoursVector().get(0);
        final Etape etape = parcours.getEtapeVector().get(0);
        final Epreuve epreuve = new StandardEpreuveFactory().createEpreuve(new Balise(0));
        epreuve.setName("Course");
        parcours.addEpreuveToEtape(etape, epreuve);
        // 108 high less the 8 kept for the footer: 10 lines of 10 a page
        final Paper paper = new Paper();
        paper.setImageableArea(0, 0, 500, 108);
        final PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);

        // The same page checks run on all three table models, each printed as a Printable.
        for (final Printable model : List.of(
                new ParcoursTableModel(new ParcoursResult(raid, parcours, _categorie, ParcoursVisualizationLevel.SIMPLE, true, false)),
                new EtapeTableModel(new EtapeResult(raid, etape, parcours, null, _categorie, EtapeVisualizationLevel.SIMPLE, true, false)),
                new EpreuveTableModel(new EpreuveResult(raid, epreuve, etape, null, _categorie, EpreuveVisualizationLevel.SIMPLE, true, false)))) {
            final List<String> printedNames = new ArrayList<>();
            // The subclass overrides drawString to record rows instead of drawing them, while
            // other calls go to the image's graphics.
            final DebugGraphics graphics = new DebugGraphics(new BufferedImage(500, 120, BufferedImage.TYPE_INT_RGB).createGraphics()) {
                @Override
                public void drawString(final String text, final int x, final int y) {
                    // A row is "rank  name"; titles and the page number are not.
                    if (text.matches("\\d+  E\\d+")) {
                        // A y above 100 would put the row into the strip kept for the footer.
                        assertTrue(y <= 100, text + " at " + y);
                        // Only the name is kept, for example E7 from "8  E7", so rows can be
                        // compared without their rank.
                        printedNames.add(text.substring(text.indexOf('E')));
                    }
                }
            };
            // Pages are asked for from 0 until the model answers NO_SUCH_PAGE; the bound of 10
            // stops a model that never does.
            for (int page = 0; model.print(graphics, pageFormat, page) == Printable.PAGE_EXISTS; page++) {
                assertTrue(page < 10);
            }
            // Comparing the sorted lists, duplicates included, proves that each name is printed
            // exactly once across all pages and none is lost at a page break.
            assertEquals(Arrays.stream(names).sorted().toList(), printedNames.stream().sorted().toList(), model.getClass().getSimpleName());
        }
    }
}
