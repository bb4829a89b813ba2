// Stands in for the app's content server (content-host.example): archive, feed, stylesheet, ad images and the endpoint.php form handler.
package server;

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
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small replacement of the content server, built on the JDK's own HTTP server only.
 *
 * <p>It listens on 127.0.0.1, port 80 for http and 443 for https, and serves the files of the
 * content folder (system property {@code contentServer.content}, default
 * {@code stubs/server/content}) at these paths, for GET and POST alike: /my-archive.zip,
 * /feed3.json, /CSSpost.css, /728x90.png, /320x50.png and /300x250.png. Any other path gives 404.
 *
 * <p>POST /endpoint.php takes a JSON body {"method": ..., "data": {...}}. The method "register"
 * keeps a subscriber in memory and "contact" keeps a message; both answer {"success":"true"} or
 * {"success":"false", ...}.
 *
 * <p>The TLS key is read from a PKCS12 keystore (system property {@code contentServer.keystore},
 * default {@code target/content-host.p12}, password {@code changeit}); this class never creates
 * keys. The ports and the address can be changed with {@code contentServer.httpPort},
 * {@code contentServer.httpsPort} and {@code contentServer.host}.
 */
public final class ContentServer {

    private static final String KEYSTORE_PASSWORD = "changeit";

    /** Served path to content type. Anything not listed here is answered with 404. */
    private static final Map<String, String> FILES = new LinkedHashMap<>();

    static {
        FILES.put("/my-archive.zip", "application/zip");
        FILES.put("/feed3.json", "application/json; charset=utf-8");
        FILES.put("/CSSpost.css", "text/css; charset=utf-8");
        FILES.put("/728x90.png", "image/png");
        FILES.put("/320x50.png", "image/png");
        FILES.put("/300x250.png", "image/png");
    }

    /** Subscribers by lower-cased email, in the order they registered. */
    private static final Map<String, Map<String, Object>> SUBSCRIBERS = new LinkedHashMap<>();
    /** Contact messages, each holding email, name and message. */
    private static final List<Map<String, Object>> MESSAGES = new ArrayList<>();

    private static HttpServer httpServer;
    private static HttpsServer httpsServer;

    private ContentServer() {
    }

    /** Starts the http and https listeners once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (httpServer != null) {
            return;
        }
        String host = System.getProperty("contentServer.host", "127.0.0.1");
        int httpPort = Integer.getInteger("contentServer.httpPort", 80);
        int httpsPort = Integer.getInteger("contentServer.httpsPort", 443);
        SSLContext sslContext = loadSslContext(keystorePath());

        HttpServer http = null;
        HttpsServer https = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            HttpHandler handler = ContentServer::handle;
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "content-server");
                thread.setDaemon(true);
                return thread;
            });

            http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
            http.createContext("/", handler);
            http.setExecutor(executor);

            https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            https.createContext("/", handler);
            https.setExecutor(executor);

            http.start();
            https.start();
        } catch (IOException e) {
            if (http != null) {
                http.stop(0);
            }
            if (https != null) {
                https.stop(0);
            }
            throw new UncheckedIOException("Cannot listen on " + host + " ports " + httpPort
                    + " and " + httpsPort, e);
        }
        httpServer = http;
        httpsServer = https;
    }

    public static void main(String[] args) {
        start();
        String host = httpServer.getAddress().getAddress().getHostAddress();
        System.out.println("Content server listening on http://" + host + ":"
                + httpServer.getAddress().getPort() + "/ and https://" + host + ":"
                + httpsServer.getAddress().getPort() + "/, serving "
                + contentDir().getAbsolutePath());
    }

    /** Emails of the subscribers registered so far, in order. */
    public static synchronized List<String> subscriberEmails() {
        List<String> emails = new ArrayList<>();
        for (Map<String, Object> subscriber : SUBSCRIBERS.values()) {
            emails.add((String) subscriber.get("email"));
        }
        return emails;
    }

