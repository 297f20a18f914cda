/*
 * Wraps each call on the CbsApi Retrofit interface in a RoboSpice request that stores its
 * arguments in fields and runs the call in loadDataFromNetwork. Most requests return the body of
 * the typed ApiResponse unchanged. GetRanklist and GetPlayerOutlooks instead write the JSON they
 * receive into local databases and return whether that write succeeded. GetDraftOrder reduces the
 * raw draft order to a Bundle. LoginSpiceRequest makes a second call with the token it receives,
 * to set the commissioner flag before the login is returned.
 */
package com.renvivex.sports.draftkit.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.db.DKOfflineDatabaseHelper;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.DraftKitLeagueAccess;
import com.renvivex.sports.draftkit.model.FantasyTeam;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.PlayerNews;
import com.renvivex.sports.draftkit.model.ProductSignup;
import com.renvivex.sports.draftkit.model.TemplateDraftKitLeague;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystem;
import com.renvivex.sports.draftkit.model.teamrosters.TeamRosters;
import com.renvivex.sports.draftkit.network.payload.ProductSignupPayload;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;

import retrofit.RestAdapter;

public class CbsSpiceRequest {

    /**
     * Loads the user's fantasy teams for one sport, passing filterType to the server unchanged.
     * Only the body is returned, so any status fields in the ApiResponse are dropped. A null body
     * comes back as a null result.
     */
    public static class UserLeaguesSpiceRequest extends RetrofitSpiceRequest<FantasyTeam.Teams, CbsApi> {
        String accessToken;
        String sport;
        String filterType;

        public UserLeaguesSpiceRequest(String accessToken, String sport, String filterType) {
            super(FantasyTeam.Teams.class, CbsApi.class);
            this.accessToken = accessToken;
            this.sport = sport;
            this.filterType = filterType;
        }

        @Override
        public FantasyTeam.Teams loadDataFromNetwork() throws Exception {
            // getService() is the CbsApi proxy that the spice service supplies when it runs the
            // request. Any exception thrown here reaches the RoboSpice listener as a failure.
            FantasyTeam.ApiResponse apiBody = getService().getUserFantasyTeams(accessToken, sport, filterType);
            return apiBody.body;
        }
    }

    /**
     * Loads template leagues for a sport. It needs no access token, so it can run before login.
     */
    public static class CompetitorLeaguesSpiceRequest extends RetrofitSpiceRequest<TemplateDraftKitLeague.Body, CbsApi> {
        String sport;

        public CompetitorLeaguesSpiceRequest(String sport) {
            super(TemplateDraftKitLeague.Body.class, CbsApi.class);
            this.sport = sport;
        }

        @Override
        public TemplateDraftKitLeague.Body loadDataFromNetwork() throws Exception {
            TemplateDraftKitLeague.ApiResponse apiBody = getService().getCompetitorLeagues(sport);
            return apiBody.body;
        }
    }

    /**
     * Creates a league from a payload that the caller has already serialized to a string; the
     * string is sent as given.
     */
    public static class CreateDraftKitSpiceRequest extends RetrofitSpiceRequest<DraftKitLeague.Body, CbsApi> {
        String accessToken;
        String sport;
        String payload;

        public CreateDraftKitSpiceRequest(String accessToken, String sport, String payload) {
            super(DraftKitLeague.Body.class, CbsApi.class);
            this.accessToken = accessToken;
            this.sport = sport;
            this.payload = payload;
        }

        @Override
        public DraftKitLeague.Body loadDataFromNetwork() throws Exception {
            DraftKitLeague.ApiResponse apiBody = getService().createDraftKitLeague(accessToken, sport, payload);
            return apiBody.body;
        }
    }

    /**
     * Sends a product signup. The payload object goes to the server as the string its toString()
     * returns.
     */
    public static class ProductSignupSpiceRequest extends RetrofitSpiceRequest<ProductSignup.Body, CbsApi> {
        String accessToken;
        ProductSignupPayload payload;

        public ProductSignupSpiceRequest(String accessToken, ProductSignupPayload payload) {
            super(ProductSignup.Body.class, CbsApi.class);
            this.accessToken = accessToken;
            this.payload = payload;
        }

        @Override
        public ProductSignup.Body loadDataFromNetwork() throws Exception {
            ProductSignup.ApiResponse apiBody = getService().postProductSignup(accessToken, payload.toString());
            return apiBody.body;
        }
    }

    /**
     * Reads one league's scoring system. PutLeagueScoringSystemSpiceRequest below writes it back
     * and yields the same Body type.
     */
    public static class LeagueScoringSystemSpiceRequest extends RetrofitSpiceRequest<ScoringSystem.Body, CbsApi> {
        String accessToken;
        String sport;
        String leagueId;

