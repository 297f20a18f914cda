/*
 * Entry screen: it wraps the context for Calligraphy fonts, wipes the default shared preferences
 * when the product year string changes, shows the splash fragment on first creation and starts
 * Kochava tracking. The splash fragment calls onStartUpgrade through SplashScreenListener to swap
 * in the intro screen. From there the user either goes to the cheat sheet or signs in, and a
 * successful sign-in result brings the splash back.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.app.DraftKitApplication;
import com.kochava.android.tracker.Feature;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DraftKitActivity extends RoboSpiceActivity implements DraftKitSplashScreenFragment.SplashScreenListener {
    private static final String TAG = DraftKitActivity.class.getSimpleName();
    /**
     * Request code passed by the intro fragment's sign-in button and matched in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1001;
    private static final String PREF_PRODUCT_YEAR = "DraftKit.product.year";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_kit);
        // Runs on every creation, including recreation, and before the splash fragment is added.
        clearSharedPrefsOnUpgrade();
        // On recreation the fragment manager restores the fragment already shown, so adding a
        // splash again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new DraftKitSplashScreenFragment())
                    .commit();
        }

        new Feature(this, Constants.KOCHAVA_APP_ID);
    }

    /**
     * Clear sharedPrefs on upgrade only, which is defined by a change in the product year string.
     */
    private void clearSharedPrefsOnUpgrade() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String productYear = getString(R.string.draftkit_year,"");
        // Any difference from the stored string, not only a newer year, wipes every default
        // preference.
        if (!productYear.equals(sharedPrefs.getString(PREF_PRODUCT_YEAR,""))) {
            sharedPrefs.edit().clear().commit();
            // The clear also removed this key, so it is written back in a second edit; the next
            // launch with the same year string then skips the wipe.
            sharedPrefs.edit().putString(PREF_PRODUCT_YEAR, productYear).commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cheat_sheet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStartUpgrade() {
        // Replaces the splash with the intro screen without adding to the back stack, so back does
        // not return to the splash.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                        android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.container, new DraftKitIntroScreenFragment())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a sign-in from the intro screen the splash runs again and goes on as for any
        // signed-in user.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            // Any other request code, or a cancelled sign-in, leaves the intro screen showing.
            getFragmentManager().beginTransaction().replace(R.id.container, new DraftKitSplashScreenFragment()).commit();
        }
    }

    public static class DraftKitIntroScreenFragment extends Fragment {
        ImageView getStartedButton;
        ImageView loginButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_draft_kit_intro_screen, container, false);
            getStartedButton = (ImageView) rootView.findViewById(R.id.intro_screen_get_started_btn);
            getStartedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event is sent before moving to the cheat sheet screen.
                    DraftKitApplication.getInstance().getKochava().event(Constants.KOCHAVA_EVENT_GET_STARTED_BUTTON_PRESSED, Constants.KOCHAVA_DEFAULT_EVENT_DATA);
                    Util.transitionToActivity(getActivity(), new Intent(getActivity(), CheatSheetActivity.class));
                }
            });

            loginButton = (ImageView) rootView.findViewById(R.id.commissioner_btn);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    Util.transtionToActivityForResult(getActivity(), intent, REQUEST_LOGIN);
                }
            });

            return rootView;
        }
    }
}
