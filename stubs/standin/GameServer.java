// Stand-in for the game server of com.telderex.fbsdk (account/user/login, order/app/pay) on 127.0.0.1.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GameServer {
    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> form = new LinkedHashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }
    }

    /** One order the server created. */
    public static final class Order {
        public final String tradeNo;
        public final String account;
        public final String commodityId;
        public final String commodityName;
        public final int orderAmount;
        public final int payMethod;
        public final String orderInfo;

        Order(String tradeNo, String account, String commodityId, String commodityName, int orderAmount,
              int payMethod, String orderInfo) {
            this.tradeNo = tradeNo;
            this.account = account;
            this.commodityId = commodityId;
            this.commodityName = commodityName;
            this.orderAmount = orderAmount;
            this.payMethod = payMethod;
            this.orderInfo = orderInfo;
        }
    }

    private final String accessKeyId;
    private final String secret = UUID.randomUUID().toString();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> account
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();
    private HttpServer server;

    public GameServer(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public synchronized void addAccount(String identifier, String password) {
        passwords.put(identifier, password);
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public List<Order> orders() {
        return new ArrayList<>(orders);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path);
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.get(0)));
            request.form.putAll(parseForm(readBody(exchange.getRequestBody())));
            requests.add(request);
            boolean login = path.equals("/v1/account/user/login");
            if (!login && !path.equals("/v1/order/app/pay")) {
                send(exchange, 404, null);
            } else if (!request.method.equals("POST")) {
                send(exchange, 405, null);
            } else if (!accessKeyId.equals(request.headers.get("AccessKeyId"))) {
                send(exchange, 200, answer(1002, "unknown AccessKeyId"));
            } else {
                send(exchange, 200, login ? login(request.form) : order(request));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Map<String, Object> login(Map<String, String> form) {
        String identifier = form.get("identifier");
        String password = passwords.get(identifier);
        if (password == null || !password.equals(form.get("password"))) {
            return answer(1001, "invalid identifier or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, identifier);
        Map<String, Object> answer = answer(0, "ok");
        answer.put("token", token);
        return answer;
    }

    private synchronized Map<String, Object> order(Request request) {
        String account = tokens.get(request.headers.get("Authorization"));
        if (account == null) {
            return answer(1003, "not logged in");
        }
        Map<String, String> form = request.form;
        String commodityId = form.get("commodityId");
        String commodityName = form.get("commodityName");
        int amount = toInt(form.get("orderAmount"));
        int payMethod = toInt(form.get("payMethod"));
        if (commodityId == null || commodityId.trim().isEmpty() || amount <= 0) {
            return answer(1004, "invalid order");
        }
        String tradeNo = "T" + System.currentTimeMillis() + orders.size();
        String orderInfo;
        if (payMethod == 1) {
            orderInfo = alipayOrder(tradeNo, commodityName, amount);
        } else if (payMethod == 2) {
            orderInfo = wechatOrder(tradeNo);
        } else {
            return answer(1005, "unsupported pay method");
        }
        orders.add(new Order(tradeNo, account, commodityId, commodityName, amount, payMethod, orderInfo));
        Map<String, Object> answer = answer(0, "ok");
        answer.put("orderInfo", orderInfo);
        return answer;
    }

    private String alipayOrder(String tradeNo, String subject, int amount) {
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", tradeNo);
        biz.put("total_amount", String.format(Locale.ROOT, "%d.%02d", amount / 100, amount % 100));
        biz.put("subject", subject);
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("app_id", accessKeyId);
        pairs.put("method", "alipay.trade.app.pay");
        pairs.put("charset", "utf-8");
        pairs.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        pairs.put("version", "1.0");
        pairs.put("biz_content", gson.toJson(biz));
        String unsigned = join(pairs);
        // The sign_type is SHA256 and the sign is a hex SHA-256 of the encoded pairs plus a random
        // secret made for each server instance, unlike Alipay, which expects RSA or RSA2 and a
        // Base64 signature made with the merchant's private key.
        pairs.put("sign_type", "SHA256");
        pairs.put("sign", digest(unsigned));
        return join(pairs);
    }

    private String wechatOrder(String tradeNo) {
        Map<String, String> pay = new LinkedHashMap<>();
        pay.put("appid", accessKeyId);
        // The partnerid is a fixed string here, where WeChat Pay expects the merchant id issued to
        // the account.
        pay.put("partnerid", "standin-partner");
        pay.put("prepayid", "wx" + tradeNo);
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        // The sign is a hex SHA-256 of the pairs, joined in insertion order, plus the per-instance
        // secret, unlike WeChat Pay, which signs the sorted parameters with the merchant API key
        // by MD5 or HMAC-SHA256.
        pay.put("sign", digest(join(pay)));
        return gson.toJson(pay);
    }

    private String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((text + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(Map<String, String> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : pairs.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static Map<String, Object> answer(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private void send(HttpExchange exchange, int status, Map<String, Object> json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
