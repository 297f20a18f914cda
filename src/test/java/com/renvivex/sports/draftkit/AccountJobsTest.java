/*
 * Robolectric tests that drive the app's account flows, from the start screen, against the server
 * that AppHost runs. Each test gets a new host in setUp and closes it in tearDown. The helpers
 * read a ListView's rows as text, click rows by that text and wait by running the host until a
 * condition holds. UserLeagues does the sign-in and league creation. The assertions check the
 * stored login, leagues and cheat sheets through Util and CheatSheetSharedPref, the requests and
 * signups the server logged, and the toasts, dialogs and screens shown. forgePaidStoreAnswer must
 * be called before the upgrade button is pressed, so that the next BillingStandInActivity ends
 * with a paid result.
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
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.BillingStandInActivity;
import com.google.gson.JsonObject;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;
import com.renvivex.sports.draftkit.ui.CreateCheatSheetActivity;
import com.renvivex.sports.draftkit.ui.LeagueSettingsActivity;
import com.renvivex.sports.draftkit.ui.LoginActivity;
import com.renvivex.sports.draftkit.ui.SettingsActivity;
import com.renvivex.sports.draftkit.ui.UpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account jobs from the app's start against the replacement server: settings, sign-in, sign-out, creating a
 * cheat sheet and the upgrade (the billing stand-in answers unpaid; a paid answer is forged here, in test code).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Text of the row Settings shows while trial mode is on. Its presence or absence is how the
     * tests tell a trial user from one with full access.
     */
    static final String UPGRADE_ROW = "You have limited access";
    /**
     * Name of the trial league as Settings lists it. It is also the first text on the cheat sheet
     * after Up is pressed.
     */
    static final String FREE_LEAGUE = "Free Cheat Sheet";

    /**
     * Set again before every test, so each test gets its own server and request log.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.withServer();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so each host is closed whatever the test's
        // outcome.
        host.close();
    }

    static Application app() {
        // The context passed to the Util and CheatSheetSharedPref reads that the assertions check.
        return RuntimeEnvironment.getApplication();
    }

    /** The trial first run, then the cheat sheet's Settings menu. */
    SettingsActivity openSettingsOnTrial() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        shadowOf(cheatSheet).clickMenuItem(R.id.action_settings);
        // The cheat sheet's menu click only starts Settings, so the host has to run until Settings
        // is on top, with a limit of 10000.
        return host.runUntilTop(SettingsActivity.class, 10000);
    }

    /**
     * A row's text is String.valueOf of the adapter item, so matching depends on each item's
     * toString, and a null item reads "null". An empty list gives an empty result.
     */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return rows;
    }

    /** Runs until the list shows that row and takes clicks (the create screen's list is disabled while it loads). */
    void waitForRow(Activity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        // Without the isEnabled check, a click could land while the create screen's list is still
        // loading.
        host.runUntil(() -> rows(activity).contains(text) && list.isEnabled(), 20000);
    }

    static void clickRow(Activity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        // indexOf returns the first match, so when two rows share a text only the first can be
        // clicked this way.
        int row = rows(activity).indexOf(text);
        assertTrue("no row " + text + " in " + rows(activity), row >= 0);
        // The click passes a null view but the adapter's real id for that row, so item-click
        // listeners get the same position and id as a tap would give them.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
    }

    static String text(Activity activity, int id) {
        // Throws if the view is absent or is not a TextView, which fails the test at that line.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    @Test
    public void signInRefusesAnEmptyIdShowsAWrongPasswordAndSignsInAGoodOne() {
        SettingsActivity settings = openSettingsOnTrial();
        assertEquals("Not logged in", text(settings, R.id.login_status));
        shadowOf(settings).clickMenuItem(R.id.action_login);
        LoginActivity login = host.runUntilTop(LoginActivity.class, 5000);

        // Refused on the spot, before any request.
        login.findViewById(R.id.sign_in_btn).performClick();
        assertEquals("Please enter a user id", ShadowToast.getTextOfLatestToast());
        // Lets any queued work run before the server log is read, so a login request sent in the
        // background would already show up.
        host.run(200);
        assertFalse(host.server().requests().stream().anyMatch(r -> r.startsWith("/general/oauth/mobile/login")));

        // A wait of 0 returns at once; the next line waits for the refusal toast.
        UserLeagues.signIn(host, UserLeagues.USER_ID, "wrong", 0);
        assertTrue(host.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .contains("Invalid user id or password"), 30000));
        // After a refusal the login screen stays open and no login is stored.
        assertFalse(login.isFinishing());
        assertNull(Util.getLogin(app()));

        // With a limit of 30000, signIn returns true once the sign-in succeeds; Settings comes
        // back on top.
        assertTrue(UserLeagues.signIn(host, UserLeagues.USER_ID, UserLeagues.PASSWORD, 30000));
        settings = host.runUntilTop(SettingsActivity.class, 5000);
        assertEquals("Logged in as draftfan", text(settings, R.id.login_status));
        assertTrue(host.screenTexts().contains("Logout"));
        assertNotNull(Util.getLogin(app()).getAccessToken());
        // The access lookup answers no access: still a trial user.
        assertTrue(Util.isTrialModeEnabled(app()));
        assertTrue(rows(settings).contains(UPGRADE_ROW));
    }

    @Test
    public void signOutClearsTheLeaguesAndKeepsTheTrialSheet() {
        // Leaves Settings on top, which the next lines take for granted. A row count above 0 means
        // the league's players were stored.
        String leagueId = UserLeagues.createPaidLeague(host, "Office Draft");
        assertTrue(CheatSheetJobsTest.rowCount(leagueId, null) > 0);
        SettingsActivity settings = host.top(SettingsActivity.class);

        shadowOf(settings).clickMenuItem(R.id.action_logout);
        host.run(200);
        // Sign-out asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out completes in the background, so the test waits for the status text to change.
        assertTrue(host.runUntil(() -> "Not logged in".equals(text(settings, R.id.login_status)), 10000));

        // Sign-out drops the login, every league, the league's cheat sheet and its rows. It
        // switches back to the trial league and keeps the trial sheet and its rows.
        assertNull(Util.getLogin(app()));
        assertTrue(Util.getDraftKitLeagues(app()).isEmpty());
        assertFalse(CheatSheetSharedPref.isCheatSheet(app(), "football", leagueId));
        assertEquals(0, CheatSheetJobsTest.rowCount(leagueId, null));
        assertEquals("cbssportsdk", Util.getCurLeagueId(app()));
        assertNotNull(CheatSheetSharedPref.getCheatSheet(app(), "football", "cbssportsdk"));
        assertTrue(CheatSheetJobsTest.rowCount(null) > 0);
        // Only the first five rows are compared: the trial upgrade rows come first, then the free
        // league.
        assertEquals(Arrays.asList("Upgrade", UPGRADE_ROW, "My Leagues", "Create cheat sheets for your leagues",
                FREE_LEAGUE), rows(settings).subList(0, 5));
        assertTrue(host.screenTexts().contains("Login"));

        // Up opens the cheat sheet, on the trial league.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertNotNull(host.runUntilTop(CheatSheetActivity.class, 10000));
        assertEquals(FREE_LEAGUE, host.screenTexts().get(0));
    }

    @Test
    public void createACheatSheetFromATemplateLeague() {
        CreateCheatSheetActivity create = UserLeagues.signInFromStart(host);
        waitForRow(create, "Standard 10-team");
        // After the header image: the user's leagues from the server, then the popular league types.
        assertEquals(Arrays.asList("My Leagues", "Office League", "Family League", "Popular league types",
                "Standard 12-team", "PPR 12-team", "Standard 10-team"), rows(create).subList(1, 8));

        String leagueId = UserLeagues.createFromTemplate(host, "Standard 10-team", "Ten Friends");

        assertNotNull(host.top(SettingsActivity.class));
        assertEquals("Cheat sheet created", ShadowToast.getTextOfLatestToast());
        CheatSheet sheet = CheatSheetSharedPref.getCheatSheet(app(), "football", leagueId);
        assertEquals("Ten Friends", sheet.getLeague().getLeagueName());
        // 10 teams over 16 rounds give 10 × 16 = 160 picks, one per team per round.
        assertEquals(10, sheet.getDraftOrder().size());
        assertEquals(16, sheet.getMaxRounds());
        assertEquals(160, sheet.getDraftPicks().size());
        assertNotNull(sheet.getTeamRosters());
        assertTrue(CheatSheetJobsTest.rowCount(leagueId, null) > 0);
        assertEquals(1, Util.getDraftKitLeagues(app()).size());
        assertEquals(leagueId, Util.getCurLeagueId(app()));
    }

    @Test
    public void settingsListsTheCreatedLeagueAndOpensItsLeagueSettings() {
        String leagueId = UserLeagues.createPaidLeague(host, "Office Draft");
        SettingsActivity settings = host.top(SettingsActivity.class);
        // The whole list is compared, so any extra row, including the upgrade row, fails the test.
        assertEquals(Arrays.asList("My Leagues", "Office Draft", "Create new league", "General", "Privacy policy",
                "Terms of service", "Mobile user agreement", "Send feedback", "Rate our app"), rows(settings));

        for (String row : new String[] {"Privacy policy", "Terms of service", "Mobile user agreement", "Send feedback",
                "Rate our app"}) {
            // Each click should add exactly one entry to host.externalIntents, in click order. The
            // test reads index 0 (privacy policy), index 3 (feedback, a chooser wrapping
            // ACTION_SEND) and index 4 (the store page).
            clickRow(settings, row);
            host.run(50);
        }
        assertEquals(5, host.externalIntents.size());
        assertEquals("https://support.draftkit.example/articles/privacy-policy",
                host.externalIntents.get(0).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, host.externalIntents.get(3).getAction());
        assertEquals(Intent.ACTION_SEND,
                ((Intent) host.externalIntents.get(3).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://details?id=com.renvivex.sports.draftkit", host.externalIntents.get(4).getDataString());

        clickRow(settings, "Office Draft");
        LeagueSettingsActivity leagueSettings = host.runUntilTop(LeagueSettingsActivity.class, 10000);
        assertNotNull(leagueSettings);
        assertEquals(leagueId, leagueSettings.getIntent().getStringExtra(Constants.EXTRA_LEAGUE_ID));
        // Opening a league's settings also makes that league the current one.
        assertEquals(leagueId, Util.getCurLeagueId(app()));
        assertTrue(host.screenTexts().containsAll(Arrays.asList("Office Draft", "Rounds", "15", "Snake")));
    }

    @Test
    public void upgradeWithTheBillingStandInEndsInThePurchaseError() {
        SettingsActivity settings = openSettingsOnTrial();
        clickRow(settings, UPGRADE_ROW);
        UpgradeActivity upgrade = host.runUntilTop(UpgradeActivity.class, 5000);
        ViewPager pager = (ViewPager) upgrade.findViewById(R.id.pager);
        // The upgrade pager has 3 pages; item 2 is the last.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        host.run(100);
        // The indicator images follow the page: page 2's indicator is selected and page 0's is
        // not.
        assertEquals(R.drawable.page_selected, indicator(upgrade, R.id.page_indicator_2));
        assertEquals(R.drawable.page_unselected, indicator(upgrade, R.id.page_indicator_0));

        upgrade.findViewById(R.id.upgrade_upgrade_btn).performClick();
        // The purchase completes in the background; the test waits until an error dialog is
        // showing.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(upgrade, host.top());
        Dialog error = ShadowDialog.getLatestDialog();
        // The error dialog shows code 0, and the login does not gain full access.
        assertEquals("Error code: 0", ((TextView) error.findViewById(R.id.txt_error_code)).getText().toString());
        assertFalse(Util.hasFullAccess(Util.getLogin(app())));

        error.findViewById(R.id.btn_ok).performClick();
        // Closing the upgrade screen goes back to Settings, which still shows the upgrade row.
        upgrade.findViewById(R.id.upgrade_close_button).performClick();
        assertNotNull(host.runUntilTop(SettingsActivity.class, 5000));
        assertTrue(rows(host.top()).contains(UPGRADE_ROW));
    }

    static int indicator(Activity activity, int id) {
        // Robolectric's drawable shadow gives the resource id the image's drawable was created
        // from, so the test can compare it with R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Test code only: the store's screen (the stand-in answers cancelled) answers a paid purchase instead. */
    static void forgePaidStoreAnswer(String orderId) {
        Intent answer = new Intent();
        // Response code 0 and purchaseState 0 in the purchase data make this a completed purchase.
        // The orderId given here is what the signup payload later carries as the invoice.
        answer.putExtra("RESPONSE_CODE", 0);
        answer.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"" + orderId + "\",\"productId\":\""
                + "com.cbssports.draftkit.premiumservices2015\",\"purchaseState\":0,\"purchaseToken\":\"token\"}");
        answer.putExtra("INAPP_DATA_SIGNATURE", "signature");
        // The callbacks are never unregistered, so every BillingStandInActivity created later in
        // the same test gets this answer.
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof BillingStandInActivity) {
                    // onActivityPostCreated runs after onCreate, so this result replaces any
                    // result set in onCreate. A setResult made later by the activity would still
                    // win.
                    activity.setResult(Activity.RESULT_OK, answer);
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    @Test
    public void aPaidPurchaseMadeByTestCodeUnlocksTheTrialRows() {
        SettingsActivity settings = openSettingsOnTrial();
        clickRow(settings, UPGRADE_ROW);
        UpgradeActivity upgrade = host.runUntilTop(UpgradeActivity.class, 5000);
        // Registered before the upgrade button is pressed, because only activities created
        // afterwards are affected.
        forgePaidStoreAnswer("GPA.0001");
        upgrade.findViewById(R.id.upgrade_upgrade_btn).performClick();

        // Not signed in: the purchase is tied to the login that follows, after the post-purchase dialog.
        LoginActivity login = host.runUntilTop(LoginActivity.class, 10000);
        assertNotNull(login);
        // The post-purchase dialog text is shown over the login screen.
        assertTrue(host.screenTexts().contains("Thank you for upgrading!"));
        assertTrue(UserLeagues.signIn(host, UserLeagues.USER_ID, UserLeagues.PASSWORD, 30000));
        assertTrue(Util.getLogin(app()).hasPurchased());
        // Exactly one signup reaches the server, and it is marked as paid.
        List<JsonObject> signups = host.server().signups();
        assertEquals(1, signups.size());
        assertEquals("Android-paid", signups.get(0).getAsJsonObject("payload").get("refcode").getAsString());

        // The app goes on as the splash does for a signed-in user with no league.
        String leagueId = UserLeagues.createFromTemplate(host, UserLeagues.TEMPLATE_NAME, "Paid League");
        // With a purchase and a league, trial mode is off.
        assertFalse(Util.isTrialModeEnabled(app()));
        assertEquals(Arrays.asList("My Leagues", "Paid League", "Create new league"),
                rows(host.top()).subList(0, 3));
        assertEquals(leagueId, Util.getCurLeagueId(app()));
    }

    // Branches and error paths of the jobs.

    @Test
    public void theNameDialogRefusesAnEmptyNameAndANetworkFailureShowsTheRetryDialog() throws Exception {
        CreateCheatSheetActivity create = UserLeagues.signInFromStart(host);
        // Marks the account as purchased before any league is picked.
        UserLeagues.markPurchased();
        waitForRow(create, "PPR 12-team");
        clickRow(create, "PPR 12-team");
        host.run(200);
        // Pressing OK in the name dialog with the name left empty gives a toast, and the dialog is
        // not accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("Please enter a league name", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // The current network info is kept so the test can go back online later; setting null
        // makes the app see no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickRow(create, "PPR 12-team");
        host.run(200);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.name)).setText("Offline League");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog other than the name dialog to be showing: the retry dialog.
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != name
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        assertTrue(host.screenTexts().contains(app().getString(R.string.error_networking)));
        // The failed chain stores no league.
        assertTrue(Util.getDraftKitLeagues(app()).isEmpty());

        // Retry, once the network is back, goes on where the chain failed.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The positive button of the retry dialog starts the retry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> UserLeagues.storedLeagueId("Offline League") != null, 30000));
        assertNotNull(host.runUntilTop(SettingsActivity.class, 5000));

        // The network drops once the step before has reached the server, so the team rosters (then the draft order)
        // fail; back online, the screen is recreated (a rotation): the failed step is made again and the chain ends.
        String[][] steps = {{"/fantasy/create-league?", "Rosters League"}, {"/fantasy/league/setup/team-rosters?",
                "Order League"}};
        for (String[] step : steps) {
            clickRow(host.top(SettingsActivity.class), "Create new league");
            CreateCheatSheetActivity again = host.runUntilTop(CreateCheatSheetActivity.class, 5000);
            waitForRow(again, "PPR 12-team");
            clickRow(again, "PPR 12-team");
            host.run(200);
            AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) named.findViewById(R.id.name)).setText(step[1]);
            // The request count before the click, so the search below covers only requests sent
            // after it.
            int sent = host.server().requests().size();
            named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the app's main thread a task at a time until the step before reaches the server, so the app has
            // not seen its answer yet.
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 20000;
            while (host.server().requests().subList(sent, host.server().requests().size()).stream()
                    .noneMatch(request -> request.startsWith(step[0]))) {
                assertTrue(step[0], System.currentTimeMillis() < end);
                if (main.isIdle()) {
                    // When the main looper has nothing queued, the loop sleeps 5 instead of
                    // spinning. The assert fails with the step's prefix after 20000 of wall-clock
                    // time.
                    Thread.sleep(5);
                } else {
                    main.runOneTask();
                }
            }
            // Cut at once, so the step after this one fails.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            assertTrue(step[1], host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != named
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
            // Nothing is stored for this league while the chain is broken.
            assertNull(UserLeagues.storedLeagueId(step[1]));

            shadowOf(connectivity).setActiveNetworkInfo(online);
            // Recreating the top screen, as a rotation would, redoes the failed step, and the
            // chain runs to the end.
            host.recreateTop();
            assertTrue(step[1], host.runUntil(() -> UserLeagues.storedLeagueId(step[1]) != null
                    && host.top(SettingsActivity.class) != null, 30000));
        }
    }

    @Test
    public void pickingOneOfTheUsersLeaguesAgainReplacesItsCheatSheet() {
        CreateCheatSheetActivity create = UserLeagues.signInFromStart(host);
        UserLeagues.markPurchased();
        waitForRow(create, "Office League");
        clickRow(create, "Office League");
        SettingsActivity settings = host.runUntilTop(SettingsActivity.class, 30000);
        String leagueId = UserLeagues.storedLeagueId("Office League");
        CheatSheet sheet = CheatSheetSharedPref.getCheatSheet(app(), "football", leagueId);
        // Queues player "1" and saves it, so a sheet made afresh can be told apart by its empty
        // queue.
        sheet.enqueuePlayer("1");
        CheatSheetSharedPref.saveCheatSheet(app(), "football", leagueId, sheet);

        // With full access Settings offers Create new league; the same league picked again is made afresh.
        clickRow(settings, "Create new league");
        CreateCheatSheetActivity again = host.runUntilTop(CreateCheatSheetActivity.class, 5000);
        waitForRow(again, "Office League");
        clickRow(again, "Office League");
        // Waits until the create screen is destroyed and Settings is on top again.
        assertTrue(host.runUntil(() -> again.isDestroyed() && host.top(SettingsActivity.class) != null, 30000));

        // Still one league, and an empty queue: picking the same league replaced its sheet rather
        // than adding a second one.
        assertEquals(1, Util.getDraftKitLeagues(app()).size());
        // The id is read again rather than reused, so the checks hold whether or not the new sheet
        // keeps the old id.
        leagueId = UserLeagues.storedLeagueId("Office League");
        assertEquals(leagueId, Util.getCurLeagueId(app()));
        assertTrue(CheatSheetSharedPref.getCheatSheet(app(), "football", leagueId).getPlayerQueue().isEmpty());
        assertTrue(CheatSheetJobsTest.rowCount(leagueId, null) > 0);
    }

    @Test
    public void aPaidPurchaseWhileSignedInMarksThatLoginAndClosesTheUpgrade() {
        UserLeagues.signInFromStart(host);
        String leagueId = UserLeagues.createFromTemplate(host, UserLeagues.TEMPLATE_NAME, "Own League");
        SettingsActivity settings = host.top(SettingsActivity.class);
        // Without a purchase, the league just created is not listed among the user's leagues.
        assertFalse(rows(settings).contains("Own League"));
        clickRow(settings, UPGRADE_ROW);
        UpgradeActivity upgrade = host.runUntilTop(UpgradeActivity.class, 5000);
        forgePaidStoreAnswer("GPA.0002");
        upgrade.findViewById(R.id.upgrade_upgrade_btn).performClick();

        // After a paid answer, the upgrade screen closes on its own.
        assertTrue(host.runUntil(() -> upgrade.isDestroyed(), 20000));
        assertTrue(Util.getLogin(app()).hasPurchased());
        JsonObject payload = host.server().signups().get(0).getAsJsonObject("payload");
        // The signup carries the forged orderId as its invoice, together with the paid refcode.
        assertEquals("GPA.0002", payload.get("invoice").getAsString());
        assertEquals("Android-paid", payload.get("refcode").getAsString());
        settings = host.runUntilTop(SettingsActivity.class, 5000);
        // After the purchase, Settings lists the league and offers Create new league.
        assertEquals(Arrays.asList("My Leagues", "Own League", "Create new league"), rows(settings).subList(0, 3));
        assertEquals(leagueId, Util.getCurLeagueId(app()));
    }
}
