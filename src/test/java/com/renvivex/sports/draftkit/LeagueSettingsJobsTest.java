/*
 * Robolectric tests that drive the league settings screens through AppHost against the test server
 * and then check what each save stored. The static helpers are the steps the tests are built from,
 * and LeagueSettingsRulesTest imports them statically. They wait for screens and dialogs, tap list
 * rows, pick numbers, type text and press menu items, and each one runs the host for 100 ms so
 * that posted work settles. Each test starts on a fresh host from setUp, sets up a league with
 * UserLeagues or the trial cheat sheet, and drives the UI. It then reads the results from
 * CheatSheetSharedPref, from the ranklist table through DraftKitDatabaseHelper and from the
 * server's JSON through serverGet.
 */
package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Team;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;
import com.renvivex.sports.draftkit.ui.LeagueRosterSettingsActivity;
import com.renvivex.sports.draftkit.ui.LeagueScoringRulesActivity;
import com.renvivex.sports.draftkit.ui.LeagueSettingsActivity;
import com.renvivex.sports.draftkit.ui.SettingsActivity;
import com.renvivex.sports.draftkit.ui.TeamsAndDraftOrderActivity;
import com.renvivex.sports.draftkit.ui.UpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import apiserver.ApiServer;

/**
 * The league settings jobs from the app's start against the replacement server: rounds and draft format, teams and
 * draft order, rosters and scoring rules, on a league the user created with full access (set by test code), and each
 * save's gate on the trial league.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeagueSettingsJobsTest {

    /**
     * Name given to the league each paid test creates; openLeague finds its row by this exact
     * text.
     */
    static final String LEAGUE = "Sunday League";
    /** Rows of the league settings list; headers sit at 0 and 3. */
    static final int SCORING = 1, ROSTERS = 2, ROUNDS = 4, FORMAT = 5, TEAMS = 6;
    /**
     * Player ids that the tests draft, queue and look up in the ranklist table and in the server's
     * players.json.
     */
    static final String QB_PLAYER_ID = "1102782", RB_PLAYER_ID = "1109396";

    /**
     * Application context used to read strings, the stored cheat sheets, the login and the
     * database.
     */
    final Context context = RuntimeEnvironment.getApplication();
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh host with its own server for every test, so no league, request log or preference
        // carries over between tests.
        host = AppHost.withServer();
    }

    @After
    public void tearDown() {
        // Closes the host and its server, even when the test failed.
        host.close();
    }

    // ------------------------------------------------------------------ steps

    /** From Settings on top: taps the league's row. */
    static LeagueSettingsActivity openLeague(AppHost host, String name) {
        // Waits up to 10 s for Settings to become the top activity.
        SettingsActivity settings = host.runUntilTop(SettingsActivity.class, 10000);
        ListView list = settings.findViewById(android.R.id.list);
        // The row is chosen by the text of its adapter item; String.valueOf keeps a null item from
        // throwing.
        tap(host, list, rowOf(list, item -> name.equals(String.valueOf(item))));
        LeagueSettingsActivity league = host.runUntilTop(LeagueSettingsActivity.class, 10000);
        assertNotNull("no league settings; screen shows " + host.screenTexts(), league);
        return league;
    }

    /** From a fresh install: the trial cheat sheet, its Settings menu, the free league's row. */
    static LeagueSettingsActivity openTrialLeague(AppHost host) {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // The Settings menu item of the trial cheat sheet leads to the same Settings list that
        // openLeague expects on top.
        shadowOf(cheatSheet).clickMenuItem(R.id.action_settings);
        // The trial league's row text comes from a string resource, not from LEAGUE.
        return openLeague(host, cheatSheet.getString(R.string.free_cheat_sheet_league_name));
    }

    static ListView list(Activity activity) {
        // The league, roster and scoring screens all expose their list under android.R.id.list.
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Scans every position, header rows included, and returns the first one whose item matches.
     */
    static int rowOf(ListView list, Predicate<Object> match) {
        for (int i = 0; i < list.getCount(); i++) {
            if (match.test(list.getItemAtPosition(i))) {
                return i;
            }
        }
        // Fails the test when no row matches, so callers never receive a position of -1.
        throw new AssertionError("no such row");
    }

    static void tap(AppHost host, ListView list, int row) {
        // Builds a fresh row view through the adapter rather than using a child of the list, so
        // the row need not be on screen; the click reaches the list's item click listener with
        // that position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        // Lets the click's posted work (new activities, dialogs) run before the caller goes on.
        host.run(100);
    }

    /** Runs the action, then until a new alert dialog shows; returns it. */
    static AlertDialog nextDialog(AppHost host, Runnable action) {
        // Records the latest dialog first, so an older dialog still on record is not taken for the
        // new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // Waits up to 40 s, long enough for dialogs that appear only after a server reply; the
        // action must create a new dialog instance, or the wait times out.
        assertTrue("no dialog; screen shows " + host.screenTexts(), host.runUntil(() ->
                ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing(),
                40000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AppHost host, AlertDialog dialog, int button) {
        // Clicking the real button runs the dialog's own listener, as a user's tap would.
        dialog.getButton(button).performClick();
        host.run(100);
    }

    static void pick(AppHost host, AlertDialog dialog, int value) {
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(value);
        // Pressing the positive button is what applies the picked number; setting the picker alone
        // changes nothing stored.
        press(host, dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static void type(AppHost host, AlertDialog dialog, int editText, String text) {
        ((EditText) dialog.findViewById(editText)).setText(text);
        // The dialog's layout must hold an EditText with the given id.
        press(host, dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static void menu(AppHost host, Activity activity, int item) {
        // Triggers the activity's options item handling directly, without opening the overflow
        // menu.
        shadowOf(activity).clickMenuItem(item);
        host.run(100);
    }

    /** The save gate: the upgrade screen opens; it is closed again. */
    static void closeUpgrade(AppHost host) {
        // A save on the trial league opens UpgradeActivity instead of saving; this waits up to 10
        // s for it.
        UpgradeActivity upgrade = host.runUntilTop(UpgradeActivity.class, 10000);
        assertNotNull("no upgrade screen; screen shows " + host.screenTexts(), upgrade);
        // Finishes the upgrade screen and waits until it is no longer on top, so the next step
        // acts on the screen below.
        upgrade.finish();
        host.runUntil(() -> !(host.top() instanceof UpgradeActivity), 10000);
    }

    static String value(ListView list, int row) {
        // Reads the settings_value text of a freshly built row view, so the result reflects the
        // adapter's data at call time rather than a view that may be stale.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.settings_value)).getText().toString();
    }

    CheatSheet sheet(String leagueId) {
        // Reads the stored cheat sheet anew on each call, so after a save it shows what was
        // persisted.
        return CheatSheetSharedPref.getCheatSheet(context, "football", leagueId);
    }

    /**
     * Keeps the order of the list given, so a draft order gives the names in draft order.
     */
    static List<String> teamNames(List<? extends Team> teams) {
        List<String> names = new ArrayList<>();
        for (Team team : teams) {
            names.add(team.getTeamName());
        }
        return names;
    }

    String fpts(String leagueId, String playerId) {
        // The cursor is closed by try-with-resources; a missing row gives null, which happens
        // while the ranklist is being stored again.
        try (Cursor cursor = DraftKitDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT FPTS FROM ranklist WHERE league_id = ? AND id = ?", new String[] {leagueId, playerId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    JsonObject serverGet(String path, String leagueId) throws Exception {
        // Calls the test server directly with the stored access token, to see what it holds
        // independently of the app's caches.
        String url = host.server().url() + path + "?response_format=JSON&SPORT=football&league_id=" + leagueId
                + "&access_token=" + Util.getLogin(context).getAccessToken();
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream())) {
            // The server wraps its payload in a "body" object; only that object is returned.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("body");
        }
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void roundsAndFormatAskFirstOnceAPickIsMadeThenRebuildThePicks() {
        // createPaidLeague returns the new league's id, under which its cheat sheet is stored.
        String id = UserLeagues.createPaidLeague(host, LEAGUE);
        CheatSheet drafted = sheet(id);
        // One drafted pick and one queued player make the draft count as started, which brings up
        // the warning below.
        drafted.draftPlayer(drafted.getLeague().getTeamId(), QB_PLAYER_ID, "QB", "QB");
        drafted.enqueuePlayer(RB_PLAYER_ID);
        CheatSheetSharedPref.saveCheatSheet(context, "football", id, drafted);
        LeagueSettingsActivity league = openLeague(host, LEAGUE);
        ListView list = list(league);
        // A new league has 15 rounds.
        assertEquals("15", value(list, ROUNDS));

        // With a pick made, tapping Rounds first shows a warning that changes delete the current
        // draft.
        AlertDialog warning = nextDialog(host, () -> tap(host, list, ROUNDS));
        assertTrue(host.screenTexts().contains(context.getString(R.string.making_changes_will_delete_current_draft)));
        // Accepting the warning opens the number picker, preset to the current 15 rounds.
        AlertDialog rounds = nextDialog(host, () -> press(host, warning, AlertDialog.BUTTON_POSITIVE));
        assertEquals(15, ((NumberPicker) rounds.findViewById(R.id.numberPicker)).getValue());
        pick(host, rounds, 10);

        CheatSheet saved = sheet(id);
        // Changing rounds rebuilds the picks: 10 rounds × 12 teams = 120 picks, with the draft
        // reset and the queue cleared.
        assertEquals(10, saved.getMaxRounds());
        assertEquals(10 * 12, saved.getDraftPicks().size());
        assertFalse(saved.hasDraftStarted());
        assertTrue(saved.getPlayerQueue().isEmpty());
        assertEquals("10", value(list, ROUNDS));
        // Positions 0 and 11 of the draft order are the first and last of the 12 teams.
        String first = saved.getDraftOrder().get(0).getTeamId(), last = saved.getDraftOrder().get(11).getTeamId();
        // Snake order: pick 12 is the first pick of round 2 and goes to the team that picked last
        // in round 1.
        assertEquals(last, saved.getDraftPicks().get(12).getTeamId());

        // The draft is empty now, so the format dialog comes without the warning.
        AlertDialog format = nextDialog(host, () -> tap(host, list, FORMAT));
        // Item 1 of the format choices is the non-snake format, as the asserts below show.
        shadowOf(format).clickOnItem(1);
        press(host, format, AlertDialog.BUTTON_POSITIVE);
        saved = sheet(id);
        assertFalse(saved.isSnakeDraftFormat());
        // With non-snake order, round 2 starts again with the first team, so pick 12 now goes to
        // it.
        assertEquals(first, saved.getDraftPicks().get(12).getTeamId());
        assertEquals(context.getString(R.string.non_snake), value(list, FORMAT));
    }

    @Test
    public void aTeamAddedRenamedRemovedAndMovedIsSavedInThatOrder() {
        String id = UserLeagues.createPaidLeague(host, LEAGUE);
        // The 12 team names in draft order, to which the same edits are applied below.
        List<String> expected = teamNames(sheet(id).getDraftOrder());
        LeagueSettingsActivity league = openLeague(host, LEAGUE);
        tap(host, list(league), TEAMS);
        TeamsAndDraftOrderActivity teams = host.runUntilTop(TeamsAndDraftOrderActivity.class, 10000);
        ListView rows = teams.findViewById(R.id.teams_listview);

        type(host, nextDialog(host, () -> menu(host, teams, R.id.action_add_team)), R.id.name, "Expansion One");
        type(host, nextDialog(host, () -> menu(host, teams, R.id.action_add_team)), R.id.name, "Expansion Two");
        // Tapping row 1 opens the rename dialog for that team.
        type(host, nextDialog(host, () -> tap(host, rows, 1)), R.id.name, "Renamed");
        // Child 2 is row 2 while the list is scrolled to the top; its delete button asks for
        // confirmation first.
        press(host, nextDialog(host, () -> rows.getChildAt(2).findViewById(R.id.team_delete).performClick()),
                AlertDialog.BUTTON_POSITIVE);
        // Moves the first team down one place.
        dragDownOneRow(host, rows, 0);
        // Mirrors the edits: 12 + 2 = 14 names, row 1 renamed, row 2 removed (leaving 13), then
        // the first name moved to index 1.
        expected.addAll(Arrays.asList("Expansion One", "Expansion Two"));
        expected.set(1, "Renamed");
        expected.remove(2);
        expected.add(1, expected.remove(0));

        // Backing out with unsaved changes asks first; the negative button keeps the screen open
        // so the menu save can run.
        AlertDialog leaving = nextDialog(host, teams::onBackPressed);
        assertEquals(context.getString(R.string.leaving_teams_and_draft_order), shadowOf(leaving).getTitle().toString());
        press(host, leaving, AlertDialog.BUTTON_NEGATIVE);
        menu(host, teams, R.id.action_save_teams_and_draft_order);

        CheatSheet saved = sheet(id);
        assertEquals(expected, teamNames(saved.getDraftOrder()));
        // The added team gets its own id, distinct from the team before it.
        assertNotEquals(saved.getDraftOrder().get(11).getTeamId(), saved.getDraftOrder().get(12).getTeamId());
        // Saving teams rebuilds the picks for 15 rounds × 13 teams = 195.
        assertEquals(15 * 13, saved.getDraftPicks().size());
        assertEquals(saved.getDraftOrder().get(0).getTeamId(), saved.getDraftPicks().get(0).getTeamId());
        // Snake order over 13 teams: pick 13 opens round 2 and goes to the last team, index 12.
        assertEquals(saved.getDraftOrder().get(12).getTeamId(), saved.getDraftPicks().get(13).getTeamId());

        teams.onBackPressed();
        // Back on the league screen, the Teams row shows the new count of 13.
        assertTrue(host.runUntil(() -> host.top() == league && "13".equals(value(list(league), TEAMS)), 10000));
    }

    /** Holds a row, drags it past the middle of the row below, lets go. */
    static void dragDownOneRow(AppHost host, ListView rows, int row) {
        // The drag starts from the centre line of the row, a third of the way across.
        View view = rows.getChildAt(row);
        // Example: a row spanning 0–100 gives y = 50; the moves reach 100 and then 160, past the
        // centre (150) of the row below, which spans 100–200.
        int y = (view.getTop() + view.getBottom()) / 2, x = view.getWidth() / 3;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past twice the long press timeout makes the list treat the touch as a long
        // press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        // Two steps, first to the next row's edge and then past its middle, so the list sees the
        // drag move rather than a jump.
        for (int dy : new int[] {view.getHeight() / 2, view.getHeight() + 10}) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        // Releasing at the final position drops the row there.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x,
                y + view.getHeight() + 10, 0));
        host.run(100);
    }

    @Test
    public void aRosterCountSavedReachesTheServerAndTheSheet() throws Exception {
        String id = UserLeagues.createPaidLeague(host, LEAGUE);
        LeagueSettingsActivity league = openLeague(host, LEAGUE);
        tap(host, list(league), ROSTERS);
        LeagueRosterSettingsActivity rosters = host.runUntilTop(LeagueRosterSettingsActivity.class, 10000);
        ListView rows = list(rosters);
        // The WR row is found by its item text rather than a fixed position.
        int wr = rowOf(rows, item -> "WR".equals(String.valueOf(item)));
        AlertDialog count = nextDialog(host, () -> tap(host, rows, wr));
        // WR starts at 3 in a new league.
        assertEquals(3, ((NumberPicker) count.findViewById(R.id.numberPicker)).getValue());
        pick(host, count, 2);
        // Counts the ranklist requests before the save, so the one the save triggers can be told
        // apart.
        int ranklists = ranklistRequests(id);
        // The screen turns before the save: the picked count stays.
        Activity turned = host.recreateTop();
        assertEquals("2", value(list(turned), wr));

        // The roster screen's save item uses the action_save_scoring_settings id.
        menu(host, turned, R.id.action_save_scoring_settings);
        // The save goes to the server; the toast is the sign that it finished, so the wait is up
        // to 40 s.
        assertTrue(host.runUntil(() -> context.getString(R.string.team_rosters_saved).equals(
                ShadowToast.getTextOfLatestToast()), 40000));

        assertEquals("2", serverPosition(serverGet("/fantasy/league/setup/team-rosters", id), "WR").get("max").getAsString());
        // A roster save fetches the league's ranklist exactly once more.
        assertEquals(ranklists + 1, ranklistRequests(id));
        // The new limit reaches the server, the stored cheat sheet and the screen.
        assertEquals(2, sheet(id).getTeamRosterPositionMax("WR"));
        assertEquals("2", value(list(turned), wr));
    }

    int ranklistRequests(String leagueId) {
        int n = 0;
        // The server logs each request's path and query; only ranklist requests for this league
        // are counted.
        for (String request : host.server().requests()) {
            n += request.startsWith("/fantasy/league/draft/player-ranklist-stats?") && request.contains("league_id=" + leagueId)
                    ? 1 : 0;
        }
        return n;
    }

    /**
     * Walks each group's positions and returns the first position whose abbrev matches.
     */
    static JsonObject serverPosition(JsonObject body, String abbrev) {
        for (JsonElement group : body.getAsJsonObject("team-rosters").getAsJsonArray("groups")) {
            for (JsonElement position : group.getAsJsonObject().getAsJsonArray("positions")) {
                if (abbrev.equals(position.getAsJsonObject().get("abbrev").getAsString())) {
                    return position.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no position " + abbrev);
    }

    @Test
    public void aScoringChangeSavedChangesTheRanklistsFpts() throws Exception {
        String id = UserLeagues.createPaidLeague(host, LEAGUE);
        LeagueSettingsActivity league = openLeague(host, LEAGUE);
        // The quarterback's FPTS before the change, read from the local ranklist table.
        double before = Double.parseDouble(fpts(id, QB_PLAYER_ID));
        tap(host, list(league), SCORING);
        LeagueScoringRulesActivity scoring = host.runUntilTop(LeagueScoringRulesActivity.class, 10000);
        ListView categories = list(scoring);
        // The category list is filled after a load, so this waits up to 30 s for rows.
        assertTrue(host.runUntil(() -> categories.isShown() && categories.getCount() > 0, 30000));
        // The row text shows each category's abbreviation and its points, here 4.
        tap(host, categories, rowOf(categories, item -> String.valueOf(item).equals("PaTD -> 4")));
        assertTrue(host.runUntil(() -> scoring.findViewById(R.id.points_value) != null
                && scoring.findViewById(R.id.points_value).isShown(), 10000));
        TextView points = scoring.findViewById(R.id.points_value);

        // A value that does not parse as a number is refused with a toast, and the points stay at
        // 4.
        type(host, nextDialog(host, () -> scoring.findViewById(R.id.layout_points).performClick()), R.id.value, "six");
        assertEquals(context.getString(R.string.invalid_point_value), ShadowToast.getTextOfLatestToast());
        assertEquals("4", points.getText().toString());
        type(host, nextDialog(host, () -> scoring.findViewById(R.id.layout_points).performClick()), R.id.value, "6");
        assertEquals("6", points.getText().toString());
        // Leaving the category with an unsaved change asks first; the negative button keeps the
        // category open so the save can run.
        AlertDialog leaving = nextDialog(host, scoring::onBackPressed);
        assertEquals(context.getString(R.string.leaving_category_settings), shadowOf(leaving).getTitle().toString());
        press(host, leaving, AlertDialog.BUTTON_NEGATIVE);
        menu(host, scoring, R.id.action_save_scoring_settings);
        // Back in the category list, the row now reads "PaTD -> 6"; rowOf fails the test if it
        // does not.
        scoring.onBackPressed();
        assertTrue(host.runUntil(() -> list(scoring) != null && list(scoring).isShown(), 10000));
        rowOf(list(scoring), item -> String.valueOf(item).equals("PaTD -> 6"));

        // The list screen's save is the one that reaches the server and the ranklist.
        menu(host, scoring, R.id.action_save_scoring_settings);
        // The player's passing touchdowns, read from the server's own player data.
        double touchdowns = playerStat(QB_PLAYER_ID, "PaTD");
        // The ranklist is stored again, so the row is missing for a moment.
        assertTrue("FPTS stayed " + fpts(id, QB_PLAYER_ID), host.runUntil(() -> fpts(id, QB_PLAYER_ID) != null
                && Double.parseDouble(fpts(id, QB_PLAYER_ID)) == before + 2 * touchdowns, 40000));
        // The server stores the new points value for the category.
        assertEquals("6", serverCategory(serverGet("/fantasy/league/setup/scoring-system", id), "PaTD").get("points").getAsString());
    }

    /**
     * Walks groups, scoring classes and their categories, and returns the first category whose
     * abbrev matches.
     */
    static JsonObject serverCategory(JsonObject body, String abbrev) {
        for (JsonElement group : body.getAsJsonObject("scoring-system").getAsJsonArray("category_groups")) {
            for (JsonElement scoringClass : group.getAsJsonObject().getAsJsonArray("scoring_classes")) {
                for (JsonElement category : scoringClass.getAsJsonObject().getAsJsonArray("categories")) {
                    if (abbrev.equals(category.getAsJsonObject().get("abbrev").getAsString())) {
                        return category.getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError("no category " + abbrev);
    }

    static double playerStat(String playerId, String stat) throws Exception {
        // players.json is read as a resource relative to the ApiServer class, the same data the
        // test server serves.
        try (InputStreamReader in = new InputStreamReader(ApiServer.class.getResourceAsStream("players.json"))) {
            for (JsonElement player : JsonParser.parseReader(in).getAsJsonArray()) {
                if (playerId.equals(player.getAsJsonObject().get("id").getAsString())) {
                    // The stat is read from the player's "stats" object as a double.
                    return player.getAsJsonObject().getAsJsonObject("stats").get(stat).getAsDouble();
                }
            }
        }
        throw new AssertionError("no player " + playerId);
    }

    @Test
    public void everySaveOpensTheUpgradeScreenInTrialModeAndNothingIsSaved() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // The trial league's cheat sheet is stored under this fixed league id.
        CheatSheet trial = sheet("cbssportsdk");
        // Drafting one pick makes the draft count as started, which on a paid league would bring
        // the warning.
        trial.draftPlayer(trial.getLeague().getTeamId(), QB_PLAYER_ID, "QB", "QB");
        CheatSheetSharedPref.saveCheatSheet(context, "football", "cbssportsdk", trial);
        shadowOf(cheatSheet).clickMenuItem(R.id.action_settings);
        LeagueSettingsActivity league = openLeague(host, context.getString(R.string.free_cheat_sheet_league_name));

        // Rounds and format: no warning first, though a pick is made.
        tap(host, list(league), ROUNDS);
        // On the trial league, tapping Rounds goes straight to the upgrade screen, with no warning
        // first.
        closeUpgrade(host);
        tap(host, list(league), FORMAT);
        closeUpgrade(host);

        tap(host, list(league), TEAMS);
        TeamsAndDraftOrderActivity teams = host.runUntilTop(TeamsAndDraftOrderActivity.class, 10000);
        type(host, nextDialog(host, () -> menu(host, teams, R.id.action_add_team)), R.id.name, "Expansion");
        menu(host, teams, R.id.action_save_teams_and_draft_order);
        // The team save is gated; the added team is not stored.
        closeUpgrade(host);
        // The positive button on the leaving dialog discards the edits and returns to the league
        // screen.
        press(host, nextDialog(host, teams::onBackPressed), AlertDialog.BUTTON_POSITIVE);

        tap(host, list(league), ROSTERS);
        LeagueRosterSettingsActivity rosters = host.runUntilTop(LeagueRosterSettingsActivity.class, 10000);
        // Picks 2 for the roster at row 3 of the list.
        pick(host, nextDialog(host, () -> tap(host, list(rosters), 3)), 2);
        menu(host, rosters, R.id.action_save_scoring_settings);
        closeUpgrade(host);
        press(host, nextDialog(host, rosters::onBackPressed), AlertDialog.BUTTON_POSITIVE);

        tap(host, list(league), SCORING);
        LeagueScoringRulesActivity scoring = host.runUntilTop(LeagueScoringRulesActivity.class, 10000);
        assertTrue(host.runUntil(() -> list(scoring).isShown() && list(scoring).getCount() > 0, 30000));
        // Saving the unchanged scoring rules still opens the upgrade screen.
        menu(host, scoring, R.id.action_save_scoring_settings);
        closeUpgrade(host);

        CheatSheet kept = sheet("cbssportsdk");
        // None of the gated saves touched the sheet: the pick is still there, there are still 12
        // teams, and WR still allows 3.
        assertTrue(kept.hasDraftStarted());
        assertEquals(12, kept.getDraftOrder().size());
        assertEquals(3, kept.getTeamRosterPositionMax("WR"));
    }
}