        public LeagueScoringSystemSpiceRequest(String accessToken, String sport, String leagueId) {
            super(ScoringSystem.Body.class, CbsApi.class);
            this.accessToken = accessToken;
            this.sport = sport;
            this.leagueId = leagueId;
        }

        @Override
        public ScoringSystem.Body loadDataFromNetwork() throws Exception {
            ScoringSystem.ApiResponse apiBody = getService().getLeagueScoringSystem(accessToken, sport, leagueId);
            return apiBody.body;
        }
    }

    /**
     * Sends a serialized scoring system for one league and returns the Body from the reply.
     */
    public static class PutLeagueScoringSystemSpiceRequest extends RetrofitSpiceRequest<ScoringSystem.Body, CbsApi> {
        String accessToken;
        String sport;
        String leagueId;
        String payload;

        public PutLeagueScoringSystemSpiceRequest(String accessToken, String sport, String leagueId, String payload) {
            super(ScoringSystem.Body.class, CbsApi.class);
            this.accessToken = accessToken;
            this.sport = sport;
            this.leagueId = leagueId;
            this.payload = payload;
        }

        @Override
        public ScoringSystem.Body loadDataFromNetwork() throws Exception {
            ScoringSystem.ApiResponse apiBody = getService().putLeagueScoringSystem(accessToken, sport, leagueId, payload);
            return apiBody.body;
        }
    }

    /**
     * Refreshes the stored ranklist for one sport and league, and returns true only if the
     * database insert reports success.
     */
    public static class GetRanklist extends RetrofitSpiceRequest<Boolean, CbsApi> {
        Context context;
        String accessToken;
        String sport;
        String leagueId;
        String timeStamp;

        public GetRanklist(Context context, String accessToken, String sport, String leagueId) {
            super(Boolean.class, CbsApi.class);
            this.context = context;
            this.accessToken = accessToken;
            this.sport = sport;
            this.leagueId = leagueId;
            // The timestamp is fixed when the request is built, so a rerun of the same request
            // object sends the same ts value.
            this.timeStamp = Long.toString(System.currentTimeMillis());
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {

            JsonObject result = getService().getRanklist(accessToken, sport, leagueId, timeStamp);

            // A reply without "body" or without "players" returns false before the database is
            // touched, so the stored ranklist stays as it was.
            if (!result.has("body")) {
                return false;
            }

            JsonObject body =  result.getAsJsonObject("body");

            if (!body.has("players")) {
                return false;
            }

            // The clear runs first so that the inserted players replace the rows for this sport
            // and league instead of adding to them. The result is whatever insertRanklist reports.
            DraftKitDatabaseHelper dbh = DraftKitDatabaseHelper.getInstance(context);
            dbh.clearRanklist(sport, leagueId);

            JsonArray players = body.getAsJsonArray("players");
            return dbh.insertRanklist(sport, leagueId, players);
        }
    }

    /**
     * Loads the team rosters for one league and fills in default position values before handing
     * them back.
     */
    public static class GetTeamRosters extends RetrofitSpiceRequest<TeamRosters, CbsApi> {
        String accessToken;
        String sport;
        String leagueId;

        public GetTeamRosters(String accessToken, String sport, String leagueId) {
            super(TeamRosters.class, CbsApi.class);
            this.accessToken = accessToken;
            this.sport = sport;
            this.leagueId = leagueId;
        }

        @Override
        public TeamRosters loadDataFromNetwork() throws Exception {
            TeamRosters.ApiResponse apiBody = getService().getTeamRosters(accessToken, sport, leagueId);
            // Default position values are filled in before the roster is returned, so callers get
            // the prepared object. A reply with no body or no team_rosters throws here and is
            // reported as a failure.
            apiBody.body.team_rosters.initDefaultPositionUserValues();
            return apiBody.body.team_rosters;
        }
    }

    /**
     * Sends rosters and reduces the reply to success or failure. The reply body is not used.
     */
    public static class PutTeamRosters extends RetrofitSpiceRequest<Boolean, CbsApi> {
        String accessToken;
        String sport;
        String leagueId;
        String payload;

        public PutTeamRosters(String accessToken, String sport, String leagueId, String payload) {
            super(Boolean.class, CbsApi.class);
            this.accessToken = accessToken;
            this.sport = sport;
            this.leagueId = leagueId;
            this.payload = payload;
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            TeamRosters.ApiResponse apiBody = getService().putTeamRosters(accessToken, sport, leagueId, payload);
            // Success means the status code string is exactly "200".
            return apiBody.statusCode.equals("200");
        }
    }

