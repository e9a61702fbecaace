// Stand-in for the login SDK's gateway server: a small HTTP server on 127.0.0.1 that computes its answers from the requests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The gateway of the login SDK (paths under v1/native, v1/account, v1/app, v1/oauth2). State is in
 * memory. One server per JVM: start() answers the running one, and tests point
 * funnysdk.apiServerBaseUri at baseUri() before the SDK's first use.
 */
public final class FunnyGatewayServer {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final int RE_VERIFY_LIMITS = 34000;
    /** verify_limits reports the first pending limit in this order. */
    private static final int[] LIMIT_ORDER = {1000, 2004, 2002, 2003, 2001};
    private static final int[] DEFAULT_LOGIN_METHODS = {1, 2, 3, 5, 6, 7, 8, 9};

    private static FunnyGatewayServer running;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair signingKey;
    private final String keyId;

    private final Map<String, Authorization> codes = new HashMap<>();
    private final Map<String, Account> webTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Token> tokenCodes = new HashMap<>();
    private final Set<String> usedTokenCodes = new java.util.HashSet<>();
    private final Map<String, Boolean> dataCollection = new HashMap<>();
    private final Map<String, Map<Integer, Boolean>> loginMethods = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();

    /** An account of the gateway; tests set its state through the public fields. */
    public static final class Account {
        public final String platform;
        public final String amr;
        public final String passId;
        public final String openid;
        public final String unionid;
        public volatile String displayName;
        public volatile String account;
        public volatile boolean mainland;
        public volatile boolean minor;
        public volatile int remainTime;
        public volatile boolean deleteFlag;
        public volatile int deadline;
        /** Pending limits, a subset of 1000, 2001, 2002, 2003, 2004. */
        public final Set<Integer> pendingLimits = ConcurrentHashMap.newKeySet();
        /** The code that clears limit 2001. */
        public volatile String activationCode;
        public volatile long unblockedAt;
        public volatile String birthday = "";
        public volatile String sex = "";
        private int tokensIssued;

        private Account(String platform, String amr, String passId, String openid, String unionid) {
            this.platform = platform;
            this.amr = amr;
            this.passId = passId;
            this.openid = openid;
            this.unionid = unionid;
            this.displayName = "user-" + passId;
            this.account = passId + "@" + platform;
        }
    }

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        /** Without the leading '/', e.g. "v1/app/data_collection". */
        public final String path;
        public final Map<String, String> query;
        /** Case-insensitive names. */
        public final Map<String, String> headers;
        public final String body;

