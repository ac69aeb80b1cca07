package fr.ixvetec.desktop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.desktop.raid_file.RaidXmlFileWriter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopPresenterTest {

    @TempDir
    Path _dir;

    @Test
    void zeroHourReachesTheRaidFile() throws Exception {
        IxveTec.setLocaleForTests();
        final DesktopPresenter presenter = new DesktopPresenter(null);
        final Path file = _dir.resolve("raid.grd");

        presenter.setZeroHour(7);
        presenter.setZeroMinute(45);
        RaidXmlFileWriter.writeIntoRaidFile(presenter.getRaid(), file.toString());

        final String xml = Files.readString(file);
        assertTrue(xml.contains("<hzh>7</hzh>") && xml.contains("<hzm>45</hzm>"), xml);
    }
}
