// Stand-in for the event ingest server (outside service): checks the key and signature, keeps accepted messages.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IngestServer {
    private static final List<String> TYPES = Arrays.asList("Event", "UserMutation", "DeviceMutation");
    private final String accessKeyId;
    private final String accessKeySecret;
    private final List<String> messages = new ArrayList<>();
    private volatile boolean available = true;
    private int requestCount;
    private HttpServer server;

    public IngestServer(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String endPoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** Each kept message as JSON text, in arrival order. */
    public synchronized List<String> messages() {
        return new ArrayList<>(messages);
    }

    public synchronized int requestCount() {
        return requestCount;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            respond(exchange, body);
        } finally {
            synchronized (this) {
                requestCount++;
            }
        }
    }

    /** Answers one request; accepted messages are kept once the answer is written. */
    private void respond(HttpExchange exchange, String body) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        String keyId = exchange.getRequestHeaders().getFirst("X-AccessKeyID");
        String signed = keyId + "\n" + exchange.getRequestHeaders().getFirst("X-Timestamp") + "\n"
                + exchange.getRequestHeaders().getFirst("X-Nonce") + "\n" + body;
        if (!accessKeyId.equals(keyId) || !sign(signed).equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
            answer(exchange, 401, "");
            return;
        }
        List<JsonElement> accepted = validMessages(body);
        if (accepted == null) {
            answer(exchange, 422, "");
            return;
        }
        if (!available) {
            answer(exchange, 200, "{\"error\":\"unavailable\"}");
            return;
        }
        answer(exchange, 200, "{}");
        synchronized (this) {
            for (JsonElement message : accepted) {
                messages.add(message.toString());
            }
        }
    }

    /** The messages of a well-formed body, or null when the body breaks the format. */
    private static List<JsonElement> validMessages(String body) {
        try {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (!TYPES.contains(message.get("type").getAsString()) || !message.get("data").isJsonObject()) {
                    return null;
                }
                list.add(message);
            }
            return list.isEmpty() ? null : list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
