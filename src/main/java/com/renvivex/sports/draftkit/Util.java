/*
 * Static helpers shared across the app. They keep login, current league, draft kit leagues and
 * outlook update markers in the default SharedPreferences, with login and leagues stored as Gson
 * JSON. They turn failed network requests into Toast messages or parsed API exceptions, and run
 * small UI tasks such as hiding the keyboard and switching activities. Trial mode is worked out
 * from the stored login and current league id: a user without full access, or anyone on the league
 * built by createFreeTrialLeague, is in trial mode. Writes use apply, so later reads in the same
 * process see the new value at once while the disk write happens in the background.
 */
package com.renvivex.sports.draftkit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renvivex.sports.draftkit.model.CbsApiExceptions;
import com.renvivex.sports.draftkit.model.CbsApiResponse;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.ui.UpgradeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class Util {
    /**
     * Literal text the server may send in place of a value. filterEmptyStat, isEmptyString and
     * getDraftKitLeagues treat it the same as an empty string.
     */
    static final String SERVER_NULL_STRING = "null";

    private static final String PREF_CUR_SPORT = "pref_cur_sport";

    private static final String PREF_CUR_LEAGUE_ID = "pref_cur_league_id";

    private static final String PREF_LOGIN = "pref_login";

    private static final String PREF_PLAYER_OUTLOOKS_UPDATE_SINCE_DATE = "pref_player_outlooks_update_since_date";

    /**
     * Unlike the other keys this one is package-visible, so other classes in the package can refer
     * to the stored leagues JSON.
     */
    static final String PREF_DRAFT_KIT_LEAGUES = "pref_draft_kit_leagues";

    private static final String PREF_LAST_OUTLOOKS_UPDATE = "pref_last_outlooks_update";

    /**
     * Returns null when nothing was saved or after clearLogin; otherwise parses the JSON written
     * by saveLogin back into a Login.
     */
    public static Login getLogin(Context cxt) {
        Login result = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        String loginJson = settings.getString(PREF_LOGIN, null);
        if (loginJson != null) {
            Gson gson = new Gson();
            result = gson.fromJson(loginJson, Login.class);
        }
        return result;
    }

    /**
     * Gson writes a null login as the text "null", which getLogin parses back to null.
     */
    public static void saveLogin(Context cxt, Login login) {
        Gson gson = new Gson();
        String loginJson = gson.toJson(login);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_LOGIN, loginJson);
        editor.apply();
    }

    public static void clearLogin(Context cxt) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = settings.edit();
        // Putting null removes the key, so getLogin then returns null.
        editor.putString(PREF_LOGIN, null);
        editor.apply();
    }

    public static String getPlayerOutlooksUpdateSinceDate(Context cxt) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        // Falls back to the default in Constants until a value is first set.
        return settings.getString(PREF_PLAYER_OUTLOOKS_UPDATE_SINCE_DATE, Constants.DEFAULT_PLAYER_OUTLOOKS_UPDATE_SINCE_DATE);
    }

    public static void setPlayerOutlooksUpdateSinceDate(Context cxt, String since) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_PLAYER_OUTLOOKS_UPDATE_SINCE_DATE, since);
        editor.apply();
    }

    /**
     * Only football is supported.
     */
    public static String getCurSport(Context cxt) {
        return Constants.SPORT_FOOTBALL;
    }

    /**
     * Only football is supported, so this does nothing.
     */
    public static void setCurSport(Context cxt, String curSport) {
    }

    /**
     * Returns null when no league has been chosen; isTrialModeEnabled then decides only on the
     * login.
     */
    public static String getCurLeagueId(Context cxt) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        return settings.getString(PREF_CUR_LEAGUE_ID, null);
    }

    public static void setCurLeagueId(Context cxt, String curLeagueId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_CUR_LEAGUE_ID, curLeagueId);
        editor.apply();
    }

    public static void clearTempStoredScoringSettings(Context cxt) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = settings.edit();
        // Removes only the scoring settings key kept under Constants; every other preference is
        // left as it was.
        editor.remove(Constants.PREF_CUR_SCORING_SETTINGS);
        editor.apply();
    }

    /**
     * Shows exactly one Toast, chosen by exception type. A NetworkException that wraps a
     * RetrofitError with an HTTP response gets a message built from its body; all other cases use
     * the exception message. Toast needs a looper thread, so call this from the main thread.
     */
    public static void displayNetworkErrorMessage(Context context, SpiceException e) {
        if (e instanceof NetworkException) {
            NetworkException netErr = (NetworkException) e;
            Throwable t = netErr.getCause();
            if (t instanceof RetrofitError) {
                RetrofitError retErr = (RetrofitError) t;
                Response response = retErr.getResponse();
                if (response != null) {
                    // Starts empty so that a missing body, or one that throws IOException while
                    // being read, falls to the status-only message.
                    String bodyContent = "";
                    try {
                        TypedInput ti = response.getBody();
                        if (ti != null)
                            bodyContent = IOUtils.toString(ti.in());
                    } catch (IOException ioe) {
                    }
                    String errorStr;
                    if (TextUtils.isEmpty(bodyContent)) {
                        // For example, a 500 response with no body yields the status 500 formatted
                        // into network_error_with_status.
                        errorStr = context.getString(R.string.network_error_with_status, response.getStatus());
                    } else {
                        Gson gson = new Gson();
                        Type tmpType = new TypeToken<CbsApiResponse<CbsApiExceptions>>() {}.getType();
                        try {
                            StringBuilder sb = new StringBuilder();
                            CbsApiResponse<CbsApiExceptions> apiResponse = gson.fromJson(bodyContent, tmpType);
                            // JSON of another shape, or only whitespace, holds no exceptions: it is
                            // shown raw like a body that is not JSON.
                            if (apiResponse == null || apiResponse.body == null || apiResponse.body.exceptions == null)
                                throw new JsonSyntaxException("no exceptions in the body");
                            // The toString of each exception is joined with no separator between
                            // them.
                            for (CbsApiExceptions.Exception ae : apiResponse.body.exceptions) {
                                sb.append(ae.toString());
                            }
                            errorStr = context.getString(R.string.network_error_with_body_response, sb.toString());
                        } catch (JsonSyntaxException e1) {
                            // For a body that is not JSON, e.g. status 404 with body "Not Found",
                            // the message shows "404 - Not Found".
                            errorStr = context.getString(R.string.network_error_with_body_response, response.getStatus() + " - " + bodyContent);
                        }
                    }
                    Toast.makeText(context, errorStr, Toast.LENGTH_LONG).show();
                    // Returning here keeps the generic message below from also being shown.
                    return;
                }
            }
            // we were unable to get to the response content !!
            String errorMsg = context.getString(R.string.network_error_with_msg, e.getMessage());
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        } else if (e instanceof NoNetworkException) {
            // No-connection and cancellation notices use a short Toast; messages with server
            // detail use a long one.
            Toast.makeText(context, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        } else if (e instanceof RequestCancelledException) {
            Toast.makeText(context, R.string.request_cancelled, Toast.LENGTH_SHORT).show();
        } else {
            String errorMsg = context.getString(R.string.unknown_network_error, e.getMessage());
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same unwrapping path as displayNetworkErrorMessage but returns the parsed body
     * instead of showing it. The result is null for any other exception type, no response, an
     * empty or unreadable body, or a body that is not JSON.
     */
    public static CbsApiExceptions getApiExceptions(Context context, SpiceException e) {
        CbsApiExceptions result = null;
        if (e instanceof NetworkException) {
            NetworkException netErr = (NetworkException) e;
            Throwable t = netErr.getCause();
            if (t instanceof RetrofitError) {
                RetrofitError retErr = (RetrofitError) t;
                Response response = retErr.getResponse();
                if (response != null) {
                    String bodyContent = "";
                    try {
                        TypedInput ti = response.getBody();
                        if (ti != null)
                            bodyContent = IOUtils.toString(ti.in());
                    } catch (IOException ioe) {
                    }
                    if (!TextUtils.isEmpty(bodyContent)) {
                        Gson gson = new Gson();
                        Type tmpType = new TypeToken<CbsApiResponse<CbsApiExceptions>>() {}.getType();
                        try {
                            CbsApiResponse<CbsApiExceptions> apiResponse = gson.fromJson(bodyContent, tmpType);
                            // Gson returns null for a body that holds only whitespace.
                            if (apiResponse != null)
                                result = apiResponse.body;
                        } catch (JsonSyntaxException e1) {
                        }
                    }
                }
            }
        }
        return result;
    }

    public static void dismissKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard even if it was opened explicitly; the token ties the
        // request to the window of the given field.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * For example, null, "" and "null" all become "0", while "12" is returned unchanged.
     */
    public static String filterEmptyStat(String stat) {
        if (TextUtils.isEmpty(stat) || SERVER_NULL_STRING.equals(stat))
            return "0";
        return stat;
    }

    /**
     * True for null, "" and the literal "null"; any other text, including whitespace, is false.
     */
    public static boolean isEmptyString(String str) {
        return (TextUtils.isEmpty(str) || SERVER_NULL_STRING.equals(str));
    }

    /**
     * A missing key, an empty string or "null" gives a new empty list; otherwise the stored JSON
     * is parsed into an ArrayList. Changes to the returned list are kept only once passed back to
     * saveDraftKitLeagues.
     */
    public static List<DraftKitLeague> getDraftKitLeagues(Context cxt) {
        Gson gson = new Gson();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        String json = settings.getString(PREF_DRAFT_KIT_LEAGUES, null);
        List<DraftKitLeague> result;
        if(SERVER_NULL_STRING.equals(json) || TextUtils.isEmpty(json)) {
            result = new ArrayList<DraftKitLeague>();
        } else {
            Type collectionType = new TypeToken<ArrayList<DraftKitLeague>>(){}.getType();
            result = gson.fromJson(json, collectionType);
        }
        return result;
    }

    public static void saveDraftKitLeagues(Context cxt, List<DraftKitLeague> draftKits) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = settings.edit();
        // Null removes the key, so the next read returns an empty list; an empty list is stored as
        // "[]" and also reads back as empty.
        if(draftKits == null) {
            editor.remove(PREF_DRAFT_KIT_LEAGUES);
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(draftKits);
            editor.putString(PREF_DRAFT_KIT_LEAGUES, json);
        }
        editor.apply();
    }

    public static void clearDraftKitLeagues(Context cxt) {
        saveDraftKitLeagues(cxt, null);
    }

    /**
     * getActiveNetworkInfo is null when there is no default network, and isConnected is false
     * while a network is still connecting. Reading it needs the network-state permission.
     */
    public static boolean hasNetworkConnection(Context cxt) {
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * The server sends seconds, so the value is scaled to milliseconds: "1500" gives 1500000. Null
     * or non-numeric text makes parseLong throw NumberFormatException, and -1 is returned.
     */
    public static long convertServerTimestamp(String timestamp) {
        long result = -1L;
        try {
            result = 1000L * Long.parseLong(timestamp);
        } catch (NumberFormatException e) {

        }
        return result;
    }

    /**
     * For example, a timestamp five minutes in the past gives "5 minutes ago", which is returned
     * as "5 min ago".
     */
    public static String convertTimestampToRelativeTime(String timestamp) {
        long ts = Util.convertServerTimestamp(timestamp);
        String relativeTime = "";
        try {
            // Any exception leaves the empty string as the result. The "minutes" to "min"
            // shortening only matches English output.
            // A missing or non-numeric timestamp (-1) shows no time.
            if (ts != -1L)
                relativeTime = DateUtils.getRelativeTimeSpanString(ts, System.currentTimeMillis(), 0).toString();
            relativeTime = relativeTime.replace("minutes", "min");
        } catch (Exception e) {
        }
        return relativeTime;
    }

    /**
     * Builds a league but does not save it. Its id is the one isTrialModeEnabled checks, so
     * choosing this league keeps trial mode on even for users with full access. The team id is
     * always "1".
     */
    public static DraftKitLeague createFreeTrialLeague(Context cxt) {
        String freeLeagueId = "cbssportsdk";
        String leagueName = cxt.getString(R.string.free_cheat_sheet_league_name);
        String teamName = cxt.getString(R.string.free_cheat_sheet_team_name);
        DraftKitLeague draftKitLeague = new DraftKitLeague();
        draftKitLeague.setLeagueId(freeLeagueId);
        draftKitLeague.setLeagueName(leagueName);
        draftKitLeague.setTeamId("1");
        draftKitLeague.setTeamName(teamName);
        draftKitLeague.setSport(Util.getCurSport(cxt));
        return draftKitLeague;
    }

    /**
     * Reads the login and current league id from preferences, then applies the same rule as the
     * overload below.
     */
    public static boolean isTrialModeEnabled(Context cxt) {
        Login login = Util.getLogin(cxt);
        String curLeagueId = Util.getCurLeagueId(cxt);
        return !Util.hasFullAccess(login) || "cbssportsdk".equals(curLeagueId);
    }

    /**
     * For example, a purchased login on league "cbssportsdk" gives true, a commissioner on any
     * other league gives false, and a null login gives true.
     */
    public static boolean isTrialModeEnabled(Login login, String curLeagueId) {
        return !Util.hasFullAccess(login) || "cbssportsdk".equals(curLeagueId);
    }

    /**
     * overridePendingTransition must come right after startActivity for the slide animations to
     * apply to that switch.
     */
    public static void showUpgradeActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UpgradeActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Finishing removes the current activity from the back stack, so Back does not return to it;
     * both changes use a fade.
     */
    public static final void transitionToActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The current activity stays open so it can receive onActivityResult with requestCode.
     */
    public static final void transtionToActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A null login never has full access; otherwise being a commissioner or having purchased is
     * enough.
     */
    public static final boolean hasFullAccess(Login login) {
        return (login != null && (login.isCommissioner() || login.hasPurchased()));
    }

    /**
     * Returns 0 until a value is first set; the unit is whatever the caller stored.
     */
    public static final long getLastOutlooksUpdateTimestamp(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong(PREF_LAST_OUTLOOKS_UPDATE, 0);
    }

    public static final void setLastOutlooksUpdateTimestamp(Context cxt, long timestamp) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREF_LAST_OUTLOOKS_UPDATE, timestamp);
        editor.apply();
    }
}
