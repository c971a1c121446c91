/*
 * Checks that reportUsage reaches the licence server's usage endpoint, and that a run carries on
 * when no server listens. The first call goes through the configured HTTP proxy, and
 * LicenceServerLog counts it. The second call points the proxy at a closed port; the test passes
 * as long as reportUsage does not throw.
 */
package utils;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class UsageReporterTest {

    @Test
    public void usageReachesTheServiceAndNeitherRefusalNorNoServerStopsTheRun() throws Exception {
        // The count is taken first because the log keeps requests from earlier tests and runs.
        long before = LicenceServerLog.count("usage");
        new UsageReporter().reportUsage("2024-01-02 10:00:00", "2024-01-02 10:05:00", "SUCCESS");
        assertEquals(before + 1, LicenceServerLog.count("usage"));

        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 picks a free port; closing the socket at the end of the try leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        try {
            new UsageReporter().reportUsage("2024-01-02 10:00:00", "2024-01-02 10:05:00", "SUCCESS");
        } finally {
            // The real proxy port is restored so later tests in this JVM reach the server again.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
