// Stand-in for the Google People API server (outside service): answers v1/people/me for tokens from the GoogleAuthUtil stand-in.
package standin;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PeopleApiServer {
    private static final String PATH = "/v1/people/me";
    private static final String GENDER_SCOPE = "https://www.googleapis.com/auth/user.gender.read";
    private static final String BIRTHDAY_SCOPE = "https://www.googleapis.com/auth/user.birthday.read";
    private static final Pattern DATE = Pattern.compile("(\\d{4}|-)-(\\d{2})-(\\d{2})");

    private final Map<String, Person> persons = new ConcurrentHashMap<>();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Registers the profile of an account: gender (e.g. "female") and birthday ("YYYY-MM-DD" is a
     * date, "--MM-DD" one without a year, other text is kept as text); null leaves the field absent.
     */
    public void putPerson(String accountName, String gender, String birthday) {
        persons.put(accountName, new Person(gender, birthday));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                sendError(exchange, 404, "Requested entity was not found.", "NOT_FOUND");
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed.", "METHOD_NOT_ALLOWED");
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            GoogleAuthUtil.TokenGrant grant = null;
            if (authorization != null && authorization.startsWith("Bearer ")) {
                grant = GoogleAuthUtil.lookupToken(authorization.substring("Bearer ".length()).trim());
            }
            if (grant == null) {
                sendError(exchange, 401, "Request had invalid authentication credentials.", "UNAUTHENTICATED");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Set<String> fields = split(query.get("personFields"));
            if (fields.isEmpty()) {
                sendError(exchange, 400, "personFields mask is required.", "INVALID_ARGUMENT");
                return;
            }
            Set<String> maskFields = new LinkedHashSet<>();
            for (String field : fields) {
                // The real People API also accepts other personFields paths, such as names or
                // emailAddresses, but this stub answers 400 INVALID_ARGUMENT for any path other
                // than genders and birthdays.
                if (!field.equals("genders") && !field.equals("birthdays")) {
                    sendError(exchange, 400, "Invalid personFields mask path: \"" + field + "\".", "INVALID_ARGUMENT");
                    return;
                }
                maskFields.add("person." + field);
            }
            if (query.containsKey("requestMask.includeField")
                    && !split(query.get("requestMask.includeField")).equals(maskFields)) {
                sendError(exchange, 400, "requestMask.includeField must match personFields.", "INVALID_ARGUMENT");
                return;
            }
            if ((fields.contains("genders") && !grant.getScopes().contains(GENDER_SCOPE))
                    || (fields.contains("birthdays") && !grant.getScopes().contains(BIRTHDAY_SCOPE))) {
                sendError(exchange, 403, "The caller does not have permission", "PERMISSION_DENIED");
                return;
            }
            String id = grant.getAccountId() != null ? grant.getAccountId() : grant.getAccountName();
            Person person = persons.get(grant.getAccountName());
            JsonObject body = new JsonObject();
            body.addProperty("resourceName", "people/" + id);
            if (person != null && fields.contains("genders") && person.gender != null) {
                JsonObject gender = new JsonObject();
                gender.add("metadata", metadata(id));
                String value = person.gender.toLowerCase(Locale.ROOT);
                gender.addProperty("value", value);
                gender.addProperty("formattedValue",
                        value.isEmpty() ? value : value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1));
                JsonArray genders = new JsonArray();
                genders.add(gender);
                body.add("genders", genders);
            }
            if (person != null && fields.contains("birthdays") && person.birthday != null) {
                JsonObject birthday = new JsonObject();
                birthday.add("metadata", metadata(id));
                Matcher matcher = DATE.matcher(person.birthday);
                if (matcher.matches()) {
                    JsonObject date = new JsonObject();
                    if (!matcher.group(1).equals("-")) date.addProperty("year", Integer.parseInt(matcher.group(1)));
                    date.addProperty("month", Integer.parseInt(matcher.group(2)));
                    date.addProperty("day", Integer.parseInt(matcher.group(3)));
                    birthday.add("date", date);
                } else {
                    birthday.addProperty("text", person.birthday);
                }
                JsonArray birthdays = new JsonArray();
                birthdays.add(birthday);
                body.add("birthdays", birthdays);
            }
            body.addProperty("etag", etag(body.toString()));
            send(exchange, 200, body.toString());
        } finally {
            exchange.close();
        }
    }

    private static JsonObject metadata(String id) {
        JsonObject source = new JsonObject();
        source.addProperty("type", "PROFILE");
        source.addProperty("id", id);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("primary", true);
        metadata.add("source", source);
        return metadata;
    }

    private static String etag(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            return "%" + Base64.getEncoder().withoutPadding().encodeToString(digest).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private static Set<String> split(String list) {
        Set<String> items = new LinkedHashSet<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static void sendError(HttpExchange exchange, int code, String message, String status) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("status", status);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, code, body.toString());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Person {
        final String gender;
        final String birthday;

        Person(String gender, String birthday) {
            this.gender = gender;
            this.birthday = birthday;
        }
    }
}
