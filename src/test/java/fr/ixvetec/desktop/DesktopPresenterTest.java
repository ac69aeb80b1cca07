/*
 * Exercises DesktopPresenter built with no view. The zero hour set through the presenter must be
 * written by RaidXmlFileWriter as hzh and hzm elements. createEquipe must refuse an equipe whose
 * comma-separated puce ids include one already held by another equipe of the raid.
 */
package fr.ixvetec.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.raid_file.RaidXmlFileWriter;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopPresenterTest {

    @TempDir
    Path _dir;

    @Test
    void zeroHourReachesTheRaidFile() throws Exception {
        // The locale is set so that the expected message taken from L10n matches the one the
        // presenter builds.
        IxveTec.setLocaleForTests();
        // A null view lets the presenter run without opening any window.
        final DesktopPresenter presenter = new DesktopPresenter(null);
        final Path file = _dir.resolve("raid.grd");

        presenter.setZeroHour(7);
        presenter.setZeroMinute(45);
        RaidXmlFileWriter.writeIntoRaidFile(presenter.getRaid(), file.toString());

        final String xml = Files.readString(file);
        // The XML is passed as the message so a failure shows what was written.
        assertTrue(xml.contains("<hzh>7</hzh>") && xml.contains("<hzm>45</hzm>"), xml);
    }

    @Test
    void aChipOfAnotherEquipeIsRefusedAmongSeveralIds() {
        IxveTec.setLocaleForTests();
        final DesktopPresenter presenter = new DesktopPresenter(null);
        final Parcours parcours = new Parcours("Petit");
        final ParcoursVariante variante = new ParcoursVariante("Petit-0");
        parcours.addVariante(variante);
        presenter.getRaid().addParcours(parcours);
        final Equipe lynx = new Equipe(presenter.getRaid().getPuceResultVector());
        lynx.setName("Les Lynx");
        lynx.setBib("101");
        lynx.setPuceIds("2002001");
        presenter.getRaid().addEquipe(variante, lynx);

        final Equipe faucons = new Equipe(presenter.getRaid().getPuceResultVector());
        // "3000009,2002001": the first id is free and the second belongs to Les Lynx, so the
        // refusal must come even though only one of the two ids clashes.
        final IllegalArgumentException refusal = assertThrows(IllegalArgumentException.class, () -> presenter.createEquipe(
                faucons, "Les Faucons", "102", "3000009,2002001", false, false, null, false, ""));
        assertEquals(L10n.getString("equipe_editor.error7"), refusal.getMessage());
    }
}
