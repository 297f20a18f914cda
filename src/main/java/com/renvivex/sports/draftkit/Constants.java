/*
 * Shared constants for the app: intent extra and saved-state keys, draft format codes, analytics
 * event names, trial limits and sport identifiers.
 */
package com.renvivex.sports.draftkit;

public class Constants {
    /**
     * Matches the text Gson produces for a null value. CheatSheetSharedPref uses it to treat such
     * stored JSON as having no sheet.
     */
    public static final String JSON_NULL = "null";
    public static final String TRIAL_LEAGUE_ID = "cbssportsdk";
    public static final String FREE_CHEAT_SHEET_TEAM_ID = "1";
    /**
     * Class.class.getPackage() is the java.lang package. The three extra keys therefore come out
     * as "java.lang.SPORT", "java.lang.LEAGUE_ID" and "java.lang.LEAGUE_NAME".
     */
    public static final String EXTRA_SPORT = Class.class.getPackage().getName() + ".SPORT";
    public static final String EXTRA_LEAGUE_ID = Class.class.getPackage().getName() + ".LEAGUE_ID";
    public static final String EXTRA_LEAGUE_NAME = Class.class.getPackage().getName() + ".LEAGUE_NAME";
    public static final String STATE_HAS_SAVED_CHANGES = "state_has_saved_changes";
    public static final String STATE_IS_DIRTY = "state_is_dirty";
    public static final String TAG = "draftkit";
    /**
     * The string a user types to mean an unlimited value.
     */
    public static final String USER_INPUT_INFINITY = "+";
    public static final String DEFAULT_PLAYER_OUTLOOKS_UPDATE_SINCE_DATE = "20150601";  // June 1, 2015

    /**
     * Not final, so any code can change this roster limit at runtime.
     */
    public static int TEAM_ROSTERS_POSITION_MAX = 99;

    /**
     * Integer codes for the two draft orders. Only these two values are defined here.
     */
    public static final int DRAFT_FORMAT_SNAKE = 0;
    public static final int DRAFT_FORMAT_NON_SNAKE = 1;

    public static final String PREF_CUR_SCORING_SETTINGS = "pref_cur_scoring_settings";

    // Football
    public static final String SPORT_FOOTBALL = "football";

    public static final String KEY_PLAYER_ID = "key_player_id";
    public static final String KEY_PLAYER_OUTLOOK = "key_player_outlook";
    public static final String KEY_PLAYER_JERSEY = "key_player_jersey";

    // Intents
    public static final String EXTRA_PLAYER_ID = "com.renvivex.sports.draftkit.PLAYER_ID";

    // Kochava
    public static final String KOCHAVA_APP_ID = "YOUR_KOCHAVA_APP_ID";
    /**
     * Passed when an analytics event has no extra data.
     */
    public static final String KOCHAVA_DEFAULT_EVENT_DATA = null;
    public static final String KOCHAVA_EVENT_COMISSIONER_LOGIN_SUCCESS = "commissioner_login_success";
    public static final String KOCHAVA_EVENT_GET_STARTED_BUTTON_PRESSED = "get_started_button_pressed";
    public static final String KOCHAVA_EVENT_UPGRADE_BUTTON_PRESSED = "upgrade_button_pressed";
    public static final String KOCHAVA_EVENT_UPGRADE_PURCHASE_SUCCESSFUL = "upgrade_purchase_successful";

    // Trial
    public static final int TRIAL_MODE_MAX_RANK = 10;

    public static final String GOOGLE_PLAY_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
}
