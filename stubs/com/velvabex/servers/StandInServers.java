/*
 * Stand-in for the maker's servers (api.example, game.example, log.adhost.example and
 * game.adhost.example), a game's servers that are not rebuilt here. It listens on 127.0.0.1 only:
 * an HTTPS server whose self-signed certificate for those names is servers.p12 beside this file,
 * behind a CONNECT proxy. start() points the JVM's https.proxyHost and https.proxyPort at the proxy
 * and trusts the certificate through the default SSL socket factory, so the SDK's own URLs reach it
 * unchanged. Every answer is worked out from the request, and each request prints one line.
 */
package com.velvabex.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServers {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static StandInServers running;

    private final HttpsServer https;
    private final ServerSocket proxy;
    /** Players verified through user/auth, with their ages. */
    private final Map<String, Integer> verifiedAges = new ConcurrentHashMap<>();
    /** Attribution reports made, per uid and event type. */
    private final Map<String, Integer> reportCounts = new ConcurrentHashMap<>();
    /** The servers' clock; null follows the machine's. */
    private volatile Long time;

    private StandInServers() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServers.class.getResourceAsStream("servers.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);

        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /**
     * Starts the servers with nothing remembered, stopping any that run.
     */
    public static synchronized void start() throws Exception {
        stop();
        running = new StandInServers();
    }

    /**
     * Stops the servers; the JVM settings stay, so the SDK's requests now fail to connect.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            try {
                running.proxy.close();
            } catch (IOException ignored) {
            }
            running = null;
        }
    }

    /**
     * Sets the servers' clock, so that an answer can be had for a given day and hour.
     */
    public static synchronized void setTime(long millis) {
        running.time = millis;
    }

    private long now() {
        Long fixed = time;
        return fixed != null ? fixed : System.currentTimeMillis();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            JSONObject answer = answer(host + path, exchange.getRequestHeaders().getFirst("appid"),
                    query(exchange.getRequestURI().getRawQuery()), body);
            reply = answer != null ? answer.toString() : null;
        } catch (JSONException e) {
            reply = "{\"code\":1}";
        }
        int status = reply != null ? 200 : 404;
        if (reply == null) {
            reply = "{\"code\":404}";
        }
        System.out.println("[stand-in servers] " + method + " " + host + exchange.getRequestURI() + " " + body
                + " -> " + status + " " + reply);

        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String url, String appid, Map<String, String> query, String body) throws JSONException {
        if (appid == null) {
            return code(1);
        }
        switch (url) {
            case "api.example/default/user/getUserAuth": {
                Integer age = verifiedAges.get(new JSONObject(body).optString("userId"));
                if (age == null) {
                    // Any player not verified yet may verify through TapTap: the game decides,
                    // by handing in a TapTap adapter or not.
                    return code(1).put("data", new JSONObject().put("canTapTap", true));
                }
                return code(0).put("data", player(age));
            }
            case "api.example/default/user/auth": {
                JSONObject request = new JSONObject(body);
                int age = request.optInt("age", -1);
                if (age < 0) {
                    age = ageFromId(request.optString("name"), request.optString("idcard"));
                    if (age < 0) {
                        return code(1);
                    }
                }
                verifiedAges.put(request.optString("userId"), age);
                return code(0).put("data", player(age));
            }
            case "game.example/default/user/videoAd":
                return code(0);
            case "log.adhost.example/collect/pushEvents":
                return code(0).put("data", new JSONObject(body).getJSONArray("list").length());
            case "game.adhost.example/default/put/reportAndroid": {
                String uid = query.get("uid");
                if (uid == null || uid.isEmpty()) {
                    return code(1);
                }
                return code(0).put("data", reportCounts.merge(uid + "/" + query.get("event_type"), 1, Integer::sum));
            }
            default:
                return null;
        }
    }

    /**
     * The age on the servers' clock from the birth date in characters 7 to 14 of the ID number, or
     * -1 when the name is empty or the date does not parse.
     */
    private int ageFromId(String name, String id) {
        if (name.isEmpty() || id.length() < 14) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, clock().toLocalDate()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    private JSONObject player(int age) throws JSONException {
        DayOfWeek day = clock().getDayOfWeek();
        boolean weekend = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        return new JSONObject().put("age", age).put("timestamp", now()).put("canPlay", weekend);
    }

    private ZonedDateTime clock() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault());
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers one CONNECT request and then pipes its bytes to the HTTPS server and back.
     */
    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder request = new StringBuilder();
            while (request.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                request.append((char) c);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(in, server));
            pipe(server.getInputStream(), client);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in servers");
        thread.setDaemon(true);
        thread.start();
    }
}
