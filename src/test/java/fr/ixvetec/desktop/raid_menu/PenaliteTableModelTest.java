/*
 * Round-trips a penalty through CSV. A raid with one parcours, etape and variante holding two
 * equipes gets a penalty named Retard for the equipe with puces 12,34. The table model's CSV row
 * is checked, exported to bonus.csv and imported back. A second file whose time lacks its hours
 * must raise an error box, which a background thread closes, and add nothing.
 */
package fr.ixvetec.desktop.raid_menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;

import java.awt.Window;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PenaliteTableModelTest {

    @Test
    void penaltiesExportedAsCsvAreImportedBack(@TempDir Path folder) throws Exception {
        IxveTec.setLocaleForTests();
        // The constructor is reached through reflection with setAccessible, and given a null view
        // so no window is built.
        Constructor<DesktopPresenter> constructor = DesktopPresenter.class.getDeclaredConstructor(DesktopView.class);
        constructor.setAccessible(true);
        DesktopPresenter desktopPresenter = constructor.newInstance((DesktopView) null);
        Raid raid = desktopPresenter.getRaid();
        Parcours parcours = new Parcours("P1");
        Etape etape = new Etape("E1");
        parcours.addEtape(etape);
        ParcoursVariante variante = new ParcoursVariante("V1");
        parcours.addVariante(variante);
        raid.addParcours(parcours);
        variante.getEquipeVector().getEquipeVector().add(_equipe(raid, "1", "Lynx", "12,34"));
        variante.getEquipeVector().getEquipeVector().add(_equipe(raid, "2", "Ours", "56"));

        Penalite penalty = new Penalite();
        penalty.setName("Retard");
        penalty.setParcours(parcours);
        penalty.setEtape(etape);
        PenaliteIndividuelle individual = new PenaliteIndividuelle();
        individual.setPuceIds("12,34");
        individual.setPoints(-5);
        individual.setTimeInS(90);
        penalty.addPenaliteIndividuelle(individual);
        raid.getPenaliteVector().add(penalty);

        PenaliteTableModel model = new PenaliteTableModel(raid, parcours, etape);
        // 90 seconds is written as 0:01:30, and -5 points keep their sign.
        assertEquals("1;Lynx;12,34;-5;0:01:30", model.getDataCSV()[0]);
        String filename = folder.resolve("bonus.csv").toString();
        CsvPenaltyHelper.exportPenalties(model, filename);
        RaidMenuPresenter presenter = new RaidMenuPresenter(desktopPresenter, null);
        CsvPenaltyHelper.importAsCsv(presenter, parcours, etape, filename);

        Penalite imported = raid.getPenalite(etape, 1);
        // The name comes from the file name without its .csv extension.
        assertEquals("bonus", imported.getName());
        List<PenaliteIndividuelle> entries = imported.getPenaliteIndividuelleVector();
        // The team without a penalty has empty cells, so its row is skipped.
        assertEquals(1, entries.size());
        assertEquals("12,34", entries.get(0).getPuceIds());
        assertEquals(-5, entries.get(0).getPoints());
        assertEquals(90, entries.get(0).getTimeInS());

        // A time without its hours gets the error box, and the file adds no penalty.
        String badTime = Files.writeString(folder.resolve("retard.csv"), model.getHeaderAsCsv() + "\n1;Lynx;12,34;-5;1:30\n").toString();
        // The watcher starts before the import because the message box blocks the calling thread
        // until it is closed.
        List<String> messages = _closeTheNextMessageBox();
        CsvPenaltyHelper.importAsCsv(presenter, parcours, etape, badTime);
        // Still two, Retard and bonus: the file with the bad time added no penalty.
        assertEquals(2, raid.getPenaliteVector().getPenaliteVector().size());
        assertTrue(messages.get(0).startsWith("Erreur lors de l'import des pénalités"), messages.toString());
    }

    private static List<String> _closeTheNextMessageBox() {
        // CopyOnWriteArrayList because the watcher writes while the test thread reads.
        List<String> messages = new CopyOnWriteArrayList<>();
        Thread watcher = new Thread(() -> {
            // Polls every 100 ms up to 100 times, about ten seconds, and stops once a message is
            // captured.
            for (int i = 0; i < 100 && messages.isEmpty(); i++) {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window instanceof JDialog dialog
                            && dialog.getContentPane().getComponent(0) instanceof JOptionPane pane) {
                        messages.add(String.valueOf(pane.getMessage()));
                        dialog.dispose();
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive if no box ever appears.
        watcher.setDaemon(true);
        watcher.start();
        return messages;
    }

    /**
     * The equipe is not attached to the raid here; the caller adds it to the variante's list.
     */
    private static Equipe _equipe(Raid raid, String bib, String name, String puceIds) {
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setBib(bib);
        equipe.setName(name);
        equipe.setPuceIds(puceIds);
        return equipe;
    }
}
