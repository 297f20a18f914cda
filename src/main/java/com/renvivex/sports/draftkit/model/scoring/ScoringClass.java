/*
 * Holds one scoring class: its code, its name and its list of ScoringSystemCategory entries, which
 * both toString and toJson walk.
 */
package com.renvivex.sports.draftkit.model.scoring;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ScoringClass {


    private String scoring_class;
    private String name;
    private List<ScoringSystemCategory> categories = new ArrayList<>();

    public String getScoring_class() {
        return scoring_class;
    }

    public void setScoring_class(String scoring_class) {
        this.scoring_class = scoring_class;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ScoringSystemCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ScoringSystemCategory> categories) {
        this.categories = categories;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(scoring_class)
            .append(" ")
            .append(name)
            .append(" ");
        for (ScoringSystemCategory ssc : categories) {
            sb.append(ssc.toString());
        }

        return sb.toString();
    }


    /**
     * Gson writes each field under its own name, so the JSON keys are scoring_class, name and
     * categories, with every category serialized field by field; renaming a field changes its
     * output key.
     */
    public String toJson() {
        return new Gson().toJson(this, ScoringClass.class);
    }
}
