package com.renvivex.sports.draftkit.model;

import com.renvivex.sports.draftkit.Constants;
import com.google.gson.annotations.SerializedName;

/**
 * A league the user keeps a cheat sheet for, as returned in body.league by create-league and
 * kept with Gson in the saved league list and inside each CheatSheet.
 */
public class DraftKitLeague {

    public static class ApiResponse extends CbsApiResponse<Body> { }

    public static class Body {
        public DraftKitLeague league;
    }

    @SerializedName("league_id")
    private String leagueId;
    @SerializedName("league_name")
    private String leagueName;
    @SerializedName("team_id")
    private String teamId;
    @SerializedName("team_name")
    private String teamName;
    @SerializedName("sport")
    private String sport;

    public DraftKitLeague() { }

    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * Leagues created on the server may come without a sport; only football is supported, so
     * that is what they are.
     */
    public String getSport() {
        return sport != null ? sport : Constants.SPORT_FOOTBALL;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }
}
