/*
 * Models a league scoring setup as a list of category groups plus a by_position string; Body maps
 * the "scoring-system" JSON key onto it, and ApiResponse wraps Body as the type that CbsApi's get
 * and put scoring-system calls return.
 */
package com.renvivex.sports.draftkit.model.scoring;

import com.renvivex.sports.draftkit.model.CbsApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ScoringSystem {

    public static final String JSON_KEY = "scoring-system";
    private List<CategoryGroup> category_groups = new ArrayList<CategoryGroup>();

    private String by_position;

    public List<CategoryGroup> getCategory_groups() {
        return category_groups;
    }

    public void setCategory_groups(List<CategoryGroup> category_groups) {
        this.category_groups = category_groups;
    }

    public String getBy_position() {
        return by_position;
    }

    public void setBy_position(String by_position) {
        this.by_position = by_position;
    }

    /**
     * Every group is followed by ", ", including the last, so a non-empty result ends with a
     * separator.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Scoring System] -> ");

        for (CategoryGroup cg : category_groups) {
            sb.append(cg.toString()).append(", ");
        }

        return sb.toString();
    }

    public static class Body {
        @SerializedName(JSON_KEY)
        public ScoringSystem scoringSystem;

        /**
         * Throws NullPointerException if the response had no "scoring-system" key and
         * scoringSystem was left null.
         */
        public String toString() {
            return scoringSystem.toString();
        }
    }

    public static class ApiResponse extends CbsApiResponse<Body> {
    }
}