        private Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = Collections.unmodifiableMap(query);
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + " " + body;
        }
    }

    private static final class Authorization {
        final Account account;
        final String clientId;
        final String redirectUri;
        final String codeChallenge;
        final String scope;
        final String nonce;
        boolean used;

        Authorization(Account account, String clientId, String redirectUri, String codeChallenge, String scope, String nonce) {
            this.account = account;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.codeChallenge = codeChallenge;
            this.scope = scope;
            this.nonce = nonce;
        }
    }

    private static final class Token {
        final Account account;
        final String clientId;
        final String scope;
        final String accessToken;
        final String refreshToken;
        long expiresAtMillis;
        boolean live = true;

        Token(Account account, String clientId, String scope, String accessToken, String refreshToken, long expiresAtMillis) {
            this.account = account;
            this.clientId = clientId;
            this.scope = scope;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiresAtMillis = expiresAtMillis;
        }

        boolean usable() {
            return live && expiresAtMillis > System.currentTimeMillis();
        }
    }

    private static final class HttpError extends Exception {
        final int status;
        final int code;

        HttpError(int status, String message) {
            this(status, status, message);
        }

        HttpError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private FunnyGatewayServer() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        signingKey = generator.generateKeyPair();
        keyId = randomToken(8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server, or answers the one already running in this JVM. */
    public static synchronized FunnyGatewayServer start() {
        if (running == null) {
            try {
                running = new FunnyGatewayServer();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("cannot start the gateway stand-in", e);
            }
        }
        return running;
    }

    /** "http://127.0.0.1:<port>/". */
    public String baseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        synchronized (FunnyGatewayServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    // ---- test side: what the pages, the operator and the account owner do ----

    public synchronized Account createAccount(String platform, String amr) {
        String passId = String.valueOf(100000000L + random.nextInt(900000000));
        return new Account(platform, amr, passId, "op_" + randomToken(12), "un_" + randomToken(12));
    }

    /** The login page's part: the user logs in and the page gets a one-time code; a channel's login passes no challenge. */
    public synchronized String authorize(Account account, String clientId, String redirectUri, String codeChallenge,
                                         String scope, String nonce) {
        String code = randomToken(24);
        codes.put(code, new Authorization(account, clientId, redirectUri, codeChallenge, scope, nonce));
        return code;
    }

    /** The user-center page's token for the account. */
    public synchronized String issueWebToken(Account account) {
        String token = "wt_" + randomToken(24);
        webTokens.put(token, account);
        return token;
    }

    /** Lets an access token run out (its refresh token stays live). */
    public synchronized void expireAccessToken(String accessToken) {
        Token token = accessTokens.get(accessToken);
        if (token != null) {
            token.expiresAtMillis = System.currentTimeMillis() - 1;
        }
    }

    /** Ends a session on the server alone, as a logout elsewhere does; the SDK's cache keeps the token. */
    public synchronized void revokeAccessToken(String accessToken) {
        Token token = accessTokens.get(accessToken);
        if (token != null) {
            kill(token);
        }
    }

    public synchronized void setDataCollection(String appId, boolean enable) {
        dataCollection.put(appId, enable);
    }

    public synchronized void setLoginMethods(String appId, Map<Integer, Boolean> methods) {
        loginMethods.put(appId, new LinkedHashMap<>(methods));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP side ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject answer;
        synchronized (this) {
            Request request = readRequest(exchange);
            requests.add(request);
            try {
                answer = route(request);
                status = 200;
            } catch (HttpError e) {
                status = e.status;
                answer = new JsonObject();
                answer.addProperty("code", e.code);
                answer.addProperty("message", e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                answer = new JsonObject();
                answer.addProperty("code", 400);
                answer.addProperty("message", "bad request: " + e);
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(Request r) throws HttpError {
        String route = r.method + " " + r.path;
        switch (route) {
            case "POST v1/native/token":
                return token(jsonBody(r));
            case "GET v1/native/profile":
                return profile(bearer(r));
            case "GET v1/native/verify_limits":
                return verifyLimits(bearer(r), r.query);
            case "GET v1/native/minor_info":
                return minorInfo(bearer(r));
            case "POST v1/native/recall_delete":
                return recallDelete(bearer(r));
            case "GET v1/native/revoke":
                bearer(r);
                return revoke(r.query);
            case "POST v1/native/token2code":
                bearer(r);
                return token2code(jsonBody(r));
            case "GET v1/account/verify":
                return verify(r.query);
            case "POST v1/account/code2token":
                return code2token(jsonBody(r));
            case "GET v1/app/init_info":
                return initInfo(required(r.query, "app_id"));
            case "GET v1/app/data_collection":
                return dataCollection(required(r.query, "app_id"));
            case "GET v1/oauth2/id_configuration":
                return idConfiguration();
            case "GET v1/oauth2/jwks":
                return jwks();
            default:
                throw new HttpError(404, "no such endpoint: " + route);
        }
    }

    private JsonObject token(JsonObject body) throws HttpError {
        String grantType = string(body, "grant_type");
        String clientId = string(body, "client_id");
        if (grantType == null) {
            throw new HttpError(400, "grant_type is missing");
        }
        switch (grantType) {
            case "authorization_code": {
                String code = string(body, "authorization_code");
                Authorization authorization = code == null ? null : codes.get(code);
                if (authorization == null || authorization.used) {
                    throw new HttpError(400, "invalid_grant: unknown or used code");
                }
                if (!authorization.clientId.equals(clientId)) {
                    throw new HttpError(400, "invalid_grant: client_id differs");
                }
                if (!authorization.redirectUri.equals(string(body, "redirect_uri"))) {
                    throw new HttpError(400, "invalid_grant: redirect_uri differs");
                }
                // PKCE applies only to a code issued with a challenge.
                String verifier = string(body, "code_verifier");
                if (authorization.codeChallenge != null
                        && (verifier == null || !s256(verifier).equals(authorization.codeChallenge))) {
                    throw new HttpError(400, "invalid_grant: code_verifier does not match code_challenge");
                }
                authorization.used = true;
                return issue(authorization.account, clientId, authorization.scope, authorization.nonce);
            }
            case "authorization_token": {
                String webToken = string(body, "authorization_token");
                Account account = webToken == null ? null : webTokens.get(webToken);
                if (account == null) {
                    throw new HttpError(400, "invalid_grant: unknown authorization_token");
                }
                if (clientId == null) {
                    throw new HttpError(400, "client_id is missing");
                }
                return issue(account, clientId, "native", null);
            }
            case "refresh_token": {
                String refreshToken = string(body, "refresh_token");
                Token old = refreshToken == null ? null : refreshTokens.get(refreshToken);
                if (old == null || !old.live) {
                    throw new HttpError(400, "invalid_grant: refresh token is not live");
                }
                if (clientId != null && !clientId.equals(old.clientId)) {
                    throw new HttpError(400, "invalid_grant: client_id differs");
                }
                kill(old);
                return issue(old.account, old.clientId, old.scope, null);
            }
            default:
                throw new HttpError(400, "unsupported grant_type: " + grantType);
        }
    }

    private JsonObject issue(Account account, String clientId, String scope, String nonce) throws HttpError {
        Token token = new Token(account, clientId, scope == null ? "" : scope, "at_" + randomToken(24),
                "rt_" + randomToken(24), System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
        accessTokens.put(token.accessToken, token);
        refreshTokens.put(token.refreshToken, token);
        boolean isRegister = account.tokensIssued == 0;
        account.tokensIssued++;

        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "bearer");
        answer.addProperty("access_token", token.accessToken);
        answer.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        answer.addProperty("refresh_token", token.refreshToken);
        answer.addProperty("scope", token.scope);
        answer.addProperty("token_code", newTokenCode(token));
        answer.addProperty("isRegister", isRegister);
        if (Arrays.asList(token.scope.split(" ")).contains("openid")) {
            answer.addProperty("id_token", idToken(account, clientId, nonce));
        }
        return answer;
    }

    private JsonObject profile(Token token) throws HttpError {
        Account a = token.account;
        if (a.pendingLimits.contains(2001) || a.pendingLimits.contains(2003)) {
            throw new HttpError(403, RE_VERIFY_LIMITS, "limits must be verified again");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", a.openid);
        answer.addProperty("unionid", a.unionid);
        answer.addProperty("display_name", a.displayName);
        answer.addProperty("amr", a.amr);
        answer.addProperty("delete_flag", a.deleteFlag);
        answer.addProperty("deadline", a.deadline);
        answer.addProperty("account", a.account);
        answer.addProperty("platform", a.platform);
        answer.addProperty("mainland", a.mainland);
        answer.addProperty("pass_id", a.passId);
        JsonObject privateInfo = new JsonObject();
        privateInfo.addProperty("birthday", a.birthday);
        privateInfo.addProperty("sex", a.sex);
        answer.add("private_info", privateInfo);
        return answer;
    }

    /** A wrong activation code, or a real-name request lacking the name or the id number, is refused. */
    private JsonObject verifyLimits(Token token, Map<String, String> query) throws HttpError {
        Account a = token.account;
        String activationCode = query.get("activation_code");
        if (activationCode != null) {
            if (!activationCode.equals(a.activationCode)) {
                throw new HttpError(400, "invalid activation code");
            }
            a.pendingLimits.remove(2001);
        }
        String cardName = query.get("card_name");
        String cardId = query.get("card_id");
        if (cardName != null || cardId != null) {
            if (cardName == null || cardName.isEmpty() || cardId == null || cardId.isEmpty()) {
                throw new HttpError(400, "card_name and card_id are required");
            }
            a.pendingLimits.remove(2003);
        }
        int retCode = 1;
        for (int limit : LIMIT_ORDER) {
            if (a.pendingLimits.contains(limit)) {
                retCode = limit;
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ret_code", retCode);
        answer.addProperty("access_token", token.accessToken);
        answer.addProperty("expires_in", secondsLeft(token));
        answer.addProperty("refresh_token", token.refreshToken);
        answer.addProperty("token_code", newTokenCode(token));
        answer.addProperty("scope", token.scope);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("account", a.account);
        answer.addProperty("deadline", a.deadline);
        answer.addProperty("minor", a.minor);
        answer.addProperty("pass_id", a.passId);
        answer.addProperty("unblocked_at", a.unblockedAt);
        return answer;
    }

    private JsonObject minorInfo(Token token) {
        JsonObject answer = new JsonObject();
        answer.addProperty("minor_flag", token.account.minor);
        answer.addProperty("remain_time", token.account.remainTime);
        return answer;
    }

    private JsonObject recallDelete(Token token) {
        token.account.deleteFlag = false;
        token.account.pendingLimits.remove(2002);
        return new JsonObject();
    }

    private JsonObject revoke(Map<String, String> query) throws HttpError {
        revokeAccessToken(required(query, "access_token"));
        return new JsonObject();
    }

    private JsonObject token2code(JsonObject body) throws HttpError {
        String accessToken = string(body, "access_token");
        Token token = accessToken == null ? null : accessTokens.get(accessToken);
        if (token == null || !token.usable()) {
            throw new HttpError(400, "access_token in the body is not live");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token_code", newTokenCode(token));
        return answer;
    }

    private JsonObject verify(Map<String, String> query) throws HttpError {
        Token token = accessTokens.get(required(query, "access_token"));
        if (token == null || !token.usable()) {
            throw new HttpError(401, "invalid access token");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("client_id", token.clientId);
        answer.addProperty("expires_in", secondsLeft(token));
        answer.addProperty("scope", token.scope);
        return answer;
    }

    private JsonObject code2token(JsonObject body) throws HttpError {
        String code = string(body, "token_code");
        Token token = code == null ? null : tokenCodes.get(code);
        if (token == null || usedTokenCodes.contains(code)) {
            throw new HttpError(400, "unknown or used token_code");
        }
        usedTokenCodes.add(code);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token.accessToken);
        return answer;
    }

    private JsonObject initInfo(String appId) {
        Map<Integer, Boolean> methods = loginMethods.get(appId);
        if (methods == null) {
            methods = new LinkedHashMap<>();
            for (int category : DEFAULT_LOGIN_METHODS) {
                methods.put(category, true);
            }
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, Boolean> entry : methods.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("category", entry.getKey());
            item.addProperty("enable", entry.getValue());
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("app_auth_item", items);
        return answer;
    }

    private JsonObject dataCollection(String appId) {
        JsonObject answer = new JsonObject();
        Boolean enable = dataCollection.get(appId);
        answer.addProperty("enable", enable == null || enable);
        return answer;
    }

    private JsonObject idConfiguration() {
        JsonObject answer = new JsonObject();
        answer.addProperty("issuer", baseUri());
        answer.addProperty("jwks_uri", baseUri() + "v1/oauth2/jwks");
        return answer;
    }

    private JsonObject jwks() {
        ECPublicKey publicKey = (ECPublicKey) signingKey.getPublic();
        JsonObject key = new JsonObject();
        key.addProperty("kty", "EC");
        key.addProperty("alg", "ES256");
        key.addProperty("use", "sig");
        key.addProperty("kid", keyId);
        key.addProperty("crv", "P-256");
        key.addProperty("x", base64Url(unsigned(publicKey.getW().getAffineX(), 32)));
        key.addProperty("y", base64Url(unsigned(publicKey.getW().getAffineY(), 32)));
        JsonArray keys = new JsonArray();
        keys.add(key);
        JsonObject answer = new JsonObject();
        answer.add("keys", keys);
        return answer;
    }

    // ---- helpers ----

    /** The live token of "Authorization: Bearer <token>", else 401. */
    private Token bearer(Request r) throws HttpError {
        String header = r.headers.get("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            throw new HttpError(401, "no bearer token");
        }
        Token token = accessTokens.get(header.substring("Bearer ".length()).trim());
        if (token == null || !token.usable()) {
            throw new HttpError(401, "invalid or expired access token");
        }
        return token;
    }

    private void kill(Token token) {
        token.live = false;
        refreshTokens.remove(token.refreshToken);
    }

    private String newTokenCode(Token token) {
        String code = "tc_" + randomToken(16);
        tokenCodes.put(code, token);
        return code;
    }

    private static long secondsLeft(Token token) {
        return Math.max(0, (token.expiresAtMillis - System.currentTimeMillis()) / 1000);
    }

    private String idToken(Account account, String clientId, String nonce) throws HttpError {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "ES256");
        header.addProperty("typ", "JWT");
        header.addProperty("kid", keyId);
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", baseUri());
        claims.addProperty("sub", account.openid);
        claims.addProperty("aud", clientId);
        claims.addProperty("exp", now + TOKEN_LIFETIME_SECONDS);
        claims.addProperty("iat", now);
        if (nonce != null) {
            claims.addProperty("nonce", nonce);
        }
        claims.addProperty("name", account.displayName);
        String signed = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(signed.getBytes(StandardCharsets.US_ASCII));
            return signed + "." + base64Url(derToJose(signature.sign()));
        } catch (GeneralSecurityException e) {
            throw new HttpError(500, "cannot sign the ID token: " + e);
        }
    }

    /** DER SEQUENCE { INTEGER r, INTEGER s } to JOSE r||s, 32 bytes each. */
    private static byte[] derToJose(byte[] der) {
        int offset = 2;
        if ((der[1] & 0x80) != 0) {
            offset += der[1] & 0x7f;
        }
        int rLength = der[offset + 1];
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(der, offset + 2, offset + 2 + rLength));
        offset += 2 + rLength;
        int sLength = der[offset + 1];
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(der, offset + 2, offset + 2 + sLength));
        byte[] jose = new byte[64];
        System.arraycopy(unsigned(r, 32), 0, jose, 0, 32);
        System.arraycopy(unsigned(s, 32), 0, jose, 32, 32);
        return jose;
    }

    private static byte[] unsigned(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[length];
        int copy = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - copy, out, length - copy, copy);
        return out;
    }

    private static String s256(String verifier) {
        try {
            return base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String randomToken(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return base64Url(value);
    }

    private static String required(Map<String, String> query, String name) throws HttpError {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400, name + " is missing");
        }
        return value;
    }

    private static JsonObject jsonBody(Request r) throws HttpError {
        try {
            JsonElement element = JsonParser.parseString(r.body);
            if (!element.isJsonObject()) {
                throw new HttpError(400, "body is not a JSON object");
            }
            return element.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new HttpError(400, "body is not JSON: " + e.getMessage());
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            if (!entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        }
        return new Request(exchange.getRequestMethod(), path, query,
                headers, new String(body.toByteArray(), StandardCharsets.UTF_8));
    }
}
