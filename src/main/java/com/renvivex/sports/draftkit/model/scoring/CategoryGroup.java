/*
 * Groups scoring classes under an abbreviation and name, forming one entry of ScoringSystem's
 * category_groups list; its toString chains into each ScoringClass.toString, which in turn prints
 * every category of that class.
 */
package com.renvivex.sports.draftkit.model.scoring;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {

    private String abbrev;
    private String name;
    /**
     * Starts as an empty list so toString can iterate without a check; calling
     * setScoring_classes(null) would make toString throw NullPointerException.
     */
    private List<ScoringClass> scoring_classes = new ArrayList<>();

    public String getAbbrev() {
        return abbrev;
    }

    public void setAbbrev(String abbrev) {
        this.abbrev = abbrev;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ScoringClass> getScoring_classes() {
        return scoring_classes;
    }

    public void setScoring_classes(List<ScoringClass> scoring_classes) {
        this.scoring_classes = scoring_classes;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[CategoryGroup] ")
            .append("abbrev: ")
            .append(abbrev)
            .append(" name: ")
            .append(name)
            .append("scoring_classes: ");

        for (ScoringClass sc : scoring_classes) {
            sb.append(sc.toString());
        }

        return sb.toString();
    }
}
