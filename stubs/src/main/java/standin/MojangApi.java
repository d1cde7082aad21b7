// Stand-in for Mojang's profile and session API: an HTTP server on this machine whose answers are computed from the name
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MojangApi {
    public static final String PROFILES = "/users/profiles/minecraft/";
    public static final String SESSIONS = "/session/minecraft/profile/";

    private final HttpServer http;
    /** Account id (no dashes) -> name, for the ids handed out. */
    private final Map<String, String> names = new ConcurrentHashMap<>();

    public MojangApi() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PROFILES, this::profile);
        http.createContext(SESSIONS, this::session);
        http.start();
    }

    /** http://host:port, with no slash at the end. */
    public String base() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void profile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PROFILES.length());
        if (!name.matches("[A-Za-z0-9_]{3,16}")) {
            answer(exchange, null);
            return;
        }
        // The id is a name-based UUID of the lower-cased name, so one name always maps to the same
        // id, while Mojang gives each account its own id.
        String id = UUID.nameUUIDFromBytes(("account:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        names.put(id, name);
        answer(exchange, "{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}");
    }

    private void session(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring(SESSIONS.length());
        String name = names.get(id);
        if (name == null) {
            answer(exchange, null);
            return;
        }
        String textures = "{\"profileId\":\"" + id + "\",\"profileName\":\"" + name + "\",\"textures\":{\"SKIN\":{\"url\":\""
                + base() + "/texture/" + HexFormat.of().formatHex(sha256(name)) + "\"}}}";
        String value = Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8));
        // The signature is just a SHA-256 digest of the value, not an RSA signature made with
        // Mojang's key, so it won't verify against Mojang's public key; the payload also lacks
        // Mojang's timestamp.
        String signature = Base64.getEncoder().encodeToString(sha256(value));
        answer(exchange, "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"properties\":[{\"name\":\"textures\",\"value\":\""
                + value + "\",\"signature\":\"" + signature + "\"}]}");
    }

    /** 200 with the JSON body, or 204 when it is null. */
    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(json == null ? 204 : 200, json == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
