/*
 * Checks that RaidHtmlWriter.generate wraps the given markup in a body, writes it with its
 * accented text intact and returns true, and that it returns false when the target folder does not
 * exist.
 */
package fr.ixvetec.desktop.raid_menu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidHtmlWriterTest {

    @Test
    void theSummaryIsSavedAsAUtf8PageOrReportsFailure(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("raid-resume.html");

        assertTrue(RaidHtmlWriter.generate("<h1>Parcours élite</h1>", file.toString()));
        assertTrue(Files.readString(file).contains("<body><h1>Parcours élite</h1></body>"));
        assertFalse(RaidHtmlWriter.generate("<h1/>", dir.resolve("absent").resolve("r.html").toString()));
    }
}
