// Stand-in for the songs server behind the app's RestApi (pl.weldevo.pianos.net.RestApi),
// which cannot be had: a small HTTP server on the JDK's com.sun.net.httpserver, bound to
// 127.0.0.1, keeping the songs in memory, seeded from a JSON file. Nothing is written back.
//
// Seed file: a JSON array of songs in the app's CloudSongBody shape:
//   {"id": 1, "name": "...", "midi_notes": "[{\"startTime\":0,...}]", "duration": 12,
//    "likes_count": 3, "created_at": 1700000000, "deleted": false}
// created_at and deleted_at are absolute unix seconds. As the file is static, a song may
// give "created_days_ago" (number) instead: created_at = now - days * 86400 at load time;
// likewise "deleted_days_ago" for deleted_at. A song with "deleted": true and no deletion
// time counts as deleted at its created_at.
//
// Endpoints, under baseUrl() = http://127.0.0.1:PORT/api/v1/ (lists never hold deleted songs):
//   GET  songs?page=&per-page=               likes desc, name asc; header X-Pagination-Page-Count
//   GET  songs/search?text=&page=&per-page=  names containing text (any case); same order and header
//   GET  songs/hot                           created within the last 7 days, most liked first, max 50
//   GET  songs/new                           newest first, max 50
//   GET  songs/{id}                          one song (deleted ones too), 404 if unknown
//   POST songs/{id}/like?device_id=          +1 like once per device id; returns the song
//   POST songs                               JSON draft (name, midi_notes, duration): new song
//   GET  songs/deleted?since=                [{"id": n}] of songs deleted at or after since (seconds)
//
// Run by hand: java songsserver.SongsServer PORT SEED.json (port 0 = any free port).
package songsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SongsServer {

    private static final String CONTEXT = "/api/v1/";
    private static final String PAGE_COUNT_HEADER = "X-Pagination-Page-Count";
    private static final int DEFAULT_PER_PAGE = 50;
    private static final int NEW_OR_HOT_COUNT = 50;
    private static final long DAY_SECONDS = 24 * 3600;
    private static final long WEEK_SECONDS = 7 * DAY_SECONDS;

    private static final Comparator<Song> MOST_LIKED = Comparator
            .comparingInt((Song s) -> s.likesCount).reversed()
            .thenComparing(s -> s.name == null ? "" : s.name);
    private static final Comparator<Song> NEWEST = Comparator
            .comparingLong((Song s) -> s.createdAt).reversed()
            .thenComparing(s -> s.name == null ? "" : s.name);

    private static class Song {
        int id;
        String name;
        @SerializedName("midi_notes")
        String midiNotes;
        int duration;
        @SerializedName("likes_count")
        int likesCount;
        @SerializedName("created_at")
        long createdAt;
        boolean deleted;
        transient long deletedAt;
        transient Set<String> likedBy = new HashSet<>();
    }

    private static class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final TreeMap<Integer, Song> songs = new TreeMap<>();
    private final HttpServer server;

    /** Loads the seed and starts serving on 127.0.0.1:port (0 = any free port). */
    public SongsServer(int port, Path seedJson) throws IOException {
        if (seedJson != null) {
            loadSeed(seedJson);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONTEXT, this::handle);
        server.start();
    }

    /** e.g. http://127.0.0.1:PORT/api/v1/ (ends with '/', as Retrofit wants). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java songsserver.SongsServer PORT [SEED.json]");
            System.exit(2);
        }
        SongsServer songsServer = new SongsServer(Integer.parseInt(args[0]),
                args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println(songsServer.baseUrl());
    }

    private void loadSeed(Path seedJson) throws IOException {
        long now = nowSeconds();
        try (Reader reader = Files.newBufferedReader(seedJson, StandardCharsets.UTF_8)) {
            JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject o = element.getAsJsonObject();
                Song song = new Song();
                song.id = o.get("id").getAsInt();
                song.name = string(o, "name", "");
                JsonElement notes = o.get("midi_notes");
                song.midiNotes = notes == null || notes.isJsonNull() ? "[]"
                        : notes.isJsonPrimitive() ? notes.getAsString() : notes.toString();
                song.duration = o.has("duration") ? o.get("duration").getAsInt() : 0;
                song.likesCount = o.has("likes_count") ? o.get("likes_count").getAsInt() : 0;
                song.createdAt = o.has("created_days_ago")
                        ? now - Math.round(o.get("created_days_ago").getAsDouble() * DAY_SECONDS)
                        : o.has("created_at") ? o.get("created_at").getAsLong() : now;
                boolean deleted = o.has("deleted") && o.get("deleted").getAsBoolean();
                if (o.has("deleted_days_ago")) {
                    song.deletedAt = now - Math.round(o.get("deleted_days_ago").getAsDouble() * DAY_SECONDS);
                    deleted = true;
                } else if (o.has("deleted_at")) {
                    song.deletedAt = o.get("deleted_at").getAsLong();
                    deleted = true;
                } else if (deleted) {
                    song.deletedAt = song.createdAt;
                }
                song.deleted = deleted;
                songs.put(song.id, song);
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new IOException("bad seed file " + seedJson + ": " + e, e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String[] parts = path.split("/");
            if (!parts[0].equals("songs") || parts.length > 3) {
                throw new HttpError(404, "no such endpoint: " + path);
            }
            if (parts.length == 1) {
                if (method.equals("GET")) {
                    sendPage(exchange, listed(null), query);
                } else if (method.equals("POST")) {
                    send(exchange, 200, createSong(exchange));
                } else {
                    throw new HttpError(405, method);
                }
                return;
            }
            String second = parts[1];
            if (parts.length == 2 && method.equals("GET")) {
                switch (second) {
                    case "search":
                        sendPage(exchange, listed(query.getOrDefault("text", "")), query);
                        return;
                    case "hot":
                        sendHot(exchange);
                        return;
                    case "new":
                        sendNew(exchange);
                        return;
                    case "deleted":
                        sendDeleted(exchange, query);
                        return;
                    default:
                        send(exchange, 200, song(second));
                        return;
                }
            }
            if (parts.length == 3 && parts[2].equals("like") && method.equals("POST")) {
                Song song = song(second);
                if (song.likedBy.add(query.getOrDefault("device_id", ""))) {
                    song.likesCount++;
                }
                send(exchange, 200, song);
                return;
            }
            throw new HttpError(404, "no such endpoint: " + method + " " + path);
        } catch (HttpError e) {
            sendError(exchange, e.status, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Not deleted, name containing text (any case) if text is given, most liked first. */
    private List<Song> listed(String text) {
        String needle = text == null ? null : text.toLowerCase(Locale.ROOT);
        List<Song> result = new ArrayList<>();
        for (Song song : songs.values()) {
            if (!song.deleted && (needle == null
                    || (song.name != null && song.name.toLowerCase(Locale.ROOT).contains(needle)))) {
                result.add(song);
            }
        }
        result.sort(MOST_LIKED);
        return result;
    }

    private void sendPage(HttpExchange exchange, List<Song> all, Map<String, String> query)
            throws IOException, HttpError {
        int page = Math.max(1, intParam(query, "page", 1));
        int perPage = intParam(query, "per-page", DEFAULT_PER_PAGE);
        if (perPage < 1) {
            throw new HttpError(400, "per-page must be at least 1");
        }
        int pageCount = Math.max(1, (all.size() + perPage - 1) / perPage);
        long from = (long) (page - 1) * perPage;
        List<Song> result = from >= all.size() ? new ArrayList<>()
                : all.subList((int) from, (int) Math.min(all.size(), from + perPage));
        exchange.getResponseHeaders().set(PAGE_COUNT_HEADER, String.valueOf(pageCount));
        send(exchange, 200, result);
    }

    private void sendHot(HttpExchange exchange) throws IOException {
        long since = nowSeconds() - WEEK_SECONDS;
        List<Song> result = new ArrayList<>();
        for (Song song : listed(null)) {
            if (song.createdAt >= since && result.size() < NEW_OR_HOT_COUNT) {
                result.add(song);
            }
        }
        send(exchange, 200, result);
    }

    private void sendNew(HttpExchange exchange) throws IOException {
        List<Song> result = listed(null);
        result.sort(NEWEST);
        send(exchange, 200, result.subList(0, Math.min(result.size(), NEW_OR_HOT_COUNT)));
    }

    private void sendDeleted(HttpExchange exchange, Map<String, String> query)
            throws IOException, HttpError {
        long since = longParam(query, "since", 0);
        List<Map<String, Integer>> result = new ArrayList<>();
        for (Song song : songs.values()) {
            if (song.deleted && song.deletedAt >= since) {
                Map<String, Integer> info = new HashMap<>();
                info.put("id", song.id);
                result.add(info);
            }
        }
        send(exchange, 200, result);
    }

    private Song createSong(HttpExchange exchange) throws HttpError {
        JsonObject draft;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            draft = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new HttpError(400, "bad song draft: " + e);
        }
        String name = string(draft, "name", null);
        if (name == null || name.isEmpty()) {
            throw new HttpError(400, "the song needs a name");
        }
        Song song = new Song();
        song.id = songs.isEmpty() ? 1 : songs.lastKey() + 1;
        song.name = name;
        song.midiNotes = string(draft, "midi_notes", "[]");
        try {
            song.duration = draft.has("duration") ? draft.get("duration").getAsInt() : 0;
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad duration");
        }
        song.createdAt = nowSeconds();
        songs.put(song.id, song);
        return song;
    }

    private Song song(String idText) throws HttpError {
        Song song;
        try {
            song = songs.get(Integer.parseInt(idText));
        } catch (NumberFormatException e) {
            throw new HttpError(404, "no such song: " + idText);
        }
        if (song == null) {
            throw new HttpError(404, "no such song: " + idText);
        }
        return song;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("error", message);
        send(exchange, status, body);
    }

    private static String string(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intParam(Map<String, String> query, String key, int fallback) throws HttpError {
        return (int) longParam(query, key, fallback);
    }

    private static long longParam(Map<String, String> query, String key, long fallback) throws HttpError {
        String value = query.get(key);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad " + key + ": " + value);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.put(key, value);
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return query;
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
