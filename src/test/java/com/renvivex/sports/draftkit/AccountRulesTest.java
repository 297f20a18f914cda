/*
 * Checks the account rules the app's jobs depend on: who gets full access, when trial mode
 * applies, how a failed request is shown, and how cheat sheets are stored. Each test runs under
 * Robolectric. The helpers `login` and `sheet` build the smallest models these rules read. Trial
 * mode is checked in two ways: on a login and league id passed in directly, and on the login and
 * current league that the application stores.
 */
package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.octo.android.robospice.exception.NetworkException;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/** The rules the account jobs rest on: who has full access and trial mode, and the cheat sheets kept per league. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Builds a Login with a non-empty token and only the two flags that full access reads.
     */
    static Login login(boolean commissioner, boolean purchased) {
        Login login = new Login();
        login.access_token = "token";
        login.setCommissioner(commissioner);
        login.setHasPurchased(purchased);
        return login;
    }

    @Test
    public void fullAccessNeedsACommissionerOrAPurchaseAndTheFreeLeagueStaysTrial() {
        assertFalse(Util.hasFullAccess(null));
        assertFalse(Util.hasFullAccess(login(false, false)));
        assertTrue(Util.hasFullAccess(login(true, false)));
        assertTrue(Util.hasFullAccess(login(false, true)));

        // A missing login, or one without full access, is in trial on any league.
        assertTrue(Util.isTrialModeEnabled(null, "dk-1001"));
        assertTrue(Util.isTrialModeEnabled(login(false, false), "dk-1001"));
        assertFalse(Util.isTrialModeEnabled(login(false, true), "dk-1001"));
        // With full access and no league id, trial mode is off.
        assertFalse(Util.isTrialModeEnabled(login(true, false), null));
        // The free league's id stays in trial even for a commissioner who has also purchased.
        assertTrue(Util.isTrialModeEnabled(login(true, true), "cbssportsdk"));

        // The saved login and current league, as the screens read them.
        Application app = RuntimeEnvironment.getApplication();
        // With nothing saved yet, the app-level check counts as trial.
        assertTrue(Util.isTrialModeEnabled(app));
        Util.saveLogin(app, login(false, true));
        Util.setCurLeagueId(app, "dk-1001");
        assertFalse(Util.isTrialModeEnabled(app));
        Util.setCurLeagueId(app, "cbssportsdk");
        assertTrue(Util.isTrialModeEnabled(app));
        // Clearing the login brings trial back, even on a user league.
        Util.clearLogin(app);
        Util.setCurLeagueId(app, "dk-1001");
        assertTrue(Util.isTrialModeEnabled(app));
    }

    /** A failed request whose body is JSON of another shape than the API's exceptions is shown raw, as other text is. */
    @Test
    public void aNetworkErrorWhoseBodyHoldsNoExceptionsIsShownRaw() {
        Application app = RuntimeEnvironment.getApplication();
        // The body is JSON but not in the shape of the API's exceptions, so it must fall through
        // to the raw-text path.
        String body = "{\"statusCode\":\"503\"}";
        Response response = new Response("http://127.0.0.1/login", 503, "Unavailable", Collections.emptyList(),
                new TypedString(body));
        // The Retrofit HTTP error is wrapped in a NetworkException, as RoboSpice delivers a failed
        // request.
        Util.displayNetworkErrorMessage(app, new NetworkException("failed",
                RetrofitError.httpError(response.getUrl(), response, null, null)));
        // The expected toast is the status code, " - ", then the body unchanged, e.g. "503 -
        // {\"statusCode\":\"503\"}", inside the app's own string resource.
        assertEquals(app.getString(R.string.network_error_with_body_response, "503 - " + body),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a sheet whose league carries the given id, so a test can see which sheet came back.
     */
    static CheatSheet sheet(String leagueId) {
        DraftKitLeague league = new DraftKitLeague();
        league.setLeagueId(leagueId);
        league.setLeagueName("League " + leagueId);
        CheatSheet sheet = new CheatSheet();
        sheet.setLeague(league);
        return sheet;
    }

    @Test
    public void aCheatSheetIsSavedPerSportAndLeague() {
        Application app = RuntimeEnvironment.getApplication();
        CheatSheetSharedPref.saveCheatSheet(app, "football", "1", sheet("1"));
        CheatSheetSharedPref.saveCheatSheet(app, "football", "2", sheet("2"));
        // The sheet for league "b1" is stored under key "1", so a read can only find it by the
        // sport and id passed in, not by the sheet's own league.
        CheatSheetSharedPref.saveCheatSheet(app, "baseball", "1", sheet("b1"));
        assertEquals("1", CheatSheetSharedPref.getCheatSheet(app, "football", "1").getLeague().getLeagueId());
        assertEquals("2", CheatSheetSharedPref.getCheatSheet(app, "football", "2").getLeague().getLeagueId());
        assertEquals("b1", CheatSheetSharedPref.getCheatSheet(app, "baseball", "1").getLeague().getLeagueId());
        // A saved sheet reads as dirty, while a league with nothing saved reads as not dirty.
        assertTrue(CheatSheetSharedPref.getCheatSheetIsDirty(app, "football", "2"));
        assertFalse(CheatSheetSharedPref.getCheatSheetIsDirty(app, "football", "3"));

        // Clearing removes only that sport and league pair; the other two entries stay.
        CheatSheetSharedPref.clearCheatSheet(app, "football", "1");
        assertFalse(CheatSheetSharedPref.isCheatSheet(app, "football", "1"));
        assertNull(CheatSheetSharedPref.getCheatSheet(app, "football", "1"));
        assertTrue(CheatSheetSharedPref.isCheatSheet(app, "football", "2"));
        assertTrue(CheatSheetSharedPref.isCheatSheet(app, "baseball", "1"));

        // A league created on the server without a sport is a football league, so its sheet is found under
        // "football", where the cheat sheet screen reads it.
        DraftKitLeague created = new Gson().fromJson("{\"league_id\":\"dk-7\",\"league_name\":\"Seven\"}",
                DraftKitLeague.class);
        CheatSheet sheet = sheet("dk-7");
        sheet.setLeague(created);
        // The JSON has no sport, yet the read under "football" finds the sheet, so getSport must
        // give "football" here.
        CheatSheetSharedPref.saveCheatSheet(app, created.getSport(), created.getLeagueId(), sheet);
        assertEquals("Seven", CheatSheetSharedPref.getCheatSheet(app, "football", "dk-7").getLeague().getLeagueName());
    }
}
