/*
 * Stand-in for the app's backend API server (config, country detection, channels, episodes,
 * playlists and streams). It is a plain local HTTP server on the JDK's com.sun.net.httpserver that
 * answers from the data files in /standin/api/ on the classpath; every "${base}" in them becomes
 * baseUrl(), so the URLs they contain point back here. Episodes have clips only once a channel
 * schedule has named them (404 otherwise). It runs in the same JVM as the app (tests,
 * launcher) on daemon threads.
 *
 * System properties:
 *   standin.port         port to bind (default 18321), read by start()
 *   standin.userCountry  country reported by /users/country (default "SG"), read per request
 *   standin.fail         path prefix; matching requests get 503 with an empty body, read per request
 *   standin.config       a JSON object whose keys replace those of the served config.json, read per
 *                        request, e.g. {"force_update_version":"1.0.0"}
 */
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HLS = "application/vnd.apple.mpegurl";
    private static final long TIMELINE_MS = 30 * 60 * 1000L;
    private static final int MAX_TIMELINES = 500;
    private static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** The episode ids that the channel schedules have handed out; only these have clips. */
    private static final Set<String> EPISODES = ConcurrentHashMap.newKeySet();

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port = -1;

    private ApiServer() {
    }

    /** Starts the server once; later calls do nothing until stop(). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int p = Integer.getInteger("standin.port", 18321);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(p), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-api");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", ApiServer::handle);
            // The JDK's dispatcher thread inherits daemon status from the thread that calls
            // start(), so start it from a daemon thread: the server never keeps the JVM alive.
            Thread starter = new Thread(s::start, "standin-api-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            port = p;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in API server could not bind port " + p, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in API server", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public static String baseUrl() {
        int p = port > 0 ? port : Integer.getInteger("standin.port", 18321);
        return "http://localhost:" + p;
    }

    // ---- routing ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String fail = System.getProperty("standin.fail");
            if (fail != null && !fail.isEmpty() && path.startsWith(fail)) {
                ex.getResponseHeaders().set("Connection", "close");
                ex.sendResponseHeaders(503, -1);
                return;
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/config.json")) {
                JSONObject config = new JSONObject(text("config.json"));
                JSONObject overrides = new JSONObject(System.getProperty("standin.config", "{}"));
                for (Iterator<String> it = overrides.keys(); it.hasNext(); ) {
                    String key = it.next();
                    config.put(key, overrides.get(key));
                }
                send(ex, 200, JSON, config.toString());
            } else if (path.equals("/users/country")) {
                String country = System.getProperty("standin.userCountry", "SG");
                send(ex, 200, JSON, new JSONObject().put("user_country_short", country).toString());
            } else if (path.equals("/strings.csv")) {
                send(ex, 200, TEXT, text("strings.csv"));
            } else if (path.equals("/local_channels.json")) {
                send(ex, 200, JSON, text("local_channels.json"));
            } else if (path.equals("/channels")) {
                String country = query.getOrDefault("country", "");
                if (country.equalsIgnoreCase("LIST")) {
                    send(ex, 200, JSON, text("regions.json"));
                } else {
                    send(ex, 200, JSON, channels(country, query.get("start"), query.get("stop")));
                }
            } else if (path.startsWith("/episodes/") && EPISODES.contains(path.substring("/episodes/".length()))) {
                send(ex, 200, JSON, segments(path.substring("/episodes/".length())));
            } else if (path.equals("/playlist.m3u")) {
                send(ex, 200, TEXT, text("playlist.m3u"));
            } else if (path.startsWith("/streams/") && path.endsWith(".m3u8")) {
                send(ex, 200, HLS, text("stream.m3u8"));
            } else if (path.equals("/thumbs/clip.png")) {
                send(ex, 200, "image/png", bytes("clip.png"));
            } else {
                send(ex, 404, TEXT, "Not found");
            }
        } catch (DateTimeParseException e) {
            send(ex, 400, TEXT, "Bad start or stop: " + e.getMessage());
        } catch (Exception e) {
            try {
                send(ex, 500, TEXT, "Stand-in error: " + e);
            } catch (IOException ignored) {
                // headers were already sent; nothing more to report
            }
        } finally {
            ex.close();
        }
    }

    // ---- channels: templates per country, with timelines laid over [start, stop) ----

    private static String channels(String country, String start, String stop)
            throws IOException, JSONException {
        JSONObject all = new JSONObject(text("channels.json"));
        JSONArray result = new JSONArray();
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equalsIgnoreCase(country)) {
                continue;
            }
            Instant from = parseTime(start, Instant.now().truncatedTo(ChronoUnit.HOURS));
            Instant to = parseTime(stop, from.plusMillis(4 * TIMELINE_MS));
            JSONArray templates = all.getJSONArray(key);
            for (int c = 0; c < templates.length(); c++) {
                JSONObject channel = templates.getJSONObject(c);
                if (!channel.has("uri")) {
                    channel.put("timelines", timelines(channel, from, to));
                }
                result.put(channel);
            }
        }
        return result.toString();
    }

    /** Consecutive 30-minute timelines from {@code from} until one ends at or after {@code to}. */
    private static JSONArray timelines(JSONObject channel, Instant from, Instant to)
            throws JSONException {
        String id = channel.optString("_id");
        String name = channel.optString("name");
        JSONArray timelines = new JSONArray();
        Instant t = from;
        for (int i = 0; t.isBefore(to) && i < MAX_TIMELINES; i++) {
            Instant end = t.plusMillis(TIMELINE_MS);
            EPISODES.add("ep-" + id + "-" + i);
            JSONObject episode = new JSONObject()
                    .put("_id", "ep-" + id + "-" + i)
                    .put("name", name + " Episode " + (i + 1))
                    .put("number", i + 1)
                    .put("duration", TIMELINE_MS);
            timelines.put(new JSONObject()
                    .put("_id", "tl-" + id + "-" + i)
                    .put("start", RFC3339.format(t))
                    .put("stop", RFC3339.format(end))
                    .put("episode", episode));
            t = end;
        }
        return timelines;
    }

    private static Instant parseTime(String value, Instant fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        // An unencoded "+hh:mm" offset arrives as a space after URL decoding.
        return OffsetDateTime.parse(value.trim().replace(' ', '+')).toInstant();
    }

    // ---- episodes: one clip per entry of the segments template ----

    private static String segments(String episodeId) throws Exception {
        JSONArray template = new JSONArray(text("segments.json"));
        JSONArray segments = new JSONArray();
        for (int k = 0; k < template.length(); k++) {
            JSONObject part = template.getJSONObject(k);
            long duration = part.getLong("duration");
            long inPoint = part.optLong("inPoint");
            JSONObject clip = new JSONObject()
                    .put("author", new JSONObject().put("name", part.optString("author")))
                    .put("name", episodeId + " part " + (k + 1))
                    .put("duration", duration)
                    .put("liveBroadcast", false)
                    .put("provider", "youtube")
                    .put("code", clipCode(episodeId, k))
                    .put("thumbnail", baseUrl() + "/thumbs/clip.png");
            segments.put(new JSONObject()
                    .put("_id", episodeId + "-s" + k)
                    .put("inPoint", inPoint)
                    .put("outPoint", inPoint + duration)
                    .put("clip", clip));
        }
        return new JSONObject().put("segments", segments).toString();
    }

    /** An 11-character YouTube-id-like code, fixed for each (episode, segment) pair. */
    private static String clipCode(String episodeId, int k) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((episodeId + "#" + k).getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).substring(0, 11);
    }

    // ---- data files and HTTP plumbing ----

    private static byte[] bytes(String file) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/standin/api/" + file)) {
            if (in == null) {
                throw new IOException("missing data file /standin/api/" + file);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String text(String file) throws IOException {
        return new String(bytes(file), StandardCharsets.UTF_8).replace("${base}", baseUrl());
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String type, String body)
            throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
