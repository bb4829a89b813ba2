// Stands in for the app's content server (content-host.example): archive, feed, stylesheet, ad images and the endpoint.php form handler.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small replacement of the content server on the JDK's own HTTP server. It listens on
 * 127.0.0.1, port 80 (http) and 443 (https), and serves the files of the content folder (system
 * property contentServer.content, default stubs/server/content) for GET and POST alike; any other
 * path gives 404. POST /endpoint.php takes {"method": ..., "data": {...}}: "register" keeps a
 * subscriber, "contact" keeps a message. The TLS key comes from the PKCS12 keystore that the build
 * makes (system property contentServer.keystore, default target/content-host.p12).
 */
public final class ContentServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] FILES = {"/my-archive.zip", "/feed3.json", "/CSSpost.css",
            "/728x90.png", "/320x50.png", "/300x250.png"};

    private static final Set<String> subscribers = new HashSet<>();
    private static final List<JsonObject> messages = new ArrayList<>();
    private static boolean started;

    private ContentServer() {
    }

    /** Starts the http and https listeners once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("contentServer.keystore", "target/content-host.p12"))) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", ContentServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Content server on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    /** The subscribed emails, lower-cased. */
    public static synchronized Set<String> subscriberEmails() {
        return new HashSet<>(subscribers);
    }

    /** The contact messages kept so far, oldest first. */
    public static synchronized List<JsonObject> contactMessages() {
        return new ArrayList<>(messages);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(System.getProperty("contentServer.content", "stubs/server/content"), path);
        if (path.equals("/endpoint.php")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(exchange, 200, endpoint(body).getBytes(StandardCharsets.UTF_8));
        } else if (List.of(FILES).contains(path) && file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one endpoint.php request body with the JSON text to send back. */
    private static synchronized String endpoint(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject data = request.getAsJsonObject("data");
        String method = request.get("method").getAsString();
        if (method.equals("register")) {
            JsonArray errors = new JsonArray();
            if (text(data, "email").isEmpty()) {
                errors.add("Email is required");
            }
            if (text(data, "firstName").isEmpty()) {
                errors.add("First name is required");
            }
            if (text(data, "lastName").isEmpty()) {
                errors.add("Last name is required");
            }
            if (subscribers.contains(text(data, "email").toLowerCase())) {
                errors.add("This email is already subscribed");
            }
            if (errors.size() > 0) {
                JsonObject answer = new JsonObject();
                answer.addProperty("success", "false");
                answer.add("errors", errors);
                return answer.toString();
            }
            subscribers.add(text(data, "email").toLowerCase());
            return "{\"success\":\"true\"}";
        }
        if (method.equals("contact") && !text(data, "email").isEmpty() && !text(data, "name").isEmpty()
                && !text(data, "message").isEmpty()) {
            messages.add(data);
            return "{\"success\":\"true\"}";
        }
        return "{\"success\":\"false\"}";
    }

    /** A string member trimmed, or "" when it is missing or null. */
    private static String text(JsonObject data, String name) {
        return data.has(name) && !data.get(name).isJsonNull() ? data.get(name).getAsString().trim() : "";
    }
}
