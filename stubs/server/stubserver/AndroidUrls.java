// Stands in for Android's HTTP stack on the test JVM: Android's HttpURLConnection (OkHttp) percent-encodes the line
// breaks a URL's query carries (getDeepLink sends a Base64.DEFAULT link, which ends with one, unencoded); the JVM's
// own HttpURLConnection sends them raw, which splits the request line, so the call never reaches the stub server.
package stubserver;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class AndroidUrls {
    private static final String INSTALLED_KEY = "stubserver.androidUrls";

    private AndroidUrls() {
    }

    /** Once per JVM: https URLs open their connection with CR and LF percent-encoded, as on a device. */
    static void install() throws IOException {
        if (System.getProperties().put(INSTALLED_KEY, "true") != null) {
            return;
        }
        URL jvmHttps = new URL("https://webapi.example/");   // keeps the JVM's own https handler
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL(jvmHttps, url.toExternalForm().replace("\r", "%0D").replace("\n", "%0A")).openConnection();
            }
        });
    }
}
