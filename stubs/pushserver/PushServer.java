package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the push registration server (not in this repository): a JDK HTTP server on
 * 127.0.0.1 taking POST register and logout as PushSDK sends them
 * ({@code ?projectCode=..&signature=..&timestamp=..} and a JSON body). It checks the project code,
 * the timestamp against its clock (82004 with data.currentTimestamp when more than five minutes
 * off) and the signature as SignUtil makes it (82002 when wrong), and remembers registrations.
 * Settings (system properties): push.port (18090), push.projectCode, push.projectSecret (the
 * app's manifest values), push.clockSkewMs (0: how far its clock is ahead).
 */
public final class PushServer {
    public static final int RET_OK = 0;
    public static final int RET_UNKNOWN_PROJECT = 82001;
    public static final int RET_BAD_SIGNATURE = 82002;
    public static final int RET_TIMESTAMP = 82004;
    private static final long MAX_SKEW_MS = 5 * 60 * 1000L;
    private static final Pattern ALIAS = Pattern.compile("\"alias\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final String mProjectCode;
    private final String mProjectSecret;
    private final long mClockSkewMs;
    private final HttpServer mServer;
    /** alias -> the body it registered with. */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();

    public PushServer(int port, String projectCode, String projectSecret, long clockSkewMs) throws IOException {
        mProjectCode = projectCode;
        mProjectSecret = projectSecret;
        mClockSkewMs = clockSkewMs;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(Integer.getInteger("push.port", 18090),
                System.getProperty("push.projectCode", "gwn-demo"),
                System.getProperty("push.projectSecret", "gwn-demo-secret"),
                Long.getLong("push.clockSkewMs", 0L));
        server.start();
        System.out.println("push server on http://127.0.0.1:" + server.port() + "/");
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String answer;
        if (!"POST".equals(exchange.getRequestMethod()) || !(path.endsWith("/register") || path.endsWith("/logout"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long now = System.currentTimeMillis() + mClockSkewMs;
        long timestamp = parseLong(query.get("timestamp"));
        if (!mProjectCode.equals(query.get("projectCode"))) {
            answer = answer(RET_UNKNOWN_PROJECT, "unknown project", null);
        } else if (Math.abs(now - timestamp) > MAX_SKEW_MS) {
            answer = answer(RET_TIMESTAMP, "timestamp expired", "{\"currentTimestamp\":" + now + "}");
        } else if (!sign(timestamp, body).equals(query.get("signature"))) {
            answer = answer(RET_BAD_SIGNATURE, "signature error", null);
        } else {
            Matcher alias = ALIAS.matcher(body);
            String key = alias.find() ? alias.group(1) : "";
            if (path.endsWith("/register")) {
                registrations.put(key, body);
            } else {
                registrations.remove(key);
            }
            answer = answer(RET_OK, "success", null);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String answer(int retCode, String msg, String data) {
        return "{\"retCode\":" + retCode + ",\"msg\":\"" + msg + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /** sha256 of "&projectCode=..&projectSecret=..&timestamp=..&" plus the body's sha256 and "&". */
    String sign(long timestamp, String body) {
        String signed = "&projectCode=" + mProjectCode + "&projectSecret=" + mProjectSecret + "&timestamp=" + timestamp
                + (body.isEmpty() ? "&" : "&" + sha256(body) + "&");
        return sha256(signed);
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
