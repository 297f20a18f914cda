package com.renvivex.sports.draftkit.network;

import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.DraftKitLeagueAccess;
import com.renvivex.sports.draftkit.model.FantasyTeam;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.PlayerNews;
import com.renvivex.sports.draftkit.model.ProductSignup;
import com.renvivex.sports.draftkit.model.TemplateDraftKitLeague;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystem;
import com.renvivex.sports.draftkit.model.teamrosters.TeamRosters;
import com.google.gson.JsonObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

/**
 * This is a Retrofit 1 interface whose methods return their result directly, so each call is
 * synchronous and blocks the calling thread; on Android it must run off the main thread. Query
 * names are sent with their case as written: most methods use "SPORT", while getUserFantasyTeams
 * uses "sport".
 */
public interface CbsApi {

    public static final String PARAM_RESPONSE_FORMAT_JSON = "&response_format=JSON";
    /**
     * Used by every fantasy endpoint. Login and product-signup use the version-less form above.
     */
    public static final String PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3 = "&response_format=JSON&version=3.0";

    /**
     * Get the access details for DraftKit.
     * 
     * @param token access_token
     * @return DraftKitLeagueAccess
     */
    @GET("/fantasy/mobile/access/draft-kit?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public DraftKitLeagueAccess.ApiResponse getLeagueAccess(
            @Query("access_token") String token
    );



    // The data from this endpoint comes in as a normal JSON document.
    // Retro will just fetch this data and throw the data into a JSON Object,
    // it will *NOT* do any processing of the data whatsoever.  Use this
    // method when the API data does not need to go through any processing
    // before it is used.
    @GET("/fantasy/league/draft/order?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public JsonObject getDraftOrder(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Query("league_id") String leagueId

    );



    // The data from this endpoint comes in as a normal JSON document.
    // Retro will just fetch this data and throw the data into a JSON Object,
    // it will *NOT* do any processing of the data whatsoever.  Use this
    // method when the API data does not need to go through any processing
    // before it is used.
    @GET("/fantasy/league/draft/player-ranklist-stats?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public JsonObject getRanklist(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Query("league_id") String leagueId,
            @Query("ts") String timestamp
    );





    // The data from this endpoint comes in as a normal JSON document.
    // Retro will just fetch this data and throw the data into a JSON Object,
    // it will *NOT* do any processing of the data whatsoever.  Use this
    // method when the API data does not need to go through any processing
    // before it is used.
    @GET("/fantasy/players/outlooks?strip_html=1" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    JsonObject getPlayerOutlooks(
            @Query("SPORT") String sport,
            @Query("since") String since

    );




    // The data from this endpoint comes in as a normal JSON document.
    // Retro will just fetch this data and throw the data into a JSON Object,
    // it will *NOT* do any processing of the data whatsoever.  Use this
    // method when the API data does not need to go through any processing
    // before it is used.
    @GET("/fantasy/league/setup/draft-management?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    JsonObject getDraftManagement(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Query("league_id") String leagueId
    );




    @GET("/fantasy/league/setup/team-rosters?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public TeamRosters.ApiResponse getTeamRosters(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Query("league_id") String leagueId
    );


    /**
     * Expands to "...scoring-system?&draftkit=1&response_format=JSON&version=3.0".
     * putLeagueScoringSystem uses the same fixed query, so change the two together.
     */
    @GET("/fantasy/league/setup/scoring-system?&draftkit=1" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public ScoringSystem.ApiResponse getLeagueScoringSystem(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Query("league_id") String leagueId
    );


    /**
     * Sends no access_token, only the sport.
     */
    @GET("/fantasy/draft/draftkit-competitor-leagues?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public TemplateDraftKitLeague.ApiResponse getCompetitorLeagues(
            @Query("SPORT") String sport
    );



    /**
     * user_id and password go as form fields in the request body, and only the fixed query sits in
     * the URL. This uses the JSON suffix without version=3.0.
     */
    @FormUrlEncoded
    @POST("/general/oauth/mobile/login/?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET" + PARAM_RESPONSE_FORMAT_JSON)
    public Login.ApiResponse login(@Field("user_id") String userId, @Field("password") String password);


    @FormUrlEncoded
    @POST("/general/users/product-signup?" + PARAM_RESPONSE_FORMAT_JSON)
    public ProductSignup.ApiResponse postProductSignup(
            @Query("access_token") String token,
            @Field("payload") String payload
    );


    @FormUrlEncoded
    @POST("/fantasy/create-league?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public DraftKitLeague.ApiResponse createDraftKitLeague(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Field("payload") String payload);



    @FormUrlEncoded
    @PUT("/fantasy/league/setup/scoring-system?&draftkit=1" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    ScoringSystem.ApiResponse putLeagueScoringSystem(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Query("league_id") String leagueId,
            @Field("payload") String payload
    );

    /**
     * Returns the same ApiResponse type as getTeamRosters, so the reply to this PUT is parsed the
     * same way as the GET.
     */
    @FormUrlEncoded
    @PUT("/fantasy/league/setup/team-rosters?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public TeamRosters.ApiResponse putTeamRosters(
            @Query("access_token") String token,
            @Query("SPORT") String sport,
            @Query("league_id") String leagueId,
            @Field("payload") String payload
    );


    /**
     * Get a list of fantasy teams of the given sport.
     *
     * @param token access_token
     * @param sport sport, such as "baseball", "football"
     * @param filter_type filter_type
     * @return FantasyTeams
     */
    @GET("/fantasy/users/teams/?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public FantasyTeam.ApiResponse getUserFantasyTeams(
            @Query("access_token") String token,
            @Query("sport") String sport,
            @Query("filter_type") String filter_type
    );


    /**
     * Get the player news for the given player.  No access token is sent
     * with this request.
     *
     * @param player_id the player id for which you want to pull the articles
     * @param limit The number of articles you want for the passed in id
     * @return PlayerReport
     */
    @GET("/fantasy/players/updates?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public PlayerNews.ApiResponse getPlayerNews(
            @Query("SPORT") String sport,
            @Query("player_id") String player_id,
            @Query("limit") String limit
            );


    /**
     * Get all of the player news, one page at a time.  No access token is
     * sent with this request.
     *
     * @param limit The number of articles per page
     * @param offset The offset of the articles that you want to receive.  Each page will
     *               contain max limit articles.
     * @return AllPlayerNews
     */
    @GET("/fantasy/players/updates?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public PlayerNews.ApiResponse getAllPlayerNews(
            @Query("SPORT") String sport,
            @Query("limit") String limit,
            @Query("offset") String offset
    );



    /**
     * Get the player news for the given list of player ids.
     *
     * @param sport sport
     * @param player_id comma separated list of player ids
     * @param limit
     * @param offset
     * @return The news for the given players
     */
    @GET("/fantasy/players/updates?" + PARAM_RESPONSE_FORMAT_JSON_AND_VERSION_3)
    public PlayerNews.ApiResponse getMyPlayerNews(
            @Query("SPORT") String sport,
            @Query("player_id") String player_id,
            @Query("limit") String limit,
            @Query("offset") String offset
    );

}
