/*
 * Tests narrower rules of trial search locks, cheat sheet news paging, an empty ranklist entry and
 * the per-position stat columns of the profile. Each test builds the app host with its server in
 * setUp and closes it in tearDown, so no screen or login carries over between tests. The screen
 * steps and readers come from SummaryNewsProfileTest: find, rows, text, newsTitles, viewOf, listOf
 * and openPaidLeague. Each wait is a bounded host.runUntil whose result is asserted.
 */
package com.renvivex.sports.draftkit;

import static com.renvivex.sports.draftkit.SummaryNewsProfileTest.find;
import static com.renvivex.sports.draftkit.SummaryNewsProfileTest.listOf;
import static com.renvivex.sports.draftkit.SummaryNewsProfileTest.newsTitles;
import static com.renvivex.sports.draftkit.SummaryNewsProfileTest.openPaidLeague;
import static com.renvivex.sports.draftkit.SummaryNewsProfileTest.rows;
import static com.renvivex.sports.draftkit.SummaryNewsProfileTest.text;
import static com.renvivex.sports.draftkit.SummaryNewsProfileTest.viewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.renvivex.sports.draftkit.model.Ranklist;
import com.renvivex.sports.draftkit.ui.CheatSheetActionActivity;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;
import com.renvivex.sports.draftkit.ui.CheatSheetPlayerNewsFragment;
import com.renvivex.sports.draftkit.ui.PlayerProfileActivity;
import com.renvivex.sports.draftkit.ui.PlayerProfileGameLogFragment;
import com.renvivex.sports.draftkit.ui.PlayerProfileStatsFragment;
import com.renvivex.sports.draftkit.ui.PlayerSearchActivity;
import com.renvivex.sports.draftkit.ui.UpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;

