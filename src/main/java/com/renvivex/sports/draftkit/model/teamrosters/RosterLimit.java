package com.renvivex.sports.draftkit.model.teamrosters;

import com.google.gson.annotations.Expose;

/**
 * The roster limit model; only kept so that it goes back unchanged on save.
 *
 * {"name":"Total Active","abbrev":"TOT Active","min":"N/A","max":"N/A"}
 */
public class RosterLimit {

    @Expose
    private String name;
    @Expose
    private String abbrev;
    @Expose
    private String min;
    @Expose
    private String max;
}