    /** Copies of the contact messages received so far, in order. */
    public static synchronized List<Map<String, Object>> contactMessages() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> message : MESSAGES) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(message)));
        }
        return copy;
    }

    /** Forgets all subscribers and messages. */
    public static synchronized void clearData() {
        SUBSCRIBERS.clear();
        MESSAGES.clear();
    }

    private static File keystorePath() {
        return new File(System.getProperty("contentServer.keystore", "target/content-host.p12"));
    }

    private static File contentDir() {
        return new File(System.getProperty("contentServer.content", "stubs/server/content"));
    }

    private static SSLContext loadSslContext(File keystore) {
        if (!keystore.isFile()) {
            throw new IllegalStateException("Keystore not found: " + keystore.getAbsolutePath()
                    + " (set -DcontentServer.keystore; create it with keytool)");
        }
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load keystore " + keystore.getAbsolutePath(), e);
        }
    }

    // ---- requests ----

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            boolean head = "HEAD".equals(method);
            if (!"GET".equals(method) && !"POST".equals(method) && !head) {
                exchange.getResponseHeaders().set("Allow", "GET, POST, HEAD");
                send(exchange, 405, "text/plain; charset=utf-8", bytes("Method not allowed\n"), false);
            } else if ("/endpoint.php".equals(path)) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                send(exchange, 200, "application/json; charset=utf-8",
                        bytes(endpoint(new String(body, StandardCharsets.UTF_8))), head);
            } else if (FILES.containsKey(path)) {
                File file = new File(contentDir(), path.substring(1));
                if (file.isFile()) {
                    send(exchange, 200, FILES.get(path), Files.readAllBytes(file.toPath()), head);
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", bytes("Not found\n"), head);
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", bytes("Not found\n"), head);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", bytes("Server error\n"), false);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean head)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Answers one endpoint.php request body with the JSON text to send back. */
    static String endpoint(String body) {
        Object parsed;
        try {
            parsed = new JsonReader(body).readDocument();
        } catch (IllegalArgumentException e) {
            return "{\"success\":\"false\",\"errors\":[\"The request is not valid JSON\"]}";
        }
        if (!(parsed instanceof Map)) {
            return "{\"success\":\"false\"}";
        }
        Map<?, ?> request = (Map<?, ?>) parsed;
        Object method = request.get("method");
        Map<?, ?> data = request.get("data") instanceof Map ? (Map<?, ?>) request.get("data")
                : Collections.emptyMap();
        if ("register".equals(method)) {
            return register(data);
        }
        if ("contact".equals(method)) {
            return contact(data);
        }
        return "{\"success\":\"false\"}";
    }

    private static synchronized String register(Map<?, ?> data) {
        String email = text(data.get("email"));
        String firstName = text(data.get("firstName"));
        String lastName = text(data.get("lastName"));
        List<String> errors = new ArrayList<>();
        if (email.isEmpty()) {
            errors.add("Email is required");
        }
        if (firstName.isEmpty()) {
            errors.add("First name is required");
        }
        if (lastName.isEmpty()) {
            errors.add("Last name is required");
        }
        String key = email.toLowerCase(java.util.Locale.ROOT);
        if (!email.isEmpty() && SUBSCRIBERS.containsKey(key)) {
            errors.add("This email is already subscribed");
        }
        if (!errors.isEmpty()) {
            StringBuilder json = new StringBuilder("{\"success\":\"false\",\"errors\":[");
            for (int i = 0; i < errors.size(); i++) {
                json.append(i == 0 ? "" : ",").append(quote(errors.get(i)));
            }
            return json.append("]}").toString();
        }
        Map<String, Object> subscriber = new LinkedHashMap<>();
        subscriber.put("email", email);
        subscriber.put("firstName", firstName);
        subscriber.put("lastName", lastName);
        subscriber.put("institution", text(data.get("institution")));
        subscriber.put("interests", data.get("interests") instanceof List
                ? new ArrayList<>((List<?>) data.get("interests")) : new ArrayList<>());
        SUBSCRIBERS.put(key, subscriber);
        return "{\"success\":\"true\"}";
    }

    private static synchronized String contact(Map<?, ?> data) {
        String email = text(data.get("email"));
        String name = text(data.get("name"));
        String message = text(data.get("message"));
        if (email.isEmpty() || name.isEmpty() || message.isEmpty()) {
            return "{\"success\":\"false\"}";
        }
        Map<String, Object> kept = new LinkedHashMap<>();
        kept.put("email", email);
        kept.put("name", name);
        kept.put("message", message);
        MESSAGES.add(kept);
        return "{\"success\":\"true\"}";
    }

    /** A string value trimmed, or "" for a missing, null or non-string value. */
    private static String text(Object value) {
        return value instanceof String ? ((String) value).trim() : "";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /**
     * A minimal JSON reader: objects become maps, arrays lists, strings strings, numbers
     * doubles, true/false booleans and null null. Errors throw IllegalArgumentException.
     */
    static final class JsonReader {
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text;
        }

        Object readDocument() {
            Object value = readValue();
            skipSpace();
            if (pos != text.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private Object readValue() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            char c = text.charAt(pos);
            switch (c) {
                case '{':
                    return readObject();
                case '[':
                    return readArray();
                case '"':
                    return readString();
                case 't':
                    return literal("true", Boolean.TRUE);
                case 'f':
                    return literal("false", Boolean.FALSE);
                case 'n':
                    return literal("null", null);
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) {
                        return readNumber();
                    }
                    throw error("unexpected character '" + c + "'");
            }
        }

        private Map<String, Object> readObject() {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            skipSpace();
            if (peek() == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipSpace();
                if (peek() != '"') {
                    throw error("expected a name");
                }
                String name = readString();
                skipSpace();
                expect(':');
                map.put(name, readValue());
                skipSpace();
                if (peek() == ',') {
                    pos++;
                } else {
                    expect('}');
                    return map;
                }
            }
        }

        private List<Object> readArray() {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            if (peek() == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(readValue());
                skipSpace();
                if (peek() == ',') {
                    pos++;
                } else {
                    expect(']');
                    return list;
                }
            }
        }

        private String readString() {
            StringBuilder out = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    throw error("unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                if (pos >= text.length()) {
                    throw error("unterminated escape");
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case '"': out.append('"'); break;
                    case '\\': out.append('\\'); break;
                    case '/': out.append('/'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("short unicode escape");
                        }
                        try {
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad unicode escape");
                        }
                        pos += 4;
                        break;
                    default:
                        throw error("bad escape");
                }
            }
        }

        private Double readNumber() {
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return Double.valueOf(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error("bad number");
            }
        }

        private Object literal(String word, Object value) {
            if (!text.startsWith(word, pos)) {
                throw error("unexpected word");
            }
            pos += word.length();
            return value;
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            pos++;
        }

        private char peek() {
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("Bad JSON at " + pos + ": " + what);
        }
    }
}
