/*
 * Downloads the update archive for the current platform and its SHA-256 checksum from the update
 * server, checks the archive against that checksum, and unpacks it into a new temporary directory.
 * It then starts a detached shell command that copies the new files over the installation and
 * relaunches the application, and finally the JVM exits. update runs these steps in a fixed order,
 * and any failure before the command launch throws without touching the installed files. Each
 * shell command sleeps two seconds before copying, which gives this process time to reach
 * System.exit.
 */
package fr.ixvetec.utils;

import fr.ixvetec.IxveTec;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

public class SoftwareUpdater {
    /**
     * Default base address; the archive file names are appended straight after it, so it must end
     * with a slash.
     */
    private static final String UPDATE_SERVER = "https://downloads.example/wp-content/geraid/tarballs/";
    private static final String TEMP_DIR_PREFIX = "geraid_update_";
    /**
     * The version fills the %s, e.g. "3.1" gives "ixvetec-3.1-linux.zip".
     */
    private static final String LINUX_ZIP_FILENAME = "ixvetec-%s-linux.zip";
    private static final String MACOS_ZIP_FILENAME = "ixvetec-%s-mac.zip";
    private static final String WINDOWS_ZIP_FILENAME = "ixvetec-%s-windows.zip";

    /**
     * The update server: the ixvetec.update_server system property, else UPDATE_SERVER.
     */
    public static String getUpdateServer() {
        // The property can be given on the command line with -D to point updates at another
        // server.
        return System.getProperty("ixvetec.update_server", UPDATE_SERVER);
    }

    public static void update(String version) throws IOException, NoSuchAlgorithmException, URISyntaxException {

        String updateUrl = _getUpdateUrl(version);
        // The checksum file sits next to the archive, with ".sha256" appended to the archive URL.
        String checkSumUrl = updateUrl + ".sha256";

        // The checksum is fetched first, so a missing checksum file throws before any temporary
        // file is created.
        String expectedChecksum = _downloadChecksum(checkSumUrl);

        Path zipPath = Files.createTempFile("update", ".zip");
        _downloadFile(updateUrl, zipPath);

        // A mismatch stops the update before anything is unpacked or copied.
        if (!_verifyChecksum(zipPath, expectedChecksum)) {
            throw new IOException("Le fichier téléchargé semble corrompu.");
        }

        Path tempDir = Files.createTempDirectory(TEMP_DIR_PREFIX);
        _unzip(zipPath, tempDir);

        _runUpdateCommand(tempDir);

        // The JVM ends here, so code after a call to update never runs. Other platforms reach this
        // too, after the message dialog.
        System.exit(0); // Exit program.
    }


    private static String _getUpdateUrl(String version){
        String updateUrl;
        // Linux is checked, then Windows, and any other platform falls through to the macOS
        // archive.
        if (PlatformSettingsHandler.platformIsLinux()){
            updateUrl = getUpdateServer() + String.format(LINUX_ZIP_FILENAME, version);
        } else if (PlatformSettingsHandler.platformIsWindows()) {
            updateUrl = getUpdateServer() + String.format(WINDOWS_ZIP_FILENAME, version);
        } else {
            updateUrl = getUpdateServer() + String.format(MACOS_ZIP_FILENAME, version);
        }
        return updateUrl;
    }


    private static String _downloadChecksum(String urlStr) throws IOException {
        URL url = URI.create(urlStr).toURL();
        try (InputStream in = url.openStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // Only the first line is read, with surrounding whitespace trimmed. An empty response
            // makes readLine return null, which throws a NullPointerException.
            return reader.readLine().trim();
        }
    }


    private static void _downloadFile(String urlString, Path destination) throws IOException {
        URL url = URI.create(urlString).toURL();
        try (InputStream in = url.openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // file; without it Files.copy would throw FileAlreadyExistsException.
            Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }


    private static boolean _verifyChecksum(Path file, String expectedChecksum) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream fis = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            // The file is hashed in 8192-byte chunks, so the whole archive is never held in
            // memory.
            while ((bytesRead = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
        }
        byte[] hashBytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : hashBytes) {
            // Each byte becomes two lowercase hex digits, e.g. 0x0A gives "0a", so the 32-byte
            // digest gives 64 characters. equalsIgnoreCase also accepts an uppercase expected
            // value.
            sb.append(String.format("%02x", b));
        }
        return sb.toString().equalsIgnoreCase(expectedChecksum);
    }


