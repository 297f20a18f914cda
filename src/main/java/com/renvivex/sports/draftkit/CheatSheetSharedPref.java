/*
 * Stores one cheat sheet per sport and league in the app's default SharedPreferences, as Gson
 * JSON. A dirty flag is kept beside each sheet under a second key. Every save or clear sets that
 * flag to true, and callers read it through getCheatSheetIsDirty.
 */
package com.renvivex.sports.draftkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renvivex.sports.draftkit.model.CheatSheet;
import com.google.gson.Gson;

public class CheatSheetSharedPref {
    public static final String PREF_CHEAT_SHEET = "pref_cheat_sheet";
    static final String PREF_CHEAT_SHEET_IS_DIRTY = "pref_cheat_sheet_is_dirty";

    /**
     * Builds a key such as "pref_cheat_sheet_football_42" from prefix "pref_cheat_sheet", sport
     * "football" and league id "42".
     */
    private static String genKey(String prefKey, String sport, String leagueId) {
        return prefKey + '_' + sport + '_' + leagueId;
    }

    /**
     * Clearing goes through the null path of saveCheatSheet. The entry is removed, yet the dirty
     * flag is still set to true.
     */
    public static void clearCheatSheet(Context context, String sport, String leagueId) {
        saveCheatSheet(context, sport, leagueId, null);
    }

    public static void saveCheatSheet(Context context, String sport, String leagueId, CheatSheet cheatSheet) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        String key = genKey(PREF_CHEAT_SHEET, sport, leagueId);

        if (cheatSheet == null) {
            editor.remove(key);
        } else {
            Gson gson = new Gson();
            String cheatSheetToJson = gson.toJson(cheatSheet);
            editor.putString(key, cheatSheetToJson);
        }

        // apply() writes to disk asynchronously. The in-memory preferences are updated at once, so
        // a later getCheatSheet sees the change.
        editor.apply();
        setCheatSheetIsDirty(context, sport, leagueId, true);
    }

    public static CheatSheet getCheatSheet(Context context, String sport, String leagueId) {
        Gson gson = new Gson();
        String key = genKey(PREF_CHEAT_SHEET, sport, leagueId);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String json = settings.getString(key, null);
        // Returns null for a missing key, an empty string, or the literal text "null" that Gson
        // writes when it serialises a null object.
        if (Constants.JSON_NULL.equals(json) || TextUtils.isEmpty(json))
            return null;
        return gson.fromJson(json, CheatSheet.class);
    }

    /**
     * Only checks that the key exists, without parsing it. A stored "null" string would still
     * count as present here.
     */
    public static boolean isCheatSheet(Context context, String sport, String leagueId) {
        String key = genKey(PREF_CHEAT_SHEET, sport, leagueId);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.contains(key);
    }

    public static void setCheatSheetIsDirty(Context context, String sport, String leagueId, boolean isDirty) {
        String key = genKey(PREF_CHEAT_SHEET_IS_DIRTY, sport, leagueId);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, isDirty);
        editor.apply();
    }

    public static boolean getCheatSheetIsDirty(Context context, String sport, String leagueId) {
        String key = genKey(PREF_CHEAT_SHEET_IS_DIRTY, sport, leagueId);
        // Defaults to false when the flag has never been written for this sport and league.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
