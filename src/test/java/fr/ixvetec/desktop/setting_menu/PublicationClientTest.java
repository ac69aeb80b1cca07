/*
 * Checks PublicationClient against a real SSH server on localhost. It tests that checkConnection
 * accepts only the right password and that publish copies a local file into the remote folder. It
 * also tests that each call leaves no sshj reader thread running, even when an upload fails. Setup
 * skips the tests unless the account variables are set, then scans the localhost host keys into a
 * temporary home, which becomes user.home for the test.
 */
package fr.ixvetec.desktop.setting_menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.model.GlobalSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against an SSH server on localhost:22 only when IXVETEC_SFTP_TEST_PASSWORD (and
 * IXVETEC_SFTP_TEST_USER) are set; the host keys go to a known_hosts under a temporary user.home.
 */
class PublicationClientTest {

    private static final String USER = System.getenv("IXVETEC_SFTP_TEST_USER");
    private static final String PASSWORD = System.getenv("IXVETEC_SFTP_TEST_PASSWORD");

    @TempDir
    Path _home;
    private String _realHome;

    @BeforeEach
    void writeKnownHosts() throws Exception {
        // Without an account the assumption stops the test as skipped, before user.home is
        // changed.
        assumeTrue(PASSWORD != null && USER != null, "no SSH test account");
        IxveTec.setLocaleForTests();
        Files.createDirectories(_home.resolve(".ssh"));
        // ssh-keyscan writes the host keys of localhost into known_hosts so the client finds the
        // host already known; its stderr is discarded, and waitFor lets the file be complete
        // before any test connects.
        new ProcessBuilder("ssh-keyscan", "localhost")
                .redirectOutput(_home.resolve(".ssh/known_hosts").toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start().waitFor();
        // user.home is switched only after the keys are in the temporary .ssh folder.
        _realHome = System.getProperty("user.home");
        System.setProperty("user.home", _home.toString());
    }

    @AfterEach
    void restoreHome() {
        // _realHome stays null when the assumption skipped setup, and System.setProperty rejects a
        // null value.
        if (_realHome != null) {
            System.setProperty("user.home", _realHome);
        }
    }

    @Test
    void theConnectionSucceedsOnlyWithTheRightPassword() throws InterruptedException {
        assertTrue(PublicationClient.checkConnection(
                new GlobalSettings.PublicationSettings("localhost", "/tmp", USER, PASSWORD)));
        assertFalse(PublicationClient.checkConnection(
                new GlobalSettings.PublicationSettings("localhost", "/tmp", USER, PASSWORD + "x")));
        _assertNoSshConnectionIsLeft();
    }

    /** Each connected client runs a reader thread until it is disconnected. */
    private static void _assertNoSshConnectionIsLeft() throws InterruptedException {
        // Polls at most 50 times at 100 ms, about five seconds, because a reader thread can end a
        // little after its client disconnects.
        for (int i = 0; i < 50 && _sshReaderThreadIsAlive(); i++) {
            Thread.sleep(100);
        }
        assertFalse(_sshReaderThreadIsAlive());
    }

    private static boolean _sshReaderThreadIsAlive() {
        // Reader threads are found by their sshj-Reader name prefix among all threads of the JVM.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().startsWith("sshj-Reader"));
    }

    @Test
    void aPublishedFileLandsInTheDestinationFolder() throws Exception {
        Path source = Files.writeString(_home.resolve("resultats.html"), "<p>Résultats</p>");
        // The process id keeps the remote name apart from other runs that write to /tmp.
        String name = "ixvetec-test-" + ProcessHandle.current().pid() + ".html";

        PublicationClient.publish(new GlobalSettings.PublicationSettings("localhost", "/tmp", USER, PASSWORD),
                name, source.toString());

        // The server is localhost, so the uploaded file is read directly from the local /tmp.
        Path published = Path.of("/tmp", name);
        try {
            assertEquals("<p>Résultats</p>", Files.readString(published));
        } finally {
            // The file is deleted even when the assertion fails, so no test file stays in /tmp.
            Files.deleteIfExists(published);
        }

        // A failed upload still releases the connection.
        assertThrows(IOException.class, () -> PublicationClient.publish(
                new GlobalSettings.PublicationSettings("localhost", "/tmp", USER, PASSWORD),
                name, _home.resolve("absent.html").toString()));
        _assertNoSshConnectionIsLeft();
    }
}
