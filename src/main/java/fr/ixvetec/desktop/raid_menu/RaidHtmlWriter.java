package fr.ixvetec.desktop.raid_menu;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * <p>Writes the raid summary as an HTML page.</p>
 */
final class RaidHtmlWriter {

    private static final String HTML_HEADER =
            "<!DOCTYPE html><html lang=\"fr-FR\"><head><meta charset=\"UTF-8\"></head><body>";
    private static final String HTML_FOOTER = "</body></html>";

    private RaidHtmlWriter() {
    }

    /**
     * @param htmlBody the summary, an HTML fragment
     * @param absoluteFilename the file to write
     * @return true when the file was written
     */
    static boolean generate(String htmlBody, String absoluteFilename) {
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(Paths.get(absoluteFilename)),
                StandardCharsets.UTF_8)) {
            writer.write(HTML_HEADER + htmlBody + HTML_FOOTER);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
