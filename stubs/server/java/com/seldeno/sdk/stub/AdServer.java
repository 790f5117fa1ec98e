/*
 * Stand-in for the SDK's config, ad and stats servers (not the real servers): a small HTTP server
 * on the JDK's com.sun.net.httpserver that answers the SDK's requests from the data file
 * placements.json (a classpath resource). It is reached through the JVM proxy properties
 * http.proxyHost / http.proxyPort, so requests arrive with absolute URIs and are routed by host
 * and path:
 *   sdk.adserver.example  GET /fresh.s?key=K      config: the key's rations, size and extra
 *   sdk.adserver.example  POST /sdk               ad: the placement named by app.ads_id
 *   stats.example (any)   GET /tj/sdk             stats: "ok"
 *   app.adserver.example  /track/imp, /track/click, /img/WxH.png, /landing
 * Every request is recorded (see requests()) and logged to System.out.
 */
package com.seldeno.sdk.stub;

import com.androidquery.callback.AbstractAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer {

    private static final String SDK_HOST = "sdk.adserver.example";
    private static final String APP_HOST = "app.adserver.example";
    private static final Pattern IMAGE_PATH = Pattern.compile("/img/(\\d{1,9})x(\\d{1,9})\\.png");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requests = new ArrayList<>();

    private AdServer(HttpServer server, ExecutorService executor, JsonObject data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    /** Binds 127.0.0.1 on an ephemeral port, starts, and points http.proxyHost/Port at it. */
    public static AdServer start() throws IOException {
        JsonObject data = loadData();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        AdServer adServer = new AdServer(http, executor, data);
        http.createContext("/", adServer::handle);
        http.setExecutor(executor);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(adServer.port()));
        // AQuery's HttpClient reads no proxy properties: its shared client is given the same proxy
        try {
            Method client = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
            client.setAccessible(true);
            ((DefaultHttpClient) client.invoke(null)).getParams()
                    .setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", adServer.port()));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        return adServer;
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream("/placements.json")) {
            if (in == null) {
                throw new IOException("resource /placements.json not found on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<String> requests(String fragment) {
        List<String> matching = new ArrayList<>();
        for (String request : requests()) {
            if (request.contains(fragment)) {
                matching.add(request);
            }
        }
        return matching;
    }

    public void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String host = uri.getHost();
            if (host == null && hostHeader != null) {
                host = hostHeader.replaceFirst(":\\d+$", "");
            }
            String url = uri.isAbsolute() ? uri.toString() : "http://" + hostHeader + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(method + " " + url + (body.isEmpty() ? "" : " " + body)
                        + " UA=" + exchange.getRequestHeaders().getFirst("User-Agent"));
            }
            String shortBody = body.length() > 300 ? body.substring(0, 300) + "..." : body;
            System.out.println("[stand-in] " + method + " " + url + ("POST".equals(method) ? " " + shortBody : ""));
            route(exchange, host == null ? "" : host, uri.getPath() == null ? "" : uri.getPath(),
                    parseQuery(uri.getRawQuery()), body);
        } catch (Exception e) {
            System.out.println("[stand-in] error: " + e);
            try {
                send(exchange, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the response may already have been started
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String host, String path, Map<String, String> query, String body)
            throws IOException {
        Matcher image = IMAGE_PATH.matcher(path);
        if (path.equals("/tj/sdk")) {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (host.equals(SDK_HOST) && path.equals("/fresh.s")) {
            sendJson(exchange, config(query.get("key")));
        } else if (host.equals(SDK_HOST) && path.equals("/sdk") && exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, ad(JsonParser.parseString(body).getAsJsonObject()));
        } else if (host.equals(APP_HOST) && (path.equals("/track/imp") || path.equals("/track/click"))) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (host.equals(APP_HOST) && image.matches()) {
            send(exchange, 200, "image/png", png(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2))));
        } else if (host.equals(APP_HOST) && path.equals("/landing")) {
            String html = "<html><body><h1>Landing page</h1><p>ad=" + escape(query.getOrDefault("ad", ""))
                    + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Config answer: the key's rations, size and extra, or status 404 for an unknown key. */
    private JsonObject config(String key) {
        JsonObject keys = data.getAsJsonObject("keys");
        JsonObject answer = new JsonObject();
        if (key == null || !keys.has(key)) {
            answer.addProperty("status", 404);
            answer.addProperty("msg", "unknown key " + (key == null ? "" : key));
            return answer;
        }
        JsonObject entry = keys.getAsJsonObject(key);
        JsonObject config = new JsonObject();
        config.add("rations", entry.get("rations").deepCopy());
        config.addProperty("width", entry.get("width").getAsString());
        config.addProperty("height", entry.get("height").getAsString());
        if (entry.has("extra")) {
            config.add("extra", entry.get("extra").deepCopy());
        }
        answer.addProperty("status", 200);
        answer.add("data", config);
        return answer;
    }

    /** Ad answer: the placement named by app.ads_id, if its adtype matches the request's. */
    private JsonObject ad(JsonObject request) {
        JsonObject app = request.has("app") ? request.getAsJsonObject("app") : new JsonObject();
        String adsId = text(app.get("ads_id"));
        String adtype = text(app.get("adtype"));
        JsonObject placements = data.getAsJsonObject("placements");
        JsonObject answer = new JsonObject();
        JsonArray ads = new JsonArray();
        JsonObject placement = placements.has(adsId) ? placements.getAsJsonObject(adsId) : null;
        if (placement == null || !text(placement.get("adtype")).equals(adtype)) {
            answer.addProperty("returncode", "204");
            answer.add("ads", ads);
            return answer;
        }
        int width = number(app.get("ads_width"));
        int height = number(app.get("ads_height"));
        if (width <= 0 || height <= 0) {
            width = 640;
            height = 100;
        }
        String imgUrl = "http://" + APP_HOST + "/img/" + width + "x" + height + ".png";
        String clickUrl = "http://" + APP_HOST + "/landing?ad=" + adsId + "&x=__DOWN_X__&y=__DOWN_Y__";
        JsonObject ad = placement.deepCopy();
        ad.remove("adtype");
        ad.addProperty("imgurl", imgUrl);
        ad.addProperty("clickurl", clickUrl);
        JsonArray impressions = new JsonArray();
        impressions.add("http://" + APP_HOST + "/track/imp?ad=" + adsId);
        ad.add("imgtracking", impressions);
        JsonArray clicks = new JsonArray();
        clicks.add("http://" + APP_HOST + "/track/click?ad=" + adsId
                + "&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__");
        ad.add("thclkurl", clicks);
        if (ad.has("admt") && ad.get("admt").getAsInt() == 4 && ad.has("adm")) {
            ad.addProperty("adm", ad.get("adm").getAsString().replace("{img}", imgUrl).replace("{click}", clickUrl));
        }
        ads.add(ad);
        answer.addProperty("returncode", "200");
        answer.add("ads", ads);
        return answer;
    }

    /** A PNG of one solid blue with a 2-pixel darker border; sides clamped to 1..2000. */
    private static byte[] png(int width, int height) throws IOException {
        width = Math.max(1, Math.min(2000, width));
        height = Math.max(1, Math.min(2000, height));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1A3366));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x3366CC));
        g.fillRect(2, 2, width - 4, height - 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int number(JsonElement element) {
        try {
            return element == null || element.isJsonNull() ? 0 : Integer.parseInt(element.getAsString().trim());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
