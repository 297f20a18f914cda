/*
 * Drives the app screen by screen for the draft summary, all and My Team news, player search and
 * the player profile. Each test gets a fresh host in setUp and closes it in tearDown. The static
 * helpers below move through the screens and read them back. openTrialCheatSheet or openPaidLeague
 * reaches a cheat sheet, openActions taps a Players row, and draft, draftTopRow and openProfile
 * build on openActions. rows, text, newsTitles and find turn views into strings or locate them.
 * Several tests swap the AsyncTask executor with ShadowPausedAsyncTask.overrideExecutor to hold or
 * run loads at a chosen moment, and reset it before going on.
 */
package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.PlayerNews;
import com.renvivex.sports.draftkit.ui.AllPlayerNewsActivity;
import com.renvivex.sports.draftkit.ui.CheatSheetActionActivity;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;
import com.renvivex.sports.draftkit.ui.CheatSheetPlayerFragment;
import com.renvivex.sports.draftkit.ui.CheatSheetPlayerNewsFragment;
import com.renvivex.sports.draftkit.ui.CheatSheetSummaryFragment;
import com.renvivex.sports.draftkit.ui.CreateCheatSheetActivity;
import com.renvivex.sports.draftkit.ui.LoginActivity;
import com.renvivex.sports.draftkit.ui.PlayerProfileActionDialogActivity;
import com.renvivex.sports.draftkit.ui.PlayerProfileActivity;
import com.renvivex.sports.draftkit.ui.PlayerProfileGameLogFragment;
import com.renvivex.sports.draftkit.ui.PlayerProfileNewsFragment;
import com.renvivex.sports.draftkit.ui.PlayerProfileStatsFragment;
import com.renvivex.sports.draftkit.ui.PlayerSearchActivity;
import com.renvivex.sports.draftkit.ui.SettingsActivity;
import com.renvivex.sports.draftkit.ui.UpgradeActivity;