    /**
     * Reduces a league's draft order to the first-round team order and the number of rounds,
     * packed in a Bundle under the keys below.
     */
    public static class GetDraftOrder  extends RetrofitSpiceRequest<Bundle, CbsApi>{
        String accessToken;
        String sport;
        String leagueId;

        /**
         * Callers read the result with these keys: two string lists that share index order, and an
         * int.
         */
        public static final String KEY_TEAM_IDS = "draft_order_team_ids";
        public static final String KEY_TEAM_NAMES = "draft_order_team_names";
        public static final String KEY_MAX_ROUNDS = "draft_order_max_rounds";

        public GetDraftOrder(String accessToken, String sport, String leagueId) {
            super(Bundle.class, CbsApi.class);
            this.accessToken = accessToken;
            this.sport = sport;
            this.leagueId = leagueId;
        }

        @Override
        public Bundle loadDataFromNetwork() throws Exception {

            Bundle rBundle = new Bundle();
            JsonObject result = getService().getDraftOrder(accessToken, sport, leagueId);

            // A missing "body", "draft_order" or "picks" gives a null result rather than an empty
            // Bundle.
            if (!result.has("body")) {
                return null;
            }

            JsonObject body =  result.getAsJsonObject("body");

            if (!body.has("draft_order")) {
                return null;
            }

            JsonObject do_obj =  body.getAsJsonObject("draft_order");

            if (!do_obj.has("picks")) {
                return null;
            }

            JsonArray picks = do_obj.getAsJsonArray("picks");
            // Picks are taken as listed in round order.
            int max_picks = picks.size();

            ArrayList<String> team_ids = new ArrayList<String>();
            ArrayList<String> team_names = new ArrayList<String>();

           // the first round's picks give the order of the teams
           for (int i = 0; i < max_picks; i++) {
               JsonObject entry =  picks.get(i).getAsJsonObject();

               // The loop stops at the first pick whose round is above 1. For example, picks
               // listed as round 1 for teams A, B and C, then round 2, give team_ids [A, B, C].
               int round_num =  entry.get("round").getAsInt();
               if (round_num > 1) {
                   break;
               }

               JsonObject team_entry =  entry.get("team").getAsJsonObject();

               String team_id = team_entry.get("id").getAsString();
               team_ids.add(team_id);

               String team_name = team_entry.get("name").getAsString();
               team_names.add(team_name);
            }

            rBundle.putStringArrayList(KEY_TEAM_IDS, team_ids);
            rBundle.putStringArrayList(KEY_TEAM_NAMES, team_names);

            // The last pick's round is taken as the round count. For example, 12 teams over 15
            // rounds give 180 picks, and picks.get(179) has round 15. No picks give 0 rounds.
            int max_rounds = 0;
            if (max_picks > 0) {
                JsonObject last_pick =  picks.get(max_picks - 1).getAsJsonObject();
                max_rounds =  last_pick.get("round").getAsInt();
            }
            rBundle.putInt(KEY_MAX_ROUNDS, max_rounds);

            return  rBundle;
        }
    }

    // Logs the full request URL of an API call for debugging
    private static void dumpRequestUrl( String restVerb, String restOp,
                                 String accessToken, String sport, String leagueId,
                                 String timeStamp) {

        String url = "https://api.draftkit-data.example" + "/fantasy" + restOp + "?&response_format=JSON";
        url += "&version=3.0";
        url += "&access_token=" + accessToken;
        url += "&SPORT=" + sport;
        url += "&league_id=" + leagueId;
        url += "&ts=" +timeStamp;
        String msg = "[" + restVerb + "] -> " + url;
        Log.d(Constants.TAG,  msg);
    }

    /**
     * Fetches news for one player, with limit passed through as a string.
     */
    public static class GetPlayerNews extends RetrofitSpiceRequest<PlayerNews.Body, CbsApi> {
        String sport, playerId, limit;

        public GetPlayerNews(String sport, String playerId, String limit) {
            super(PlayerNews.Body.class, CbsApi.class);
            this.sport = sport;
            this.playerId = playerId;
            this.limit = limit;
        }
        @Override
        public PlayerNews.Body loadDataFromNetwork() throws Exception {
            PlayerNews.ApiResponse apiBody = getService().getPlayerNews(sport, playerId, limit);
            return apiBody.body;
        }
    }

    /**
     * Fetches news across all players for a sport. limit and offset select one page of results.
     */
    public static class GetAllPlayerNews extends RetrofitSpiceRequest<PlayerNews.Body, CbsApi> {
        String sport, limit, offset;

