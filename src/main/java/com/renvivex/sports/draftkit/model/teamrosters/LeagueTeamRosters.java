package com.renvivex.sports.draftkit.model.teamrosters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * This is the model that holds the top level JSON data returned from the
 * endpoint:
 *
 *      /fantasy/league/setup/team-rosters
 *
 *
 * The TeamRosters model (which is part of this model but placed in a separate
 * file) is where the heart of the Team Roster data is stored.
 *
 * {"team-rosters":{
 *  "do_not_count":[],
 *  "groups":[
 *      {
 *          "name":"Active",
 *          "abbrev":"ACT",
 *          "positions":[
 *              {"name":"P","abbrev":"P","min":"0","max_roster":"0","max":null,"enabled":1},
 *              {"name":"BN","abbrev":"BN","min":"0","max_roster":"2","max":null,"enabled":1},
 *              {"name":"C","abbrev":"C","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"SG","abbrev":"SG","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"PF","abbrev":"PF","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"SF","abbrev":"SF","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"1B3B2B","abbrev":"1B3B2B","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"ROTO","abbrev":"ROTO","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"MI","abbrev":"MI","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"CM","abbrev":"CM","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"SS2B","abbrev":"SS2B","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"PG","abbrev":"PG","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"RP","abbrev":"RP","min":"0","max_roster":"0","max":null,"enabled":1},
 *              {"name":"OF","abbrev":"OF","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"G","abbrev":"G","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"IL","abbrev":"IL","min":"0","max_roster":"2","max":null,"enabled":1}],
 *          "id":1},
 *      {
 *          "name":"Reserve",
 *          "abbrev":"RES",
 *          "positions":[],
 *          "id":2},
 *      {
 *          "name":"Injured Reserve",
 *          "abbrev":"INJ",
 *          "positions":[],
 *          "id":3},
 *      {
 *          "name":"Minors",
 *          "abbrev":"MINOR",
 *          "positions":[],
 *          "id":4},
 *      {
 *          "name":"KEEPER",
 *          "abbrev":"KEEPER",
 *          "positions":[
 *              {"name":"1B3B2B","abbrev":"1B3B2B","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"BN","abbrev":"BN","min":"0","max_roster":"1","max":null,"enabled":1},
 *              {"name":"C","abbrev":"C","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"CM","abbrev":"CM","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"G","abbrev":"G","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"MI","abbrev":"MI","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"OF","abbrev":"OF","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"P","abbrev":"P","min":"0","max_roster":"0","max":null,"enabled":1},
 *              {"name":"PF","abbrev":"PF","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"PG","abbrev":"PG","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"RP","abbrev":"RP","min":"0","max_roster":"0","max":null,"enabled":1},
 *              {"name":"SF","abbrev":"SF","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"SG","abbrev":"SG","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"SS2B","abbrev":"SS2B","min":"0","max_roster":"No Limit","max":null,"enabled":1},
 *              {"name":"ROTO","abbrev":"ROTO","min":"0","max_roster":"No Limit","max":null,"enabled":1}],
 *              "id":5}],
 *          "roster_limits":[{"name":"Total Active","abbrev":"TOT Active","min":"N/A","max":"N/A"},
 *              {"name":"Total Reserve","abbrev":"TOT Reserve","min":"N/A","max":"N/A"},
 *              {"name":"Total Injury Reserve","abbrev":"TOT Injury Reserve","min":"N/A","max":"N/A"},
 *              {"name":"Total Minors","abbrev":"TOT Minors","min":"N/A","max":"N/A"},
 *              {"name":"Active and Reserve","abbrev":"ACT + RES","min":"N/A","max":"N/A"}]}}
 */
public class LeagueTeamRosters {

    // Get the roster data from the team-rosters top level json key
    @SerializedName(TeamRosters.JSON_KEY)
    @Expose
    private TeamRosters team_rosters;


    public TeamRosters getTeam_rosters() {
        return team_rosters;
    }

    /**
     * Stores the given object as is, so calling initDefaultPositionUserValues on it also changes
     * the positions seen through this model.
     */
    public void setTeam_rosters(TeamRosters team_rosters) {
        this.team_rosters = team_rosters;
    }

}
