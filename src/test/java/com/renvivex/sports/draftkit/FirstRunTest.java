/*
 * Drives the app's start-up end to end through AppHost against the replacement API server: a first
 * run that syncs the trial league and opens its cheat sheet, later starts that skip the intro, a
 * signed-in start that refreshes an old ranklist, and a start with the server down. Each test gets
 * a fresh host with the server running and closes it afterwards, so stored sheets, activities and
 * server request logs do not carry over between tests.
 */
package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;
import com.renvivex.sports.draftkit.ui.DraftKitActivity;
import com.renvivex.sports.draftkit.ui.DraftKitSplashScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.lang.reflect.Field;

import apiserver.ApiServer;

/** The first run (launch, data sync, intro screen) and later starts against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Created in setUp for every test and closed in tearDown; tests may stop and restart its
     * server.
     */
    private AppHost host;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = AppHost.withServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void firstRunSyncsTheTrialLeagueShowsTheIntroAndGetStartedOpensItsPlayers() throws Exception {
        Activity launched = host.launch();
        assertTrue(launched instanceof DraftKitActivity);
        assertTrue(launched.getFragmentManager().findFragmentById(R.id.container) instanceof DraftKitSplashScreenFragment);

        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();

        // Counts the players in the server's own players.json, so the check below proves the sync
        // stored every player the server serves.
        int serverPlayers = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("players.json"))).getAsJsonArray().size();
        assertEquals(serverPlayers, CheatSheetJobsTest.rowCount(null));
        CheatSheet trial = CheatSheetSharedPref.getCheatSheet(context, "football", "cbssportsdk");
        assertEquals(12, trial.getDraftOrder().size());
        assertEquals("cbssportsdk", Util.getCurLeagueId(context));
        assertEquals(context.getString(R.string.free_cheat_sheet_league_name),
                ((TextView) cheatSheet.findViewById(R.id.league_name)).getText().toString());
        ListView players = cheatSheet.findViewById(R.id.listview);
        assertTrue(players.getAdapter().getCount() > 0);
    }

    @Test
    public void secondStartWithinADayGoesStraightToTheCheatSheet() throws Exception {
        // Runs the first start to the cheat sheet and finishes every activity, so the next launch
        // finds the trial data already stored.
        host.openTrialCheatSheet();
        host.finishAll();

        host.launch();
        assertNotNull(host.screenTexts().toString(), host.runUntilTop(CheatSheetActivity.class, 15000));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Again, and the screen turns inside the splash's short pause before it opens the cheat sheet: it opens once.
        host.finishAll();
        Activity splash = host.launch();
        // Waits until the splash reaches its ranklist step, so the recreation below lands inside
        // its pause and not after the cheat sheet has opened.
        assertTrue(host.runUntil(() -> "FETCH_TRIAL_LEAGUE_RANKLIST".equals(splashStep(splash)), 5000));
        host.recreateTop();
        assertNotNull(host.runUntilTop(CheatSheetActivity.class, 15000));
        // Runs on after the cheat sheet appears to give a second, duplicate open time to show up
        // before counting.
        host.run(1500);
        assertEquals(1, host.count(CheatSheetActivity.class));
    }

    @Test
    public void aSignedInStartUpdatesARanklistADayOldAndOpensItsCheatSheetThoughTheScreenTurnsMeanwhile() {
        String leagueId = UserLeagues.createPaidLeague(host, "Office Mock");
        host.finishAll();
        CheatSheet sheet = CheatSheetSharedPref.getCheatSheet(context, "football", leagueId);
        // Two days back is 172,800,000 ms, older than the one day after which a start updates the
        // ranklist.
        sheet.setDateOfLastUpdate(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        CheatSheetSharedPref.saveCheatSheet(context, "football", leagueId, sheet);
        // Taken before launch so the later comparison sees only the ranklist requests this start
        // makes.
        int ranklistRequests = ranklistRequests(leagueId);

        host.launch();
        host.recreateTop();
        assertNotNull(host.screenTexts().toString(), host.runUntilTop(CheatSheetActivity.class, 15000));
        assertTrue(ranklistRequests(leagueId) > ranklistRequests);
        long updated = CheatSheetSharedPref.getCheatSheet(context, "football", leagueId).getDateOfLastUpdate();
        // An update stamp under a minute old shows the refresh was saved during this start, not
        // left from league creation.
        assertTrue(System.currentTimeMillis() - updated < 60000);
    }

    /** The step the splash screen is at (its curState, which it saves for a recreation). */
    private static String splashStep(Activity splash) {
        try {
            // Reads the fragment's private field by name; a missing field fails the test through
            // the AssertionError below.
            Field step = DraftKitSplashScreenFragment.class.getDeclaredField("curState");
            step.setAccessible(true);
            return String.valueOf(step.get(splash.getFragmentManager().findFragmentById(R.id.container)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int ranklistRequests(String leagueId) {
        // Matches a logged request only when it holds both the word ranklist and this league's id.
        return (int) host.server().requests().stream()
                .filter(request -> request.contains("ranklist") && request.contains(leagueId)).count();
    }

    @Test
    public void withTheServerDownTheSplashEndsInTheRetryDialogAndRetryRunsTheStepsAgain() throws Exception {
        // Stopped before launch, so every network step of the splash fails and it ends in the
        // retry dialog.
        host.stopServer();
        Activity splash = host.launch();
        assertTrue(splash.getFragmentManager().findFragmentById(R.id.container) instanceof DraftKitSplashScreenFragment);

        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.error_title_unable_to_start_draftkit),
                shadowOf(retry).getTitle().toString());
        // Nothing was stored for the trial league while the server was down.
        assertFalse(CheatSheetSharedPref.isCheatSheet(context, "football", "cbssportsdk"));

        // The server must be back before retry is pressed, or the steps would fail again; success
        // is the intro's get-started button appearing.
        host.startServer();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.intro_screen_get_started_btn) != null, 30000));
        assertTrue(CheatSheetJobsTest.rowCount(null) > 0);
    }
}
