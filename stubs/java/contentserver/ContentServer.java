// Stands in for the app's content server (the API behind com.galtavel.codes.model.api.ApiService),
// which cannot be had here. Plain JDK HttpServer + Gson on 127.0.0.1; content from
// stubs/data/seed.json, media and pages from stubs/data/. Started by the tests in-process and by the
// README's start command; the app reaches it only through RetrofitClient's base URL.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    /** Every list answers pages of this many items; a page past the end is empty. */
    public static final int PAGE_SIZE = 5;

    private static final Path DATA = Paths.get("stubs", "data");
    private static final Pattern BY_COUNTRY = Pattern.compile("(movies|tvseries)/country/([^/]*)");
    private static final Pattern GENRE_CONTENT = Pattern.compile("genres/([^/]*)/content");

    private record Reply(int code, JsonElement body) {
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonObject seed;

    // state that reset() puts back to the seed
    private JsonArray users;
    private int nextUserId;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Set<String>> favorites = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private final Map<Integer, String[]> plans = new HashMap<>();
    private final Set<String> withoutData = new LinkedHashSet<>();

    private ContentServer(int port) throws IOException {
        seed = gson.fromJson(Files.readString(DATA.resolve("seed.json")), JsonObject.class);
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ContentServer start(int port) {
        try {
            return new ContentServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[content server] listening on " + s.getBaseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed: users, sign-in tokens, favourites, one-time codes, plans and answers without data. */
    public synchronized void reset() {
        users = seed.getAsJsonArray("users").deepCopy();
        nextUserId = 1;
        for (JsonElement u : users) nextUserId = Math.max(nextUserId, u.getAsJsonObject().get("user_id").getAsInt() + 1);
        tokens.clear();
        favorites.clear();
        otps.clear();
        lastOtps.clear();
        plans.clear();
        withoutData.clear();
    }

    /** From now on the call (e.g. "GET profile") answers success with null data. */
    public synchronized void answerWithoutData(String call) {
        withoutData.add(call);
    }

    /** The one-time code last made for that full number (e.g. "+15551234567"), or null. */
    public synchronized String lastOtp(String phone) {
        return lastOtps.get(phone);
    }

    /** Gives the user with that email a plan until expireDate (yyyy-MM-dd). */
    public synchronized void grantPlan(String email, String packageTitle, String expireDate) {
        JsonObject u = find(users, "email", email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        plans.put(u.get("user_id").getAsInt(), new String[]{packageTitle, LocalDate.parse(expireDate).toString()});
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("media/") || path.startsWith("pages/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            Reply r;
            synchronized (this) {
                r = path.startsWith("api/v1/")
                        ? route(ex.getRequestMethod() + " " + path.substring(7), p, ex.getRequestHeaders().getFirst("Authorization"))
                        : fail(404, "Not found");
            }
            send(ex, r.code(), "application/json; charset=utf-8", gson.toJson(r.body()).replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"status\":\"error\",\"message\":\"Server error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Reply route(String call, Map<String, String> p, String auth) throws IOException {
        if (withoutData.contains(call)) return ok(JsonNull.INSTANCE, "No data");
        switch (call) {
            case "POST login": return login(p.get("email"), p.get("password"));
            case "POST signup": return signUp(p.get("name"), p.get("email"), p.get("password"));
            case "POST phone-auth": return phoneAuth(p.get("phone"));
            case "POST otp-verify": return otpVerify(p.get("phone"), p.get("otp"));
            // Google's sign-in service cannot be reached from here, so no access token can be checked.
            case "POST social-login": return fail(401, "Google token could not be verified");
            case "GET profile": return profile(auth);
            case "GET subscription/status": return activeStatus(p.get("user_id"));
            case "GET home": {
                JsonObject d = new JsonObject();
                d.addProperty("privacy_policy", "{base}pages/privacy.html");
                d.addProperty("terms_and_conditions", "{base}pages/terms.html");
                return ok(d, "Home page data");
            }
            case "GET privacy-policy": return policyPage("privacy_policy", "privacy.html");
            case "GET terms": return policyPage("terms_and_conditions", "terms.html");
            case "GET search": return search(p.getOrDefault("q", ""), page(p), p.getOrDefault("type", ""));
            case "GET movies": {
                List<JsonObject> list = titles("movies", "movie", t -> true);
                if ("newRelease".equals(p.get("type"))) list.sort(Comparator.comparing((JsonObject t) -> t.get("release").getAsString()).reversed());
                return listReply("movies", paged(list, page(p)), "country", seed.get("countries"));
            }
            case "GET tvseries":
                return listReply("shows", paged(titles("tv_series", "tvshow", t -> true), page(p)), "country", seed.get("countries"));
            case "GET livetv": {
                String cat = p.getOrDefault("category_id", "");
                List<JsonObject> list = objects(seed.getAsJsonArray("live_tvs"), c -> cat.isEmpty() || cat.equals(str(c, "live_tv_category_id")));
                return listReply("live_tvs", paged(list, page(p)), "categories", seed.get("live_tv_categories"));
            }
            case "GET countries": return new Reply(200, seed.get("countries"));
            case "GET genres": {
                JsonObject d = new JsonObject();
                d.add("genres", seed.get("genres"));
                return ok(d, "Genres");
            }
            case "GET details/movie": return movieDetails(p.get("id"), detailsUser(auth, p.get("user_id")));
            case "GET details/tvseries": return seriesDetails(p.get("id"), detailsUser(auth, p.get("user_id")));
            case "GET favorites": return favoriteList(auth);
            case "POST favorites/toggle": return toggleFavorite(auth, p.get("content_type"), p.get("videos_id"));
            case "GET favorites/verify": {
                boolean found = favoritesOf(userId(p.get("user_id"))).contains(p.get("videos_id"));
                return status(found, found ? "Found in favourite list" : "Not in favourite list");
            }
            case "POST favorites/remove": {
                boolean removed = favoritesOf(userId(p.get("user_id"))).remove(p.get("videos_id"));
                return status(removed, removed ? "Removed from favourite list" : "Not in favourite list");
            }
            default:
                break;
        }
        String path = call.substring(call.indexOf(' ') + 1);
        Matcher m = BY_COUNTRY.matcher(path);
        if (call.startsWith("GET ") && m.matches()) {
            String id = m.group(2);
            return m.group(1).equals("movies")
                    ? listReply("movies", paged(titles("movies", "movie", t -> has(t, "country", id)), page(p)), null, null)
                    : listReply("details", paged(titles("tv_series", "tvshow", t -> has(t, "country", id)), page(p)), null, null);
        }
        m = GENRE_CONTENT.matcher(path);
        if (call.startsWith("GET ") && m.matches()) {
            String genre = m.group(1);
            if (find(seed.getAsJsonArray("genres"), "id", genre) == null) return fail(404, "Genre not found");
            JsonObject d = new JsonObject();
            d.add("movies", paged(titles("movies", "movie", t -> has(t, "genre", genre)), page(p)).get("data"));
            d.add("tv_shows", paged(titles("tv_series", "tvshow", t -> has(t, "genre", genre)), page(p)).get("data"));
            return ok(d, "Genre content");
        }
        return fail(404, "Not found");
    }

    // ---- accounts ----

    private Reply login(String email, String password) {
        JsonObject u = email == null ? null : find(users, "email", email.trim());
        if (u == null || !str(u, "password").equals(password)) return fail(200, "Invalid email or password");
        return ok(loginData(u), "Login successful");
    }

    private Reply signUp(String name, String email, String password) {
        if (blank(name) || blank(email) || blank(password)) return fail(200, "Name, email and password are required");
        if (find(users, "email", email.trim()) != null) return fail(200, "Email already registered");
        JsonObject u = newUser(name.trim(), "");
        u.addProperty("email", email.trim());
        u.addProperty("password", password);
        return ok(loginData(u), "Account created");
    }

    private Reply phoneAuth(String phone) {
        if (blank(phone)) return fail(200, "Phone number is required");
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(phone, code);
        lastOtps.put(phone, code);
        // Stands in for the SMS gateway.
        System.out.println("[content server] one-time code for " + phone + ": " + code);
        return ok(JsonNull.INSTANCE, "OTP sent");
    }

    private Reply otpVerify(String phone, String otp) {
        if (phone == null || otp == null || !otp.equals(otps.get(phone))) return fail(200, "Invalid OTP");
        otps.remove(phone);
        JsonObject u = find(users, "phone", phone);
        if (u == null) u = newUser(phone, phone);
        return ok(loginData(u), "Login successful");
    }

    private Reply profile(String auth) {
        Integer id = bearer(auth);
        if (id == null) return fail(401, "Unauthenticated");
        JsonObject d = new JsonObject();
        d.add("user", publicUser(find(users, "user_id", String.valueOf(id))));
        return ok(d, "Profile");
    }

    private Reply activeStatus(String userId) {
        Integer id = userId(userId);
        if (id == null || find(users, "user_id", userId) == null) return fail(404, "User not found");
        String[] plan = plans.get(id);
        boolean active = plan != null && !LocalDate.parse(plan[1]).isBefore(LocalDate.now());
        JsonObject d = new JsonObject();
        d.addProperty("status", active ? "active" : "inactive");
        d.addProperty("package_title", active ? plan[0] : null);
        d.addProperty("expire_date", active ? plan[1] : null);
        return ok(d, active ? "Subscription active" : "No active subscription");
    }

    private JsonObject newUser(String name, String phone) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", nextUserId++);
        u.addProperty("name", name);
        u.addProperty("email", "");
        u.addProperty("phone", phone);
        u.addProperty("gender", 0);
        u.addProperty("user_type", "user");
        users.add(u);
        return u;
    }

    private JsonObject loginData(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("user_id").getAsInt());
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("type", "Bearer");
        d.add("user", publicUser(u));
        return d;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject c = u.deepCopy();
        c.remove("password");
        return c;
    }

    /** The user a "Bearer <token>" value names, or null. */
    private Integer bearer(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
    }

    /** The bearer token names the user; without one, the user id the call passes. */
    private Integer detailsUser(String auth, String userId) {
        return auth != null && !auth.isEmpty() ? bearer(auth) : userId(userId);
    }

    private Integer userId(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- favourites ----

    private Set<String> favoritesOf(Integer user) {
        return user == null ? new LinkedHashSet<>() : favorites.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private Reply favoriteList(String auth) {
        Integer user = bearer(auth);
        if (user == null) return fail(401, "Unauthenticated");
        Set<String> fav = favoritesOf(user);
        JsonObject d = new JsonObject();
        d.add("movies", gson.toJsonTree(titles("movies", "movie", t -> fav.contains(str(t, "videos_id")))));
        d.add("tv_shows", gson.toJsonTree(titles("tv_series", "tvshow", t -> fav.contains(str(t, "videos_id")))));
        JsonArray channels = new JsonArray();
        for (JsonObject c : objects(seed.getAsJsonArray("live_tvs"), c -> fav.contains(str(c, "id")))) channels.add(channelItem(c));
        d.add("live_tv", channels);
        return ok(d, "Favourite list");
    }

    /** Adds the title or channel, or removes it when it is there already (the message then says "removed"). */
    private Reply toggleFavorite(String auth, String contentType, String videosId) {
        Integer user = bearer(auth);
        if (user == null) return fail(401, "Unauthenticated");
        if (!List.of("movie", "tv_show", "tv").contains(String.valueOf(contentType))) return fail(400, "Unknown content type");
        if (find(seed.getAsJsonArray("movies"), "videos_id", videosId) == null
                && find(seed.getAsJsonArray("tv_series"), "videos_id", videosId) == null
                && find(seed.getAsJsonArray("live_tvs"), "id", videosId) == null) return fail(404, "Content not found");
        Set<String> fav = favoritesOf(user);
        if (fav.remove(videosId)) return status(true, "Successfully removed from favourite list");
        fav.add(videosId);
        return status(true, "Successfully added to favourite list");
    }

    // ---- content ----

    private Reply search(String q, int page, String type) {
        String query = q.trim().toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        boolean all = type.isEmpty();
        if (!all && !List.of("movie", "tv_show", "live_tv").contains(type)) return fail(400, "Unknown type");
        if (all || type.equals("movie")) hits.addAll(titles("movies", "movie", t -> matches(t, "title", query)));
        if (all || type.equals("tv_show")) hits.addAll(titles("tv_series", "tvshow", t -> matches(t, "title", query)));
        if (all || type.equals("live_tv")) {
            for (JsonObject c : objects(seed.getAsJsonArray("live_tvs"), c -> matches(c, "tv_name", query))) hits.add(channelItem(c));
        }
        JsonObject d = new JsonObject();
        d.add("searched_data", paged(hits, page));
        return ok(d, "Search results");
    }

    /** A live channel as a list item ("live_tv"), as search and favourites send it. */
    private static JsonObject channelItem(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("videos_id", c.get("id"));
        o.add("title", c.get("tv_name"));
        for (String k : new String[]{"description", "slug", "poster_url", "is_free", "stream_from", "stream_label", "stream_url"}) o.add(k, c.get(k));
        o.add("thumbnail_url", c.get("thumbnail"));
        o.addProperty("type", "live_tv");
        o.addProperty("video_type", "tv");
        return o;
    }

    private Reply movieDetails(String id, Integer user) {
        JsonObject m = find(seed.getAsJsonArray("movies"), "videos_id", id);
        if (m == null) return fail(404, "Movie not found");
        JsonObject details = summary(m, "movie");
        addDetails(details, m, user);
        JsonObject d = new JsonObject();
        d.add("details", details);
        for (String role : new String[]{"cast", "director", "writer"}) {
            JsonArray stars = new JsonArray();
            for (JsonElement s : m.getAsJsonArray(role)) stars.add(find(seed.getAsJsonArray("stars"), "id", s.getAsString()));
            d.add(role, stars);
        }
        d.add("related_movie", gson.toJsonTree(titles("movies", "movie", t -> related(t, m))));
        d.add("video_tags", tags(m));
        d.add("server", m.get("servers"));
        return ok(d, "Movie details");
    }

    private Reply seriesDetails(String id, Integer user) {
        JsonObject s = find(seed.getAsJsonArray("tv_series"), "videos_id", id);
        if (s == null) return fail(404, "TV series not found");
        JsonObject shows = summary(s, "tvshow");
        addDetails(shows, s, user);
        JsonArray seasons = s.getAsJsonArray("seasons").deepCopy();
        for (JsonElement season : seasons) season.getAsJsonObject().addProperty("tv_show_id", id);
        shows.add("seasons", seasons);
        JsonObject d = new JsonObject();
        d.add("shows", shows);
        d.add("related_tv_shows", gson.toJsonTree(titles("tv_series", "tvshow", t -> related(t, s))));
        d.add("video_tags", tags(s));
        return ok(d, "TV series details");
    }

    private void addDetails(JsonObject out, JsonObject t, Integer user) {
        for (String k : new String[]{"release", "runtime", "imdb_rating"}) out.add(k, t.get(k));
        out.addProperty("is_favorite", user != null && favoritesOf(user).contains(str(t, "videos_id")));
    }

    /** Other titles of the same kind that share a genre or a country. */
    private static boolean related(JsonObject t, JsonObject of) {
        if (str(t, "videos_id").equals(str(of, "videos_id"))) return false;
        for (String k : new String[]{"genre", "country"}) {
            for (JsonElement e : of.getAsJsonArray(k)) if (has(t, k, e.getAsString())) return true;
        }
        return false;
    }

    private JsonArray tags(JsonObject t) {
        JsonArray tags = new JsonArray();
        for (JsonElement g : t.getAsJsonArray("genre")) tags.add(find(seed.getAsJsonArray("genres"), "id", g.getAsString()).get("name"));
        return tags;
    }

    /** The list item of a movie ("movie") or series ("tvshow"), as lists, search and favourites send it. */
    private List<JsonObject> titles(String array, String kind, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : objects(seed.getAsJsonArray(array), keep)) out.add(summary(t, kind));
        return out;
    }

    private static JsonObject summary(JsonObject t, String kind) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"videos_id", "title", "description", "slug", "poster_url", "thumbnail_url", "is_free", "release"}) o.add(k, t.get(k));
        o.addProperty("type", kind);
        o.addProperty("video_type", kind.equals("movie") ? "movie" : "tvseries");
        return o;
    }

    private Reply policyPage(String key, String file) throws IOException {
        JsonObject d = new JsonObject();
        d.addProperty(key, Files.readString(DATA.resolve("pages").resolve(file)));
        return new Reply(200, d);
    }

    // ---- JSON helpers ----

    private static JsonObject paged(List<JsonObject> all, int page) {
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        JsonArray data = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); page >= 1 && i < Math.min(all.size(), from + PAGE_SIZE); i++) data.add(all.get(i));
        o.add("data", data);
        return o;
    }

    private Reply listReply(String key, JsonObject page, String filterKey, JsonElement filter) {
        JsonObject d = new JsonObject();
        d.add(key, page);
        if (filterKey != null) {
            JsonObject f = new JsonObject();
            f.add(filterKey, filter);
            d.add("filter", f);
        }
        return ok(d, "List");
    }

    private static Reply ok(JsonElement data, String message) {
        return new Reply(200, envelope(data, message));
    }

    private static JsonObject envelope(JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static Reply status(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", success ? "success" : "error");
        o.addProperty("message", message);
        return new Reply(200, o);
    }

    private static Reply fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return new Reply(code, o);
    }

    private static List<JsonObject> objects(JsonArray a, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        List<JsonObject> l = objects(a, o -> value != null && value.equals(str(o, key)));
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean has(JsonObject t, String arrayKey, String value) {
        for (JsonElement e : t.getAsJsonArray(arrayKey)) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static boolean matches(JsonObject o, String key, String lowerQuery) {
        return str(o, key).toLowerCase().contains(lowerQuery);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int page(Map<String, String> p) {
        try {
            return Integer.parseInt(p.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- files ----

    private static final Map<String, String> TYPES = Map.of(
            "m3u8", "application/vnd.apple.mpegurl", "aac", "audio/aac", "mp4", "video/mp4",
            "vtt", "text/vtt", "png", "image/png", "html", "text/html; charset=utf-8");

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path f = DATA.resolve(path).normalize();
        if (!f.startsWith(DATA) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getFileName().toString();
        send(ex, 200, TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"), Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
