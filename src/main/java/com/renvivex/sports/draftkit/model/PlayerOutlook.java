/*
 * Represents a player's outlook text and jersey, with Body holding the player_outlooks list that
 * ApiResponse wraps; getOutlook reads through the nested OutLookData.
 */
package com.renvivex.sports.draftkit.model;

import java.util.List;

public class PlayerOutlook {

    String id;
    String jersey;
    OutLookData outlook_data;

    public String getOutlook() {
        // A missing outlook_data object gives null instead of throwing.
        return outlook_data == null ? null : outlook_data.outlook;
    }

    public String getPlayerId() {
        return id;
    }

    public String getJersey(){
        return jersey;
    }

    @Override
    public String toString() {
        return "[player outlook] pid: " + getPlayerId() + " jersey: " + getJersey() + " outlook: " + getOutlook();
    }

    public static class ApiResponse extends CbsApiResponse<Body> {
    }

    public class Body {
        public List<PlayerOutlook> player_outlooks;
    }

    public static class OutLookData {
        String outlook;
    }
}
