/*
 * Finds the newest release the update server offers for the running platform by fetching the
 * server's listing page with the Java HTTP client and scanning it for links to zip files.
 * getTarballName builds a link pattern from the platform name, sends one GET, and keeps the link
 * whose version wins under _compareVersions. An unreachable server, a non-2xx answer or an
 * interrupt ends in null rather than an exception.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.utils.SoftwareUpdater;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Asks the update server for the releases it offers.</p>
 */
final class DistributionServerGateway {

    private DistributionServerGateway() {
    }

    /**
     * <p>Read the listing of the update server's tarballs folder.</p>
     * @return the newest release file name for this platform (e.g. ixvetec-4.2-linux.zip), or null when
     * the server cannot be reached or lists none
     */
    static String getTarballName() {
        // Anything that is neither Linux nor Windows is treated as mac.
        String platform = PlatformSettingsHandler.platformIsLinux() ? "linux"
                : PlatformSettingsHandler.platformIsWindows() ? "windows" : "mac";
        // For href="ixvetec-4.10-linux.zip", group 1 is the file name and group 2 the version
        // 4.10.
        Pattern pattern = Pattern.compile("href=\"(ixvetec-(\\d+(?:\\.\\d+)*)-" + platform + "\\.zip)\"");
        try (HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build()) {
            HttpRequest request = HttpRequest.newBuilder(URI.create(SoftwareUpdater.getUpdateServer()))
                    .timeout(Duration.ofSeconds(10))
                    .build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division keeps the status class: 404 / 100 is 4, so only 200 to 299 pass.
            if (response.statusCode() / 100 != 2) {
                return null;
            }
            String tarballName = null;
            String version = null;
            Matcher matcher = pattern.matcher(response.body());
            while (matcher.find()) {
                // The first match is taken as is; a later one replaces it only when strictly
                // newer, so an equal version keeps the earlier link.
                if (version == null || _compareVersions(matcher.group(2), version) > 0) {
                    tarballName = matcher.group(1);
                    version = matcher.group(2);
                }
            }
            return tarballName;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which is cleared when InterruptedException is thrown,
            // so the caller's thread still sees it.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Numeric, part by part: 4.10 is newer than 4.9.
     */
    private static int _compareVersions(final String version1, final String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A missing part counts as 0, so 4.2 equals 4.2.0 and 4.2 is older than 4.2.1.
            int comparison = Integer.compare(i < parts1.length ? Integer.parseInt(parts1[i]) : 0,
                    i < parts2.length ? Integer.parseInt(parts2[i]) : 0);
            if (comparison != 0) {
                return comparison;
            }
        }
        return 0;
    }
}
