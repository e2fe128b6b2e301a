/*
 * JUnit rule that starts a MockWebServer before each test and publishes its base URL in the
 * tws.server system property, then clears the property and shuts the server down after.
 */
package app.update;

import java.io.IOException;

import org.junit.rules.ExternalResource;

import okhttp3.mockwebserver.MockWebServer;

/**
 * A local update server for a test: the setting that the update requests read ({@code tws.server})
 * names it while the test runs.
 */
public final class UpdateServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        server.start();
        // url("") ends in a slash; stripping it lets callers append paths such as /ptsou/api2.do
        // without a double slash.
        System.setProperty("tws.server", server.url("").toString().replaceAll("/$", ""));
    }

    @Override
    protected void after() {
        // The property is cleared first, so no later code reads a URL for a stopped server.
        System.clearProperty("tws.server");
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // the test is over either way
        }
    }
}
