package com.renvivex.sports.draftkit.model;

import android.text.TextUtils;

import java.util.List;

/**
 * One of the user's own fantasy teams, from body.fantasy_teams of /fantasy/users/teams/.
 */
public class FantasyTeam {

    public static class ApiResponse extends CbsApiResponse<Teams> { }

    public static class Teams {
        public List<FantasyTeam> fantasy_teams;
    }

    private String league_id;
    private String league_name;
    private boolean valid;
    private boolean opm;

    public String getLeague_id() {
        return league_id;
    }

    public String getLeague_name() {
        return league_name;
    }

    /**
     * A team without a league id or name cannot be listed as a league row, whatever valid says.
     */
    public boolean isValid() {
        return valid && !TextUtils.isEmpty(league_id) && !TextUtils.isEmpty(league_name);
    }

    public boolean isOpm() {
        return opm;
    }
}