        public GetAllPlayerNews(String sport, String limit, String offset) {
            super(PlayerNews.Body.class, CbsApi.class);
            this.sport = sport;
            this.limit = limit;
            this.offset = offset;
        }
        @Override
        public PlayerNews.Body loadDataFromNetwork() throws Exception {
            PlayerNews.ApiResponse apiBody = getService().getAllPlayerNews(sport, limit, offset);
            return apiBody.body;
        }
    }

    /**
     * Fetches news filtered by playerId, paged with limit and offset like GetAllPlayerNews.
     */
    public static class GetMyPlayerNews extends RetrofitSpiceRequest<PlayerNews.Body, CbsApi> {
        String sport, playerId, limit, offset;

        public GetMyPlayerNews(String sport, String playerId, String limit, String offset) {
            super(PlayerNews.Body.class, CbsApi.class);
            this.sport = sport;
            this.playerId = playerId;
            this.limit = limit;
            this.offset = offset;
        }
        @Override
        public PlayerNews.Body loadDataFromNetwork() throws Exception {
            PlayerNews.ApiResponse apiBody = getService().getMyPlayerNews(sport, playerId, limit, offset);
            return apiBody.body;
        }
    }

    /**
     * Fetches player outlooks changed since the given value and applies them to the offline
     * database.
     */
    public static class GetPlayerOutlooks extends RetrofitSpiceRequest<Boolean, CbsApi> {
        Context context;
        String sport, since;

        public GetPlayerOutlooks(Context context, String sport, String since) {
            super(Boolean.class, CbsApi.class);
            this.context = context;
            this.sport = sport;
            this.since = since;
        }
        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            JsonObject result = getService().getPlayerOutlooks(sport, since);

            if (!result.has("body")) {
                return false;
            }
            JsonObject body =  result.getAsJsonObject("body");

            // A reply without "body" or "player_outlooks" returns false with no database change.
            if (!body.has("player_outlooks")) {
                return false;
            }

            // Unlike GetRanklist, nothing is cleared first: the received outlooks go straight to
            // updatePlayerOutlooks, whose result is returned.
            DKOfflineDatabaseHelper dbh = DKOfflineDatabaseHelper.getInstance(context);
            JsonArray playerOutlooks = body.getAsJsonArray("player_outlooks");
            return dbh.updatePlayerOutlooks(playerOutlooks);
        }
    }

    /**
     * Logs in, then uses the returned access token to look up league access and set the
     * commissioner flag on the Login.
     */
    public static class LoginSpiceRequest extends RetrofitSpiceRequest<Login, CbsApi> {
        private static final String TAG = LoginSpiceRequest.class.getSimpleName();
        String userId, password;

        public LoginSpiceRequest(String userId, String password) {
            super(Login.class, CbsApi.class);
            this.userId = userId;
            this.password = password;
        }
        @Override
        public Login loadDataFromNetwork() throws Exception {
            Login.ApiResponse apiBody = getService().login(userId, password);
            // The userId used to log in is copied into the returned Login.
            if (apiBody.body != null) {
                apiBody.body.userId = userId;
            }

            Login login = apiBody.body;

            if (login != null) {
                // League access is looked up only when the login returned a non-empty access
                // token.
                if (!TextUtils.isEmpty(login.getAccessToken())) { // check commish status
                    try {
                        // A separate RestAdapter is built on CbsSpiceService.BASE_URL, so this
                        // call goes through its own CbsApi proxy rather than getService(). It runs
                        // synchronously inside this request.
                        final RestAdapter restAdapter = new RestAdapter.Builder()
                                .setEndpoint(CbsSpiceService.BASE_URL)
                                .setLogLevel(RestAdapter.LogLevel.NONE)
                                .build();
                        final CbsApi restService = restAdapter.create(CbsApi.class);

                        DraftKitLeagueAccess.ApiResponse apiBodyAccess = restService.getLeagueAccess(login.getAccessToken());
                        if (apiBodyAccess != null) {
                            if (apiBodyAccess.body != null) {
                                DraftKitLeagueAccess draftKitLeagueAccess = apiBodyAccess.body.draftKitLeagueAccess;
                                if (draftKitLeagueAccess != null) {
                                    // The flag is set from football access. If the reply, its body
                                    // or the access object is null, the flag is left as it was.
                                    login.setCommissioner(draftKitLeagueAccess.hasFootballAccess());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure of the access lookup is logged and swallowed, so the login
                        // still succeeds with its commissioner flag unchanged.
                        Log.d(TAG, "Failed to get commish access for login", e);
                        // go on with login result
                    }
                }
            }

            // This is the same object as login, with userId and possibly the commissioner flag
            // set. It is null when the server sent no body.
            return apiBody.body;
        }
    }
}
