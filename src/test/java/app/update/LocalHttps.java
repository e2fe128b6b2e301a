package app.update;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.MockWebServer;

/**
 * A local https server for the app upgrade library, which asks its host over https: the library's
 * setting of its check host names the server, whose certificate is for localhost, and this
 * machine's https connections trust it while the test runs.
 */
public final class LocalHttps extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    private SSLSocketFactory platformSockets;

    @Override
    protected void before() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalHttps.class.getResourceAsStream("/tls/localhost.p12.base64")) {
            keys.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(in.readAllBytes())), "localtest".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "localtest".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server.useHttps(tls.getSocketFactory(), false);
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.vivo.upgradelibrary", Context.MODE_PRIVATE).edit()
                .putString("appupgrade_checkupgrade_key", "localhost:" + server.getPort()).commit();
    }

    @Override
    protected void after() {
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // the test is over either way
        }
    }
}
