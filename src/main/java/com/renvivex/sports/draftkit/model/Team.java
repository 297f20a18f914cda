package com.renvivex.sports.draftkit.model;

/**
 * A team in a cheat sheet's draft order. Kept with Gson inside CheatSheet, so the fields stay
 * plain.
 */
public class Team {

    private String teamId;
    private String teamName;

    public Team() { }

    public Team(String teamId, String teamName) {
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
