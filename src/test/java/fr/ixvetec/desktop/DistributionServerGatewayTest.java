/*
 * Runs a local HTTP server whose /tarballs/ listing links zip archives for three platforms and
 * three versions, each with a .sha256 link. The gateway is pointed at that server through the
 * ixvetec.update_server system property. The tests expect the newest release to be picked by
 * version number, and a stopped server to yield null.
 */
package fr.ixvetec.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DistributionServerGatewayTest {

    private HttpServer _server;

    @BeforeEach
    void startServer() throws Exception {
        StringBuilder listing = new StringBuilder("<html><body><ul>");
        for (String platform : new String[]{"linux", "windows", "mac"}) {
            // As text, "4.9" sorts after "4.10"; expecting 4.10 requires numeric comparison, with
            // 4.10 > 4.9 > 4.2.1.
            for (String version : new String[]{"4.9", "4.10", "4.2.1"}) {
                String name = "ixvetec-" + version + "-" + platform + ".zip";
                listing.append("<li><a href=\"").append(name).append("\">").append(name).append("</a></li>");
                // The checksum links sit beside each archive, so the gateway must ignore them when
                // choosing a release.
                listing.append("<li><a href=\"").append(name).append(".sha256\">sha</a></li>");
            }
        }
        byte[] body = listing.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/tarballs/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        _server.start();
        System.setProperty("ixvetec.update_server",
                "http://127.0.0.1:" + _server.getAddress().getPort() + "/tarballs/");
    }

    @AfterEach
    void stopServer() {
        _server.stop(0);
        // Cleared so later tests do not reach a stopped server.
        System.clearProperty("ixvetec.update_server");
    }

    @Test
    void theNewestReleaseOfTheListingIsFound() {
        String tarballName = DistributionServerGateway.getTarballName();

        assertEquals("4.10", DesktopPresenter._extractVersionNumberFromTarballName(tarballName));
    }

    @Test
    void anUnreachableServerGivesNoRelease() {
        // Stopped before the call, so the gateway finds no listing.
        _server.stop(0);

        assertNull(DistributionServerGateway.getTarballName());
    }
}
