/*
 * Checks the rules that the league settings jobs depend on, reusing the step helpers of
 * LeagueSettingsJobsTest through static imports. The scoring tests work on the trial league, where
 * the range and bonus screens edit a temporary category in the activity without any save gate, and
 * read the results through getTempScoringCategory. One test exercises ScoringRulesSettings on a
 * scoring system built from JSON, with no UI involved. The last test makes a paid league and
 * follows the roster save through a server refusal and then a stopped server. Each test gets a
 * fresh AppHost with its own server from setUp.
 */
package com.renvivex.sports.draftkit;

import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.list;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.menu;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.nextDialog;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.openLeague;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.openTrialLeague;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.pick;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.press;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.rowOf;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.tap;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.type;
import static com.renvivex.sports.draftkit.LeagueSettingsJobsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.Gson;
import com.renvivex.sports.draftkit.model.ScoringRulesSettings;
import com.renvivex.sports.draftkit.model.scoring.Range;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystem;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;
import com.renvivex.sports.draftkit.ui.LeagueRosterSettingsActivity;
import com.renvivex.sports.draftkit.ui.LeagueScoringRulesActivity;
import com.renvivex.sports.draftkit.ui.LeagueSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The rules the league settings jobs rest on: the value dialog and the range and bonus validation of the scoring rules
 * screens (on the trial league, where they edit locally), what a scoring save drops from what it sends, and the roster
 * save's error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeagueSettingsRulesTest {

    /**
     * Application context used for strings and the stored cheat sheets.
     */
    final Context context = RuntimeEnvironment.getApplication();
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh host and server for each test; tearDown closes them.
        host = AppHost.withServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The trial league's scoring rules, then the category of that abbreviation. */
    LeagueScoringRulesActivity openCategory(String abbrev) {
        // Goes from a fresh install to the trial league's scoring rules, then opens the first
        // category whose row text starts with the abbreviation.
        LeagueSettingsActivity league = openTrialLeague(host);
        tap(host, list(league), LeagueSettingsJobsTest.SCORING);
        LeagueScoringRulesActivity scoring = host.runUntilTop(LeagueScoringRulesActivity.class, 10000);
        // The category list loads first, so this waits up to 30 s for rows.
        assertTrue(host.runUntil(() -> list(scoring).isShown() && list(scoring).getCount() > 0, 30000));
        tap(host, list(scoring), rowOf(list(scoring), item -> String.valueOf(item).startsWith(abbrev)));
        // layout_points is present only while a category's detail is shown, so it marks that the
        // category opened.
        assertTrue(host.runUntil(() -> scoring.findViewById(R.id.layout_points) != null, 10000));
        return scoring;
    }

    /** Opens the new range or bonus screen of the category on screen; returns its rows. */
    ListView openNew(LeagueScoringRulesActivity scoring, int newRow) {
        // The new range or bonus screen replaces the category detail within the same activity:
        // layout_points disappears and a list takes its place.
        scoring.findViewById(newRow).performClick();
        assertTrue(host.runUntil(() -> scoring.findViewById(R.id.layout_points) == null && list(scoring) != null, 10000));
        return list(scoring);
    }

    void set(ListView rows, int row, String text) {
        // Taps the row, waits for its value dialog, types into R.id.value and presses the positive
        // button.
        type(host, nextDialog(host, () -> tap(host, rows, row)), R.id.value, text);
    }

    String validationFailed(int reason) {
        // Builds the toast text shown when validation fails, with the reason string filled in.
        return context.getString(R.string.range_validation_failed, context.getString(reason));
    }

    @Test
    public void theValueDialogAndRangeValidationRefuseWhatTheyShould() {
        LeagueScoringRulesActivity scoring = openCategory("PaYd");
        // The number of ranges before adding, so the new one is found at this index.
        int ranges = scoring.getTempScoringCategory().getRanges().size();
        ListView rows = openNew(scoring, R.id.layout_new_range);

        set(rows, 1, "+");
        assertEquals(context.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        assertEquals("0 PaYd", value(rows, 1));
        set(rows, 1, "10");
        set(rows, 2, "5");
        set(rows, 4, "1.23456");
        set(rows, 5, "25");
        // Points are shown rounded to three decimals: 1.23456 becomes 1.235.
        assertEquals("1.235", value(rows, 4));
        menu(host, scoring, R.id.action_add);
        // A start of 10 after an end of 5 is refused, and the category's ranges stay as they were.
        assertEquals(validationFailed(R.string.validation_failed_reason_invalid_range_start), ShadowToast.getTextOfLatestToast());
        assertEquals(ranges, scoring.getTempScoringCategory().getRanges().size());

        set(rows, 2, "+");
        // "+" is accepted as an end value and leaves the range open-ended.
        assertEquals("+ PaYd", value(rows, 2));
        menu(host, scoring, R.id.action_add);
        // A successful add returns to the category detail.
        assertTrue(host.runUntil(() -> scoring.findViewById(R.id.layout_points) != null, 10000));
        List<Range> saved = scoring.getTempScoringCategory().getRanges();
        assertEquals(ranges + 1, saved.size());
        Range range = saved.get(ranges);
        // The stored range keeps from 10, to "+", points rounded to 1.235 and per 25.
        assertEquals("10 + 1.235 25", range.getFrom() + " " + range.getTo() + " " + range.getPoints() + " " + range.getPer());
    }

    @Test
    public void aDistanceBonusNeedsStartBeforeEndAndACountBonusIsOpenEnded() {
        LeagueScoringRulesActivity scoring = openCategory("PaTD");
        ((Switch) scoring.findViewById(R.id.switch_enable_bonuses)).setChecked(true);
        ListView rows = openNew(scoring, R.id.layout_new_bonus);
        set(rows, 1, "40");
        set(rows, 2, "30");
        set(rows, 3, "2");
        // This bonus is measured in yards; row 1 is its start.
        assertEquals("40 yds", value(rows, 1));
        menu(host, scoring, R.id.action_add);
        // A start of 40 after an end of 30 is refused, and no bonus is added.
        assertEquals(validationFailed(R.string.validation_failed_reason_invalid_range_start), ShadowToast.getTextOfLatestToast());
        assertTrue(scoring.getTempScoringCategory().getBonuses().isEmpty());
        set(rows, 2, "+");
        menu(host, scoring, R.id.action_add);
        assertTrue(host.runUntil(() -> scoring.findViewById(R.id.layout_points) != null, 10000));
        // The open-ended distance bonus serializes with from, to and points only.
        assertEquals("{\"from\":\"40\",\"to\":\"+\",\"points\":\"2\"}",
                new Gson().toJson(scoring.getTempScoringCategory().getBonuses().get(0)));

        menu(host, scoring, R.id.action_save_scoring_settings);
        scoring.onBackPressed();
        assertTrue(host.runUntil(() -> list(scoring) != null && list(scoring).isShown(), 10000));
        // Passing yards has a count bonus, whose screen has no end row: row 1 is the start and row
        // 2 the points.
        tap(host, list(scoring), rowOf(list(scoring), item -> String.valueOf(item).startsWith("PaYd")));
        assertTrue(host.runUntil(() -> scoring.findViewById(R.id.layout_points) != null, 10000));
        ((Switch) scoring.findViewById(R.id.switch_enable_bonuses)).setChecked(true);
        rows = openNew(scoring, R.id.layout_new_bonus);
        set(rows, 1, "300");
        set(rows, 2, "3");
        menu(host, scoring, R.id.action_add);
        assertTrue(host.runUntil(() -> scoring.findViewById(R.id.layout_points) != null, 10000));
        // The count bonus gets "+" as its end and a scale_bonus of "1", though neither was
        // entered.
        assertEquals("{\"from\":\"300\",\"to\":\"+\",\"points\":\"3\",\"scale_bonus\":\"1\"}",
                new Gson().toJson(scoring.getTempScoringCategory().getBonuses().get(0)));
    }

    /**
     * A scoring system with one group and one class holding four categories: Off and On allow
     * ranges and bonuses and have one of each, Empty allows both but has none, and NotAllowed has
     * one of each but allows neither.
     */
    static final String SYSTEM = "{\"by_position\":\"0\",\"category_groups\":[{\"abbrev\":\"O\",\"name\":\"Offense\","
            + "\"scoring_classes\":[{\"scoring_class\":\"passing\",\"name\":\"Passing\",\"categories\":["
            + category("Off", "1", "1") + "," + category("On", "1", "1") + "," + category("Empty", "1", "1") + ","
            + category("NotAllowed", "0", "0") + "]}]}]}";

    static String category(String abbrev, String allowRanges, String allowBonuses) {
        // Empty gets empty lists; every other category gets one open-ended range and one bonus.
        String lists = "Empty".equals(abbrev) ? "\"ranges\":[],\"bonuses\":[]"
                : "\"ranges\":[{\"from\":\"0\",\"to\":\"+\",\"points\":\"1\",\"per\":\"10\"}],"
                        + "\"bonuses\":[{\"from\":\"300\",\"to\":\"+\",\"points\":\"3\",\"scale_bonus\":\"1\"}]";
        return "{\"abbrev\":\"" + abbrev + "\",\"bonus_type\":\"count\",\"points\":\"1\",\"allow_ranges\":\"" + allowRanges
                + "\",\"allow_bonuses\":\"" + allowBonuses + "\",\"enabled\":1," + lists + "}";
    }

    @Test
    public void aScoringSaveDropsTheRangesAndBonusesSwitchedOffAndKeepsTheRest() {
        ScoringRulesSettings settings = new ScoringRulesSettings(new Gson().fromJson(SYSTEM, ScoringSystem.class));
        for (String abbrev : new String[] {"Off", "On", "NotAllowed"}) {
            // Ranges count as enabled where they are allowed and present (Off, On) and not where
            // they are not allowed (NotAllowed).
            assertEquals(abbrev, !"NotAllowed".equals(abbrev), settings.isCategoryRangesEnabled(abbrev));
        }
        // A category with no bonuses reports its bonuses as disabled.
        assertFalse(settings.isCategoryBonusesEnabled("Empty"));
        settings.setCategoryRangesEnabled("Off", false);
        settings.setCategoryBonusesEnabled("Off", false);
        // Tries to switch on ranges for a category that has none, and switches off bonuses where
        // none are allowed.
        settings.setCategoryRangesEnabled("Empty", true);
        settings.setCategoryBonusesEnabled("NotAllowed", false);

        // As the save does it: the settings go through the preferences first.
        settings = new Gson().fromJson(new Gson().toJson(settings), ScoringRulesSettings.class);
        // The round trip above is the state in which the save drops what is switched off.
        settings.removeDisabledRangesAndBonues();

        ScoringSystemCategory off = settings.getCategory("Off"), on = settings.getCategory("On");
        // Off loses its range and bonus, while On keeps both.
        assertTrue(off.getRanges().isEmpty() && off.getBonuses().isEmpty());
        assertEquals(1, on.getRanges().size());
        assertEquals(1, on.getBonuses().size());
        // A category that does not allow bonuses keeps its bonus, though its switch was turned
        // off.
        assertEquals(1, settings.getCategory("NotAllowed").getBonuses().size());
        // Switching on ranges for a category without any does not make them count as enabled.
        assertFalse(settings.isCategoryRangesEnabled("Empty"));
    }

    @Test
    public void aRosterSaveShowsTheServersValidationErrorAndANetworkFailureTheRetryDialog() {
        String id = UserLeagues.createPaidLeague(host, LeagueSettingsJobsTest.LEAGUE);
        LeagueSettingsActivity league = openLeague(host, LeagueSettingsJobsTest.LEAGUE);
        tap(host, list(league), LeagueSettingsJobsTest.ROSTERS);
        LeagueRosterSettingsActivity rosters = host.runUntilTop(LeagueRosterSettingsActivity.class, 10000);
        ListView rows = list(rosters);
        // Picks 40 quarterbacks, a count the server refuses.
        pick(host, nextDialog(host, () -> tap(host, rows, rowOf(rows, item -> "QB".equals(String.valueOf(item))))), 40);

        AlertDialog error = nextDialog(host, () -> menu(host, rosters, R.id.action_save_scoring_settings));
        assertEquals(context.getString(R.string.validation_error), shadowOf(error).getTitle().toString());
        // The server's validation message, which mentions draft rounds, is shown in a dialog
        // titled as a validation error.
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().contains("draft rounds"));
        press(host, error, AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> list(rosters).isShown(), 10000));
        // The refused save leaves the stored quarterback limit at 1.
        assertEquals(1, CheatSheetSharedPref.getCheatSheet(context, "football", id).getTeamRosterPositionMax("QB"));

        // With the server stopped, the save fails on the network and a dialog with the networking
        // error appears.
        host.stopServer();
        AlertDialog retry = nextDialog(host, () -> menu(host, rosters, R.id.action_save_scoring_settings));
        assertEquals(context.getString(R.string.error_networking), shadowOf(retry).getMessage().toString());
        // The negative button on the retry dialog gives up and returns to the league settings
        // screen.
        press(host, retry, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(host.runUntil(() -> host.top() == league, 10000));
    }
}
