/*
 * Reads player data from a SQLite database shipped as an app asset, and rewrites outlook and
 * jersey values from a JSON array. SQLiteAssetHelper copies the bundled file on first open, and
 * setForcedUpgrade makes a higher DATABASE_VERSION replace the installed copy with the asset.
 * Callers normally share one instance through getInstance. The game-log and yearly-stat queries
 * return open cursors for the caller to close. The outlook lookup copies one row into a Bundle and
 * closes its own cursor.
 */
package com.renvivex.sports.draftkit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import com.renvivex.sports.draftkit.Constants;

public class DKOfflineDatabaseHelper extends SQLiteAssetHelper {

    final static String DATABASE_NAME ="DKOfflineData.sqlite";
    final static int DATABASE_VERSION = 2;

    public static final String COLUMN_PLAYER_ID = "player_id";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_WEEK = "week";
    public static final String COLUMN_OPPONENT = "opponent";


    final static String TABLE_PLAYER_OUTLOOKS_AND_JERSEY = "player_ident";
    public static final String COLUMN_PRESEASON_OUTLOOK = "preseason_outlook";
    public static final String COLUMN_JERSEY = "jersey";

    /**
     * Instance-level ContentValues reused by updatePlayerOutlooks, which clears it for every
     * player before filling it.
     */
    ContentValues cv = new ContentValues();

    final static String JSON_KEY_PLAYER_ID = "id";
    final static String JSON_KEY_OUTLOOK_DATA = "outlook_data";
    final static String JSON_KEY_OUTLOOK = "outlook";
    final static String JSON_KEY_JERSEY = "jersey";

    private static DKOfflineDatabaseHelper dkOfflineDatabaseHelper;

    /**
     * Created lazily from the application context, so an Activity passed in is never retained by
     * the singleton.
     */
    public static DKOfflineDatabaseHelper getInstance(Context ctx) {
        if (dkOfflineDatabaseHelper == null) {
            dkOfflineDatabaseHelper = new DKOfflineDatabaseHelper(ctx.getApplicationContext());
        }
        return dkOfflineDatabaseHelper;
    }

    /**
     * Closes the handle returned by getReadableDatabase instead of delegating to the superclass
     * close.
     */
    @Override
    public void close(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.close();
    }

    public DKOfflineDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With forced upgrade, a version bump overwrites the local database with the asset copy,
        // discarding any local updates made by updatePlayerOutlooks.
        setForcedUpgrade();
    }


    public Cursor getPlayerGameLogs(String playerId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Get game logs for the player:
        String sql =
                "SELECT game_logs.player_id _id,* FROM game_logs JOIN player_stats ON game_logs.player_stat_id = player_stats.player_stat_id" +
                        " WHERE game_logs.player_id = ? ORDER BY game_logs.week;";
        // Aliasing player_id as _id supplies the column CursorAdapter requires. Each row is one
        // game-log entry joined to its player_stats row, in ascending week order.
        return db.rawQuery(sql, new String[]{playerId});
    }



    public Cursor getPlayerStats(String playerId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Get historical stats for the player:
        String sql =
                "SELECT yearly_stats.player_id _id,* FROM yearly_stats JOIN player_stats on yearly_stats.player_stat_id = player_stats.player_stat_id" +
                        " WHERE yearly_stats.player_id = ? ORDER BY year DESC";
        // One row per yearly_stats entry joined with its stats, with the most recent year first.
        return db.rawQuery(sql, new String[]{playerId});
    }


    public Bundle getPlayerOutlookAndJersey(String playerId){
        SQLiteDatabase db = this.getReadableDatabase();

        // Column 0 of the result is the _id alias and the table's own columns start at index 1.
        // The getString(2) and getString(3) reads below therefore take the table's second and
        // third columns by position, not by name.
        String sql = "SELECT player_id _id,* FROM player_ident WHERE player_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{playerId});
        cursor.moveToFirst();
        Bundle bundle;
        // A player with no row yields null rather than an empty Bundle. The count check runs
        // before any getString, so the failed moveToFirst on an empty cursor is never followed by
        // a read.
        if (cursor.getCount()== 0) {
            bundle = null;
        }else {
            bundle = new Bundle();
            String playerOutlook = cursor.getString(2);
            String playerJersey = cursor.getString(3);
            bundle.putString(Constants.KEY_PLAYER_OUTLOOK, playerOutlook);
            bundle.putString(Constants.KEY_PLAYER_JERSEY, playerJersey);

        }
        cursor.close();
        return bundle;
    }

    /**
     * Returns false only for a null or empty array; otherwise true, even when no row matched or no
     * element carried usable fields. Elements without an id are skipped. For
     * [{"id":"7","jersey":"12"}], only the jersey column of player 7 changes and the outlook is
     * left as it was. A non-object element makes getAsJsonObject throw, which skips
     * setTransactionSuccessful and rolls back every update made so far.
     */
    public boolean updatePlayerOutlooks(JsonArray playerOutlooksJsonArray) {
        if (playerOutlooksJsonArray == null || playerOutlooksJsonArray.size() == 0) {
            return false;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = DKOfflineDatabaseHelper.COLUMN_PLAYER_ID + "=?";

            int length = playerOutlooksJsonArray.size();
            for (int i = 0; i < length; i++) {
                JsonObject playerObj = playerOutlooksJsonArray.get(i).getAsJsonObject();

                if (playerObj.has(JSON_KEY_PLAYER_ID)) {

                    String playerId = playerObj.get(JSON_KEY_PLAYER_ID).getAsString();
                    // Cleared per player so fields from the previous element are not written to
                    // this player's row.
                    cv.clear();

                    if (playerObj.has(JSON_KEY_OUTLOOK_DATA)) {
                        JsonObject outlookDataObj = playerObj.getAsJsonObject(JSON_KEY_OUTLOOK_DATA);

                        if (outlookDataObj.has(JSON_KEY_OUTLOOK)) {
                            String outlook = outlookDataObj.get(JSON_KEY_OUTLOOK).getAsString();
                            cv.put(DKOfflineDatabaseHelper.COLUMN_PRESEASON_OUTLOOK, outlook);
                        }
                    }

                    if (playerObj.has(JSON_KEY_JERSEY)) {
                        String jersey = playerObj.get(JSON_KEY_JERSEY).getAsString();
                        cv.put(DKOfflineDatabaseHelper.COLUMN_JERSEY, jersey);
                    }

                    // Elements with an id but neither field are skipped, because SQLiteDatabase
                    // rejects an update with empty values.
                    if (cv.size() != 0) {
                        db.update(DKOfflineDatabaseHelper.TABLE_PLAYER_OUTLOOKS_AND_JERSEY, cv, where, new String[]{playerId});
                    }

                }
            }

            // Marking success here lets endTransaction commit every row at once; an exception
            // above bypasses it and endTransaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return true;
    }

}
