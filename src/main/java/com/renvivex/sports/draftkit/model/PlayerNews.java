/*
 * Models one player news item with its player, author, timestamp and text. Body carries the
 * player_updates list that ApiResponse wraps.
 */
package com.renvivex.sports.draftkit.model;

import android.text.TextUtils;

import java.util.List;

public class PlayerNews {

    public static class ApiResponse extends CbsApiResponse<Body> {
    }

    public class Body {
        public List<PlayerNews> player_updates;
    }

    public class Author {
        public String first_name;
        public String last_name;

        @Override
        public String toString() {
            // A null name part prints as "null" in the joined string.
            return first_name + " " + last_name;
        }
    }

    public class Player {
        public Icons icons;
        public String fullname;
        public String id;
        public String position;
        public String pro_team;

        public boolean hasInjury(){
            // Requires icons to be non-null; an injury value that is null or zero-length gives
            // false.
            return !TextUtils.isEmpty(icons.injury);
        }

    }


    public class Icons {

        String injury;
        String headline;
    }

    public boolean isLatestNews;
    public Player player;

    public String timestamp;
    public String title;
    public String news;
    public Author author;

}
