package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST server (app.database.ApiClient.ApiService), which can't be had here.
 * One small HTTP server on a free loopback port: it is seeded from seed.json beside this file, keeps
 * what the app sends in memory and answers from it. Start it with {@link #start()} and point the app
 * at {@link #baseUrl()} through the system property {@code sollevik.server} (read by MyApplication).
 * Purchase tokens and unknown gift codes are refused; only a test's own call ({@link #makePremium},
 * {@link #addGiftCode}) makes a climber premium.
 */
public class ApiServer {
    public static final String API_PATH = "/api/v03/";
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, TreeMap<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> documents = new HashMap<>();
    private final Set<String> giftCodes = new HashSet<>();
    private final List<Route> routes = new ArrayList<>();

    private interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    /** One request: its path groups, query, form fields and the signed-in climber (0: none). */
    public static class Request {
        final Matcher match;
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;
        final int climberId;

        Request(Matcher match, Map<String, List<String>> query, Map<String, List<String>> form, int climberId) {
            this.match = match;
            this.query = query;
            this.form = form;
            this.climberId = climberId;
        }

        int id(int group) {
            return Integer.parseInt(match.group(group));
        }

        String field(String name) {
            List<String> values = form.containsKey(name) ? form.get(name) : query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The fields under prefix[...], with the prefix taken off: crag[name] -> name. */
        Map<String, String> fields(String prefix) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : form.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(prefix + "[") && key.endsWith("]") && !entry.getValue().isEmpty()) {
                    out.put(key.substring(prefix.length() + 1, key.length() - 1), entry.getValue().get(0));
                }
            }
            return out;
        }
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        // A connection that stalls holds only its own thread, not the other requests
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "ApiServer");
            thread.setDaemon(true);
            return thread;
        }));
        seed();
        routes();
    }

    /** Starts a server with the seed data on a free loopback port. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL to give the app (ApiConfig.baseUrl); the API lies under {@link #API_PATH}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** For tests only: makes a climber an active premium subscriber. */
    public synchronized void makePremium(int climberId, String paidUntil) {
        JsonObject climber = table("climbers").get(climberId);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("plan_name", "premium");
        subscription.addProperty("paid_until", paidUntil);
        subscription.addProperty("subcategory", "gift");
        climber.add("subscription", subscription);
        climber.remove("subscription_expired");
    }

    /** For tests only: a climber is free again, with no subscription, as seeded. */
    public synchronized void makeFree(int climberId) {
        JsonObject climber = table("climbers").get(climberId);
        for (String key : new String[]{"subscription", "subscription_expired", "subscription_on_hold"}) climber.remove(key);
    }

    /** For tests only: the server forgets a climber's tokens, as when a session expires. */
    public synchronized void expireTokens(int climberId) {
        tokens.values().removeIf(id -> id == climberId);
    }

    /** For tests only: a gift code that the server will accept once. */
    public synchronized void addGiftCode(String code) {
        giftCodes.add(code);
    }

    /** A copy of a stored object, to check what the app sent. */
    public synchronized JsonObject get(String table, int id) {
        JsonObject row = table(table).get(id);
        return row == null ? null : row.deepCopy();
    }

    /** For tests only: sets one field of a stored object (e.g. a crag's premium_topo_active). */
    public synchronized void set(String table, int id, String key, JsonElement value) {
        table(table).get(id).add(key, value);
    }

    private TreeMap<Integer, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new TreeMap<>());
    }

    private void seed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                if (entry.getKey().equals("documents")) {
                    for (Map.Entry<String, JsonElement> document : entry.getValue().getAsJsonObject().entrySet()) {
                        documents.put(document.getKey(), document.getValue().getAsString());
                    }
                    continue;
                }
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    JsonObject row = element.getAsJsonObject();
                    if (entry.getKey().equals("climbers")) {
                        passwords.put(row.get("id").getAsInt(), row.remove("password").getAsString());
                    }
                    table(entry.getKey()).put(row.get("id").getAsInt(), row);
                }
            }
        }
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange, readAll(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            reply = json(500, error(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private synchronized Reply dispatch(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            return new Reply(200, "image/png", Placeholder.png(path.hashCode()));
        }
        if (!path.startsWith(API_PATH)) {
            return documents.containsKey(path.substring(1))
                    ? new Reply(200, "text/html", documents.get(path.substring(1)).getBytes(StandardCharsets.UTF_8))
                    : json(404, error("not found"));
        }
        path = path.substring(API_PATH.length());
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, List<String>> form = contentType != null && contentType.startsWith("multipart/")
                ? Multipart.parse(body, contentType)
                : parse(new String(body, StandardCharsets.UTF_8));
        String token = exchange.getRequestHeaders().getFirst("api-auth-token");
        Integer climberId = token == null ? null : tokens.get(token);
        for (Route route : routes) {
            Matcher match = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && match.matches()) {
                if (!route.open && climberId == null) {
                    JsonObject unauthorized = new JsonObject();
                    unauthorized.addProperty("errors", "api-auth-token not found");
                    return json(401, unauthorized);
                }
                return route.handler.handle(new Request(match, query, form, climberId == null ? 0 : climberId));
            }
        }
        return json(404, error("no route for " + exchange.getRequestMethod() + " " + path));
    }

    // ---- the endpoints ----

    private void routes() {
        open("POST", "user_session", this::login);
        open("POST", "climbers", this::signup);
        open("GET", "documents/(terms|privacy)", r -> new Reply(200, "text/html", documents.get(r.match.group(1)).getBytes(StandardCharsets.UTF_8)));
        on("GET", "climbers/search", this::searchClimbers);
        on("GET", "climbers/(\\d+)", r -> found("climber", climber(r.id(1))));
        on("PATCH", "climbers/(\\d+)", this::updateClimber);
        on("GET", "climbers/(\\d+)/ascents/summary", this::ascentSummary);
        on("GET", "climbers/(\\d+)/ascents", this::ascents);
        on("POST", "climbers/(\\d+)/ascents", r -> saveAscent(r, 0));
        on("PATCH", "climbers/(\\d+)/ascents/(\\d+)", r -> saveAscent(r, r.id(2)));
        on("DELETE", "climbers/(\\d+)/ascents/(\\d+)", r -> {
            JsonObject ascent = table("ascents").get(r.id(2));
            if (ascent == null) return json(404, error("ascent not found"));
            if (ascent.get("climber_id").getAsInt() != r.climberId) return json(403, error("not your ascent"));
            table("ascents").remove(r.id(2));
            return json(200, new JsonObject());
        });
        on("GET", "crags/all", this::allCrags);
        on("GET", "crags", r -> {
            JsonArray crags = new JsonArray();
            for (String id : String.valueOf(r.field("ids")).split(",")) {
                JsonObject crag = id.matches("\\d+") ? table("crags").get(Integer.parseInt(id)) : null;
                if (crag != null) crags.add(simpleCrag(crag, r.climberId));
            }
            return json(200, wrap("crags", crags));
        });
        on("GET", "crags/(\\d+)", r -> table("crags").containsKey(r.id(1))
                ? json(200, wrap("crag", fullCrag(r.id(1), r.climberId))) : json(404, error("crag not found")));
        on("POST", "crags", r -> {
            JsonObject crag = create("crags", r.fields("crag"));
            crag.addProperty("editable", true);
            crag.addProperty("deletable", true);
            crag.addProperty("addable", true);
            crag.addProperty("suggestable", true);
            crag.addProperty("maintenance_state", "free");
            crag.addProperty("created_by", r.climberId);
            return json(201, wrap("crag", fullCrag(crag.get("id").getAsInt(), r.climberId)));
        });
        on("PATCH", "crags/(\\d+)", r -> update("crags", "crag", r));
        on("DELETE", "crags/(\\d+)", r -> delete("crags", "crag", r.id(1)));
        on("PATCH", "crags/(\\d+)/like", this::like);
        on("PATCH", "crags/(\\d+)/unlike", r -> {
            table("likes").values().removeIf(l -> l.get("crag_id").getAsInt() == r.id(1) && l.get("climber_id").getAsInt() == r.climberId);
            return json(200, new JsonObject());
        });
        on("POST", "crags/(\\d+)/photos_async", r -> {
            Map<String, String> fields = new HashMap<>();
            fields.put("crag_id", r.match.group(1));
            fields.put("caption", r.field("caption"));
            if (r.field("photo") == null) return json(422, error("photo is missing"));
            fields.put("file", r.field("photo"));
            JsonObject photo = create("photos", fields);
            photo.addProperty("climber_id", r.climberId);
            return json(202, new JsonObject());
        });
        on("GET", "crags/(\\d+)/publish_status", r -> json(200, publishStatus(r.id(1), r.climberId)));
        on("POST", "crags/(\\d+)/request_review", r -> {
            JsonObject crag = table("crags").get(r.id(1));
            if (crag == null) return json(404, error("crag not found"));
            if (!publishStatus(r.id(1), r.climberId).get("ready_to_publish").getAsBoolean()) return json(422, error("crag is not ready to publish"));
            crag.addProperty("in_review", true);
            return json(200, new JsonObject());
        });
        on("DELETE", "photos/(\\d+)", r -> {
            JsonObject photo = table("photos").get(r.id(1));
            if (photo == null) return json(404, error("photo not found"));
            if (!photo.has("climber_id") || photo.get("climber_id").getAsInt() != r.climberId) return json(403, error("not your photo"));
            table("photos").remove(r.id(1));
            return json(200, new JsonObject());
        });
        on("POST", "sectors", r -> json(201, wrap("sector", editable(create("sectors", r.fields("sector"))))));
        on("PATCH", "sectors/(\\d+)", r -> update("sectors", "sector", r));
        on("DELETE", "sectors/(\\d+)", r -> delete("sectors", "sector", r.id(1)));
        on("POST", "routes", r -> {
            Map<String, String> fields = r.fields("route");
            JsonObject sector = table("sectors").get(Integer.parseInt(fields.get("sector_id")));
            if (sector == null) return json(404, error("sector not found"));
            fields.put("crag_id", sector.get("crag_id").getAsString());
            return json(201, wrap("route", graded(editable(create("routes", fields)))));
        });
        on("GET", "routes/(\\d+)", this::routeDetails);
        on("PATCH", "routes/(\\d+)", r -> {
            Reply reply = update("routes", "route", r);
            return reply.code != 200 ? reply : json(200, wrap("route", graded(table("routes").get(r.id(1)))));
        });
        on("DELETE", "routes/(\\d+)", r -> delete("routes", "route", r.id(1)));
        on("POST", "topo_images", r -> {
            if (r.field("topo_image[photo]") == null) return json(422, error("photo missing"));
            Map<String, String> fields = new HashMap<>();
            fields.put("sector_id", r.field("topo_image[sector_id]"));
            fields.put("position", r.field("topo_image[position]"));
            fields.put("created_by", String.valueOf(r.climberId));
            JsonObject topo = create("topo_images", fields);
            int id = topo.get("id").getAsInt();
            topo.add("photo", photoJson(id));
            return json(201, wrap("topo_image", topo));
        });
        on("PATCH", "topo_images/(\\d+)", r -> update("topo_images", "topo_image", r));
        on("DELETE", "topo_images/(\\d+)", r -> delete("topo_images", "topo_image", r.id(1)));
        on("POST", "topo_items", r -> {
            JsonObject item = editable(create("topo_items", r.fields("topo_item")));
            item.addProperty("created_by", r.climberId);
            return json(201, wrap("topo_item", topoItem(item, r.climberId)));
        });
        on("PATCH", "topo_items/(\\d+)", r -> {
            Reply reply = update("topo_items", "topo_item", r);
            JsonObject item = table("topo_items").get(r.id(1));
            return item == null || reply.code != 200 ? reply : json(200, wrap("topo_item", topoItem(item, r.climberId)));
        });
        on("DELETE", "topo_items/(\\d+)", r -> delete("topo_items", "topo_item", r.id(1)));
        on("GET", "comments/by_route/(\\d+)", r -> {
            JsonArray comments = new JsonArray();
            for (JsonObject comment : table("comments").values()) {
                if (comment.get("route_id").getAsInt() == r.id(1)) comments.add(comment);
            }
            return json(200, wrap("comments", comments));
        });
        on("POST", "comments", r -> {
            if (r.field("comment") == null || r.field("comment").trim().isEmpty()) return json(422, error("Comment can't be blank"));
            Map<String, String> fields = new HashMap<>();
            fields.put("route_id", r.field("route_id"));
            fields.put("content", r.field("comment"));
            JsonObject comment = create("comments", fields);
            JsonObject climber = table("climbers").get(r.climberId);
            comment.addProperty("commenter", climber.get("first_name").getAsString() + " " + climber.get("last_name").getAsString());
            comment.addProperty("commenterId", r.climberId);
            comment.addProperty("created_at", now());
            return json(201, wrap("comment", comment));
        });
        on("PATCH", "comments/(\\d+)", r -> {
            JsonObject comment = table("comments").get(r.id(1));
            if (comment == null) return json(404, error("comment not found"));
            if (comment.get("commenterId").getAsInt() != r.climberId) return json(403, error("not your comment"));
            comment.addProperty("content", r.field("comment"));
            return json(200, wrap("comment", comment));
        });
        on("DELETE", "comments/(\\d+)", r -> {
            JsonObject comment = table("comments").get(r.id(1));
            if (comment == null) return json(404, error("comment not found"));
            if (comment.get("commenterId").getAsInt() != r.climberId) return json(403, error("not your comment"));
            table("comments").remove(r.id(1));
            return json(200, wrap("comment", comment));
        });
        on("GET", "map_markers", r -> json(200, wrap("map_markers", all("map_markers"))));
        on("GET", "map_markers/(\\d+)", r -> found("map_marker", table("map_markers").get(r.id(1))));
        on("GET", "search", this::search);
        on("POST", "subscriptions/gift_code", r -> {
            JsonObject refused = error("Gift code is not valid");
            refused.addProperty("message", "Gift code is not valid"); // GiftCodeService shows "message"
            if (!giftCodes.remove(String.valueOf(r.field("activation_code")))) return json(422, refused);
            makePremium(r.climberId, "2027-12-31T00:00:00+00:00");
            return json(200, wrap("subscription", table("climbers").get(r.climberId).get("subscription")));
        });
        on("POST", "google_play_purchases", r -> json(422, error("The purchase could not be verified")));
        on("GET", "teams/(\\d+)", r -> found("team", table("teams").containsKey(r.id(1)) ? teamJson(table("teams").get(r.id(1))) : null));
        on("POST", "teams", r -> {
            if (r.field("team[name]") == null || r.field("team[name]").isEmpty()) return json(422, error("Name can't be blank"));
            JsonObject team = create("teams", r.fields("team"));
            team.add("members", new JsonArray());
            team.getAsJsonArray("members").add(r.climberId);
            team.add("invited_members", new JsonArray());
            return json(201, wrap("team", teamJson(team)));
        });
        on("PATCH", "teams/(\\d+)", r -> update("teams", "team", r));
        on("PATCH", "teams/(\\d+)/invite_members", r -> {
            JsonObject team = table("teams").get(r.id(1));
            if (team == null) return json(404, error("team not found"));
            JsonArray invited = new JsonArray();
            for (String id : r.form.getOrDefault("climber_ids[]", new ArrayList<>())) {
                JsonObject climber = table("climbers").get(Integer.parseInt(id));
                if (climber != null) invited.add(publicClimber(climber));
            }
            team.add("invited_members", invited);
            return json(200, wrap("climbers", invited));
        });
        on("POST", "crag_relations", r -> {
            JsonObject crag = table("crags").get(Integer.parseInt(r.field("crag_relation[crag_id]")));
            JsonObject team = table("teams").get(Integer.parseInt(r.field("crag_relation[team_id]")));
            if (crag == null || team == null) return json(404, error("crag or team not found"));
            crag.add("maintainer_team", team);
            crag.addProperty("user_maintainership", true);
            return json(201, new JsonObject());
        });
        on("DELETE", "crag_relations/0", r -> {
            JsonObject crag = table("crags").get(Integer.parseInt(r.field("crag_id")));
            if (crag == null) return json(404, error("crag not found"));
            crag.remove("maintainer_team");
            crag.addProperty("user_maintainership", false);
            return json(200, new JsonObject());
        });
    }

    private Reply login(Request r) {
        String username = r.field("username");
        for (JsonObject climber : table("climbers").values()) {
            boolean named = username != null && (username.equalsIgnoreCase(climber.get("username").getAsString())
                    || username.equalsIgnoreCase(climber.get("email").getAsString()));
            if (named && passwords.get(climber.get("id").getAsInt()).equals(r.field("password"))) {
                JsonObject out = climber(climber.get("id").getAsInt());
                out.addProperty("token", newToken(climber.get("id").getAsInt()));
                return json(200, out);
            }
        }
        return json(401, error("Invalid username or password"));
    }

    private Reply signup(Request r) {
        Map<String, String> fields = r.fields("climber");
        List<String> errors = new ArrayList<>();
        String email = fields.get("email");
        if (email == null || !email.contains("@")) errors.add("Email is invalid");
        if (fields.get("password") == null || fields.get("password").length() < 6) errors.add("Password is too short (minimum is 6 characters)");
        for (JsonObject climber : table("climbers").values()) {
            if (email != null && email.equalsIgnoreCase(climber.get("email").getAsString())) errors.add("Email has already been taken");
        }
        if (!errors.isEmpty()) {
            JsonObject body = new JsonObject();
            body.add("errors", GSON.toJsonTree(errors));
            return json(422, body);
        }
        String password = fields.remove("password");
        fields.remove("password_confirmation");
        fields.putIfAbsent("username", email);
        JsonObject climber = create("climbers", fields);
        int id = climber.get("id").getAsInt();
        passwords.put(id, password);
        climber.addProperty("onboarding_2021", false);
        climber.add("teams", new JsonArray());
        JsonObject meta = new JsonObject();
        meta.addProperty("token", newToken(id));
        JsonObject body = wrap("climber", climber(id));
        body.add("meta", meta);
        return json(201, body);
    }

    private Reply updateClimber(Request r) {
        if (r.id(1) != r.climberId) return json(403, error("not your profile"));
        Map<String, String> fields = r.fields("climber");
        JsonObject climber = table("climbers").get(r.climberId);
        if (fields.containsKey("password")) {
            if (!passwords.get(r.climberId).equals(fields.get("current_password"))) return json(422, error("Current password is invalid"));
            if (!fields.get("password").equals(fields.get("password_confirmation"))) return json(422, error("Password confirmation doesn't match Password"));
            passwords.put(r.climberId, fields.get("password"));
        }
        fields.remove("password");
        fields.remove("password_confirmation");
        fields.remove("current_password");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey().endsWith("_base64")) {
                climber.add(field.getKey().replace("_base64", ""), photoJson(1000 + r.climberId));
            } else if (climber.has(field.getKey()) && climber.get(field.getKey()).isJsonPrimitive() && climber.get(field.getKey()).getAsJsonPrimitive().isBoolean()) {
                climber.addProperty(field.getKey(), field.getValue().equals("1") || field.getValue().equals("true"));
            } else {
                climber.add(field.getKey(), value(field.getValue()));
            }
        }
        return json(200, wrap("climber", climber(r.climberId)));
    }

    /** Climbers by name; with content_on_crag_id, only those who added topo images or lines to that crag. */
    private Reply searchClimbers(Request r) {
        String name = r.field("name") == null ? "" : r.field("name").toLowerCase();
        String onCrag = r.field("content_on_crag_id");
        JsonArray out = new JsonArray();
        for (JsonObject climber : table("climbers").values()) {
            String full = climber.get("first_name").getAsString() + " " + climber.get("last_name").getAsString();
            JsonPrimitive id = climber.getAsJsonPrimitive("id");
            int topos = 0;
            int lines = 0;
            if (onCrag != null) {
                for (JsonObject topo : table("topo_images").values()) if (id.equals(topo.get("created_by")) && String.valueOf(cragOfTopo(topo)).equals(onCrag)) topos++;
                for (JsonObject item : table("topo_items").values()) if (id.equals(item.get("created_by")) && String.valueOf(cragOf(item)).equals(onCrag)) lines++;
            }
            if (full.toLowerCase().contains(name) && (onCrag == null || topos + lines > 0)) {
                JsonObject found = new JsonObject();
                found.addProperty("id", climber.get("id").getAsInt());
                found.addProperty("name", full);
                found.addProperty("topo_images", topos);
                found.addProperty("routes", 0);
                found.addProperty("lines", lines);
                found.addProperty("details", climber.has("home_town") ? climber.get("home_town").getAsString() : "");
                out.add(found);
            }
        }
        return json(200, wrap("climbers", out));
    }

    private Reply allCrags(Request r) {
        List<String> visibility = r.query.getOrDefault("visibility[]", new ArrayList<>());
        JsonArray crags = new JsonArray();
        for (JsonObject crag : table("crags").values()) {
            String cragVisibility = crag.has("visibility") ? crag.get("visibility").getAsString() : "public";
            if (visibility.isEmpty() || visibility.contains(cragVisibility)) crags.add(simpleCrag(crag, r.climberId));
        }
        return json(200, wrap("crags", crags));
    }

    private Reply like(Request r) {
        JsonObject crag = table("crags").get(r.id(1));
        if (crag == null) return json(404, error("crag not found"));
        JsonObject climber = table("climbers").get(r.climberId);
        for (JsonObject like : table("likes").values()) {
            if (like.get("crag_id").getAsInt() == r.id(1) && like.get("climber_id").getAsInt() == r.climberId) {
                return json(200, wrap("crag_relation", like));
            }
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("crag_id", String.valueOf(r.id(1)));
        fields.put("climber_id", String.valueOf(r.climberId));
        fields.put("climber_name", climber.get("first_name").getAsString() + " " + climber.get("last_name").getAsString());
        fields.put("created_at", String.valueOf(now()));
        JsonObject like = create("likes", fields);
        like.addProperty("created_at", String.valueOf(now()));
        return json(200, wrap("crag_relation", like));
    }

    private Reply routeDetails(Request r) {
        JsonObject route = table("routes").get(r.id(1));
        if (route == null) return json(404, error("route not found"));
        JsonObject details = new JsonObject();
        details.addProperty("id", r.id(1));
        JsonArray ascents = new JsonArray();
        for (JsonObject ascent : table("ascents").values()) {
            if (ascent.get("route_id").getAsInt() == r.id(1) && !ascent.get("todo").getAsBoolean()) {
                JsonObject climber = table("climbers").get(ascent.get("climber_id").getAsInt());
                if (climber == null || !climber.has("show_ticks") || climber.get("show_ticks").getAsBoolean()) {
                    JsonObject shown = ascent.deepCopy();
                    if (climber != null) shown.add("climber", publicClimber(climber));
                    ascents.add(shown);
                }
            }
        }
        details.add("public_ascents", ascents);
        details.add("beta_videos", route.has("beta_videos") ? route.get("beta_videos") : new JsonArray());
        details.add("products", route.has("products") ? route.get("products") : new JsonArray());
        return json(200, wrap("route", details));
    }

    private Reply ascents(Request r) {
        boolean todo = "true".equals(r.field("todo"));
        int page = r.field("page") == null ? 1 : Integer.parseInt(r.field("page"));
        int perPage = r.field("per_page") == null ? 200 : Integer.parseInt(r.field("per_page"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject ascent : table("ascents").values()) {
            if (ascent.get("climber_id").getAsInt() == r.id(1) && ascent.get("todo").getAsBoolean() == todo) matching.add(ascent);
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) out.add(matching.get(i));
        return json(200, wrap("ascents", out));
    }

    private Reply saveAscent(Request r, int ascentId) {
        if (r.id(1) != r.climberId) return json(403, error("not your log"));
        Map<String, String> fields = r.fields("ascent");
        if (fields.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : r.form.entrySet()) fields.put(entry.getKey(), entry.getValue().get(0));
        }
        JsonObject ascent;
        if (ascentId == 0) {
            JsonObject route = fields.containsKey("route_id") ? table("routes").get(Integer.parseInt(fields.get("route_id"))) : null;
            if (route == null) return json(422, error("Route must exist"));
            if (!"true".equals(fields.get("todo")) && (fields.get("ascent_type") == null || fields.get("ascent_type").isEmpty())) {
                return json(422, error("Ascent type can't be blank"));
            }
            ascent = create("ascents", fields);
            ascent.addProperty("climber_id", r.climberId);
            ascent.addProperty("todo", "true".equals(fields.get("todo")));
            ascent.addProperty("route_name", route.get("name").getAsString());
            ascent.addProperty("route_genre", route.get("genre").getAsString());
            ascent.addProperty("route_grade_int", route.get("grade_int").getAsInt());
            ascent.addProperty("route_grade", route.has("grade") ? route.get("grade").getAsString() : "");
            ascent.addProperty("crag_id", route.get("crag_id").getAsInt());
            ascent.addProperty("crag_name", table("crags").get(route.get("crag_id").getAsInt()).get("name").getAsString());
            ascent.addProperty("created_at", now());
        } else {
            ascent = table("ascents").get(ascentId);
            if (ascent == null) return json(404, error("ascent not found"));
            for (Map.Entry<String, String> field : fields.entrySet()) ascent.add(field.getKey(), value(field.getValue()));
            ascent.addProperty("todo", ascent.get("todo").getAsString().equals("true"));
        }
        JsonArray list = new JsonArray();
        list.add(ascent);
        JsonObject body = wrap("ascents", list);
        body.add("ascent", ascent);
        return json(ascentId == 0 ? 201 : 200, body);
    }

    /** The ascent summary: the years with ascents, and per ascent style the points per year. */
    private Reply ascentSummary(Request r) {
        String type = r.field("type") == null ? "all" : r.field("type");
        TreeMap<Integer, Integer> years = new TreeMap<>();
        Map<String, Map<Integer, Integer>> byStyle = new TreeMap<>();
        for (JsonObject ascent : table("ascents").values()) {
            if (ascent.get("climber_id").getAsInt() != r.id(1) || ascent.get("todo").getAsBoolean()) continue;
            String genre = ascent.has("route_genre") ? ascent.get("route_genre").getAsString() : "";
            boolean matches = type.equals("all") || (type.equals("routes") ? !genre.equals("Boulder") : genre.equalsIgnoreCase(type));
            if (!matches) continue;
            int year = Integer.parseInt((ascent.has("date") ? ascent.get("date").getAsString() : "2026").substring(0, 4));
            years.put(year, 0);
            byStyle.computeIfAbsent(ascent.get("ascent_type").getAsString().toLowerCase(java.util.Locale.ROOT), key -> new TreeMap<>())
                    .merge(year, ascent.has("route_grade_int") ? ascent.get("route_grade_int").getAsInt() : 0, Integer::sum);
        }
        JsonObject points = new JsonObject();
        for (Map.Entry<String, Map<Integer, Integer>> style : byStyle.entrySet()) {
            JsonArray perYear = new JsonArray();
            for (int year : years.keySet()) perYear.add(style.getValue().getOrDefault(year, 0));
            points.add(style.getKey(), perYear);
        }
        JsonObject summary = new JsonObject();
        summary.add("years", GSON.toJsonTree(years.keySet()));
        summary.add("points", points);
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.add("summary", summary);
        return json(200, body);
    }

    private Reply search(Request r) {
        String query = String.valueOf(r.field("query")).toLowerCase();
        JsonArray results = new JsonArray();
        String[][] kinds = {{"crags", "Crag"}, {"sectors", "Sector"}, {"routes", "Route"}};
        for (String[] kind : kinds) {
            for (JsonObject row : table(kind[0]).values()) {
                if (!row.get("name").getAsString().toLowerCase().contains(query)) continue;
                JsonObject result = new JsonObject();
                int cragId = kind[1].equals("Crag") ? row.get("id").getAsInt() : row.get("crag_id").getAsInt();
                JsonObject crag = table("crags").get(cragId);
                result.addProperty("id", row.get("id").getAsInt());
                result.addProperty("crag_id", cragId);
                result.addProperty("name", row.get("name").getAsString());
                result.addProperty("description", searchDescription(kind[1], row, crag));
                result.addProperty("type", kind[1]);
                result.add("latitude", crag.get("latitude"));
                result.add("longitude", crag.get("longitude"));
                results.add(result);
            }
        }
        // places: the crags' locations and countries, at their first crag
        Set<String> places = new HashSet<>();
        for (JsonObject crag : table("crags").values()) {
            for (String[] place : new String[][]{{"location", "Location"}, {"country", "Country"}}) {
                if (!crag.has(place[0])) continue;
                String name = crag.getAsJsonObject(place[0]).get("name").getAsString();
                if (!name.toLowerCase().contains(query) || !places.add(place[1] + name)) continue;
                JsonObject result = new JsonObject();
                result.addProperty("id", 0);
                result.addProperty("crag_id", 0);
                result.addProperty("name", name);
                result.addProperty("description", place[1].equals("Location") ? name + ", " + crag.getAsJsonObject("country").get("name").getAsString() : "");
                result.addProperty("type", place[1]);
                result.add("latitude", crag.get("latitude"));
                result.add("longitude", crag.get("longitude"));
                results.add(result);
            }
        }
        return json(200, wrap("search_results", results));
    }

    /** As the app splits them: "Sector at Crag", "Route (grade), Sector, Crag", a crag's "Location, Country". */
    private String searchDescription(String type, JsonObject row, JsonObject crag) {
        String cragName = crag.get("name").getAsString();
        if (type.equals("Sector")) return row.get("name").getAsString() + " at " + cragName;
        if (type.equals("Route")) {
            JsonObject sector = row.has("sector_id") ? table("sectors").get(row.get("sector_id").getAsInt()) : null;
            return row.get("name").getAsString() + " (" + row.get("grade").getAsString() + "), "
                    + (sector != null ? sector.get("name").getAsString() + ", " : "") + cragName;
        }
        return crag.has("location") ? crag.getAsJsonObject("location").get("name").getAsString() + ", "
                + crag.getAsJsonObject("country").get("name").getAsString() : "";
    }

    /** Topo images and lines that the asker may not publish: added by a climber who is neither the asker nor in the crag's team. */
    private JsonObject publishStatus(int cragId, int climberId) {
        JsonObject team = table("crags").get(cragId).getAsJsonObject("maintainer_team");
        Set<Integer> publishers = new HashSet<>();
        publishers.add(climberId);
        if (team != null) for (JsonElement member : team.getAsJsonArray("members")) publishers.add(member.getAsInt());
        JsonArray imagesToHide = new JsonArray();
        JsonArray itemsToHide = new JsonArray();
        JsonArray routes = new JsonArray();
        JsonArray drawn = new JsonArray();
        JsonArray undrawn = new JsonArray();
        JsonArray topos = new JsonArray();
        Set<Integer> drawnIds = new HashSet<>();
        for (JsonObject item : table("topo_items").values()) {
            drawnIds.add(item.get("route_id").getAsInt());
            if (cragOf(item) == cragId && item.has("created_by") && !publishers.contains(item.get("created_by").getAsInt())) itemsToHide.add(item.get("id").getAsInt());
        }
        for (JsonObject route : table("routes").values()) {
            if (route.get("crag_id").getAsInt() != cragId) continue;
            routes.add(route.get("id").getAsInt());
            (drawnIds.contains(route.get("id").getAsInt()) ? drawn : undrawn).add(route.get("id").getAsInt());
        }
        for (JsonObject topo : table("topo_images").values()) {
            if (cragOfTopo(topo) != cragId) continue;
            topos.add(topo.get("id").getAsInt());
            if (topo.has("created_by") && !publishers.contains(topo.get("created_by").getAsInt())) imagesToHide.add(topo.get("id").getAsInt());
        }
        JsonObject status = new JsonObject();
        status.add("routes_to_publish", routes);
        status.add("topo_images_to_publish", topos);
        status.add("topo_images", topos);
        status.add("topo_images_to_hide", imagesToHide);
        status.add("drawn_routes", drawn);
        status.add("drawn_routes_to_publish", drawn);
        status.add("topo_items_to_hide", itemsToHide);
        status.add("undrawn_routes", undrawn);
        status.addProperty("ready_to_publish", routes.size() > 0 && topos.size() > 0 && undrawn.size() == 0);
        status.addProperty("complete_percentage", routes.size() == 0 ? 0f : (float) drawn.size() / routes.size());
        return status;
    }

    // ---- building the JSON the app reads ----

    private JsonObject climber(int id) {
        JsonObject climber = table("climbers").get(id);
        if (climber == null) return null;
        JsonObject out = climber.deepCopy();
        out.addProperty("climber_id", id);
        out.add("grade_systems", all("grade_systems"));
        JsonArray teams = new JsonArray(); // the climber's teams: those listing him as a member
        for (JsonObject team : table("teams").values()) if (team.has("members") && team.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(id))) teams.add(teamJson(team));
        out.add("teams", teams);
        return out;
    }

    private JsonObject publicClimber(JsonObject climber) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "username", "first_name", "last_name"}) out.add(key, climber.get(key));
        return out;
    }

    private JsonObject simpleCrag(JsonObject crag, int climberId) {
        JsonObject out = crag.deepCopy();
        int id = crag.get("id").getAsInt();
        int likes = 0;
        for (JsonObject like : table("likes").values()) if (like.get("crag_id").getAsInt() == id) likes++;
        out.addProperty("likes_count", likes);
        JsonObject first = null;
        for (JsonObject photo : table("photos").values()) {
            if (photo.get("crag_id").getAsInt() == id) {
                first = photo;
                break;
            }
        }
        if (first != null) out.add("photo", photoWithUrls(first));
        if (out.has("maintainer_team")) out.add("maintainer_team", teamJson(out.getAsJsonObject("maintainer_team")));
        return out;
    }

    /** A team as the app reads it: members and invited members as climber objects. */
    private JsonObject teamJson(JsonObject team) {
        JsonObject out = team.deepCopy();
        for (String key : new String[]{"members", "invited_members"}) {
            JsonArray climbers = new JsonArray();
            for (JsonElement member : team.has(key) ? team.getAsJsonArray(key) : new JsonArray()) {
                climbers.add(member.isJsonObject() ? member : publicClimber(table("climbers").get(member.getAsInt())));
            }
            out.add(key, climbers);
        }
        return out;
    }

    private JsonObject fullCrag(int id, int climberId) {
        JsonObject crag = simpleCrag(table("crags").get(id), climberId);
        crag.remove("photo"); // the full crag lists its photos; the list's one photo would be stored twice
        JsonArray sectors = new JsonArray();
        Set<Integer> sectorIds = new HashSet<>();
        for (JsonObject sector : table("sectors").values()) {
            if (sector.get("crag_id").getAsInt() != id) continue;
            sectorIds.add(sector.get("id").getAsInt());
            sectors.add(sector);
        }
        JsonArray routes = new JsonArray();
        for (JsonObject route : table("routes").values()) if (route.get("crag_id").getAsInt() == id) routes.add(route);
        JsonArray topos = new JsonArray();
        Set<Integer> topoIds = new HashSet<>();
        for (JsonObject topo : table("topo_images").values()) {
            if (!sectorIds.contains(topo.get("sector_id").getAsInt())) continue;
            JsonObject copy = topo.deepCopy();
            copy.add("photo", photoJson(topo.get("id").getAsInt()));
            topos.add(copy);
            topoIds.add(topo.get("id").getAsInt());
        }
        JsonArray items = new JsonArray();
        for (JsonObject item : table("topo_items").values()) {
            if (topoIds.contains(item.get("topo_image_id").getAsInt())) items.add(topoItem(item, climberId));
        }
        JsonArray photos = new JsonArray();
        for (JsonObject photo : table("photos").values()) {
            if (photo.get("crag_id").getAsInt() == id) {
                JsonObject copy = photoWithUrls(photo);
                copy.addProperty("deletable", photo.has("climber_id") && photo.get("climber_id").getAsInt() == climberId);
                photos.add(copy);
                // the front page photo swaps to the top (the app takes the first photo as the front page)
                if (copy.get("id").equals(crag.get("front_page_photo_id"))) photos.set(photos.size() - 1, photos.set(0, copy));
            }
        }
        JsonArray likes = new JsonArray();
        for (JsonObject like : table("likes").values()) if (like.get("crag_id").getAsInt() == id) likes.add(like);
        JsonArray nearby = new JsonArray();
        for (JsonObject other : table("crags").values()) {
            if (other.get("id").getAsInt() != id && Math.abs(other.get("latitude").getAsDouble() - crag.get("latitude").getAsDouble()) < 1) {
                nearby.add(simpleCrag(other, climberId));
            }
        }
        crag.add("sectors", sectors);
        crag.add("routes", routes);
        crag.add("topo_images", topos);
        crag.add("topo_items", items);
        crag.add("photos", photos);
        crag.add("likes", likes);
        crag.add("related_crags", nearby);
        JsonArray ticks = new JsonArray();
        for (JsonObject ascent : table("ascents").values()) {
            JsonObject climber = table("climbers").get(ascent.get("climber_id").getAsInt());
            if (ascent.get("crag_id").getAsInt() != id || ascent.get("todo").getAsBoolean() || climber == null || (climber.has("show_ticks") && !climber.get("show_ticks").getAsBoolean())) continue;
            JsonObject tick = ascent.deepCopy();
            tick.addProperty("type", ascent.has("ascent_type") ? ascent.get("ascent_type").getAsString() : "");
            tick.addProperty("climber_name", climber.get("first_name").getAsString() + " " + climber.get("last_name").getAsString());
            tick.addProperty("climber_photo", "");
            tick.addProperty("created_at", java.time.Instant.ofEpochSecond(ascent.get("created_at").getAsLong()).toString());
            ticks.add(tick);
        }
        crag.add("ticks", ticks);
        if (!crag.has("map_markers")) crag.add("map_markers", new JsonArray());
        if (!crag.has("trails")) crag.add("trails", new JsonArray());
        if (!crag.has("products")) crag.add("products", new JsonArray());
        return crag;
    }

    /**
     * A topo item as the app reads it: its points as a list of {x, y}, fractions (0-1) of the photo's size,
     * and public for the asker: on a crag without premium topos a free climber sees only the crag's first
     * free_topo_item_limit lines.
     */
    private JsonObject topoItem(JsonObject item, int climberId) {
        JsonObject out = item.deepCopy();
        int cragId = cragOf(item);
        JsonObject crag = table("crags").get(cragId);
        int before = 0;
        for (JsonObject other : table("topo_items").values()) if (other.get("id").getAsInt() < item.get("id").getAsInt() && cragOf(other) == cragId) before++;
        out.addProperty("public", !crag.has("free_topo_item_limit") || crag.get("premium_topo_active").getAsBoolean()
                || premium(climberId) || before < crag.get("free_topo_item_limit").getAsInt());
        JsonElement points = item.get("points_percentages");
        if (points != null && points.isJsonPrimitive()) out.add("points_percentages", JsonParser.parseString(points.getAsString()));
        return out;
    }

    private boolean premium(int climberId) {
        JsonObject subscription = table("climbers").get(climberId).getAsJsonObject("subscription");
        return subscription != null && java.time.OffsetDateTime.parse(subscription.get("paid_until").getAsString()).isAfter(java.time.OffsetDateTime.now());
    }

    /** The crag of a topo item (0: its topo image is gone). */
    private int cragOf(JsonObject item) {
        JsonObject topo = table("topo_images").get(item.get("topo_image_id").getAsInt());
        return topo == null ? 0 : cragOfTopo(topo);
    }

    /** The crag of a topo image (0: its sector is gone). */
    private int cragOfTopo(JsonObject topo) {
        JsonObject sector = table("sectors").get(topo.get("sector_id").getAsInt());
        return sector == null ? 0 : sector.get("crag_id").getAsInt();
    }

    /** Items made by a climber who may edit the crag, as the seeded ones: he may edit and delete them. */
    private static JsonObject editable(JsonObject row) {
        row.addProperty("editable", true);
        row.addProperty("deletable", true);
        return row;
    }

    /** A route's grade text from its points, in the first of the grade systems for its genre that the grades table holds. */
    private JsonObject graded(JsonObject route) {
        String genre = route.get("genre").getAsString();
        JsonObject grades = table("grades").get(route.get("grade_int").getAsInt());
        for (JsonObject system : table("grade_systems").values()) {
            String name = system.get("name").getAsString();
            if (grades != null && grades.has(name) && system.get(genre.equals("Traditional") ? "Trad" : genre.equals("Boulder") ? "Boulder" : "Sport").getAsBoolean()) {
                route.addProperty("grade", grades.get(name).getAsString());
                return route;
            }
        }
        route.addProperty("grade", "?");
        return route;
    }

    private JsonObject photoWithUrls(JsonObject photo) {
        JsonObject out = photo.deepCopy();
        out.add("styles", photoJson(photo.get("id").getAsInt()).get("styles"));
        return out;
    }

    private JsonObject photoJson(int id) {
        JsonObject styles = new JsonObject();
        for (String style : new String[]{"small", "medium", "large", "huge", "size_xl"}) {
            JsonObject url = new JsonObject();
            url.addProperty("url", baseUrl() + "/files/" + style + "-" + id + ".png");
            styles.add(style, url);
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.add("styles", styles);
        return photo;
    }

    // ---- storage helpers ----

    private JsonObject create(String name, Map<String, String> fields) {
        TreeMap<Integer, JsonObject> table = table(name);
        int id = table.isEmpty() ? 1 : table.lastKey() + 1;
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        for (Map.Entry<String, String> field : fields.entrySet()) row.add(field.getKey(), value(field.getValue()));
        row.addProperty("updated_at", now());
        table.put(id, row);
        return row;
    }

    /** PATCH: a stale updated_at is refused with 409 and the server's copy. */
    private Reply update(String name, String key, Request r) {
        JsonObject row = table(name).get(r.id(1));
        if (row == null) return json(404, error(key + " not found"));
        if (row.has("editable") && !row.get("editable").getAsBoolean()) return json(403, error(key + " not editable"));
        Map<String, String> fields = r.fields(key);
        String updatedAt = fields.remove("updated_at");
        if (updatedAt != null && row.has("updated_at") && Integer.parseInt(updatedAt) < row.get("updated_at").getAsInt()) {
            return json(409, wrap(key, row));
        }
        for (Map.Entry<String, String> field : fields.entrySet()) row.add(field.getKey(), value(field.getValue()));
        row.addProperty("updated_at", Math.max(now(), row.has("updated_at") ? row.get("updated_at").getAsInt() + 1 : 0));
        return json(200, wrap(key, name.equals("crags") ? fullCrag(r.id(1), r.climberId) : name.equals("teams") ? teamJson(row) : row));
    }

    private Reply delete(String name, String key, int id) {
        JsonObject row = table(name).remove(id);
        return row == null ? json(404, error(key + " not found")) : json(200, wrap(key, row));
    }

    private JsonArray all(String name) {
        JsonArray out = new JsonArray();
        for (JsonObject row : table(name).values()) out.add(row);
        return out;
    }

    private String newToken(int climberId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, climberId);
        return token;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static JsonElement value(String text) {
        if (text == null) return com.google.gson.JsonNull.INSTANCE;
        if (text.equals("true") || text.equals("false")) return new com.google.gson.JsonPrimitive(Boolean.parseBoolean(text));
        if (text.matches("-?\\d{1,9}")) return new com.google.gson.JsonPrimitive(Integer.parseInt(text));
        if (text.matches("-?\\d+\\.\\d+")) return new com.google.gson.JsonPrimitive(Double.parseDouble(text));
        return new com.google.gson.JsonPrimitive(text);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        out.add("errors", errors);
        return out;
    }

    private static Reply found(String key, JsonObject row) {
        return row == null ? json(404, error(key + " not found")) : json(200, wrap(key, row));
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
