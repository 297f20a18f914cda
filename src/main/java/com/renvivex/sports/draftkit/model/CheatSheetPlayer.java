/*
 * Holds one cheat-sheet entry as plain strings (id, rank, name, position, pro team, eligibility,
 * bye), with getters only. Because the constructor is private, instances come from Builder: start
 * with the player id, chain any setters, then call build, which copies the builder's current
 * values.
 */
package com.renvivex.sports.draftkit.model;

public class CheatSheetPlayer {

    String playerId;
    String rank;
    String name;
    String position;
    String proTeam;
    String eligibility;
    String bye;

    public String getPlayerId() {
        return playerId;
    }

    public String getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getProTeam() {
        return proTeam;
    }

    public String getEligibility() {
        return eligibility;
    }

    public String getBye() {
        return bye;
    }
    
    private CheatSheetPlayer(Builder builder) {
        this.playerId = builder.playerId;
        this.rank = builder.rank;
        this.name = builder.name;
        this.position = builder.position;
        this.proTeam = builder.proTeam;
        this.eligibility = builder.eligibility;
        this.bye = builder.bye;
    }

    @Override
    public String toString() {
        return "[CHEAT SHEET PLAYER] " + playerId + " " + rank + " " + name + " " + position + " " +
        proTeam + " " + eligibility + " bye: " + bye;
    }

    /**
     * Each setter returns this for chaining, and fields left unset stay null and pass through to
     * the player as null. build can be called again after more setters to produce another player,
     * because the values are copied rather than the builder being shared.
     */
    public static class Builder {
        String playerId;
        String rank;
        String name;
        String position;
        String proTeam;
        String eligibility;
        String bye;
        
        /**
         * The id is the only required value, so the constructor takes it instead of a setter.
         */
        public Builder(String playerId) {
            this.playerId = playerId;
        }

        public Builder rank(String rank) {
            this.rank = rank;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder position(String pos) {
            this.position = pos;
            return this;
        }

        public Builder proTeam(String proTeam) {
            this.proTeam = proTeam;
            return this;
        }

        public Builder eligibility(String eligibility) {
            this.eligibility = eligibility;
            return this;
        }

        public Builder bye(String bye) {
            this.bye = bye;
            return this;
        }

        public CheatSheetPlayer build() {
            return new CheatSheetPlayer(this);
        }
    }

}