/** The rules the summary, news, search and profile jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummaryNewsProfileRulesTest {

    /**
     * A new host for each test, owned by that test and closed after it.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.withServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Trial search: a player is locked only when both his rank and his ADP rank are past 10. */
    @Test
    public void trialSearchLocksOnlyPlayersPastRankTenOnBothRanks() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // The Robolectric shadow fires the menu item as a tap, running the activity's options
        // handler.
        shadowOf(cheatSheet).clickMenuItem(R.id.action_player_search);
        PlayerSearchActivity search = host.runUntilTop(PlayerSearchActivity.class, 5000);
        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        ListView list = search.findViewById(android.R.id.list);

        // On the trial league: rank 10 with ADP rank 12, rank 13 with ADP rank 10: open; 11 and 14: locked.
        String[][] cases = {{"lyle", "Lyle, Darius"}, {"brandt", "Brandt, Tyler"}, {"gorman", "Gorman, Shane"}};
        // Lock visibility for each case, by index: the first two players are open (GONE) and the
        // third is locked (VISIBLE). For example, the third has rank 11 and ADP rank 14, both past
        // 10, so it locks. The first has rank 10, which is not past 10, so it stays open whatever
        // its ADP rank.
        int[] lock = {View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // A false second argument sets the text without submitting, so the list filters as the
            // query changes.
            searchView.setQuery(c[0], false);
            // The filter ends after setQuery returns, so the test waits for one row that starts
            // with the expected "Last, First" name before reading child 0.
            assertTrue(c[0], host.runUntil(() -> rows(list).size() == 1 && rows(list).get(0).startsWith(c[1]),
                    5000));
            assertEquals(c[0], lock[i], list.getChildAt(0).findViewById(R.id.player_lock).getVisibility());
        }
        // After the loop the only row is the last case, the locked player, so this tap must lead
        // to the upgrade screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNotNull(host.runUntilTop(UpgradeActivity.class, 5000));
        host.top().finish();
        // The second case is an open player, so the same tap must now reach his actions.
        searchView.setQuery("brandt", false);
        // Checking that search is on top again keeps the rows from being read while the upgrade
        // screen is closing.
        assertTrue(host.runUntil(() -> host.top() == search && rows(list).size() == 1
                && rows(list).get(0).startsWith("Brandt"), 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNotNull(host.runUntilTop(CheatSheetActionActivity.class, 5000));
    }

    /**
     * Cheat sheet news: My Team is locked in trial mode and leads to the upgrade screen; coming back to the news after
     * paging shows no item twice.
     */
    @Test
    public void trialLocksMyTeamNewsAndComingBackShowsNoNewsTwice() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        cheatSheet.findViewById(R.id.player_news_btn).performClick();
        ListView list = listOf(cheatSheet, CheatSheetPlayerNewsFragment.class, R.id.player_news_listview);
        assertTrue(host.runUntil(() -> newsTitles(list).size() == 20, 10000));
        // In trial mode the My Team lock icon shows.
        assertEquals(View.VISIBLE,
                viewOf(cheatSheet, CheatSheetPlayerNewsFragment.class, R.id.news_my_team_lock).getVisibility());
        viewOf(cheatSheet, CheatSheetPlayerNewsFragment.class, R.id.news_my_team_btn).performClick();
        assertNotNull(host.runUntilTop(UpgradeActivity.class, 5000));
        host.top().finish();
        // Getting back the same instance shows that the cheat sheet was resumed and not recreated.
        assertEquals(cheatSheet, host.runUntilTop(CheatSheetActivity.class, 5000));
        // After the return there are still exactly 20 items, so coming back does not append the
        // first page a second time.
        assertTrue(host.runUntil(() -> newsTitles(list).size() == 20, 10000));

        // Selecting the last item brings the list to its end, which loads the next page: 20 + 20 =
        // 40.
        list.setSelection(list.getCount() - 1);
        assertTrue(host.runUntil(() -> newsTitles(list).size() == 40, 10000));
        // Another screen on top and back stops and restarts the cheat sheet while its news
        // fragment keeps its items.
        shadowOf(cheatSheet).clickMenuItem(R.id.action_player_search);
        host.runUntilTop(PlayerSearchActivity.class, 5000).finish();
        assertEquals(cheatSheet, host.runUntilTop(CheatSheetActivity.class, 5000));
        // Time for any reload started on return to finish before the titles are compared.
        host.run(1500);
        // The set of titles is as large as the list only if no title occurs twice.
        assertEquals(newsTitles(list).size(), new HashSet<>(newsTitles(list)).size());
    }

    /** A player the ranklist does not hold reads "-" in each column, and has no injury report. */
    @Test
    public void aPlayerTheRanklistDoesNotHoldHasNoInjuryReport() {
        // An empty MatrixCursor holds only the column names and no row, so the ranklist reads no
        // player and its injury must report none.
        assertFalse(Ranklist.fromCursor(new MatrixCursor(Ranklist.JSON_KEYS)).getInjury().hasInjuryReport());
    }

    /**
     * The profile's Stats and Game log tabs take their columns and row layout from the position: a kicker and a
     * defence get one row of their own stats.
     */
    @Test
    public void kickerAndDefenceProfilesShowTheirOwnStatColumns() {
        // Opens the paid league through the helper, which asserts that trial mode is off.
        CheatSheetActivity cheatSheet = openPaidLeague(host);
        // Per case: [0] the search query, also found in the single result row; [1] the first Stats
        // row; [2] the Game log header; [3] the first game row.
        String[][] cases = {
                {"Tucker", "2014 FGA 35 FG 26 LNG 53 XPA 38 XP 37", "WK OPP FGA FG LNG XPA XP", "1 @SF 4 1 47 4 3"},
                {"Seattle", "2014 PA 272 SACK 37 INT 17 DFR 10 DTD 4", "WK OPP PA SACK INT DFR DTD",
                        "1 @HOU 14 2 1 1 1"}};
        shadowOf(cheatSheet).clickMenuItem(R.id.action_player_search);
        PlayerSearchActivity search = host.runUntilTop(PlayerSearchActivity.class, 5000);
        ListView results = search.findViewById(android.R.id.list);
        for (String[] c : cases) {
            find(search.getWindow().getDecorView(), SearchView.class).setQuery(c[0], false);
            assertTrue(c[0], host.runUntil(() -> rows(results).size() == 1 && rows(results).get(0).contains(c[0]),
                    5000));
            results.performItemClick(results.getChildAt(0), 0, 0);
            host.runUntilTop(CheatSheetActionActivity.class, 5000).findViewById(R.id.layout_player_profile)
                    .performClick();
            PlayerProfileActivity profile = host.runUntilTop(PlayerProfileActivity.class, 5000);

            profile.findViewById(R.id.player_stats).performClick();
            ListView stats = listOf(profile, PlayerProfileStatsFragment.class, R.id.listview);
            assertTrue(c[0], host.runUntil(() -> stats.getChildCount() > 0, 5000));
            assertEquals(c[1], text(stats.getChildAt(0)));
            // The row holds no view of that id, so it was not inflated from a layout that has that
            // view.
            assertNull(stats.getChildAt(0).findViewById(R.id.player_stat_label_2_0));

            profile.findViewById(R.id.player_game_log).performClick();
            ListView games = listOf(profile, PlayerProfileGameLogFragment.class, R.id.listview);
            assertTrue(c[0], host.runUntil(() -> games.getChildCount() > 0, 5000));
            // The header stat views share one parent, so that parent's joined text is the whole
            // header line.
            assertEquals(c[2], text((View) viewOf(profile, PlayerProfileGameLogFragment.class,
                    R.id.game_log_header_stat_0).getParent()));
            assertEquals(c[3], text(games.getChildAt(0)));
            // Back from the profile returns to the same search screen, and the next case replaces
            // its query.
            profile.onBackPressed();
            assertEquals(search, host.runUntilTop(PlayerSearchActivity.class, 5000));
        }
    }
}
