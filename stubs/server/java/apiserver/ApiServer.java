/*
 * Stand-in for the app's remote API server: the data host (CbsSpiceService.BASE_URL) and the secure
 * host (CbsSecureSpiceService.BASE_URL), both pointed here through the system property
 * draftkit.api.url. Written from the app's calls in network/CbsApi.java; it answers every path
 * CbsApi names from the data files beside it in stubs/server/resources/apiserver (players.json,
 * news.json, outlooks.json, leagues.json with rosters, scoring systems, the trial league
 * cbssportsdk, templates and the user's leagues, users.json with the sign-in user ids and
 * passwords) and keeps its state in memory, one state per instance.
 * It listens on 127.0.0.1 only. The draft-kit access lookup is the product's licence check and
 * always answers no access; product signup is recorded and grants nothing.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=apiserver.ApiServer
 *            -Dexec.classpathScope=test [-Dapiserver.port=8089]
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    static final String TRIAL_LEAGUE = "cbssportsdk";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;

    private final JsonArray players, news, outlooks, users;
    private final Map<String, JsonObject> playersById = new HashMap<>();
    private final Map<String, JsonObject> leagues = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // access_token -> user_id
    private final Map<String, String> createdLeagues = new HashMap<>();  // token + payload -> league id
    private final List<JsonObject> signups = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();             // path?query of each request, for the tests
    private int nextLeagueNumber = 1001;

    /** An answer other than 200, sent with a CbsApiExceptions-shaped body. */
    static final class Fail extends RuntimeException {
        final int status;
        final String type;

        Fail(int status, String type, String msg) {
            super(msg);
            this.status = status;
            this.type = type;
        }
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(Integer.getInteger("apiserver.port", 8089));
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    private ApiServer(int port) throws IOException {
        players = load("players.json").getAsJsonArray();
        news = load("news.json").getAsJsonArray();
        outlooks = load("outlooks.json").getAsJsonArray();
        users = load("users.json").getAsJsonArray();
        for (JsonElement p : players) {
            playersById.put(str(p.getAsJsonObject(), "id"), p.getAsJsonObject());
        }
        JsonObject data = load("leagues.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("leagues")) {
            JsonObject league = e.getAsJsonObject().deepCopy();
            league.add("team_rosters", data.getAsJsonObject("rosters").get(str(league, "rosters")).deepCopy());
            league.add("scoring_system", data.getAsJsonObject("scoring").get(str(league, "scoring")).deepCopy());
            leagues.put(str(league, "league_id"), league);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The product signups received so far (user_id and payload), for the tests. */
    public synchronized List<JsonObject> signups() {
        return new ArrayList<>(signups);
    }

    /** The requests received so far, each as its path and raw query ("path?query"), for the tests. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private static JsonElement load(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing data file " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        int status = 200;
        JsonElement body;
        try {
            Map<String, List<String>> query = parse(ex.getRequestURI().getRawQuery());
            Map<String, List<String>> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                requests.add(path + "?" + ex.getRequestURI().getRawQuery());
                body = route(ex.getRequestMethod(), path, query, form);
            }
        } catch (Fail f) {
            status = f.status;
            body = exceptions(f.type, f.getMessage());
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException | ClassCastException
                | UnsupportedOperationException e) {
            status = 400;
            body = exceptions("BadRequest", "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = exceptions("ServerError", String.valueOf(e));
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("uriAlias", path);
        envelope.addProperty("statusMessage", status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 401 ? "Unauthorized"
                : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : status == 405 ? "Method Not Allowed" : "Internal Server Error");
        envelope.addProperty("statusCode", String.valueOf(status));
        envelope.addProperty("uri", path);
        envelope.add("body", body);
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Parses a query or form body: empty pairs (the "?&" the app sends) are skipped, repeated names kept in order. */
    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> values = map.get(name);
        return values == null ? null : values.get(0);
    }

    private JsonElement route(String method, String path, Map<String, List<String>> q, Map<String, List<String>> form) {
        boolean football = first(q, "SPORT") == null || "football".equalsIgnoreCase(first(q, "SPORT"));
        switch (path) {
            case "/fantasy/mobile/access/draft-kit": {
                only(method, "GET");
                user(q);
                JsonObject access = new JsonObject();  // the licence check: never grants access
                access.addProperty("football", 0);
                access.addProperty("baseball", 0);
                access.addProperty("basketball", 0);
                return object("league_access", access);
            }
            case "/fantasy/league/draft/order":
                only(method, "GET");
                return object("draft_order", object("picks", draftPicks(league(q, false))));
            case "/fantasy/league/draft/player-ranklist-stats":
                only(method, "GET");
                return object("players", ranklist(league(q, false)));
            case "/fantasy/league/setup/draft-management": {
                only(method, "GET");
                JsonObject league = league(q, false);
                JsonObject management = new JsonObject();
                management.addProperty("draft_type", "snake");
                management.addProperty("rounds", league.get("rounds").getAsInt());
                management.addProperty("teams", league.getAsJsonArray("teams").size());
                return object("draft_management", management);
            }
            case "/fantasy/league/setup/team-rosters":
                if ("PUT".equals(method)) return object("team-rosters", putTeamRosters(league(q, true), payload(form, "team-rosters")));
                only(method, "GET");
                return object("team-rosters", league(q, false).get("team_rosters").deepCopy());
            case "/fantasy/league/setup/scoring-system":
                if ("PUT".equals(method)) {
                    JsonObject league = league(q, true);
                    JsonObject system = payload(form, "scoring-system");
                    if (!system.has("category_groups") || !system.get("category_groups").isJsonArray()) {
                        throw new Fail(400, "ValidationError", "The scoring system has no category_groups");
                    }
                    league.add("scoring_system", system.deepCopy());
                    return object("scoring-system", system);
                }
                only(method, "GET");
                return object("scoring-system", league(q, false).get("scoring_system").deepCopy());
            case "/fantasy/players/outlooks":
                only(method, "GET");
                return object("player_outlooks", outlooks(football ? first(q, "since") : null, football));
            case "/fantasy/players/updates":
                only(method, "GET");
                return object("player_updates", news(q, football));
            case "/fantasy/draft/draftkit-competitor-leagues": {
                only(method, "GET");
                JsonArray list = new JsonArray();
                for (JsonObject league : leagues.values()) {
                    if (football && "template".equals(str(league, "kind"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("league_id", str(league, "league_id"));
                        item.addProperty("description", str(league, "name"));
                        list.add(item);
                    }
                }
                return object("competitor_leagues", list);
            }
            case "/fantasy/users/teams": {
                only(method, "GET");
                JsonObject user = user(q);
                JsonArray list = new JsonArray();
                if (first(q, "sport") == null || "football".equalsIgnoreCase(first(q, "sport"))) {
                    for (JsonElement e : user.getAsJsonArray("fantasy_teams")) {
                        JsonObject team = e.getAsJsonObject().deepCopy();
                        team.addProperty("valid", true);
                        team.addProperty("opm", false);
                        list.add(team);
                    }
                }
                return object("fantasy_teams", list);
            }
            case "/fantasy/create-league":
                only(method, "POST");
                return object("league", createLeague(q, form));
            case "/general/oauth/mobile/login":
                only(method, "POST");
                return login(first(form, "user_id"), first(form, "password"));
            case "/general/users/product-signup": {
                only(method, "POST");
                JsonObject user = user(q);
                JsonObject signup = new JsonObject();
                signup.addProperty("user_id", str(user, "user_id"));
                signup.add("payload", jsonPayload(form));
                signups.add(signup);  // recorded only: the access lookup still answers no access
                JsonObject result = new JsonObject();
                result.addProperty("success", true);
                return result;
            }
            default:
                throw new Fail(404, "NotFound", "No such endpoint: " + path);
        }
    }

    private static void only(String method, String allowed) {
        if (!allowed.equals(method)) throw new Fail(405, "MethodNotAllowed", method + " is not supported here");
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject exceptions(String type, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("msg", msg);
        JsonArray list = new JsonArray();
        list.add(e);
        return object("exceptions", list);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---------------------------------------------------------------- users, leagues

    private JsonObject user(Map<String, List<String>> q) {
        String userId = tokens.get(first(q, "access_token"));
        if (userId == null) throw new Fail(401, "Unauthorized", "A valid access_token is required");
        for (JsonElement e : users) {
            if (userId.equals(str(e.getAsJsonObject(), "user_id"))) return e.getAsJsonObject();
        }
        throw new Fail(401, "Unauthorized", "Unknown user");
    }

    /** The trial league is open to any caller and read-only; every other league needs an issued token. */
    private JsonObject league(Map<String, List<String>> q, boolean write) {
        String id = first(q, "league_id");
        if (isEmpty(id)) throw new Fail(400, "ValidationError", "league_id is required");
        if (!TRIAL_LEAGUE.equals(id)) user(q);
        JsonObject league = leagues.get(id);
        if (league == null) throw new Fail(404, "NotFound", "No league " + id);
        if (write && TRIAL_LEAGUE.equals(id)) throw new Fail(403, "Forbidden", "The trial league cannot be changed");
        return league;
    }

    private JsonObject login(String userId, String password) {
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "user_id").equals(userId) && str(user, "password").equals(password)) {
                String token = "tok-" + hex(16);
                tokens.put(token, userId);
                JsonObject cookie = new JsonObject();
                cookie.addProperty("id", "session");
                cookie.addProperty("value", hex(12));
                cookie.addProperty("user_id", userId);
                JsonArray cookies = new JsonArray();
                cookies.add(cookie);
                JsonObject body = new JsonObject();
                body.addProperty("access_token", token);
                body.add("cookies", cookies);
                body.add("user_data", object("mi_id", user.get("mi_id")));
                return body;
            }
        }
        // 400 as an OAuth token endpoint answers a bad grant (a JVM HttpURLConnection cannot read the body of a 401 to a POST).
        throw new Fail(400, "InvalidCredentials", "Invalid user id or password");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonElement jsonPayload(Map<String, List<String>> form) {
        String payload = first(form, "payload");
        if (isEmpty(payload)) throw new Fail(400, "ValidationError", "payload is required");
        return JsonParser.parseString(payload);
    }

    private static JsonObject payload(Map<String, List<String>> form, String key) {
        JsonElement inner = jsonPayload(form).getAsJsonObject().get(key);
        if (inner == null || !inner.isJsonObject()) throw new Fail(400, "ValidationError", "payload has no \"" + key + "\" object");
        return inner.getAsJsonObject();
    }

    /** Copies a template or one of the user's own leagues into a new league; the same token and payload give the same league. */
    private JsonObject createLeague(Map<String, List<String>> q, Map<String, List<String>> form) {
        JsonObject user = user(q);
        String key = first(q, "access_token") + "\n" + first(form, "payload");
        JsonObject payload = jsonPayload(form).getAsJsonObject();
        JsonObject league = leagues.get(createdLeagues.get(key));
        if (league == null) {
            String sourceId = str(payload, "template_league_id");
            JsonObject source = leagues.get(sourceId);
            String teamId = null;
            if (source != null && "template".equals(str(source, "kind"))) {
                teamId = str(source, "team_id");
            } else if (source != null && "user".equals(str(source, "kind"))) {
                for (JsonElement e : user.getAsJsonArray("fantasy_teams")) {
                    if (sourceId.equals(str(e.getAsJsonObject(), "league_id"))) teamId = str(e.getAsJsonObject(), "team_id");
                }
            }
            if (teamId == null) throw new Fail(404, "NotFound", "No template league " + sourceId);
            String name = str(payload, "league_name");
            league = new JsonObject();
            league.addProperty("league_id", "dk-" + nextLeagueNumber++);
            league.addProperty("kind", "draftkit");
            league.addProperty("name", isEmpty(name) ? str(source, "name") : name);
            league.addProperty("owner", str(user, "user_id"));
            league.addProperty("team_id", teamId);
            for (String copied : new String[]{"rounds", "teams", "team_rosters", "scoring_system"}) {
                league.add(copied, source.get(copied).deepCopy());
            }
            leagues.put(str(league, "league_id"), league);
            createdLeagues.put(key, str(league, "league_id"));
        }
        String teamName = "";
        for (JsonElement t : league.getAsJsonArray("teams")) {
            if (str(league, "team_id").equals(str(t.getAsJsonObject(), "id"))) teamName = str(t.getAsJsonObject(), "name");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("league_id", str(league, "league_id"));
        answer.addProperty("league_name", str(league, "name"));
        answer.addProperty("team_id", str(league, "team_id"));
        answer.addProperty("team_name", teamName);
        answer.addProperty("sport", "football");
        return answer;
    }

    /** Stores max := userValue and enabled for every position; refuses counts that are not 0-99 or that leave no starter or exceed the rounds. */
    private JsonObject putTeamRosters(JsonObject league, JsonObject rosters) {
        rosters = rosters.deepCopy();
        if (!rosters.has("groups") || !rosters.get("groups").isJsonArray()) {
            throw new Fail(400, "ValidationError", "The team rosters have no groups");
        }
        int starters = 0;
        for (JsonElement g : rosters.getAsJsonArray("groups")) {
            JsonElement positions = g.getAsJsonObject().get("positions");
            if (positions == null || !positions.isJsonArray()) continue;
            for (JsonElement e : positions.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String value = p.has("userValue") ? str(p, "userValue") : str(p, "max");
                int count;
                try {
                    count = Integer.parseInt(value == null ? "" : value.trim());
                } catch (NumberFormatException nfe) {
                    count = -1;
                }
                if (count < 0 || count > 99) {
                    throw new Fail(400, "ValidationError", str(p, "abbrev") + " must be a whole number from 0 to 99");
                }
                int enabled = p.has("enabled") && !p.get("enabled").isJsonNull() ? p.get("enabled").getAsInt() : (count > 0 ? 1 : 0);
                p.remove("userValue");
                p.addProperty("max", String.valueOf(count));
                p.addProperty("enabled", enabled);
                if (enabled == 1) starters += count;
            }
        }
        int rounds = league.get("rounds").getAsInt();
        if (starters == 0) throw new Fail(400, "ValidationError", "At least one roster position needs a starter");
        if (starters > rounds) {
            throw new Fail(400, "ValidationError", starters + " starters do not fit in the " + rounds + " draft rounds");
        }
        league.add("team_rosters", rosters);
        return rosters.deepCopy();
    }

    // ---------------------------------------------------------------- draft order, ranklist

    /** Every pick of a snake draft: round 1 in the league's team order, then alternating. */
    private static JsonArray draftPicks(JsonObject league) {
        JsonArray teams = league.getAsJsonArray("teams");
        int rounds = league.get("rounds").getAsInt();
        JsonArray picks = new JsonArray();
        int number = 1;
        for (int round = 1; round <= rounds; round++) {
            for (int i = 0; i < teams.size(); i++) {
                JsonObject team = teams.get(round % 2 == 1 ? i : teams.size() - 1 - i).getAsJsonObject();
                JsonObject pick = new JsonObject();
                pick.addProperty("round", round);
                pick.addProperty("pick", number++);
                pick.add("team", team.deepCopy());
                picks.add(pick);
            }
        }
        return picks;
    }

    /** Starter slots per position code in a league's rosters ("No Limit" counts as 99). */
    private static Map<String, Integer> slots(JsonObject league) {
        Map<String, Integer> slots = new HashMap<>();
        for (JsonElement g : league.getAsJsonObject("team_rosters").getAsJsonArray("groups")) {
            JsonElement positions = g.getAsJsonObject().get("positions");
            if (positions == null || !positions.isJsonArray()) continue;
            for (JsonElement e : positions.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                int count = 0;
                if (p.has("enabled") && p.get("enabled").getAsInt() == 1) {
                    String max = str(p, "max");
                    count = "No Limit".equals(max) ? 99 : (int) num(max);
                }
                slots.merge(str(p, "abbrev"), count, Integer::sum);
            }
        }
        return slots;
    }

    /**
     * The league's ranklist: FPTS and FPTS_prior_season from each player's stats under the league's
     * scoring system; default_rank orders by points above the replacement player at the position
     * (the last starter the league's teams and roster slots call for), players with no roster slot
     * last; pos_rank orders by FPTS within the position.
     */
    private JsonArray ranklist(JsonObject league) {
        JsonObject system = league.getAsJsonObject("scoring_system");
        Map<String, Integer> slots = slots(league);
        int teams = league.getAsJsonArray("teams").size();
        Map<String, Double> fpts = new HashMap<>();
        Map<String, List<JsonObject>> byPosition = new LinkedHashMap<>();
        for (JsonElement e : players) {
            JsonObject p = e.getAsJsonObject();
            fpts.put(str(p, "id"), points(system, p.getAsJsonObject("stats")));
            byPosition.computeIfAbsent(str(p, "position"), k -> new ArrayList<>()).add(p);
        }
        Map<String, Integer> posRank = new HashMap<>();
        Map<String, Double> value = new HashMap<>();
        for (Map.Entry<String, List<JsonObject>> entry : byPosition.entrySet()) {
            List<JsonObject> list = entry.getValue();
            list.sort(Comparator.comparing((JsonObject p) -> -fpts.get(str(p, "id"))));
            int need = teams * slots.getOrDefault(entry.getKey(), 0);
            double replacement = fpts.get(str(list.get((need > 0 ? Math.min(need, list.size()) : list.size()) - 1), "id"));
            for (int i = 0; i < list.size(); i++) {
                JsonObject p = list.get(i);
                posRank.put(str(p, "id"), i + 1);
                boolean slotted = need > 0;
                for (String pos : str(p, "eligible_pos").split(",")) slotted |= slots.getOrDefault(pos, 0) > 0;
                value.put(str(p, "id"), slotted ? fpts.get(str(p, "id")) - replacement : -1e9 + fpts.get(str(p, "id")));
            }
        }
        List<JsonObject> order = new ArrayList<>();
        for (JsonElement e : players) order.add(e.getAsJsonObject());
        order.sort(Comparator.comparing((JsonObject p) -> -value.get(str(p, "id")))
                .thenComparing(p -> -fpts.get(str(p, "id")))
                .thenComparing(p -> Integer.parseInt(str(p, "rank"))));
        JsonArray list = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            JsonObject p = order.get(i);
            String id = str(p, "id");
            String rank = String.valueOf(i + 1);
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "firstname", "lastname", "full_name", "position", "eligible_pos", "pro_team",
                    "bye_week", "age", "birthdate", "pro_status", "adp_rank", "ADP", "stats", "injury"}) {
                row.add(key, p.has(key) ? p.get(key).deepCopy() : JsonNull.INSTANCE);
            }
            row.addProperty("fantasy_team_id", "");
            row.addProperty("je_rank", str(p, "rank"));
            row.addProperty("default_rank", rank);
            row.addProperty("my_rank", rank);
            row.addProperty("dr_rank", rank);
            row.addProperty("pos_rank", String.valueOf(posRank.get(id)));
            row.addProperty("FPTS", String.format(Locale.US, "%.1f", fpts.get(id)));
            row.addProperty("FPTS_prior_season", p.has("prior")
                    ? String.format(Locale.US, "%.1f", points(system, p.getAsJsonObject("prior"))) : "");
            row.add("icons", icons(p));
            list.add(row);
        }
        return list;
    }

    /**
     * Points for a stat line under a scoring system: each enabled category adds stat * points, or, when
     * it uses ranges, the first range holding the stat awards points per "per" units (points once
     * when per is 0); count bonuses add their points once the stat reaches "from". Distance bonuses
     * need play-by-play data, which this data set has not.
     */
    static double points(JsonObject system, JsonObject stats) {
        double total = 0;
        for (JsonElement group : array(system, "category_groups")) {
            for (JsonElement scoringClass : array(group.getAsJsonObject(), "scoring_classes")) {
                for (JsonElement c : array(scoringClass.getAsJsonObject(), "categories")) {
                    JsonObject category = c.getAsJsonObject();
                    if (!category.has("enabled") || category.get("enabled").getAsInt() != 1) continue;
                    double v = stat(stats, str(category, "abbrev"));
                    JsonArray ranges = array(category, "ranges"), bonuses = array(category, "bonuses");
                    double pts = 0;
                    if ("1".equals(str(category, "allow_ranges")) && ranges.size() > 0) {
                        for (JsonElement r : ranges) {
                            JsonObject range = r.getAsJsonObject();
                            if (v >= num(str(range, "from")) && v <= upTo(str(range, "to"))) {
                                double per = num(str(range, "per"));
                                pts = per > 0 ? Math.floor(v / per) * num(str(range, "points")) : num(str(range, "points"));
                                break;
                            }
                        }
                    } else {
                        pts = v * num(str(category, "points"));
                    }
                    if ("1".equals(str(category, "allow_bonuses")) && "count".equals(str(category, "bonus_type"))) {
                        for (JsonElement b : bonuses) {
                            JsonObject bonus = b.getAsJsonObject();
                            if (v >= num(str(bonus, "from")) && v <= upTo(str(bonus, "to"))) pts += num(str(bonus, "points"));
                        }
                    }
                    total += pts;
                }
            }
        }
        return Math.round(total * 10) / 10.0;
    }

    /** A player's icons as the ranklist and the news carry them: "1" for an injury, no headline. */
    private static JsonObject icons(JsonObject player) {
        JsonObject icons = new JsonObject();
        icons.addProperty("injury", player.get("injury").isJsonNull() ? "" : "1");
        icons.addProperty("headline", "");
        return icons;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static double stat(JsonObject stats, String abbrev) {
        if (stats == null || abbrev == null) return 0;
        for (Map.Entry<String, JsonElement> e : stats.entrySet()) {
            if (e.getKey().equalsIgnoreCase(abbrev)) return num(e.getValue().getAsString());
        }
        return 0;
    }

    /** A number as the app writes it: blank is 0, a decimal comma (device locale) is read as a point. */
    static double num(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double upTo(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equals("+") ? Double.POSITIVE_INFINITY : num(s);
    }

    // ---------------------------------------------------------------- outlooks, news

    /** Outlooks updated on or after since (yyyyMMdd); all of them without a since. */
    private JsonArray outlooks(String since, boolean football) {
        JsonArray list = new JsonArray();
        if (!football) return list;
        for (JsonElement e : outlooks) {
            JsonObject o = e.getAsJsonObject();
            if (since != null && str(o, "updated").compareTo(since.trim()) < 0) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", str(o, "id"));
            item.addProperty("jersey", str(o, "jersey"));
            item.add("outlook_data", object("outlook", o.get("outlook")));
            list.add(item);
        }
        return list;
    }

    /** News newest first, filtered by player_id (one id or a comma list), paged by limit and offset. */
    private JsonArray news(Map<String, List<String>> q, boolean football) {
        List<String> ids = null;
        if (!isEmpty(first(q, "player_id"))) {
            ids = new ArrayList<>();
            for (String id : first(q, "player_id").split(",")) ids.add(id.trim());
        }
        int limit = (int) Math.max(0, num(first(q, "limit") == null ? "20" : first(q, "limit")));
        int offset = (int) Math.max(0, num(first(q, "offset")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            if (football && (ids == null || ids.contains(str(n, "player_id")))) items.add(n);
        }
        items.sort(Comparator.comparing((JsonObject n) -> -Long.parseLong(str(n, "timestamp"))));
        JsonArray list = new JsonArray();
        for (JsonObject n : items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()))) {
            JsonObject p = playersById.get(str(n, "player_id"));
            JsonObject player = new JsonObject();
            player.addProperty("id", str(p, "id"));
            player.addProperty("fullname", str(p, "full_name"));
            player.addProperty("position", str(p, "position"));
            player.addProperty("pro_team", str(p, "pro_team"));
            player.add("icons", icons(p));
            JsonObject item = new JsonObject();
            item.add("player", player);
            for (String key : new String[]{"timestamp", "title", "news", "author"}) item.add(key, n.get(key).deepCopy());
            list.add(item);
        }
        return list;
    }
}
