/*
 * Runs the cheat sheet screens end to end through AppHost, starting from a fresh install served by
 * the local API server. Each test starts by opening either the trial cheat sheet or a league the
 * user created. It taps a players-list row to open the action screen, picks an action, and waits
 * until the cheat sheet is back on top. It then checks three things: the toast, the sheet saved in
 * preferences, and the list re-queried from the ranklist table. The helpers find views inside one
 * pager page, and they work out expected sizes by counting database rows rather than fixed
 * numbers. They read list items as cursors on the players page and as CheatSheetPlayer objects on
 * the queue page.
 */
package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.CheatSheetPlayer;
import com.renvivex.sports.draftkit.ui.CheatSheetActionActivity;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;
import com.renvivex.sports.draftkit.ui.CheatSheetPlayerFragment;
import com.renvivex.sports.draftkit.ui.CheatSheetQueueFragment;
import com.renvivex.sports.draftkit.ui.UpgradeActivity;
import com.renvivex.sports.draftkit.widget.DynamicListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cheat sheet's jobs from the app's start against the replacement server: the players list and its filters, a
 * player's actions (draft, failed draft, queue, pool), the queue reordered by a drag, on the trial league and on a
 * league the user created with full access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheatSheetJobsTest {

    /**
     * The trial league's id, which is also the key its sheet is saved under with the sport
     * "football".
     */
    static final String TRIAL = "cbssportsdk";

    private AppHost host;
    private CheatSheetActivity cheatSheet;

    /**
     * Each test gets a new host with cleared database singletons, a running server and bound spice
     * services.
     */
    @Before
    public void setUp() throws Exception {
        host = AppHost.withServer();
    }

    /**
     * Finishes the activities, destroys the services and stops the server, so none of them outlive
     * the test.
     */
    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void playersListShowsTheRanklistAndTheFiltersNarrowIt() {
        cheatSheet = host.openTrialCheatSheet();
        ListView list = players(R.id.listview);
        // The expected count comes from the rows the sync stored, so the test follows whatever
        // ranklist the server serves.
        int all = rowCount(null);
        assertTrue(host.runUntil(() -> list.getCount() == all, 10000));
        // The first row has rank 1, which shows the default order is by default_rank.
        assertEquals("1", column(list, 0, "default_rank"));

        ((Spinner) players(R.id.spinner_position)).setSelection(1);
        // The players list reloads asynchronously, so each filter change is awaited until the
        // count matches the QB rows in the database.
        assertTrue(host.runUntil(() -> list.getCount() == rowCount("QB"), 10000));
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("QB", column(list, i, "position"));
        }

        ((Spinner) players(R.id.spinner_stat)).setSelection(1);
        // Passes only once the list's cursor has an ADP column and is sorted by it.
        assertTrue(host.runUntil(() -> isAdpOrder(list), 10000));

        // Trial: a player ranked past 10 is locked and opens the upgrade screen.
        ((Spinner) players(R.id.spinner_position)).setSelection(0);
        ((Spinner) players(R.id.spinner_stat)).setSelection(0);
        assertTrue(host.runUntil(() -> list.getCount() == all, 10000));
        // Position 10 is rank 11, the first rank past the ten unlocked in trial.
        View row = row(list, 10);
        assertEquals("11", column(list, 10, "default_rank"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.player_lock).getVisibility());
        // Passes the row view and its id, as a real tap on the row delivers them.
        list.performItemClick(row, 10, list.getItemIdAtPosition(10));
        assertNotNull(host.runUntilTop(UpgradeActivity.class, 5000));
    }

    @Test
    public void draftToMyTeamFillsMyNextPickAndLeavesTheUndraftedList() {
        cheatSheet = host.openTrialCheatSheet();
        ListView list = players(R.id.listview);
        int all = rowCount(null);
        // The id is read before drafting, because the drafted row then leaves the list.
        String playerId = column(list, 0, "id");

        act(openActions(list, 0), R.id.layout_player_draft_to_my_team);
        // With one round, drafting leaves "Picks remaining: 0", so the count is my team's picks
        // still open; 14 here means 15 before this pick.
        assertEquals("Player drafted to My Team. Picks remaining: 14", ShadowToast.getTextOfLatestToast());
        CheatSheet saved = saved(TRIAL);
        // The drafted player sits at my team's pick in round 0.
        assertEquals(playerId, saved.getDraftPicks().get(saved.getPickIndex(0, myTeamIndex(saved))).getPlayerId());
        assertTrue(saved.isPlayerDraftedToMyTeam(playerId));
        // The list refreshes asynchronously; the drafted player drops out once it does.
        assertTrue(host.runUntil(() -> list.getCount() == all - 1, 10000));
        assertFalse(idsOf(list).contains(playerId));
    }

    @Test
    public void aDraftWithNoPicksLeftChangesNothing() {
        cheatSheet = host.openTrialCheatSheet();
        ListView list = players(R.id.listview);
        // One round, as League settings sets it (rebuild, then save).
        CheatSheet oneRound = saved(TRIAL);
        oneRound.setMaxRounds(1);
        oneRound.rebuildDraftKit();
        // The next draft's toast reports 0 left, so the action reads the sheet saved here.
        CheatSheetSharedPref.saveCheatSheet(cheatSheet, "football", TRIAL, oneRound);
        act(openActions(list, 0), R.id.layout_player_draft_to_my_team);
        assertEquals("Player drafted to My Team. Picks remaining: 0", ShadowToast.getTextOfLatestToast());
        // The count after the one allowed pick, used as the baseline for the refused one.
        int left = rowCount(null) - 1;
        assertTrue(host.runUntil(() -> list.getCount() == left, 10000));

        // A snapshot of the raw stored JSON, so any write made by the refused draft shows up as a
        // difference.
        String before = savedJson(TRIAL);
        String playerId = column(list, 0, "id");
        act(openActions(list, 0), R.id.layout_player_draft_to_my_team);
        assertEquals(cheatSheet.getString(R.string.unable_to_draft_player_no_more_picks_remaining),
                ShadowToast.getTextOfLatestToast());
        assertEquals(before, savedJson(TRIAL));
        // runUntil cannot prove that nothing changes, so the host runs a while and the count is
        // then checked as unchanged.
        host.run(300);
        assertEquals(left, list.getCount());
        assertEquals(playerId, column(list, 0, "id"));
    }

    @Test
    public void queuedPlayersReorderedByADragKeepTheNewOrder() {
        cheatSheet = host.openTrialCheatSheet();
        ListView list = players(R.id.listview);
        List<String> queued = new ArrayList<>();
        // Queues the top three rows in rank order; queuing leaves them in the list, so positions 0
        // to 2 keep the same players.
        for (int i = 0; i < 3; i++) {
            queued.add(column(list, i, "id"));
            act(openActions(list, i), R.id.layout_player_queue);
            assertEquals("Player added to the queue", ShadowToast.getTextOfLatestToast());
        }
        // The saved queue holds the ids in the order they were added.
        assertEquals(queued, saved(TRIAL).getPlayerQueue());

        cheatSheet.findViewById(R.id.queue_btn).performClick();
        host.run(1000);
        // The queue tab's text takes the active colour once the pager shows the queue page.
        assertEquals(cheatSheet.getResources().getColor(R.color.header_text_active),
                ((TextView) cheatSheet.findViewById(R.id.queue_btn)).getCurrentTextColor());
        DynamicListView<?> queue = page(CheatSheetQueueFragment.class).getView().findViewById(R.id.dynamic_listview);
        // Waits for the adapter count and for the laid-out rows too, because the drag needs child
        // views to hit.
        assertTrue(host.runUntil(() -> queue.getCount() == 3 && queue.getChildCount() == 3, 10000));
        assertEquals(queued, queueIds(queue));

        // Long press on the first row, carry it below the second, let go.
        View first = queue.getChildAt(0);
        // The centre of the first row in window coordinates, the space that dispatchTouchEvent on
        // the activity uses.
        int[] at = new int[2];
        first.getLocationInWindow(at);
        float x = at[0] + first.getWidth() / 2f;
        float y = at[1] + first.getHeight() / 2f;
        // Every event of the gesture shares this down time, so the list treats them as one
        // gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Moves the looper clock past twice the long-press timeout, so the long press fires and
        // starts the drag without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        // Moves in 8 px steps to 16 px past one row height, so the held row passes below the
        // second row.
        for (int dy = 8; dy <= first.getHeight() + 16; dy += 8) {
            touch(down, MotionEvent.ACTION_MOVE, x, y + dy);
        }
        touch(down, MotionEvent.ACTION_UP, x, y + first.getHeight() + 16);
        List<String> reordered = Arrays.asList(queued.get(1), queued.get(0), queued.get(2));
        // The new order shows in the list as soon as the finger lifts, before anything is saved.
        assertEquals(reordered, queueIds(queue));

        // Saved once the page is left.
        cheatSheet.findViewById(R.id.players_btn).performClick();
        host.run(1000);
        // After the players page is shown, the stored queue has the dragged order.
        assertEquals(reordered, saved(TRIAL).getPlayerQueue());
    }

    @Test
    public void theQueueLeavesOutAPlayerNoLongerRankedAndLoadsAgainAfterARotationDuringItsLoad() {
        cheatSheet = host.openTrialCheatSheet();
        ListView list = players(R.id.listview);
        // All three ids are read before any row changes.
        List<String> queued = Arrays.asList(column(list, 0, "id"), column(list, 1, "id"), column(list, 2, "id"));
        act(openActions(list, 0), R.id.layout_player_queue);
        act(openActions(list, 1), R.id.layout_player_queue);
        // The third player's action screen is opened before the ranklist row is deleted.
        Activity actions = openActions(list, 2);
        // A later ranklist no longer holds the second one.
        DraftKitDatabaseHelper.getInstance(cheatSheet).getWritableDatabase()
                .delete("ranklist", "id=?", new String[] {queued.get(1)});

        // The screen turns while the queue's players load: the old page's load ends without showing them.
        List<Runnable> loads = new ArrayList<>();
        // Captures AsyncTask work instead of running it, so the queue page's load is still pending
        // when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        act(actions, R.id.layout_player_queue);
        cheatSheet.findViewById(R.id.queue_btn).performClick();
        // Opening the queue page queued at least one load.
        assertFalse(loads.isEmpty());
        cheatSheet = (CheatSheetActivity) host.recreateTop();
        // Restores normal execution for the new page, then runs the held loads, which belonged to
        // the old page.
        ShadowPausedAsyncTask.reset();
        loads.forEach(Runnable::run);

        DynamicListView<?> queue = page(CheatSheetQueueFragment.class).getView().findViewById(R.id.dynamic_listview);
        // The new page lists the two queued players that are still ranked, in queue order.
        assertTrue(host.runUntil(() -> queue.getCount() == 2 && queue.getChildCount() == 2, 10000));
        assertEquals(Arrays.asList(queued.get(0), queued.get(2)), queueIds(queue));
    }

    @Test
    public void aPlayerRemovedFromThePoolComesBackWhenAddedBack() {
        cheatSheet = host.openTrialCheatSheet();
        ListView list = players(R.id.listview);
        int all = rowCount(null);
        String playerId = column(list, 0, "id");

        // Removing a player writes the removal to the saved sheet and drops the player from the
        // list.
        act(openActions(list, 0), R.id.layout_remove_player);
        assertEquals("Player removed from the pool", ShadowToast.getTextOfLatestToast());
        assertTrue(saved(TRIAL).isPlayerRemoved(playerId));
        assertTrue(host.runUntil(() -> list.getCount() == all - 1, 10000));
        assertFalse(idsOf(list).contains(playerId));

        // Checking this box brings the removed player back into the list, so the count returns to
        // all.
        CheckBox showDrafted = players(R.id.checkbox_show_drafted_players);
        showDrafted.performClick();
        assertTrue(host.runUntil(() -> list.getCount() == all, 10000));
        // The removed player is rank 1, so it shows at row 0 with its action reading "Add back to
        // pool".
        Activity actions = openActions(list, 0);
        assertEquals("Add back to pool", ((TextView) actions.findViewById(R.id.remove_text)).getText().toString());
        act(actions, R.id.layout_remove_player);
        assertEquals("Player added back to the pool", ShadowToast.getTextOfLatestToast());
        assertFalse(saved(TRIAL).isPlayerRemoved(playerId));

        showDrafted.performClick();
        // The count already equals all before the refresh, so the host runs first to keep runUntil
        // from passing on the old list.
        host.run(300);
        assertTrue(host.runUntil(() -> list.getCount() == all, 10000));
        assertEquals(playerId, column(list, 0, "id"));
    }

    @Test
    public void onAUserLeagueWithFullAccessNoPlayerIsLockedAndAnOpponentCanDraft() {
        // Returns the id the drawer entry for this league carries as its tag.
        String leagueId = UserLeagues.createPaidLeague(host, "Office Mock");
        host.top().onBackPressed();
        cheatSheet = host.runUntilTop(CheatSheetActivity.class, 20000);
        host.run(300);
        assertEquals("Office Mock", ((TextView) cheatSheet.findViewById(R.id.league_name)).getText().toString());
        LinearLayout leagues = cheatSheet.findViewById(R.id.drawer_linear_layout_nav_items);
        // The drawer lists only the created league, not the trial league.
        assertEquals(1, leagues.getChildCount());
        assertEquals(leagueId, leagues.getChildAt(0).getTag());
        assertEquals(View.VISIBLE, cheatSheet.findViewById(R.id.nav_menu_create_cheat_sheet).getVisibility());

        ListView list = players(R.id.listview);
        assertTrue(host.runUntil(() -> list.getCount() == rowCount(leagueId, null), 10000));
        // Rank 13 is past the trial's ten, yet it is not locked on this league.
        assertEquals(View.GONE, row(list, 12).findViewById(R.id.player_lock).getVisibility());
        String playerId = column(list, 12, "id");
        Activity actions = openActions(list, 12);
        // Drafting to another team opens a dialog that lists the opponents.
        actions.findViewById(R.id.layout_player_draft_to_another_team).performClick();
        host.run(100);
        AlertDialog opponents = ShadowAlertDialog.getLatestAlertDialog();
        CheatSheet sheet = saved(leagueId);
        // The dialog shows one item for each opponent team name in the saved sheet.
        assertEquals(sheet.getOpponentTeamNames().size(), opponents.getListView().getCount());
        String team = sheet.getOpponentTeamNames().get(2);
        // Picks the third opponent, and the toast must name that same team.
        shadowOf(opponents).clickOnItem(2);
        host.runUntilTop(CheatSheetActivity.class, 5000);
        assertEquals("Player drafted to " + team + ". Picks remaining: 14", ShadowToast.getTextOfLatestToast());
        sheet = saved(leagueId);
        assertTrue(sheet.isPlayerDrafted(playerId));
        // The player is counted as drafted, but not to my team.
        assertFalse(sheet.isPlayerDraftedToMyTeam(playerId));
        assertTrue(host.runUntil(() -> !idsOf(list).contains(playerId), 10000));
    }

    // The screens as a user reaches them.

    <T extends View> T players(int id) {
        // Looks up the view inside the players page's own view, so an id is found in that page
        // rather than anywhere in the activity.
        return page(CheatSheetPlayerFragment.class).getView().findViewById(id);
    }

    /**
     * Returns the first attached fragment of that class, and fails the test when the page is not
     * attached.
     */
    Fragment page(Class<? extends Fragment> pageClass) {
        for (Fragment fragment : cheatSheet.getFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + pageClass.getSimpleName() + " page");
    }

    /**
     * Scrolls the row into view and lets it be laid out. The child index is the position minus the
     * first visible one, e.g. position 12 with row 9 first visible gives child 3.
     */
    View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        host.run(50);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    /**
     * Waits until the list has that row, taps it, waits for the action screen, then waits for the
     * player name to be filled, which shows its data has loaded.
     */
    Activity openActions(ListView list, int position) {
        assertTrue(host.runUntil(() -> list.getCount() > position, 10000));
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        CheatSheetActionActivity actions = host.runUntilTop(CheatSheetActionActivity.class, 5000);
        assertNotNull(actions);
        TextView name = actions.findViewById(R.id.player_name);
        assertTrue(host.runUntil(() -> name.getText().length() > 0, 5000));
        return actions;
    }

    /**
     * The action finishes the action screen; the extra 100 ms lets the toast and the list refresh
     * arrive.
     */
    void act(Activity actions, int actionId) {
        actions.findViewById(actionId).performClick();
        assertNotNull(host.runUntilTop(CheatSheetActivity.class, 5000));
        host.run(100);
    }

    /** Sends one touch event to the cheat sheet, then runs the main looper for a frame. */
    void touch(long downTime, int action, float x, float y) {
        // Built with meta state 0 and recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        cheatSheet.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    // Reading what the app shows and stores.

    static String column(ListView list, int position, String column) {
        // The adapter returns its cursor already moved to that position; an unknown column name
        // throws at once.
        Cursor row = (Cursor) list.getItemAtPosition(position);
        return row.getString(row.getColumnIndexOrThrow(column));
    }

    static List<String> idsOf(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(column(list, i, "id"));
        }
        return ids;
    }

    static boolean isAdpOrder(ListView list) {
        // False while the list is empty, or while its cursor still lacks an ADP column because the
        // ADP query has not replaced the first one.
        if (list.getCount() == 0 || ((Cursor) list.getItemAtPosition(0)).getColumnIndex("ADP") < 0) {
            return false;
        }
        for (int i = 1; i < list.getCount(); i++) {
            // ADP must not decrease: 2.5 then 2.5 passes, while 3.0 then 2.5 fails.
            if (Double.parseDouble(column(list, i - 1, "ADP")) > Double.parseDouble(column(list, i, "ADP"))) {
                return false;
            }
        }
        return true;
    }

    static List<String> queueIds(ListView queue) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < queue.getCount(); i++) {
            // The queue's items are CheatSheetPlayer objects, not cursors.
            ids.add(((CheatSheetPlayer) queue.getItemAtPosition(i)).getPlayerId());
        }
        return ids;
    }

    static int rowCount(String position) {
        return rowCount(TRIAL, position);
    }

    /** Ranklist rows the app stored for the league, of one position or all. */
    static int rowCount(String leagueId, String position) {
        // For example, ("dk-7", "QB") adds " AND position=?" and binds {"dk-7", "QB"}, while a
        // null position binds the league id alone.
        String sql = "SELECT COUNT(*) FROM ranklist WHERE league_id=?" + (position == null ? "" : " AND position=?");
        String[] args = position == null ? new String[] {leagueId} : new String[] {leagueId, position};
        try (Cursor c = DraftKitDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery(sql, args)) {
            // COUNT(*) always returns exactly one row.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static CheatSheet saved(String leagueId) {
        // Every league in these tests is read under the sport "football".
        return CheatSheetSharedPref.getCheatSheet(RuntimeEnvironment.getApplication(), "football", leagueId);
    }

    static String savedJson(String leagueId) {
        // Reads the stored JSON string directly, under PREF_CHEAT_SHEET + "_football_" + id, e.g.
        // the key ending in "_football_cbssportsdk".
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(CheatSheetSharedPref.PREF_CHEAT_SHEET + "_football_" + leagueId, null);
    }

    static int myTeamIndex(CheatSheet sheet) {
        for (int i = 0; i < sheet.getDraftOrder().size(); i++) {
            // My team is the draft-order entry whose team id equals the league's team id, and its
            // index is its place in the draft order.
            if (sheet.getDraftOrder().get(i).getTeamId().equals(sheet.getLeague().getTeamId())) {
                return i;
            }
        }
        throw new AssertionError("my team is not in the draft order");
    }
}
