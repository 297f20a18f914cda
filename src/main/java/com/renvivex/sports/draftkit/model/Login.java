/*
 * Holds a signed-in user's session data: an access token, user id, cookie list, commissioner and
 * purchase flags, and a private user_data map read through getMiId. ApiResponse wraps it in
 * CbsApiResponse.
 */
package com.renvivex.sports.draftkit.model;

import java.util.HashMap;
import java.util.List;

public class Login {

    private HashMap<String, String> user_data = new HashMap<>();

    public String access_token;

    public String userId;

    public List<Cookie> cookies;

    private boolean isCommissioner;

    private boolean hasPurchased;

    @Override
    public String toString() {
        // Only the token and the cookies go into the text; when cookies is null the output ends
        // right after "cookies: ".
        StringBuilder sb = new StringBuilder();
        sb.append("[CbsLogin]")
                .append(" access_token: ").append(access_token)
                .append(" cookies: ");

        if (cookies != null) {
            for (Cookie cookie : cookies) {
                sb.append(cookie.toString());
            }
        }

        return sb.toString();
    }

    public String getAccessToken() {
        return access_token;
    }

    public boolean isCommissioner() {
        return this.isCommissioner;
    }

    public void setCommissioner(boolean isCommissioner) {
        this.isCommissioner = isCommissioner;
    }

    public boolean hasPurchased() {
        return hasPurchased;
    }

    public void setHasPurchased(boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    public String getMiId() {
        // Yields null when the map is null or has no "mi_id" entry.
        return user_data == null ? null : user_data.get("mi_id");
    }

    public static class ApiResponse extends CbsApiResponse<Login> { }

}
