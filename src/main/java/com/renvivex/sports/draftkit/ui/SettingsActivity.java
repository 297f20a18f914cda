/*
 * Hosts the settings screen. It shows the login status and the app version, adds SettingsFragment
 * once, and offers login or logout in the action bar. Login starts LoginActivity for a result, and
 * a successful result ends in onLogin, which refreshes the menu and the status text. Logout asks
 * for confirmation, then runs LogoutTask, which wipes the per-league data off the main thread. The
 * task then posts RefreshSettingsEvent so that the fragment rebuilds its list. Both leaving paths
 * go through navigateBack, which picks the next screen from the login and trial state.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.Login;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends BaseDraftKitActivity implements SettingsFragment.SettingsListener {

    /**
     * SettingsFragment starts the login screen with this same request code, and onActivityResult
     * here acts on it only together with RESULT_OK.
     */
    static final int LOGIN_REQUEST = 1;
    TextView loginStatus;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this activity pick up
        // that library's font handling.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main_settings);

        // The status text is set only when a login is stored; otherwise the layout's own text
        // stays until onLogin or LogoutTask changes it.
        loginStatus = (TextView) findViewById(R.id.login_status);
        Login login = Util.getLogin(this);
        if (login != null) {
            loginStatus.setText(getString(R.string.logged_in_as, login.userId));
        }
        try {
            // The version line combines versionName and versionCode. If the package info cannot be
            // read, the exception is swallowed and the view keeps its layout text.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView appVersion = (TextView) findViewById(R.id.app_version);
            appVersion.setText(getString(R.string.app_version, pi.versionName, pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {}

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.settings);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.draft_kit_logo);

        FragmentManager fm = getFragmentManager();
        // The fragment is added only when none with this tag exists. After recreation the
        // FragmentManager restores the old one, and a second add would stack two lists.
        if (fm.findFragmentByTag(SettingsFragment.TAG) == null) {
            fm.beginTransaction()
                    .add(R.id.main_settings_content_content, new SettingsFragment(), SettingsFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmnitureTrackingUtil.trackStateSettings(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        // The menu inflates both the login and the logout entries and removes the one that does
        // not match the stored login. invalidateOptionsMenu after login or logout makes this
        // method run again.
        if (Util.getLogin(this) != null) {
            menu.removeItem(R.id.action_login);
        } else {
            menu.removeItem(R.id.action_logout);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigateBack();
        } else if (id == R.id.action_login) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
        } else if (id == R.id.action_logout) {
            showLogoutDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return  handled;
    }

    private void navigateBack() {
        // The parent activity from the manifest is the default target. When there is no login and
        // no stored trial cheat sheet for football, the user goes to DraftKitActivity instead.
        Intent intent = NavUtils.getParentActivityIntent(this);
        Login login = Util.getLogin(this);
        boolean hasTrialCheetSheet = CheatSheetSharedPref.isCheatSheet(this, "football", "cbssportsdk");
        if (login == null && !hasTrialCheetSheet) {
            intent = new Intent(this, DraftKitActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK makes the target the root of a fresh task, so this
        // screen and any screen below it are not left on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // A resource boolean picks a sideways slide in landscape layouts and a vertical slide
        // otherwise.
        if (getResources().getBoolean(R.bool.is_landscape)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the action bar home button, so both choose
        // the same destination.
        navigateBack();
    }

    /**
     * This empty marker class is routed by its type alone: EventBus delivers it to
     * SettingsFragment.onEvent.
     */
    static class RefreshSettingsEvent {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            onLogin();
        }
    }

    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The league list is read before clearDraftKitLeagues runs, because the loop needs
            // each sport and league id to clear that league's cheat sheet and ranklist.
            List<DraftKitLeague> draftKitLeagues = Util.getDraftKitLeagues(SettingsActivity.this);
            DraftKitDatabaseHelper db = DraftKitDatabaseHelper.getInstance(SettingsActivity.this);
            for (DraftKitLeague draftKitLeague : draftKitLeagues) {
                CheatSheetSharedPref.clearCheatSheet(SettingsActivity.this, draftKitLeague.getSport(), draftKitLeague.getLeagueId());
                db.clearRanklist(draftKitLeague.getSport(), draftKitLeague.getLeagueId());
            }

            Util.clearDraftKitLeagues(SettingsActivity.this);
            Util.setCurLeagueId(SettingsActivity.this, null);
            Util.setCurSport(SettingsActivity.this, null);
            // Clearing the login here is what makes Util.getLogin return null afterwards, which
            // switches the menu and navigateBack into their logged-out branches.
            Util.clearLogin(SettingsActivity.this);

            // After everything is cleared, the current league and sport are set to the fixed trial
            // league and to football.
            Util.setCurLeagueId(SettingsActivity.this, "cbssportsdk");
            Util.setCurSport(SettingsActivity.this, Constants.SPORT_FOOTBALL);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so the status text, the menu and the event
            // post are safe to touch here. Because EventBus delivers onEvent on the posting
            // thread, the fragment also rebuilds its list on the main thread.
            loginStatus.setText(R.string.not_logged_in);
            Toast.makeText(SettingsActivity.this, R.string.logout_successful, Toast.LENGTH_SHORT).show();
            invalidateOptionsMenu();
            EventBus.getDefault().post(new RefreshSettingsEvent());
        }
    }


    void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.logout_warning_message);
        builder.setPositiveButton(R.string.draftkit_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed straight after the task starts, and the task keeps
                // running in the background.
                new LogoutTask().execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.draftkit_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onLogin() {
        // This expects a stored login, because it is reached only after LoginActivity reports
        // RESULT_OK. It is called both from this activity and from SettingsFragment through
        // SettingsListener.
        invalidateOptionsMenu();
        Login login = Util.getLogin(this);
        loginStatus.setText(getString(R.string.logged_in_as, login.userId));
        Toast.makeText(this, R.string.login_successful, Toast.LENGTH_SHORT).show();
    }
}
