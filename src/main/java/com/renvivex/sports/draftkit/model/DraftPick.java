package com.renvivex.sports.draftkit.model;

/**
 * One pick slot of a cheat sheet: the team that owns it and the player taken with it, if any.
 * CheatSheet reads playerId and teamId directly.
 */
public class DraftPick {

    String playerId;
    String teamId;
    String teamName;

    public DraftPick() { }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * Empties the slot; it keeps its team, so a later draft for that team can fill it again.
     */
    public void reset() {
        playerId = null;
    }
}