import de.greenrobot.event.EventBus;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The draft summary, the news, player search and the player profile, each from the app's start against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummaryNewsProfileTest {

    /**
     * Player ids; a Players row's tag starts with the id followed by ":".
     */
    static final String JAMAL_ORTEGA = "1115016";
    static final String QUINN_SAMPLE = "1102782";

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.withServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void summaryShowsTheDraftByTeamAndByRound() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // The first player goes to my team, and the second goes to another team through the teams
        // dialog.
        draft(host, cheatSheet, JAMAL_ORTEGA, null);
        draft(host, cheatSheet, QUINN_SAMPLE, "Fourth Down Fury");
        // The screen turns while the drafted players load, and the new page lays out before its own load ends: the
        // old page's load ends without showing them, and the new page shows them once they are there.
        List<Runnable> loads = new ArrayList<>();
        // Background loads are queued in the list instead of run, so the summary's load is still
        // pending when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        cheatSheet.findViewById(R.id.summary_btn).performClick();
        // This proves the summary tap started at least one load to hold back.
        assertFalse(loads.isEmpty());
        // Recreation yields a new activity instance, so the reference is replaced and all later
        // reads use the new page.
        cheatSheet = (CheatSheetActivity) host.recreateTop();
        // The executor is restored before the held loads run, so loads started by the new page run
        // normally.
        ShadowPausedAsyncTask.reset();
        loads.forEach(Runnable::run);
        ListView list = listOf(cheatSheet, CheatSheetSummaryFragment.class, R.id.listview);

        // By team, my team first: its roster slots by position.
        assertTrue(host.runUntil(() -> rows(list).size() > 1
                && rows(list).get(1).equals("RB Jamal Ortega RB | MIN | Bye 5 RB, FLEX"), 10000));
        Spinner teams = cheatSheet.findViewById(R.id.spinner_by_team);
        assertEquals("My Team", teams.getSelectedItem());
        assertEquals(Arrays.asList("QB", "RB Jamal Ortega RB | MIN | Bye 5 RB, FLEX", "RB", "WR"),
                rows(list).subList(0, 4));
        // Index 0 is a team other than my own, whose QB slot holds the second drafted player.
        teams.setSelection(0);
        assertTrue(host.runUntil(() -> rows(list).get(0).equals("QB Quinn Sample QB | NE | Bye 4 QB"), 5000));

        // By round: all rounds under their headers, then a single round.
        cheatSheet.findViewById(R.id.filter_by_round).performClick();
        assertTrue(host.runUntil(() -> rows(list).get(0).equals("Round 1"), 5000));
        // Pick n sits at row n below the "Round 1" header, so pick 5 (my team's) is at index 5 and
        // pick 2, still empty, shows only its team.
        assertEquals(Arrays.asList("Round 1", "1 Quinn Sample QB | NE Fourth Down Fury", "2 Blitz Brigade"),
                rows(list).subList(0, 3));
        assertEquals("5 Jamal Ortega RB | MIN My Team", rows(list).get(5));
        Spinner rounds = cheatSheet.findViewById(R.id.spinner_by_round);
        // Spinner index 2 is the second round. Its first pick is 13, which fits 12 picks a round.
        rounds.setSelection(2);
        assertTrue(host.runUntil(() -> rows(list).get(0).equals("13 Pigskin Pirates"), 5000));
        rounds.setSelection(1);
        assertTrue(host.runUntil(() -> rows(list).get(0).startsWith("1 Quinn Sample"), 5000));

        // A tap on an empty pick does nothing; a tap on a drafted player opens his actions.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Time for any activity the tap might start before checking that the cheat sheet is still
        // on top.
        host.run(300);
        assertEquals(cheatSheet, host.top());
        // Child 4 is pick 5, the player drafted to my team.
        list.performItemClick(list.getChildAt(4), 4, 4);
        CheatSheetActionActivity actions = host.runUntilTop(CheatSheetActionActivity.class, 5000);
        assertNotNull(actions);
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Jamal Ortega"), 5000));
    }

    @Test
    public void allPlayerNewsLoadsAPageAndTheNextAsTheListReachesItsEnd() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // Home opens the navigation drawer, and the wait lets it open before its item is tapped.
        shadowOf(cheatSheet).clickMenuItem(android.R.id.home);
        host.run(800);
        cheatSheet.findViewById(R.id.nav_menu_player_news).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof AllPlayerNewsActivity, 5000));
        ListView list = host.top().findViewById(android.R.id.list);

        // The first page holds 20 items.
        assertTrue(host.runUntil(() -> newsTitles(list).size() == 20, 10000));
        assertEquals("Evan Mercer sharp in camp", newsTitles(list).get(0));
        assertTrue(host.screenTexts().contains("Evan Mercer looked crisp in team drills on August 29 and is on track"
                + " for a full workload in Week 1."));
        // Reaching the last item loads the next page of 20.
        list.setSelection(list.getCount() - 1);
        assertTrue(host.runUntil(() -> newsTitles(list).size() == 40, 10000));
        // All 40 titles are distinct, so the second page did not repeat the first.
        assertEquals(40, new HashSet<>(newsTitles(list)).size());

        // Another screen over the news and back (the news stops and starts again, as with Home and back): no item
        // shows twice.
        Activity news = host.top();
        news.startActivity(new Intent(news, UpgradeActivity.class));
        host.runUntilTop(UpgradeActivity.class, 5000).finish();
        assertEquals(news, host.runUntilTop(AllPlayerNewsActivity.class, 5000));
        // Time for any reload started on return to end before checking for duplicates.
        host.run(1500);
        assertEquals(newsTitles(list).size(), new HashSet<>(newsTitles(list)).size());
    }

    @Test
    public void myTeamNewsLoadsTheDraftedPlayersNewsAPageAtATime() {
        CheatSheetActivity cheatSheet = openPaidLeague(host);
        List<String> drafted = new ArrayList<>();
        // Fifteen picks from the top row, keeping each name to check the news titles against.
        for (int i = 0; i < 15; i++) {
            drafted.add(draftTopRow(host, cheatSheet));
        }
        cheatSheet.findViewById(R.id.player_news_btn).performClick();
        host.run(1000);
        View lock = viewOf(cheatSheet, CheatSheetPlayerNewsFragment.class, R.id.news_my_team_lock);
        // On the paid league the My Team lock is hidden.
        assertEquals(View.GONE, lock.getVisibility());
        viewOf(cheatSheet, CheatSheetPlayerNewsFragment.class, R.id.news_my_team_btn).performClick();
        ListView list = listOf(cheatSheet, CheatSheetPlayerNewsFragment.class, R.id.player_news_listview);

        // A page of 20, then at the end of the list the next page; the replacement holds up to two items a player.
        assertTrue(host.runUntil(() -> newsTitles(list).size() == 20, 10000));
        list.setSelection(list.getCount() - 1);
        // More than 20, not 40, since the second page may be partial.
        assertTrue(host.runUntil(() -> newsTitles(list).size() > 20, 10000));
        host.run(1000);
        assertEquals(newsTitles(list).size(), new HashSet<>(newsTitles(list)).size());
        for (String title : newsTitles(list)) {
            // Each My Team title must begin with a drafted player's name.
            assertTrue(title, drafted.stream().anyMatch(title::startsWith));
        }
        List<String> myTeamRequests = new ArrayList<>();
        for (String request : host.server().requests()) {
            // Only update requests carrying player_id are My Team requests.
            if (request.startsWith("/fantasy/players/updates?") && request.contains("player_id=")) {
                // Cut from "SPORT=" on, so the two requests can be compared from that point.
                myTeamRequests.add(request.substring(request.indexOf("SPORT=")));
            }
        }
        String request = myTeamRequests.get(0);
        assertTrue(request, request.endsWith("&limit=20&offset=0"));
        // The 10 skips "player_id=". The ids are joined by a URL-encoded comma (%2C), so 15 parts
        // means all 15 drafted players were sent.
        assertEquals(15, request.substring(request.indexOf("player_id=") + 10, request.indexOf("&limit"))
                .split("%2C").length);
        // The second page repeats the first request with only the offset moved from 0 to 20.
        assertEquals(request.replace("offset=0", "offset=20"), myTeamRequests.get(1));
    }

    @Test
    public void searchNarrowsThePlayersByPartOfTheirName() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // Started by a search intent that carries its query: the results show.
        cheatSheet.startActivity(new Intent(cheatSheet, PlayerSearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "mars").putExtra(Constants.EXTRA_SPORT, "football")
                .putExtra(Constants.EXTRA_LEAGUE_ID, CheatSheetJobsTest.TRIAL));
        ListView found = host.runUntilTop(PlayerSearchActivity.class, 5000).findViewById(android.R.id.list);
        assertTrue(host.runUntil(() -> rows(found).equals(Arrays.asList("Marsh, Owen WR | ATL")), 5000));
        host.top().finish();
        assertEquals(cheatSheet, host.runUntilTop(CheatSheetActivity.class, 5000));

        shadowOf(cheatSheet).clickMenuItem(R.id.action_player_search);
        PlayerSearchActivity search = host.runUntilTop(PlayerSearchActivity.class, 5000);
        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        ListView list = search.findViewById(android.R.id.list);

        searchView.setQuery("ma", false);
        // The query matches any part of the first or last name. For example, "mar" keeps Marcus,
        // Marsh and Marty, and "mars" keeps only Marsh.
        assertTrue(host.runUntil(() -> rows(list).size() == 6, 5000));
        searchView.setQuery("mar", false);
        assertTrue(host.runUntil(() -> rows(list).size() == 3, 5000));
        assertEquals(Arrays.asList("Hale, Marcus QB | GB", "Marsh, Owen WR | ATL", "Bennick, Marty TE | CHI"),
                rows(list));
        searchView.setQuery("mars", false);
        assertTrue(host.runUntil(() -> rows(list).equals(Arrays.asList("Marsh, Owen WR | ATL")), 5000));
        searchView.setQuery("hale", false);
        assertTrue(host.runUntil(() -> rows(list).equals(Arrays.asList("Hale, Marcus QB | GB")), 5000));
        // The row shows "Last, First", and the actions screen shows "First Last".
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNotNull(host.runUntilTop(CheatSheetActionActivity.class, 5000));
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Marcus Hale"), 5000));
    }

    @Test
    public void profileShowsThePlayerWithHisNewsOfflineStatsAndGameLog() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // The player's data is read at once, so it comes before the pager's first layout creates the pages.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PlayerProfileActivity profile = openProfile(host, cheatSheet, JAMAL_ORTEGA);
        // The executor is restored at once, so later loads, such as the tabs' loads, run in the
        // background as usual.
        ShadowPausedAsyncTask.reset();
        assertTrue(host.runUntil(() -> host.screenTexts().containsAll(Arrays.asList("Jamal Ortega",
                "RB | MIN | #28", "Proj: 244.0", "Eligibility: RB,FLEX", "Bye: 5")), 10000));

        // News, the page it opens on: the injury report, the outlook (synced into the offline database at the start),
        // the latest news.
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Jamal Ortega injury update"), 10000));
        assertTrue(host.screenTexts().containsAll(Arrays.asList("Questionable", "Hamstring - Week 1",
                "Jamal Ortega projects as the lead back with goal-line work and a role on passing downs.",
                "Latest news")));
        // The data comes again, then the News page settles, before the news it fetches comes: each item shows once.
        ListView news = listOf(profile, PlayerProfileNewsFragment.class, android.R.id.list);
        int items = news.getCount();
        // Reposting the sticky data event makes the data arrive a second time.
        EventBus.getDefault().post(EventBus.getDefault().getStickyEvent(
                PlayerProfileActivity.PlayerProfileDataAvailableEvent.class));
        // Page 0 is the News page.
        EventBus.getDefault().post(new Event.PageSettledEvent(0));
        host.run(1500);
        // An unchanged count means the second data event and the settle did not add the fetched
        // news again.
        assertEquals(items, news.getCount());

        // Stats: the yearly rows and the three-year average, rushing then receiving for a running back.
        profile.findViewById(R.id.player_stats).performClick();
        ListView stats = listOf(profile, PlayerProfileStatsFragment.class, R.id.listview);
        // Four items are three yearly rows plus the average row; waiting for a child makes sure
        // child 0 is laid out.
        assertTrue(host.runUntil(() -> stats.getCount() == 4 && stats.getChildCount() > 0, 5000));
        assertEquals("2014 RUATT 283 RUYD 1260 RUAVG 4.5 RUTD 10 FL 1 TAR 65 REC 65 REYD 533 REAVG 8.2 RETD 0",
                text(stats.getChildAt(0)));
        // Selecting the last item brings the average row on screen, where it is the last child.
        stats.setSelection(3);
        assertTrue(host.runUntil(() -> text(stats.getChildAt(stats.getChildCount() - 1))
                .startsWith("3 YR AVG RUATT 245.3"), 5000));

        // Game log: week by week.
        profile.findViewById(R.id.player_game_log).performClick();
        ListView games = listOf(profile, PlayerProfileGameLogFragment.class, R.id.listview);
        // Sixteen items, one a week.
        assertTrue(host.runUntil(() -> games.getCount() == 16 && games.getChildCount() > 0, 5000));
        assertTrue(host.screenTexts().containsAll(Arrays.asList("WK", "OPP", "ATT", "YDS", "AVG", "TD", "FL")));
        assertEquals("1 @PHI 23 60 2.6 1 1", text(games.getChildAt(0)));
    }

    @Test
    public void playerActionsOnTheProfileDraftOnTheCurrentCheatSheet() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        // A tap on the actions before the player's data has come opens nothing.
        CheatSheetActionActivity playerActions = openActions(host, cheatSheet, QUINN_SAMPLE);
        // Held loads keep the player's data from arriving while the profile opens.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        playerActions.findViewById(R.id.layout_player_profile).performClick();
        PlayerProfileActivity profile = host.runUntilTop(PlayerProfileActivity.class, 5000);
        shadowOf(profile).clickMenuItem(R.id.action_player_actions);
        host.run(300);
        // Still on the profile, so the actions menu started nothing while the data was pending.
        assertEquals(profile, host.top());
        ShadowPausedAsyncTask.reset();
        // Restore the executor, then run the held loads so the data arrives.
        loads.forEach(Runnable::run);
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Quinn Sample"), 10000));
        shadowOf(profile).clickMenuItem(R.id.action_player_actions);
        PlayerProfileActionDialogActivity actions = host.runUntilTop(PlayerProfileActionDialogActivity.class, 5000);
        // The dialog's texts are exactly the four actions, in order.
        assertEquals(Arrays.asList("Draft to my team", "Draft to another team", "Add to queue", "Remove from pool"),
                host.screenTexts());

        actions.findViewById(R.id.layout_player_draft_to_my_team).performClick();
        assertEquals(profile, host.runUntilTop(PlayerProfileActivity.class, 5000));
        // The first pick on this trial sheet leaves 14.
        assertEquals("Player drafted to My Team. Picks remaining: 14", ShadowToast.getTextOfLatestToast());
        profile.onBackPressed();
        assertEquals(cheatSheet, host.runUntilTop(CheatSheetActivity.class, 5000));
        cheatSheet.findViewById(R.id.summary_btn).performClick();
        ListView summary = listOf(cheatSheet, CheatSheetSummaryFragment.class, R.id.listview);
        // The summary opens on my team, whose QB slot now holds the player.
        assertTrue(host.runUntil(() -> rows(summary).size() > 0
                && rows(summary).get(0).equals("QB Quinn Sample QB | NE | Bye 4 QB"), 10000));
    }

    // ---------------------------------------------------------------- steps through the app's screens

    /** The view of that id in the cheat sheet's (or profile's) page of that fragment class. */
    static View viewOf(Activity activity, Class<? extends Fragment> page, int id) {
        // The first fragment of the class that has a view wins; fragments without a view are
        // skipped.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " on " + activity);
    }

    static ListView listOf(Activity activity, Class<? extends Fragment> page, int id) {
        // Returns null if no view has the id, and throws ClassCastException if that view is not a
        // ListView.
        return (ListView) viewOf(activity, page, id);
    }

    /** On the Players page: taps the row of that player (shown near the top) and runs until his actions show. */
    static CheatSheetActionActivity openActions(AppHost host, CheatSheetActivity cheatSheet, String playerId) {
        ListView list = listOf(cheatSheet, CheatSheetPlayerFragment.class, R.id.listview);
        // The wait's result is ignored; if no row appears, the loop finds none and the
        // AssertionError below names what is on screen.
        host.runUntil(() -> list.getChildCount() > 0, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching "id:" and not only the id prefix keeps an id from matching a longer id that
            // begins with it. Only rows on screen are searched.
            if (String.valueOf(row.getTag()).startsWith(playerId + ":")) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                CheatSheetActionActivity actions = host.runUntilTop(CheatSheetActionActivity.class, 5000);
                // The actions act on the player's position and eligibility, which load in the background.
                TextView name = actions.findViewById(R.id.player_name);
                assertTrue(host.runUntil(() -> name.getText().length() > 0, 5000));
                return actions;
            }
        }
        throw new AssertionError("player " + playerId + " is not on the Players page: " + host.screenTexts());
    }

    /** Drafts the player to my team (team null) or, through the teams dialog, to that team. */
    static void draft(AppHost host, CheatSheetActivity cheatSheet, String playerId, String team) {
        CheatSheetActionActivity actions = openActions(host, cheatSheet, playerId);
        if (team == null) {
            actions.findViewById(R.id.layout_player_draft_to_my_team).performClick();
        } else {
            actions.findViewById(R.id.layout_player_draft_to_another_team).performClick();
            // Time for the teams dialog to show before it is read as the latest dialog.
            host.run(200);
            ListView teams = ShadowAlertDialog.getLatestAlertDialog().getListView();
            int position = -1;
            // The position of the row whose item equals the team name; if names repeat, the last
            // one wins.
            for (int i = 0; i < teams.getCount(); i++) {
                if (team.equals(teams.getItemAtPosition(i))) {
                    position = i;
                }
            }
            teams.performItemClick(teams.getChildAt(position), position, position);
        }
        // Drafting closes the actions and returns to the same cheat sheet, and the player leaves
        // the list.
        assertEquals(cheatSheet, host.runUntilTop(CheatSheetActivity.class, 5000));
        awaitOffPlayersPage(host, cheatSheet, playerId);
    }

    /** Runs until the drafted player's row has left the Players page. */
    static void awaitOffPlayersPage(AppHost host, CheatSheetActivity cheatSheet, String playerId) {
        ListView list = listOf(cheatSheet, CheatSheetPlayerFragment.class, R.id.listview);
        assertTrue(playerId, host.runUntil(() -> {
            // Only rows on screen are checked, so the wait ends once the player's row is no longer
            // visible.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (String.valueOf(list.getChildAt(i).getTag()).startsWith(playerId + ":")) {
                    return false;
                }
            }
            return true;
        }, 10000));
    }

    /** Drafts the player on the first row of the Players page to my team; returns his name. */
    static String draftTopRow(AppHost host, CheatSheetActivity cheatSheet) {
        ListView list = listOf(cheatSheet, CheatSheetPlayerFragment.class, R.id.listview);
        host.runUntil(() -> list.getChildCount() > 0, 5000);
        // The tag's part before ":" is the player id.
        String playerId = String.valueOf(list.getChildAt(0).getTag()).split(":")[0];
        CheatSheetActionActivity actions = openActions(host, cheatSheet, playerId);
        // openActions waited for the name to fill, so it can be read at once.
        String name = ((TextView) actions.findViewById(R.id.player_name)).getText().toString();
        actions.findViewById(R.id.layout_player_draft_to_my_team).performClick();
        assertEquals(cheatSheet, host.runUntilTop(CheatSheetActivity.class, 5000));
        awaitOffPlayersPage(host, cheatSheet, playerId);
        return name;
    }

    /** From the Players page: the player's actions, then his profile. */
    static PlayerProfileActivity openProfile(AppHost host, CheatSheetActivity cheatSheet, String playerId) {
        openActions(host, cheatSheet, playerId).findViewById(R.id.layout_player_profile).performClick();
        PlayerProfileActivity profile = host.runUntilTop(PlayerProfileActivity.class, 5000);
        assertNotNull(profile);
        return profile;
    }

    /**
     * A fresh install signs in from the intro screen, test code marks the login purchased (the stand-ins never do),
     * then the user's own league "Office League" is picked on the create screen; Back from Settings opens its cheat
     * sheet, with full access.
     */
    static CheatSheetActivity openPaidLeague(AppHost host) {
        host.launch();
        // The long wait covers app start before the intro's sign-in button exists.
        assertTrue(host.runUntil(() -> host.top() != null && host.top().findViewById(R.id.commissioner_btn) != null,
                30000));
        host.top().findViewById(R.id.commissioner_btn).performClick();
        LoginActivity login = host.runUntilTop(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.userid)).setText(UserLeagues.USER_ID);
        ((EditText) login.findViewById(R.id.password)).setText(UserLeagues.PASSWORD);
        login.findViewById(R.id.sign_in_btn).performClick();
        CreateCheatSheetActivity create = host.runUntilTop(CreateCheatSheetActivity.class, 30000);
        Login saved = Util.getLogin(RuntimeEnvironment.getApplication());
        // The purchase flag is saved before a league is picked, so the cheat sheet opened below is
        // not in trial mode.
        saved.setHasPurchased(true);
        Util.saveLogin(RuntimeEnvironment.getApplication(), saved);
        ListView leagues = create.findViewById(android.R.id.list);
        // The league must be loaded at position 2 before that row is tapped.
        assertTrue(host.runUntil(() -> leagues.getCount() > 2
                && "Office League".equals(String.valueOf(leagues.getItemAtPosition(2))), 10000));
        leagues.performItemClick(leagues.getChildAt(2), 2, 2);
        SettingsActivity settings = host.runUntilTop(SettingsActivity.class, 30000);
        assertNotNull(settings);
        // Back from Settings leads on to the cheat sheet of the picked league.
        settings.onBackPressed();
        CheatSheetActivity cheatSheet = host.runUntilTop(CheatSheetActivity.class, 10000);
        assertTrue(host.runUntil(() -> host.screenTexts().contains("Office League"), 5000));
        assertFalse(Util.isTrialModeEnabled(cheatSheet));
        return cheatSheet;
    }

    // ---------------------------------------------------------------- reading the screen

    /** The texts of each row the list shows, a row's texts joined by spaces. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = text(list.getChildAt(i));
            // Rows with no text are dropped, so an index into the result can differ from the child
            // index of the same row.
            if (!text.isEmpty()) {
                rows.add(text);
            }
        }
        return rows;
    }

    /**
     * A view's texts in the order collectTexts adds them, joined by single spaces; empty if it has
     * none.
     */
    static String text(View view) {
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(view, texts);
        return String.join(" ", texts);
    }

    /** The titles of the news the list holds (not only those on screen). */
    static List<String> newsTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        // It counts adapter items and not on-screen children, so rows scrolled away still count;
        // any item that is not PlayerNews is skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PlayerNews) {
                titles.add(((PlayerNews) item).title);
            }
        }
        return titles;
    }

    /**
     * Depth first, the view itself first, then children in order; returns the first match or null.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