    private static void _unzip(Path zipFilePath, Path destinationDirectory) throws IOException {
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath.toFile()))) {
            for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                Path filePath = destinationDirectory.resolve(entry.getName());
                if (!entry.isDirectory()) {
                    // Parent folders are created because a file entry may come before its
                    // directory entry, or have none.
                    Files.createDirectories(filePath.getParent());
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath.toFile()))) {
                        byte[] bytesIn = new byte[4096];
                        int read;
                        while ((read = zipIn.read(bytesIn)) != -1) {
                            bos.write(bytesIn, 0, read);
                        }
                    }
                } else {
                    Files.createDirectories(filePath);
                }
                // Each entry is closed before getNextEntry moves the stream to the next one.
                zipIn.closeEntry();
            }
        }
    }


    private static void _runUpdateCommand(Path newFilesDir) throws IOException, URISyntaxException {
        // The code source location is the running jar, and its parent folder is treated as the
        // installation directory.
        File currentJar = new File(SoftwareUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File appDir = currentJar.getParentFile();

        // The relaunch uses the same Java runtime that is running now.
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String source = newFilesDir.toAbsolutePath().toString();
        String destination = appDir.getAbsolutePath();
        String jarPath = currentJar.getAbsolutePath();

        // A minimized, detached cmd waits two seconds, copies the geraidv3 subfolder of the
        // unpacked files recursively over the installation, then restarts the jar.
        if (PlatformSettingsHandler.platformIsWindows()) {
            String[] command = {
                    "cmd",
                    "/c",
                    String.format("start \"\" /min cmd /c " +
                            "\"timeout /t 2 > NUL & xcopy /E /Y \"%s\\geraidv3\" \"%s\" & " +
                            "start /min \"\" \"%s\" -jar \"%s\"\"", source, destination, javaBin, jarPath)
            };
            Runtime.getRuntime().exec(command);
        } else if (PlatformSettingsHandler.platformIsLinux()) {
            // Deletes the installed libs folder, copies the contents of the ixvetec subfolder over
            // the installation, makes the ixvetec launcher executable, then restarts the jar in
            // the background.
            String[] command = {
                    "/bin/sh",
                    "-c",
                    String.format("sleep 2; rm -r \"%s/libs/\"; cp -rp \"%s/ixvetec/\"* \"%s\"/; chmod 755 \"%s/ixvetec\"; \"%s\" -jar \"%s\" &",
                            destination, source, destination, destination, javaBin, jarPath)
            };
            Runtime.getRuntime().exec(command);
        } else if (PlatformSettingsHandler.platformIsMacOs()) {
            Path path = Paths.get(destination);
            // Three parent steps up from the jar folder, e.g.
            // /Applications/ixvetec.app/Contents/Resources/Java gives /Applications/ixvetec.app,
            // whose Contents folder is replaced.
            String macDestination = path.getParent().getParent().getParent().toString();

            String[] command = {
                    "/bin/sh",
                    "-c",
                    String.format("sleep 2; setopt rmstarsilent; rm -rf \"%s/Contents\"; " +
                                    "cp -rp \"%s/ixvetec.app/\"* \"%s\"; " +
                                    " chmod 755 \"%s/Contents/MacOS/universalJavaApplicationStub\"; " +
                                    "open \"%s\" &",
                            macDestination, source, macDestination, macDestination, macDestination)
            };
            // After the copy, open relaunches the bundle.
            Runtime.getRuntime().exec(command);
        } else {
            // Other platforms only see this message, and no files are copied.
            JOptionPane.showMessageDialog(IxveTec.getRootFrame(),
                    "Pas encore implémenté",
                    "Attention", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
