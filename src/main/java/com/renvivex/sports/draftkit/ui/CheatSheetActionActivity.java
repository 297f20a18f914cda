/*
 * Hosts CheatSheetActionFragment for one league and player, taken from intent extras. It
 * implements the fragment's listener interface so the fragment can ask it for the cheat sheet. The
 * sheet is loaded from shared preferences on first request and reused after that. Back navigation
 * plays a slide animation that depends on orientation.
 */
package com.renvivex.sports.draftkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.model.CheatSheet;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CheatSheetActionActivity extends BaseDraftKitActivity
    implements CheatSheetActionFragment.OnCheatSheetActionListener {

    String sport;
    String leagueId;
    String playerId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheat_sheet_action);

        Intent intent = getIntent();
        // Extras are read before the fragment is created, because newInstance needs them. A
        // missing extra gives null.
        sport = intent.getStringExtra(Constants.EXTRA_SPORT);
        leagueId = intent.getStringExtra(Constants.EXTRA_LEAGUE_ID);
        playerId = intent.getStringExtra(Constants.EXTRA_PLAYER_ID);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, CheatSheetActionFragment.newInstance(sport, leagueId, playerId))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The pending transition is set after super.onBackPressed so it applies to this activity's
        // exit. In landscape it slides right, otherwise it slides down.
        super.onBackPressed();

        if (getResources().getBoolean(R.bool.is_landscape)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }

    CheatSheet cheatSheet;

    @Override
    public CheatSheet getCheatSheet() {
        // Loads once and keeps the same object for later calls, so changes saved after the first
        // call are not seen here. A null result is looked up again on the next call.
        if (cheatSheet == null) {
            cheatSheet = CheatSheetSharedPref.getCheatSheet(this, Constants.SPORT_FOOTBALL, leagueId);
        }

        return cheatSheet;
    }
}
