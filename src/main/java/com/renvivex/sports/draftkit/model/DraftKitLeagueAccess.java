/*
 * Holds per-sport access flags read from a league_access JSON object. Gson fills the private ints,
 * and a sport counts as accessible only when its value is exactly 1. ApiResponse types the shared
 * response envelope so that its body holds this object.
 */
package com.renvivex.sports.draftkit.model;

import com.google.gson.annotations.SerializedName;

public final class DraftKitLeagueAccess {

    private int basketball;
    private int baseball;
    private int football;

    public boolean hasBasketballAccess() {
        return basketball == 1;
    }

    public boolean hasBaseballAccess() {
        return baseball == 1;
    }

    public boolean hasFootballAccess() {
        return football == 1;
    }

    @Override
    public String toString() {
        return "basketball: " + basketball +
                " baseball: " + baseball +
                " football: " + football;
    }

    public static final class Body {
        @SerializedName("league_access")
        public DraftKitLeagueAccess draftKitLeagueAccess;
    }

    public static class ApiResponse extends CbsApiResponse<Body> {}
}
