// Test stand-ins for the driver app's servers (not the real ones), in one process:
// the back end (HTTPS on 127.0.0.1:443) and the socket.io server (127.0.0.2:443), same certificate.
// Usage: java -cp ... standin.StandIns <stubs/backend folder>
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {
    static final String PASSWORD = "standin";
    static final String PRIVACY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
            + "<h1>Privacy policy</h1><p>This is a test page served by the back-end stand-in.</p>"
            + "<p>The driver app sends your phone number, name, duty status and location while you are on duty, "
            + "so that orders can be offered and tracked. Nothing here is stored beyond the stand-in's memory.</p></body></html>";

    static final Map<String, ObjectNode> locations = new ConcurrentHashMap<>();
    /** Actions set to fail by /standin/fail: "drop" closes the connection unanswered, else the body to send; "" clears. */
    static final Map<String, String> failing = new ConcurrentHashMap<>();
    static Backend backend;
    static Path dir;

    public static void main(String[] args) throws Exception {
        dir = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath();
        backend = new Backend(dir.resolve("seed.json").toFile(), "https://orders.example/images/");
        backend.reset();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(dir.resolve("keystore.p12"))) { keys.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            try {
                route(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });

        Configuration config = new Configuration();
        config.setHostname("127.0.0.2");
        config.setPort(443);
        config.setKeyStore(Files.newInputStream(dir.resolve("keystore.p12")));
        config.setKeyStorePassword(PASSWORD);
        config.setKeyStoreFormat("PKCS12");
        config.setSSLProtocol("TLS");
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(config);
        io.addEventListener("startTrip", String.class, (client, driverId, ack) -> {
            client.set("driverId", driverId);
            System.out.println("socket: startTrip driver " + driverId);
        });
        io.addEventListener("sendGeoLocation", Map.class, (client, m, ack) -> {
            Object id = m.get("driverId");
            String driverId = id == null || id.toString().isEmpty() ? client.get("driverId") : id.toString();
            if (driverId == null || driverId.isEmpty()) return;
            ObjectNode at = backend.json.createObjectNode().put("driverId", driverId)
                    .put("latitude", Double.parseDouble(String.valueOf(m.get("latitude"))))
                    .put("longitude", Double.parseDouble(String.valueOf(m.get("longitude"))));
            locations.put(driverId, at);
            System.out.println("socket: driver " + driverId + " at " + at.get("latitude") + ", " + at.get("longitude"));
        });

        http.start();
        io.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { io.stop(); http.stop(0); }));
        System.out.println("stand-ins up: back end https://127.0.0.1:443, socket.io https://127.0.0.2:443");
    }

    static void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (method.equals("POST") && path.equals("/v1/MobileApi/request")) {
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String fail = failing.get(String.valueOf(p.get("action")));
            if (fail != null) {
                System.out.println(ex.getRequestHeaders().getFirst("Host") + " " + p.get("action") + " -> failed: " + fail);
                if (fail.equals("drop")) { ex.close(); } else { send(ex, 200, "text/plain", fail.getBytes(StandardCharsets.UTF_8)); }
                return;
            }
            ObjectNode reply = backend.handle(p);
            System.out.println(ex.getRequestHeaders().getFirst("Host") + " " + p.get("action") + " -> "
                    + reply.get("success") + " " + reply.get("message").asText());
            sendJson(ex, 200, reply.toString());
        } else if (method.equals("POST") && path.equals("/standin/reset")) {
            backend.reset();
            locations.clear();
            failing.clear();
            System.out.println("reset: seed reloaded");
            sendJson(ex, 200, "{\"success\":1}");
        } else if (method.equals("POST") && path.equals("/standin/fail")) {
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (p.getOrDefault("reply", "").isEmpty()) failing.remove(p.get("action"));
            else failing.put(p.get("action"), p.get("reply"));
            sendJson(ex, 200, "{\"success\":1}");
        } else if (method.equals("GET") && path.equals("/standin/location")) {
            ObjectNode at = locations.get(String.valueOf(query.get("driverId")));
            if (at == null) sendJson(ex, 404, "{\"error\":\"no location\"}");
            else sendJson(ex, 200, at.toString());
        } else if (method.equals("GET") && path.equals("/standin/token")) {
            String token = backend.token(String.valueOf(query.get("driverId")));
            if (token == null) sendJson(ex, 404, "{\"error\":\"no token\"}");
            else sendJson(ex, 200, backend.json.createObjectNode().put("driverId", query.get("driverId")).put("token", token).toString());
        } else if (method.equals("GET") && path.equals("/pages/privacy-policy")) {
            send(ex, 200, "text/html; charset=utf-8", PRIVACY.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.matches("/images/[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(dir.resolve("images" + path.substring(7)))) {
            send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("images" + path.substring(7))));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Form or query fields; pieces may come in any order, with a trailing '&' (Volley). */
    static Map<String, String> form(String s) {
        Map<String, String> fields = new HashMap<>();
        if (s == null) return fields;
        for (String piece : s.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            String key = eq < 0 ? piece : piece.substring(0, eq), value = eq < 0 ? "" : piece.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void sendJson(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
