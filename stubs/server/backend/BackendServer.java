package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the app's backend server (the real one cannot be had). It answers the API methods the app
 * posts to {@link #apiUrl()} (form fields as in ListHelper.buildRequest) from the content of data.json, with
 * replies under "ONLINE_MP3" whose values are all strings. It also serves song.wav beside the data file for
 * every song at /audio/&lt;id&gt;.wav and image.png for every picture at /images/&lt;name&gt;.png.
 * Runs in-process ({@link #start(int)}) or alone: {@code java backend.BackendServer PORT [DATA_FILE]}.
 */
public class BackendServer {

    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JsonObject data;
    private final byte[] audio;
    private final byte[] image;
    private final List<String[]> suggestions = new ArrayList<>();

    private BackendServer(int port, String dataFile) throws IOException {
        Path path = Paths.get(dataFile);
        data = JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        Path dir = path.toAbsolutePath().getParent();
        audio = Files.readAllBytes(dir.resolve("song.wav"));
        image = Files.readAllBytes(dir.resolve("image.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/audio/", ex -> send(ex, "audio/wav", audio));
        server.createContext("/images/", ex -> send(ex, "image/png", image));
        server.createContext("/", this::handleApi);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free port) with the default data file. */
    public static BackendServer start(int port) {
        return start(port, DEFAULT_DATA_FILE);
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free port) with the given data file. */
    public static BackendServer start(int port, String dataFile) {
        try {
            return new BackendServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer backend = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        System.out.println("Backend serving " + backend.apiUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + getPort() + "/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** The suggestions received so far, each {user_id, message}. */
    public synchronized List<String[]> getSuggestions() {
        return new ArrayList<>(suggestions);
    }

    private void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) {
            form += "&" + ex.getRequestURI().getRawQuery();
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        JsonObject reply = new JsonObject();
        synchronized (this) {
            reply.add("ONLINE_MP3", answer(params, base));
        }
        send(ex, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(Map<String, String> p, String base) {
        int page = Math.max(1, toInt(field(p, "page")));
        Function<JsonObject, JsonObject> song = s -> song(s, base);
        Function<JsonObject, JsonObject> album = a -> album(a, base);
        Function<JsonObject, JsonObject> artist = a -> artist(a, base);
        switch (field(p, "method_name")) {
            case "app_details":
                return array(appDetails(base));
            case "user_login":
                return login(field(p, "email"), field(p, "password"));
            case "home":
                return home(base);
            case "latest": {
                List<JsonObject> songs = records("songs");
                songs.sort(Comparator.comparingInt((JsonObject s) -> toInt(str(s, "id"))).reversed());
                return page(songs, page, song);
            }
            case "all_songs":
                return page(records("songs"), page, song);
            case "cat_songs":
                return page(filter("songs", "cat_id", field(p, "cat_id")), page, song);
            case "album_songs":
                return page(filter("songs", "album_id", field(p, "album_id")), page, song);
            case "artist_songs":
                return page(filter("songs", "artist_id", field(p, "artist_id")), page, song);
            case "playlist_songs": {
                JsonObject playlist = find("playlists", "pid", field(p, "playlist_id"));
                return page(playlist == null ? new ArrayList<>() : songsOf(playlist), page, song);
            }
            case "cat_list":
                return page(records("categories"), page, c -> category(c, base));
            case "artist_list":
                return page(records("artists"), page, artist);
            case "artist_album_list":
                return page(filter("albums", "artist_id", field(p, "artist_id")), page, album);
            case "album_list":
                return page(records("albums"), page, album);
            case "playlist":
                return page(records("playlists"), page, pl -> playlist(pl, base));
            case "song_search":
                return search(field(p, "search_text").replace("%20", " ").toLowerCase(Locale.ROOT),
                        field(p, "search_type"), page, base);
            case "user_register":
                return register(p);
            case "forgot_pass":
                return findUserByEmail(field(p, "email")) != null
                        ? status("1", "Password reset instructions were sent to your email")
                        : status("0", "Email not found");
            case "user_profile":
                return profile(field(p, "user_id"));
            case "user_suggest":
                suggestions.add(new String[]{field(p, "user_id"), field(p, "message")});
                return status("1", "Thank you for your suggestion");
            default:
                return status("0", "Unknown method");
        }
    }

    // ---- methods ----

    private JsonElement login(String email, String password) {
        JsonObject user = findUserByEmail(email);
        if (user == null || !str(user, "password").equals(password)) {
            return status("0", "Invalid email or password");
        }
        JsonArray reply = status("1", "Login successful");
        copy(user, reply.get(0).getAsJsonObject(), "user_id", "name");
        return reply;
    }

    private JsonElement register(Map<String, String> p) {
        if (findUserByEmail(field(p, "email")) != null) {
            return status("0", "Email already registered");
        }
        int nextId = 1;
        for (JsonObject u : records("users")) {
            nextId = Math.max(nextId, toInt(str(u, "user_id")) + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(nextId));
        for (String key : new String[]{"name", "email", "password", "phone"}) {
            user.addProperty(key, field(p, key));
        }
        data.getAsJsonArray("users").add(user);
        return status("1", "Registration successful");
    }

    private JsonElement profile(String userId) {
        JsonObject user = find("users", "user_id", userId);
        JsonObject record = new JsonObject();
        record.addProperty("success", user != null ? "1" : "0");
        record.addProperty("msg", user != null ? "" : "User not found");
        record.addProperty("user_id", userId);
        for (String key : new String[]{"name", "email", "phone"}) {
            record.addProperty(key, str(user, key));
        }
        return array(record);
    }

    private JsonObject appDetails(String base) {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("app_details").entrySet()) {
            record.addProperty(e.getKey(), e.getValue().getAsString());
        }
        record.addProperty("app_logo", imageUrl(base, str(record, "app_logo")));
        return record;
    }

    private JsonElement home(String base) {
        JsonArray banners = new JsonArray();
        for (JsonObject b : records("banners")) {
            JsonObject banner = new JsonObject();
            copy(b, banner, "bid", "banner_title", "banner_sort_info");
            banner.addProperty("banner_image", imageUrl(base, str(b, "image")));
            JsonArray songs = map(songsOf(b), s -> song(s, base));
            banner.addProperty("total_songs", String.valueOf(songs.size()));
            banner.add("songs_list", songs);
            banners.add(banner);
        }
        Comparator<JsonObject> newest = Comparator.comparingInt((JsonObject r) -> toInt(str(r, "id"))).reversed();
        List<JsonObject> artists = records("artists");
        artists.sort(newest);
        List<JsonObject> albums = records("albums");
        albums.sort(Comparator.comparingInt((JsonObject r) -> toInt(str(r, "aid"))).reversed());
        List<JsonObject> songs = records("songs");
        songs.sort(Comparator.comparingDouble((JsonObject s) -> Double.parseDouble(str(s, "total_views"))).reversed());
        JsonObject home = new JsonObject();
        home.add("home_banner", banners);
        home.add("latest_artist", page(artists, 1, a -> artist(a, base)));
        home.add("latest_album", page(albums, 1, a -> album(a, base)));
        home.add("trending_songs", page(songs, 1, s -> song(s, base)));
        return home;
    }

    private JsonElement search(String text, String type, int page, String base) {
        List<JsonObject> albums = matching("albums", "album_name", text);
        List<JsonObject> artists = matching("artists", "artist_name", text);
        List<JsonObject> songs = matching("songs", "mp3_title", text);
        switch (type) {
            case "": {
                JsonObject result = new JsonObject();
                result.add("search_album", map(albums, a -> album(a, base)));
                result.add("search_artist", map(artists, a -> artist(a, base)));
                result.add("search_songs", map(songs, s -> song(s, base)));
                return result;
            }
            case "album":
                return page(albums, page, a -> album(a, base));
            case "artist":
                return page(artists, page, a -> artist(a, base));
            case "song":
                return page(songs, page, s -> song(s, base));
            default:
                return status("0", "Unknown search type");
        }
    }

    // ---- reply records ----

    private JsonObject song(JsonObject s, String base) {
        JsonObject r = new JsonObject();
        copy(s, r, "id", "cat_id");
        r.addProperty("category_name", str(find("categories", "cid", str(s, "cat_id")), "category_name"));
        r.addProperty("mp3_artist", str(find("artists", "id", str(s, "artist_id")), "artist_name"));
        r.addProperty("mp3_url", base + "/audio/" + str(s, "id") + ".wav");
        r.addProperty("mp3_thumbnail_b", imageUrl(base, str(s, "image")));
        r.addProperty("mp3_thumbnail_s", imageUrl(base, str(s, "image") + "_thumb"));
        copy(s, r, "mp3_title", "mp3_duration", "mp3_description", "total_rate", "rate_avg", "total_views",
                "total_download");
        return r;
    }

    private JsonObject album(JsonObject a, String base) {
        JsonObject r = new JsonObject();
        copy(a, r, "aid", "album_name");
        r.addProperty("album_image", imageUrl(base, str(a, "image")));
        r.addProperty("album_image_thumb", imageUrl(base, str(a, "image") + "_thumb"));
        return r;
    }

    private JsonObject artist(JsonObject a, String base) {
        JsonObject r = new JsonObject();
        copy(a, r, "id", "artist_name");
        r.addProperty("artist_image", imageUrl(base, str(a, "image")));
        r.addProperty("artist_image_thumb", imageUrl(base, str(a, "image") + "_thumb"));
        return r;
    }

    private JsonObject category(JsonObject c, String base) {
        JsonObject r = new JsonObject();
        copy(c, r, "cid", "category_name");
        r.addProperty("category_image", imageUrl(base, str(c, "image")));
        return r;
    }

    private JsonObject playlist(JsonObject pl, String base) {
        JsonObject r = new JsonObject();
        copy(pl, r, "pid", "playlist_name");
        r.addProperty("playlist_image", imageUrl(base, str(pl, "image")));
        r.addProperty("playlist_image_thumb", imageUrl(base, str(pl, "image") + "_thumb"));
        return r;
    }

    private static JsonArray status(String success, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("msg", msg);
        return array(r);
    }

    // ---- data helpers ----

    private List<JsonObject> records(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> filter(String key, String field, String value) {
        List<JsonObject> list = records(key);
        list.removeIf(r -> !str(r, field).equals(value));
        return list;
    }

    private List<JsonObject> matching(String key, String field, String text) {
        List<JsonObject> list = records(key);
        list.removeIf(r -> text.isEmpty() || !str(r, field).toLowerCase(Locale.ROOT).contains(text));
        return list;
    }

    private JsonObject find(String key, String field, String value) {
        List<JsonObject> list = filter(key, field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonObject findUserByEmail(String email) {
        for (JsonObject u : records("users")) {
            if (str(u, "email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The songs whose ids a banner or playlist lists, in its order. */
    private List<JsonObject> songsOf(JsonObject holder) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : holder.getAsJsonArray("songs")) {
            JsonObject s = find("songs", "id", id.getAsString());
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    private static JsonArray page(List<JsonObject> list, int page, Function<JsonObject, JsonObject> toReply) {
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return map(list.subList(from, Math.min(from + PAGE_SIZE, list.size())), toReply);
    }

    private static JsonArray map(List<JsonObject> list, Function<JsonObject, JsonObject> toReply) {
        JsonArray array = new JsonArray();
        for (JsonObject r : list) {
            array.add(toReply.apply(r));
        }
        return array;
    }

    private static JsonArray array(JsonObject record) {
        JsonArray array = new JsonArray();
        array.add(record);
        return array;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            to.addProperty(key, str(from, key));
        }
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String field(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String imageUrl(String base, String name) {
        return base + "/images/" + name + ".png";
    }
}
