package com.renvivex.sports.draftkit.model.teamrosters;

import android.text.TextUtils;

import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.CbsApiResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class contains the team roster data which includes:
 *
 *   - The do_not_count array
 *   - The groups array and sub position arrays
 *   - The roster_limit array
 *
 * The data for this model is contained within a JSON structure like this:
 *
 * {"team-rosters": { ...this model is here... }}
 */

public class TeamRosters {

    public static final String JSON_KEY = "team-rosters";
    /**
     * The text the API puts in a position's max_roster when there is no cap, as in the
     * LeagueTeamRosters sample.
     */
    public static final String NO_LIMIT = "No Limit";

    @Expose
    private List<DoNotCount> do_not_count = new ArrayList<>();

    @Expose
    private List<Group> groups = new ArrayList<>();

    @Expose
    private List<RosterLimit> roster_limits = new ArrayList<>();


    public List<DoNotCount> getDo_not_count() {
        return do_not_count;
    }

    public void setDo_not_count(List<DoNotCount> do_not_count) {
        this.do_not_count = do_not_count;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public List<RosterLimit> getRoster_limits() {
        return roster_limits;
    }

    public void setRoster_limits(List<RosterLimit> roster_limits) {
        this.roster_limits = roster_limits;
    }

    /**
     * Overwrites every position's userValue, so calling this after the user has edited values
     * discards those edits. Null groups or positions lists are skipped, but a position whose
     * enabled is null throws NullPointerException on the unboxing comparison. The literal string
     * "null" is treated the same as a missing min.
     */
    public void initDefaultPositionUserValues() {
        if (groups != null) {
            for (Group g : groups) {
                List<Position> positions = g.getPositions();
                if (positions != null) {
                    for (Position p : positions) {
                        // If the position is not enabled, set the user value to zero
                        if (p.getEnabled() == 1) {
                            p.setUserValue(Util.filterEmptyStat(p.getMax()));
                        } else {
                            p.setUserValue("0");
                        }
                        // If the min is null or empty then set that to zero, otherwise leave as is
                        String minValue = p.getMin();
                        if ("null".equals(minValue) || TextUtils.isEmpty(minValue)) {
                           p.setMin("0");
                        }
                    }
                }
            }
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[TEAM ROSTERS] ");
        // Unlike initDefaultPositionUserValues, this does not check groups for null.
        for (Group g : groups) {
            sb.append(g.toString());
        }
        return sb.toString();
    }

    public static class Body {

        @SerializedName(TeamRosters.JSON_KEY)
        public TeamRosters team_rosters;
    }

    public static class ApiResponse extends CbsApiResponse<Body> {
    }
}
