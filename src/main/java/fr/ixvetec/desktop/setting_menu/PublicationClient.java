package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.io.IOException;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.transport.TransportException;

import net.schmizz.sshj.userauth.UserAuthException;

/**
 * Contains methods for publishing files on a server over SSH.
 */
@ExcludeFromJacocoGeneratedReport
public final class PublicationClient {

    private PublicationClient() {  }

    /**
     * Transfers a file to the SSH server.
     * @param settings The SSH connection settings to the server.
     * @param filename The target file name for the uploaded file on the server.
     * @param sourceAbsoluteFilename The absolute file name of the file to upload.
     * @throws IOException Thrown if an error occurs during file transfer or SSH connection.
     */
    public static void publish(GlobalSettings.PublicationSettings settings, String filename, String sourceAbsoluteFilename)
            throws IOException {
        // Connection and authentication both finish before any path is built, so a bad host or bad
        // credentials throw before any upload starts.
        SSHClient client = _setupClient(settings);

        String targetDirectory = settings.getDestinationFolder();
        // This guarantees exactly one separator before the file name: "/srv/www" with "a.html"
        // gives "/srv/www/a.html", and "/srv/www/" is used as it is. An empty folder becomes "/",
        // so the file lands at the remote root.
        if (!targetDirectory.endsWith("/")) {
            targetDirectory += "/";
        }
        // Combine the target directory with the actual filename
        String remoteAbsoluteFilename = targetDirectory + filename;
        // Publish the file to the configured remote path on the server; the client is
        // disconnected whether or not the upload succeeds.
        try {
            _upload(client, sourceAbsoluteFilename, remoteAbsoluteFilename);
        } finally {
            _disconnect(client);
        }
    }

    /**
     * Checks the SSH connection with the provided settings.
     * @param settings The SSH connection settings to check.
     * @return true if the connection and authentication were successful, false otherwise.
     */
    public static boolean checkConnection(GlobalSettings.PublicationSettings settings) {
        // Any IOException from connecting, authenticating or disconnecting gives false. The
        // localized message is dropped, so callers only learn pass or fail.
        try {
            SSHClient client = _setupClient(settings);
            _disconnect(client);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Connects to the SSH server.
     *
     * @return a client ready to use.
     */
    private static SSHClient _setupClient(GlobalSettings.PublicationSettings settings) throws IOException {
        SSHClient client = new SSHClient();
        // The value is in milliseconds, so an unreachable host fails within 5 seconds instead of
        // waiting on the system default.
        client.setConnectTimeout(5000);

        // Connecting must come before authPassword, because authentication runs over the open
        // transport.
        _connectClient(client, settings.getHost());

        try {
            _authenticateClient(
                    client,
                    settings.getUsername(),
                    settings.getPassword()
            );
        } catch (IOException e) {
            // The connected client is released before the authentication error is passed on.
            _disconnect(client);
            throw e;
        }

        return client;
    }

    private static void _connectClient(SSHClient client, String host) throws IOException {
        try {
            // Known hosts are loaded before connect so the server's host key is checked against
            // them. A key that fails the check makes connect throw, and it is reported as the
            // generic connect error.
            client.loadKnownHosts();
            client.connect(host);
        } catch (IOException e) {
            throw new IOException(L10n.getString("connection_view.info.error_connect"));
        }
    }

    private static void _authenticateClient(SSHClient client, String username, String password) throws IOException {
        try {
            // Rejected credentials and transport failures get separate localized messages. Any
            // other IOException from authPassword propagates unchanged.
            client.authPassword(username, password);
        } catch (UserAuthException e) {
            throw new IOException(L10n.getString("connection_view.info.error_authorization"));
        } catch (TransportException e) {
            throw new IOException(L10n.getString("connection_view.info.error_transport"));
        }
    }

    /**
     * Upload the file to the SSH server
     *
     * @param client                     The SSH client
     * @param sourceLocalAbsoluteFilename   Absolute path to the local file to upload
     * @param destinationFilename   name of the file to upload on the SSH server
     * @throws IOException Thrown if uploading goes wrong
     */
    private static void _upload(SSHClient client, String sourceLocalAbsoluteFilename, String destinationFilename) throws IOException {
        // Try-with-resources closes the SFTP session even when put fails. The SSH client itself
        // stays connected and is the caller's to disconnect.
        try (SFTPClient sftpClient = client.newSFTPClient()) {
            sftpClient.put(sourceLocalAbsoluteFilename, destinationFilename);
        } catch (IOException e) {
            // Unlike the connect and authentication errors, this message carries the underlying
            // cause text.
            throw new IOException(L10n.getString("connection_view.info.error_upload", e.getMessage()));
        }
    }

    /**
     * Disconnection of the client
     *
     * @param client the SSH client
     * @throws IOException Thrown if something goes wrong
     */
    private static void _disconnect(SSHClient client) throws IOException {
        try {
            // A failed disconnect is also an IOException, so checkConnection returns false even
            // after authentication succeeded.
            client.disconnect();
        } catch (IOException ignored) {
            throw new IOException(L10n.getString("connection_view.info.error_disconnect"));
        }
    }

}
