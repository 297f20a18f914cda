package com.renvivex.sports.draftkit.model.teamrosters;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The group model. Every field is kept, because the whole roster is sent back on save.
 *
 * {"name":"Active","abbrev":"ACT","positions":[ ... ],"id":1}
 */
public class Group {

    @Expose
    private String name;
    @Expose
    private String abbrev;
    @Expose
    private List<Position> positions = new ArrayList<>();
    @Expose
    private int id;

    public String getName() {
        return name;
    }

    public List<Position> getPositions() {
        return positions;
    }

    public String toString() {
        return "[GROUP] " + name + " " + positions;
    }
}
