package com.renvivex.sports.draftkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.ui.CreateCheatSheetActivity;
import com.renvivex.sports.draftkit.ui.LoginActivity;
import com.renvivex.sports.draftkit.ui.SettingsActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps that several tests share, run through the app's own screens: the sign-in (LoginActivity as the app opens it),
 * the purchase mark that only test code can set, and a cheat sheet created from a template league
 * (CreateCheatSheetActivity and its name dialog).
 */
public final class UserLeagues {

    /** The replacement server's sign-in user. */
    public static final String USER_ID = "draftfan";
    public static final String PASSWORD = "kickoff2015";
    /** A template league of the replacement server (12 teams, 15 rounds, my team "1"). */
    public static final String TEMPLATE_NAME = "Standard 12-team";

    private UserLeagues() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fills in the LoginActivity on top and taps sign in; runs until that screen has closed (true) or has stayed up
     * for the given time (false, e.g. a refused sign-in).
     */
    public static boolean signIn(AppHost host, String userId, String password, long timeoutMillis) {
        LoginActivity login = host.runUntilTop(LoginActivity.class, 10000);
        if (login == null) {
            throw new AssertionError("no sign-in screen; screen shows " + host.screenTexts());
        }
        ((EditText) login.findViewById(R.id.userid)).setText(userId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_btn).performClick();
        return host.runUntil(login::isFinishing, timeoutMillis) || login.isDestroyed();
    }

    /**
     * A fresh install's first run up to the intro screen, then its Login button and a good sign-in. The app goes on
     * as the splash does for a signed-in user with no league: it ends on CreateCheatSheetActivity, returned.
     */
    public static CreateCheatSheetActivity signInFromStart(AppHost host) {
        host.launch();
        if (!host.runUntil(() -> host.top() != null && host.top().findViewById(R.id.commissioner_btn) != null, 30000)) {
            throw new AssertionError("no intro screen; screen shows " + host.screenTexts());
        }
        host.top().findViewById(R.id.commissioner_btn).performClick();
        if (!signIn(host, USER_ID, PASSWORD, 20000)) {
            throw new AssertionError("sign-in did not finish; screen shows " + host.screenTexts());
        }
        CreateCheatSheetActivity create = host.runUntilTop(CreateCheatSheetActivity.class, 20000);
        if (create == null) {
            throw new AssertionError("no create cheat sheet screen; screen shows " + host.screenTexts());
        }
        return create;
    }

    /**
     * Test code only (the stand-ins never grant it): marks the saved login as purchased, which gives full access
     * once a league of the user's own is current.
     */
    public static void markPurchased() {
        Login login = Util.getLogin(app());
        if (login == null) {
            throw new AssertionError("no saved login to mark purchased");
        }
        login.setHasPurchased(true);
        Util.saveLogin(app(), login);
    }

    /**
     * On CreateCheatSheetActivity (on top, or next to come): picks the template league row of that name once the
     * list shows it, types the league name in the name dialog and confirms. Runs until the app has stored the new
     * league, made it current and opened Settings; returns the new league's id.
     */
    public static String createFromTemplate(AppHost host, String templateName, String leagueName) {
        CreateCheatSheetActivity create = host.runUntilTop(CreateCheatSheetActivity.class, 20000);
        if (create == null) {
            throw new AssertionError("no create cheat sheet screen; screen shows " + host.screenTexts());
        }
        ListView list = create.findViewById(android.R.id.list);
        if (!host.runUntil(() -> AccountJobsTest.rows(create).contains(templateName) && list.isEnabled(), 20000)) {
            throw new AssertionError("no template " + templateName + "; screen shows " + host.screenTexts());
        }
        AccountJobsTest.clickRow(create, templateName);
        host.run(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no name dialog; screen shows " + host.screenTexts());
        }
        ((EditText) dialog.findViewById(R.id.name)).setText(leagueName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String[] id = {null};
        if (!host.runUntil(() -> host.top(SettingsActivity.class) != null
                && (id[0] = storedLeagueId(leagueName)) != null
                && id[0].equals(Util.getCurLeagueId(app())), 30000)) {
            throw new AssertionError("no league " + leagueName + " stored and current; screen shows " + host.screenTexts());
        }
        return id[0];
    }

    /**
     * All of it from a fresh install: sign in from the intro, mark the login purchased, create a league from the
     * template TEMPLATE_NAME. Ends on Settings with the new league current and full access; returns its id.
     */
    public static String createPaidLeague(AppHost host, String leagueName) {
        signInFromStart(host);
        markPurchased();
        return createFromTemplate(host, TEMPLATE_NAME, leagueName);
    }

    /** The id of the saved league of that name, or null. */
    public static String storedLeagueId(String leagueName) {
        for (DraftKitLeague league : Util.getDraftKitLeagues(app())) {
            if (leagueName.equals(league.getLeagueName())) {
                return league.getLeagueId();
            }
        }
        return null;
    }
}
