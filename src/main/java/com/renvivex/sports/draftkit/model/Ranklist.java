/*
 * Wraps one ranked player as a map from column name to string value, filled from an Android Cursor
 * by fromCursor and read by typed getters. The int constants index JSON_KEYS, so each getter looks
 * up data under JSON_KEYS[constant]. Every getter except getStatsJson and getInjury passes that
 * value through Util.filterEmptyStat. getInjury parses its column with Gson into the nested
 * InjuryReport.
 */
package com.renvivex.sports.draftkit.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.renvivex.sports.draftkit.Util;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class Ranklist {
    public static final String POSITION_FILTER_ALL_PLAYERS = "ALL PLAYERS";

    public static final String PROJECTION_FILTER_YEAR_PROJ = "YEAR PROJ";
    public static final String PROJECTION_FILTER_ADP = "AVG DRAFT POS";
    public static final String PROJECTION_FILTER_CHEAT_SHEET = "CHEAT_SHEET_FILTER";

    /**
     * Each constant is an index into JSON_KEYS and must stay equal to that key's position; for
     * example FULL_NAME is 18, and JSON_KEYS[18] is "full_name".
     */
    public static final int ID = 0;
    public static final int FIRSTNAME = 1;
    public static final int FANTASY_TEAM_ID = 2;
    public static final int POSITION = 3;
    public static final int ICONS = 4;
    public static final int LASTNAME = 5;
    public static final int AGE = 6;
    public static final int JE_RANK = 7;
    public static final int ADP_RANK = 8;
    public static final int MY_RANK = 9;
    public static final int ELIGIBLE_POS = 10;
    public static final int BYE_WEEK = 11;
    public static final int BIRTHDATE = 12;
    public static final int POS_RANK = 13;
    public static final int STATS = 14;
    public static final int FPTS = 15;
    public static final int FPTS_PRIOR_SEASON = 16;
    public static final int DR_RANK = 17;
    public static final int FULL_NAME = 18;
    public static final int PRO_STATUS = 19;
    public static final int DEFAULT_RANK = 20;
    public static final int ADP = 21;
    public static final int INJURY = 22;
    public static final int PRO_TEAM = 23;

    public static final String[] JSON_KEYS = {"id",
            "firstname",
            "fantasy_team_id",
            "position",
            "icons",
            "lastname",
            "age",
            "je_rank",
            "adp_rank",
            "my_rank",
            "eligible_pos",
            "bye_week",
            "birthdate",
            "pos_rank",
            "stats",
            "FPTS",
            "FPTS_prior_season",
            "dr_rank",
            "full_name",
            "pro_status",
            "default_rank",
            "ADP",
            "injury",
            "pro_team"
    };

    /**
     * Lists the same field names, in the same order, as InjuryReport.
     */
    public static final String[] INJURIES_TYPE = new String[] {
            "expected_return",
            "injury_type",
            "timestamp",
            "status"
    };

    public static final String[] ICONS_TYPE = new String[] {
            "injury",
            "headline"
    };

    public static class InjuryReport {
        public String expected_return;
        public String injury_type;
        public String timestamp;
        public String status;

        /**
         * True only when Util.isEmptyString is false for all four fields, so a single blank field
         * makes the whole report count as absent.
         */
        public boolean hasInjuryReport(){
            return !Util.isEmptyString(expected_return)
                    && !Util.isEmptyString(injury_type)
                    && !Util.isEmptyString(timestamp)
                    && !Util.isEmptyString(status);
        }
    }

    public static Ranklist fromCursor(Cursor cursor) {
        Ranklist ranklist = new Ranklist();
        // Keys come from the cursor's own column names, not JSON_KEYS, so a getter whose key is
        // not a column gets null from the map.
        String[] keys = cursor.getColumnNames();

        int cursorCount = cursor.getCount();
        // A non-empty cursor is read at its current position without moving it, so the caller must
        // already have placed it on a row. An empty cursor instead maps every column to the "-"
        // placeholder.
        if(cursorCount > 0) {
            for (int i = 0; i < keys.length; i++) {
                int colIndex = cursor.getColumnIndex(keys[i]);
                ranklist.data.put(keys[i], cursor.getString(colIndex));
            }
        }else{
            for (int i = 0; i < keys.length; i++) {
                ranklist.data.put(keys[i],"-");
            }
        }

        return ranklist;
    }

    /**
     * Instance field initializers run before any constructor body, so this map exists when
     * fromCursor fills it even though it is declared below that method.
     */
    private Map<String, String> data = new HashMap<>();

    public String getPlayerId() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[ID]));
    }

    public String getPlayerName() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[FULL_NAME]));
    }

    public String getFpts() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[FPTS]));
    }

    public String getFptsPriorSeason() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[FPTS_PRIOR_SEASON]));
    }

    public String getBye() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[BYE_WEEK]));
    }

    public String getAge() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[AGE]));
    }

    public String getAdp() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[ADP]));
    }

    public String getPositionRank() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[POS_RANK]));
    }

    public String getDefaultRank() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[DEFAULT_RANK]));
    }

    public String getPosition() {
        return Util.filterEmptyStat(data.get(JSON_KEYS[POSITION]));
    }

    public String getProTeam(){
        return Util.filterEmptyStat(data.get(JSON_KEYS[PRO_TEAM]));
    }

    public String getEligibility(){
        return Util.filterEmptyStat(data.get(JSON_KEYS[ELIGIBLE_POS]));
    }

    public String getStatsJson() {
        // Returns the raw stored value without filterEmptyStat, so the result may be null or "-".
        return data.get(JSON_KEYS[STATS]);
    }

    /**
     * Missing or empty injury JSON, or the "-" placeholder from an empty cursor, gives an empty
     * InjuryReport whose hasInjuryReport() is false.
     */
    public InjuryReport getInjury(){
        String injuryJson = data.get(JSON_KEYS[INJURY]);

        if(TextUtils.isEmpty(injuryJson) || "-".equals(injuryJson)){
            return new InjuryReport();
        }

        // Gson maps the JSON object's keys onto InjuryReport's same-named fields, and keys the
        // JSON lacks leave those fields null. Malformed JSON makes fromJson throw
        // JsonSyntaxException.
        return new Gson().fromJson(injuryJson,InjuryReport.class) ;
    }

    @Override
    public String toString() {
        return "PID: " + getPlayerId() + " -> " + getPlayerName() + " -> " + getPosition() + " | " + getProTeam();
    }
}
