// Stands in for the app's backend, https://webapi.example/api/production/<action> (and its media URLs): a small
// working HTTPS server over the in-memory Store, reached through the test JVM's hosts file and trust store.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on ${stub.server.address}:443 (default 127.0.0.1) with the key in ${tls.dir}/server.p12. Calls to
 * /api/production/&lt;action&gt; go to the action registered under that name by an {@link Area}; the answer is
 * always HTTP 200 with the outcome in "status" (an unknown action answers {"status":0}). /media/&lt;name&gt; serves
 * {@link Store#files}; a path an Area registered as a {@link Area.Page} serves that stand-in page's HTML. Every call
 * prints one line: action, parameters, status.
 * <p>
 * Robolectric may load this class once per sandbox class loader, but port 443 can be bound only once per JVM: the
 * one HttpServer is kept in the system properties, and {@link #start()} points it at this class loader's handler
 * (so it serves the Store the calling test sees).
 */
public final class StubServer {
    private static final String SERVER_KEY = "stubserver.httpServer";
    private static final String HANDLER_KEY = "stubserver.handler";
    private static final String API = "/api/production/";
    private static final String MEDIA = "/media/";
    private static final Map<String, Area.Action> actions = new TreeMap<>();
    private static final Map<String, Area.Page> pages = new TreeMap<>();
    private static final HttpHandler handler = StubServer::handle;

    private StubServer() {
    }

    /** Starts the server once per JVM and makes it serve this class loader's actions and Store. */
    public static synchronized void start() {
        Map<Object, Object> properties = System.getProperties();
        synchronized (properties) {
            if (properties.get(HANDLER_KEY) == handler) {
                return;
            }
            if (actions.isEmpty()) {
                registerAreas();
                Store.reset();
            }
            HttpServer server = (HttpServer) properties.get(SERVER_KEY);
            try {
                if (server == null) {
                    AndroidUrls.install();
                    server = createServer();
                    properties.put(SERVER_KEY, server);
                } else {
                    server.removeContext("/");
                }
            } catch (Exception e) {
                throw new IllegalStateException("stub server: cannot start", e);
            }
            server.createContext("/", handler);
            properties.put(HANDLER_KEY, handler);
        }
    }

    /** Starts the server if needed and puts the Store back to its seed state. */
    public static void reset() {
        start();
        Store.reset();
    }

    public static void log(String line) {
        System.out.println("[stub server] " + line);
    }

    private static HttpServer createServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("tls.dir", "target/test-tls"), "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByName(System.getProperty("stub.server.address", "127.0.0.1"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        log("listening on https://" + address.getHostAddress() + ":443");
        return server;
    }

    /** Lets every "*Area" class of this package register its actions. */
    private static void registerAreas() {
        String[] names;
        try {
            names = new File(StubServer.class.getResource("StubServer.class").toURI()).getParentFile().list();
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot list its package", e);
        }
        for (String name : names) {
            if (name.endsWith("Area.class") && !name.equals("Area.class")) {
                try {
                    Class<?> type = Class.forName(StubServer.class.getPackage().getName() + "." + name.replace(".class", ""));
                    if (Area.class.isAssignableFrom(type)) {
                        Area area = (Area) type.getDeclaredConstructor().newInstance();
                        area.register(actions);
                        area.registerPages(pages);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("stub server: cannot register " + name, e);
                }
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String contentType = "application/json; charset=UTF-8";
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (path.startsWith(MEDIA)) {
            Request.Part file;
            synchronized (Store.class) {
                file = Store.files.get(path.substring(MEDIA.length()));
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = file.bytes;
            contentType = file.contentType;
        } else if (pages.containsKey(path)) {
            String html;
            try {
                Request request = new Request(path, exchange.getRequestURI().getRawQuery(), null, body);
                synchronized (Store.class) {
                    html = pages.get(path).html(request);
                }
                log("page " + path + " " + request);
            } catch (Exception e) {
                html = "<html><body>" + e + "</body></html>";
                log("page " + path + " failed: " + e);
            }
            body = html.getBytes(StandardCharsets.UTF_8);
            contentType = "text/html; charset=UTF-8";
        } else {
            String action = path.startsWith(API) ? path.substring(API.length()) : path;
            JsonObject answer;
            String shown = "";
            try {
                Request request = new Request(action, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                shown = request.toString();
                Area.Action registered = actions.get(action);
                synchronized (Store.class) {
                    answer = registered != null ? registered.handle(request) : Json.status(0);
                    if (Store.nextAppDialogCallback != null && !answer.has("appDialogCallback")) {
                        answer.addProperty("appDialogCallback", Store.nextAppDialogCallback);
                        Store.nextAppDialogCallback = null;
                    }
                }
                log(action + " " + shown + " -> status " + answer.get("status") + (registered == null ? " (unknown action)" : ""));
            } catch (Exception e) {
                answer = Json.status(0);
                log(action + " " + shown + " -> status 0, failed: " + e);
                e.printStackTrace(System.out);
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
