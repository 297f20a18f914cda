/*
 * Represents a template league with an id, a description and an existing-user flag. Body holds the
 * competitor_leagues list that ApiResponse wraps, and toString shows the description.
 */
package com.renvivex.sports.draftkit.model;

import java.util.List;

public class TemplateDraftKitLeague {

    public static class ApiResponse extends CbsApiResponse<Body> { }

    public static class Body {
        public List<TemplateDraftKitLeague> competitor_leagues;
    }

    public boolean isExistingUserLeague;
    public String league_id;
    public String description;

    @Override
    public String toString() {
        return description;
    }
}
