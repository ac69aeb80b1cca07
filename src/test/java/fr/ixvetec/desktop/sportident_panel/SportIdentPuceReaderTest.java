package fr.ixvetec.desktop.sportident_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SportIdentPuceReaderTest {

    /**
     * One hour in milliseconds, the unit of the zero hour and of the Date values checked.
     */
    private static final long HOUR = 3_600_000L;

    @BeforeAll
    static void setUp() {
        IxveTec.setLocaleForTests();
    }

    @Test
    void crcOfPublishedFrameAndCommands() {
        // Each expected value is the CRC of a fixed byte sequence, computed by the reader's own
        // routine through _crc.
        assertEquals(0x6D0A, _crc(0xF0, 0x01, 0x4D));
        assertEquals(0x0414, _crc(0x83, 0x02, 0x74, 0x01));
        assertEquals(0xE209, _crc(0xEF, 0x01, 0x00));
        assertEquals(0xB100, _crc(0xB1, 0x00));
    }

    @Test
    void si10BlocksDecodedAfterZeroHour() {
        // Five 128-byte blocks; each byte not written below keeps the fill value.
        byte[] blocks = new byte[5 * 128];
        Arrays.fill(blocks, (byte) 0xEE);
        _put(blocks, 24, 0x0F, 0x6A, 0xFF, 0xF9);              // 7 012 345
        _put(blocks, 12, 0x00, 0x00, 0x8C, 0xA0);              // start 10:00:00
        _put(blocks, 16, 0x01, 0x00, 0x0A, 0x0A);              // finish 12:00:00 + 0:42:50, PM
        blocks[22] = 2;
        _put(blocks, 128, 0x40, 0x2C, 0x8E, 0xF8);             // code 256 + 44 at 10:10:00
        _put(blocks, 132, 0x00, 0x1F, 0x0E, 0x10);             // code 31 at 1:00:00 AM, after midnight

        // The last argument is the zero hour, 8:00; readings later than it keep their value.
        Puce puce = SportIdentPuceReader._decodeCard(0xE8, blocks, 8 * HOUR);

        assertEquals("7012345", puce.getId());
        assertEquals(10 * HOUR, puce.getStartTime().getTime());
        // 2570_000 ms is 42 min 50 s, added to 12:00 for the afternoon reading.
        assertEquals(12 * HOUR + 2570_000L, puce.getFinishTime().getTime());
        assertEquals(DateTimeUtils.NO_TIME, puce.getCheckTime());
        assertEquals(300, puce.getPartiels().get(0).getCode());
        // 1:00 is before the 8:00 zero hour, so it is read as 1:00 on the next day, 25 hours.
        assertEquals(25 * HOUR, puce.getPartiels().get(1).getTimeAsDate().getTime());
    }

    @Test
    void si5TwelveHourTimesPlacedAfterZeroHour() {
        byte[] block = new byte[128];
        Arrays.fill(block, (byte) 0xEE);
        _put(block, 4, 0x30, 0x39, 0x04);                      // 4 * 100 000 + 12 345
        _put(block, 19, 0x15, 0x18);                           // start 1:30:00, read 13:30:00
        block[23] = 2;
        _put(block, 33, 31, 0x02, 0x58);                       // code 31 at 0:10:00, read 24:10:00

        // With a 13:00 zero hour, the twelve-hour start 1:30 becomes 13:30, and the 0:10 punch,
        // which as 12:10 would still be before the zero hour, becomes 24:10.
        Puce puce = SportIdentPuceReader._decodeCard(0xE5, block, 13 * HOUR);

        assertEquals("412345", puce.getId());
        assertEquals(13 * HOUR + 1_800_000L, puce.getStartTime().getTime());
        // No finish bytes are written, and the decoded puce has no finish time.
        assertEquals(DateTimeUtils.NO_TIME, puce.getFinishTime());
        assertEquals(24 * HOUR + 600_000L, puce.getPartiels().getFirst().getTimeAsDate().getTime());
    }

    @Test
    void chipReadFromStandInStationIsStoredInRaid(@TempDir Path dir) throws Exception {
        assumeTrue(_socatExists(), "socat is not installed");
        Raid raid = new Raid();
        Parcours parcours = new Parcours("P");
        parcours.addEtape(new Etape("E1"));
        ParcoursVariante variante = new ParcoursVariante("V");
        parcours.addVariante(variante);
        raid.getParcoursVector().addParcours(parcours);
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        // The puce id matches the card in cards.txt, which ties the read card to this equipe.
        equipe.setPuceIds("7012345");
        raid.addEquipe(variante, equipe);

        Path cards = Files.writeString(dir.resolve("cards.txt"),
                "7012345 start=10:00:00 finish=11:02:03 31@10:05:00 32@10:20:10\n");
        Process socat = null;
        Process station = null;
        // Released once the first puce has been stored, so the test thread knows when to check the
        // raid.
        CountDownLatch read = new CountDownLatch(1);
        // puceRead stores the puce through SportIdentPuceReaderInResultPanel._storePuceResult and
        // opens the latch; station status changes are ignored.
        SportIdentPuceReader reader = new SportIdentPuceReader(null) {
            @Override
            protected void puceRead(Puce puce) {
                SportIdentPuceReaderInResultPanel._storePuceResult(raid, puce);
                read.countDown();
            }

            @Override
            protected void stationStatusChanged(SportIdentStationState status) {
            }
        };
        try {
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("pc"),
                    "pty,raw,echo=0,link=" + dir.resolve("station")).start();
            for (int i = 0; i < 50 && !Files.exists(dir.resolve("station")); i++) {
                Thread.sleep(100);
            }
            station = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                    "stubs/sportident/StationStandIn.java", dir.resolve("station").toString(), cards.toString())
                    .redirectErrorStream(true).start();
            // The stand-in prints one line once its end of the pair is open
            new BufferedReader(new InputStreamReader(station.getInputStream())).readLine();

            // Zero hour 8:00, set before start.
            reader._zeroTimeInMs = 8 * HOUR;
            reader.setPortName(dir.resolve("pc").toString());
            assertTrue(reader.start());
            // Waits at most 20 seconds for the card to be stored.
            assertTrue(read.await(20, TimeUnit.SECONDS));
        } finally {
            // The reader and both processes are stopped even when a wait fails, so none outlives
            // the test.
            reader.stop();
            _end(station);
            _end(socat);
        }

        PuceResult result = raid.getPuceResultVector().getPuceResultVector().getFirst();
        assertSame(equipe, result.getEquipe());
        // 11:02:03 is 11 hours plus 123 seconds, 123_000 ms.
        assertEquals(11 * HOUR + 123_000L, result.getPuce().getFinishTime().getTime());
        assertEquals(List.of(31, 32), result.getCodes());
    }

    private static int _crc(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so values such as 0xF0 become negative bytes.
            data[i] = (byte) bytes[i];
        }
        return SportIdentPuceReader._crc(data, 0, data.length);
    }

    private static void _put(byte[] blocks, int at, int... bytes) {
        for (int i = 0; i < bytes.length; i++) {
            blocks[at + i] = (byte) bytes[i];
        }
    }

    private static boolean _socatExists() {
        try {
            // A zero exit code from socat -V shows that socat can run; an IOException means it
            // could not be started.
            return new ProcessBuilder("socat", "-V").start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    private static void _end(Process process) throws InterruptedException {
        if (process != null) {
            process.destroy();
            // destroy only asks the process to end, so the wait, capped at 5 s, gives it time to
            // exit.
            process.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
