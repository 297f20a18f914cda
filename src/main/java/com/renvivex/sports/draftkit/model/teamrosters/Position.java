/*
 * Holds one roster position's limits as raw strings, an enabled flag, and a userValue the app
 * fills in. TeamRosters.initDefaultPositionUserValues sets userValue to Util.filterEmptyStat of
 * max when enabled is 1, and to "0" otherwise. It also turns a null, "null" or empty min into "0".
 */
package com.renvivex.sports.draftkit.model.teamrosters;

import com.google.gson.annotations.Expose;

/**
 * The position model.
 *
 * {"name":"P","abbrev":"P","min":"0","max_roster":"0","max":null,"enabled":1},
 */
public class Position {

    @Expose
    private String name;
    @Expose
    private String abbrev;
    @Expose
    private String min;
    /**
     * May hold a number as text or the text "No Limit" (TeamRosters.NO_LIMIT), so it cannot be
     * assumed to parse as an integer.
     */
    @Expose
    private String max_roster;
    @Expose
    private String max;
    @Expose
    private Integer enabled;


    private String userValue;

    public Position() { }

    public String getAbbrev() {
        return abbrev;
    }

    public void setAbbrev(String abbrev) {
        this.abbrev = abbrev;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax_roster() {
        return max_roster;
    }

    public void setMax_roster(String max_roster) {
        this.max_roster = max_roster;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public String getUserValue() {
        return userValue;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[POSITION] ")
            .append(getAbbrev()).append(" ")
            .append("min: ").append(min).append(" ")
            .append("max_roster: ").append(max_roster).append(" ")
            .append("max: ").append(max).append(" ")
            .append("user value: ").append(userValue).append(" ")
            .append("enabled: ").append(enabled);


        return sb.toString();
    }
}
