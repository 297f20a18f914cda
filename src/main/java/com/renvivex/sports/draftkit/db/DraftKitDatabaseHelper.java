/*
 * Local SQLite cache of ranked player lists, stored in one table whose columns are sport, league
 * id, then one column per Ranklist.JSON_KEYS entry. insertRanklist and clearRanklist write a sport
 * and league's rows. The four read methods each build a parameterized SELECT whose first two
 * arguments are the sport and league id, appending one ? per list item for IN filters. The fixed
 * projections each start with an _id alias and the league column. Callers normally reach it
 * through the lazily created singleton, and every returned cursor is left open for the caller.
 */
package com.renvivex.sports.draftkit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Ranklist;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DraftKitDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "draftkit.sqlite";
    private static final int VERSION = 2;

    static final String TABLE_RANKLIST = "ranklist";

    static final String COLUMN_SPORT = "sport";
    static final String COLUMN_LEAGUE_ID = "league_id";

    /**
     * Index of Ranklist.JSON_KEYS[0] in every projection below (after _id and league_id) and in
     * the full-row cursor of getPlayer (after sport and league_id).
     */
    public static int PLAYER_ID_COLUMN = 2;

    private static DraftKitDatabaseHelper draftKitDatabaseHelper;

    /**
     * Array order is the cursor's column order; the _id alias duplicates JSON_KEYS[0] so
     * CursorAdapter finds its required column.
     */
    String[] playerSearchRankListColumns = {
            Ranklist.JSON_KEYS[0] + " _id",
            COLUMN_LEAGUE_ID,
            Ranklist.JSON_KEYS[0],
            Ranklist.JSON_KEYS[1],
            Ranklist.JSON_KEYS[5],
            Ranklist.JSON_KEYS[3],
            Ranklist.JSON_KEYS[23],
            Ranklist.JSON_KEYS[20],
            Ranklist.JSON_KEYS[8]
    };

    String[] fptsRankListColumns = {
            Ranklist.JSON_KEYS[0] + " _id",
            COLUMN_LEAGUE_ID,
            Ranklist.JSON_KEYS[0],
            Ranklist.JSON_KEYS[20],
            Ranklist.JSON_KEYS[18],
            Ranklist.JSON_KEYS[3],
            Ranklist.JSON_KEYS[23],
            Ranklist.JSON_KEYS[15],
            Ranklist.JSON_KEYS[11],
            Ranklist.JSON_KEYS[8]
    };


    String[] adpRankListColumns = {
            Ranklist.JSON_KEYS[0] + " _id",
            COLUMN_LEAGUE_ID,
            Ranklist.JSON_KEYS[0],
            Ranklist.JSON_KEYS[21],
            Ranklist.JSON_KEYS[18],
            Ranklist.JSON_KEYS[3],
            Ranklist.JSON_KEYS[23],
            Ranklist.JSON_KEYS[15],
            Ranklist.JSON_KEYS[11],
            Ranklist.JSON_KEYS[8],
            Ranklist.JSON_KEYS[20]

    };
    /**
     * Shared by getRanklistCheatSheetPlayers and by queryRanklist when the projection filter is
     * CHEAT_SHEET_FILTER.
     */
    String[] cheatSheetRankListColumns = {
            Ranklist.JSON_KEYS[0] + " _id",
            COLUMN_LEAGUE_ID,
            Ranklist.JSON_KEYS[0],
            Ranklist.JSON_KEYS[20],
            Ranklist.JSON_KEYS[18],
            Ranklist.JSON_KEYS[3],
            Ranklist.JSON_KEYS[23],
            Ranklist.JSON_KEYS[15],
            Ranklist.JSON_KEYS[11],
            Ranklist.JSON_KEYS[10],
    };


    public static DraftKitDatabaseHelper getInstance(Context ctx) {
        if (draftKitDatabaseHelper == null) {
            draftKitDatabaseHelper = new DraftKitDatabaseHelper(ctx.getApplicationContext());
        }
        return draftKitDatabaseHelper;
    }

    /**
     * Private, so instances are created only through getInstance.
     */
    private DraftKitDatabaseHelper(Context ctx) {
        super(ctx, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_RANKLIST)
                .append("(")
                .append(COLUMN_SPORT + " TEXT,")
                .append(COLUMN_LEAGUE_ID + " TEXT,");
        // The loop stops one key short so the last column can close the parenthesis without a
        // trailing comma. With keys a, b, c the statement is "CREATE TABLE IF NOT EXISTS
        // ranklist(sport TEXT,league_id TEXT,a TEXT,b TEXT,c)", and the final column gets no
        // declared type.
        int length = Ranklist.JSON_KEYS.length - 1;

        for (int i = 0; i < length; i++) {
            String column = Ranklist.JSON_KEYS[i];
            if (column.equals(Ranklist.JSON_KEYS[21])) {
                // Only the column equal to JSON_KEYS[21] is REAL. Under SQLite affinity, numeric
                // text stored there becomes a number, so the ADP ORDER BY sorts numerically rather
                // than by string.
                stringBuilder.append(Ranklist.JSON_KEYS[i]).append(" REAL,");
            } else {
                stringBuilder.append(Ranklist.JSON_KEYS[i]).append(" TEXT,");
            }
        }

        stringBuilder.append(Ranklist.JSON_KEYS[length]).append(")");

        db.execSQL(stringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading deletes every cached row but keeps the existing table definition; the CREATE
        // in onCreate is not run again here.
        db.delete(TABLE_RANKLIST, null, null);
    }

    /**
     * Writes one row per player object: sport, league, then every JSON key. Missing or JSON-null
     * keys are stored as "", nested objects as their JSON text, and other values through
     * getAsString. Existing rows are not removed, so inserting the same list twice stores each
     * player twice unless clearRanklist runs first.
     */
    public boolean insertRanklist(String sport, String leagueId, JsonArray players) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        boolean returnValue = true;

        db.beginTransaction();

        try {
            // All rows are inserted in one transaction: an exception discards the whole batch.
            // db.insert itself reports failure by returning -1 and does not abort; that makes the
            // result false.
            for (int i = 0, j = players.size(); i < j; i++) {
                cv.clear();
                JsonObject player = players.get(i).getAsJsonObject();
                cv.put(COLUMN_SPORT, sport);
                cv.put(COLUMN_LEAGUE_ID, leagueId);

                for (int keyIndex = 0; keyIndex < Ranklist.JSON_KEYS.length; keyIndex++) {
                    String key = Ranklist.JSON_KEYS[keyIndex];

                    String value = "";

                    if (player.has(key)) {
                        JsonElement jsonElement = player.get(key);
                        if (!jsonElement.isJsonNull()) {
                            if (jsonElement.isJsonObject()) {
                                value = jsonElement.toString();
                            } else {
                                value = player.get(key).getAsString();
                            }
                        }
                    }

                    cv.put(key, value);
                }
                if (db.insert(TABLE_RANKLIST, null, cv) == -1) {
                    returnValue = false;
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return returnValue;
    }

    public int clearRanklist(String sport, String leagueId) {
        int rowsDeleted;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Returns the number of rows removed for that sport and league, zero when none match.
            rowsDeleted = db.delete(TABLE_RANKLIST, COLUMN_SPORT + "=? AND " + COLUMN_LEAGUE_ID + "=?", new String[]{sport, leagueId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowsDeleted;
    }

    public Cursor getRanklistCheatSheetPlayers(String sport, String leagueId, List<String> cheatSheetPlayers) {

        if (cheatSheetPlayers == null || cheatSheetPlayers.isEmpty()) {
            // Returns null for a null or empty list, so the IN clause below never ends up as "IN
            // ()".
            return null;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        SQLiteQueryBuilder.appendColumns(sql, cheatSheetRankListColumns);
        sql.append(" FROM ")
                .append(TABLE_RANKLIST)
                .append(" WHERE ")
                .append(COLUMN_SPORT)
                .append("=? AND ")
                .append(COLUMN_LEAGUE_ID)
                .append("=?");

        sql.append(" AND ID IN (");
        for (String cheatSheetPlayer : cheatSheetPlayers) {
            sql.append("?,");
        }
        int length = sql.length();
        // One "?," is appended per player and the trailing comma is then dropped. Three ids give
        // "IN (?,?,?)" with arguments sport, league, id1, id2, id3.
        sql.deleteCharAt(length - 1);
        sql.append(")");

        List<String> cheatSheetParams = new ArrayList<String>();
        cheatSheetParams.add(sport);
        cheatSheetParams.add(leagueId);
        cheatSheetParams.addAll(cheatSheetPlayers);

        return db.rawQuery(sql.toString(), cheatSheetParams.toArray(new String[0]));
    }

    public Cursor queryRanklist(String sport, String leagueId, List<String> positions,
                                String positionFilter, String projectionFilter,
                                List<String> draftedPlayers) {
        // Returns null without touching the database when the league id is null or empty.
        if (TextUtils.isEmpty(leagueId)) {
            return null;
        }

        SQLiteDatabase db = this.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // select appropriate projection from the ranklist

        if ("AVG DRAFT POS".equals(projectionFilter)) {
            SQLiteQueryBuilder.appendColumns(sql, adpRankListColumns);
        } else if ("CHEAT_SHEET_FILTER".equals(projectionFilter)) {
            SQLiteQueryBuilder.appendColumns(sql, cheatSheetRankListColumns);
        } else {
            SQLiteQueryBuilder.appendColumns(sql, fptsRankListColumns);
        }

        sql.append(" FROM ")
                .append(TABLE_RANKLIST)
                .append(" WHERE ")
                .append(COLUMN_SPORT)
                .append("=? AND ")
                .append(COLUMN_LEAGUE_ID)
                .append("=?");

        List<String> queryParam = new ArrayList<>();
        queryParam.add(sport);
        queryParam.add(leagueId);

        // add position filter
        if ("ALL PLAYERS".equals(positionFilter) && positions.size() > 1) {

            // positions[0] is skipped because the loop starts at 1. For [ALL, QB, RB] the clause
            // is "IN (?,?)" with QB and RB.
            sql.append(" AND ").append(Ranklist.JSON_KEYS[3]).append(" IN (");
            for (int i = 1; i < positions.size(); i++) {
                sql.append("?,");
                queryParam.add(positions.get(i));
            }

            int length = sql.length();
            sql.deleteCharAt(length - 1);
            sql.append(")");
        } else if (!TextUtils.isEmpty(positionFilter) && !"ALL PLAYERS".equals(positionFilter)) {
            // "ALL PLAYERS" with no other positions listed filters on no position.

            if ("FLEX".equals(positionFilter)) {

                // FLEX expands to every entry of CheatSheet.PRIMARY_OFFENSE_POSITION, with one
                // placeholder each.
                sql.append(" AND ").append(Ranklist.JSON_KEYS[3]).append(" IN (");
                List<String> positionList = Arrays.asList(CheatSheet.PRIMARY_OFFENSE_POSITION);

                for (int i = 0; i < positionList.size(); i++) {
                    sql.append("?,");
                }

                int length = sql.length();
                sql.deleteCharAt(length - 1);
                sql.append(")");
                queryParam.addAll(positionList);
            } else if (positionFilter.contains("-")) {
                // A hyphenated filter is split into positions: "RB-WR" gives "IN (?,?)" with RB
                // and WR.
                sql.append(" AND ").append(Ranklist.JSON_KEYS[3]).append(" IN (");
                List<String> positionList = Arrays.asList(positionFilter.split("-"));

                for (int i = 0; i < positionList.size(); i++) {
                    sql.append("?,");
                }

                int length = sql.length();
                sql.deleteCharAt(length - 1);
                sql.append(")");
                queryParam.addAll(positionList);
            } else {
                // Any other non-empty filter is matched as a single exact position.
                sql.append(" AND ").append(Ranklist.JSON_KEYS[3]).append(" = ?");
                queryParam.add(positionFilter);
            }
        }

        // add drafted player filter
        if (draftedPlayers.size() > 0) {
            // draftedPlayers must be non-null, since size() is always called on it. An empty list
            // adds no exclusion.
            sql.append(" AND ID").append(" NOT IN (");
            for (String playerId : draftedPlayers) {
                sql.append("?,");
            }
            int length = sql.length();
            sql.deleteCharAt(length - 1);
            sql.append(")");

            queryParam.addAll(draftedPlayers);
        }

        if ("AVG DRAFT POS".equals(projectionFilter)) {
            // Only the ADP projection is ordered, by the REAL column. Other projections carry no
            // ORDER BY, so SQLite guarantees no row order for them.
            sql.append(" ORDER BY ").append(Ranklist.JSON_KEYS[21]);
        }

        // Arguments were appended in the same order as their placeholders: sport, league, position
        // values, then drafted ids.
        return db.rawQuery(sql.toString(), queryParam.toArray(new String[0]));
    }

    public Cursor searchPlayers(String sport, String leagueId, String playerFirstLastComboName, List<String> unavailablePositions) {
        if (TextUtils.isEmpty(leagueId)) {
            return null;
        }

        SQLiteDatabase db = this.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // select the search projection from the ranklist
        SQLiteQueryBuilder.appendColumns(sql, playerSearchRankListColumns);
        sql.append(" FROM ")
                .append(TABLE_RANKLIST)
                .append(" WHERE ")
                .append(COLUMN_SPORT).append("=? AND ")
                .append(COLUMN_LEAGUE_ID).append("=?")
                .append(" AND ").append(Ranklist.JSON_KEYS[18]).append(" LIKE ?");

        List<String> queryParam = new ArrayList<>();
        queryParam.add(sport);
        queryParam.add(leagueId);
        // No wildcards are added here, so a name without % matches the LIKE only when the whole
        // value is equal, ignoring ASCII case under SQLite's default LIKE.
        queryParam.add(playerFirstLastComboName);

        // exclude unavailable positions
        if (!unavailablePositions.isEmpty()) {
            // unavailablePositions must be non-null; an empty list leaves all positions eligible.
            sql.append(" AND ").append(Ranklist.JSON_KEYS[3]).append(" NOT IN (");
            for (int i = 0; i < unavailablePositions.size(); i++) {
                sql.append("?,");
            }

            int length = sql.length();
            sql.deleteCharAt(length - 1);
            sql.append(")");
            queryParam.addAll(unavailablePositions);
        }

        return db.rawQuery(sql.toString(), queryParam.toArray(new String[0]));
    }

    public Cursor getPlayer(String sport, String leagueId, String playerId) {

        SQLiteDatabase db = getReadableDatabase();
        // A null column list returns the full table row, matched on sport, league and
        // JSON_KEYS[0].
        Cursor cursor = db.query(
                TABLE_RANKLIST,
                null,
                COLUMN_SPORT + "=? AND " + COLUMN_LEAGUE_ID + "=? AND " + Ranklist.JSON_KEYS[0] + "=?",
                new String[]{sport, leagueId, playerId},
                null,
                null,
                null);

        // When no player matches, the cursor is empty and moveToFirst returns false, which is
        // ignored here. Callers must check getCount before reading and must close the cursor.
        cursor.moveToFirst();
        return cursor;
    }
}
