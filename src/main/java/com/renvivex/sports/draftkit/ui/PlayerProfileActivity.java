/*
 * Shows a player's profile: a headline fragment added once into R.id.player_stats_frag, above a
 * three-page ViewPager for news, stats and game log that three text buttons switch between. In
 * onStart, LoadPlayerTask reads the player from two database helpers off the main thread and posts
 * the result as a sticky EventBus event. Fragments registered for sticky events receive it whether
 * they register before or after the post. The pager also posts a PageSettledEvent whenever
 * scrolling stops, and onDestroy removes the sticky data event again.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.db.DKOfflineDatabaseHelper;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.PlayerPreseasonOutlookAndJersey;
import com.renvivex.sports.draftkit.model.Ranklist;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Container activity that shows player profile
 * Includes a profile headline fragment and a viewpager for news, stats and game log
 */
public class PlayerProfileActivity extends RoboSpiceActivity {
	/**
	 * Page indexes, also stored as button tags and matched by getItem, updatePagerButtons and the
	 * game log fragment's PageSettledEvent check; they must stay in range of getCount's 3.
	 */
	static final int VIEWPAGER_POS_NEWS = 0;
	static final int VIEWPAGER_POS_STATS = 1;
	static final int VIEWPAGER_POS_GAME_LOG = 2;
	
	TextView newsButton;
	TextView statsButton;
	TextView gameLogButton;
	
	ViewPager viewPager;
	
	String leagueId;
	String sport;
	String playerId;
	
	PlayerPreseasonOutlookAndJersey playerPreseasonOutlookAndJersey;
	Ranklist ranklist;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
		// activity.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get intent params
		Intent intent = getIntent();
		// Missing extras come back null and are handed on unchanged to the pager adapter and
		// headline fragment.
		sport = intent.getStringExtra(Constants.EXTRA_SPORT);
		leagueId = intent.getStringExtra(Constants.EXTRA_LEAGUE_ID);
		playerId = intent.getStringExtra(Constants.EXTRA_PLAYER_ID);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.draft_kit_logo);
		getActionBar().setTitle("");
		
		setContentView(R.layout.activity_player_profile);
		
		// Fragment switching buttons
		newsButton = (TextView) findViewById(R.id.player_news);
		// The tag must be an Integer page index, because buttonOnClickListener casts it back to
		// int.
		newsButton.setTag(VIEWPAGER_POS_NEWS);
		newsButton.setOnClickListener(buttonOnClickListener);
		statsButton = (TextView) findViewById(R.id.player_stats);
		statsButton.setTag(VIEWPAGER_POS_STATS);
		statsButton.setOnClickListener(buttonOnClickListener);
		gameLogButton = (TextView) findViewById(R.id.player_game_log);
		gameLogButton.setTag(VIEWPAGER_POS_GAME_LOG);
		gameLogButton.setOnClickListener(buttonOnClickListener);
		
		// Viewpager
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Uses the framework FragmentManager, matching the v13 FragmentStatePagerAdapter, which
		// works with android.app.Fragment.
		viewPager.setAdapter(new ViewPagerAdapter(getFragmentManager(), sport, leagueId, playerId));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the button colors in step whether the page changed by swipe or by button
				// tap; nothing calls this at creation, so the colors start out as set by the
				// layout.
				updatePagerButtons(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// When the page has settled (no longer scrolling one way or the other)
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// The game log fragment waits for this event before loading or reattaching its
					// list, so it only does that work once its page is settled.
					EventBus.getDefault().post(new Event.PageSettledEvent(viewPager.getCurrentItem()));
				}
			}
		});
		
		// Check to see if the profile headline fragment exists
		FragmentManager fm = getFragmentManager();
		// After recreation, for example on rotation, the manager restores the existing headline
		// fragment under this tag, so adding it only when absent prevents a second copy.
		if (fm.findFragmentByTag(PlayerProfileFragment.TAG) == null) {
			PlayerProfileFragment fragment = PlayerProfileFragment.newInstance(sport, leagueId, playerId);
			fm.beginTransaction().add(R.id.player_stats_frag, fragment,
					PlayerProfileFragment.TAG).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the activity reloads the player and posts a new
		// sticky event, which replaces the previous one of the same class.
		new LoadPlayerTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		// A sticky event outlives the activity; removing it keeps a fragment that registers later
		// from receiving this player's data.
		PlayerProfileDataAvailableEvent event = EventBus.getDefault().getStickyEvent(PlayerProfileDataAvailableEvent.class);
		if(event != null) {
			EventBus.getDefault().removeStickyEvent(event);
		}
		super.onDestroy();
	}

	View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only views whose tag is an Integer page index can use this listener.
			viewPager.setCurrentItem((int) v.getTag());
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so this transition replaces the default one for the
		// finishing activity.
		animateFinish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			Intent intent = NavUtils.getParentActivityIntent(this);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NavUtils.navigateUpTo(this, intent);
			animateFinish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	void animateFinish() {
		// is_landscape is a configuration-qualified resource: landscape slides out to the right,
		// portrait slides down.
		if (getResources().getBoolean(R.bool.is_landscape)) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		} else {
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		}
	}
	
	void updatePagerButtons(int viewPagerPos) {
		// All three buttons are reset to inactive and then one is highlighted; an index outside
		// 0–2 leaves every button inactive.
		int activeColor = getResources().getColor(R.color.player_profile_tab_text_active);
		int inactiveColor = getResources().getColor(R.color.player_profile_tab_text_inactive);
		
		newsButton.setTextColor(inactiveColor);
		statsButton.setTextColor(inactiveColor);
		gameLogButton.setTextColor(inactiveColor);
		
		switch (viewPagerPos) {
			case VIEWPAGER_POS_NEWS:
				newsButton.setTextColor(activeColor);
				break;
			case VIEWPAGER_POS_STATS:
				statsButton.setTextColor(activeColor);
				break;
			case VIEWPAGER_POS_GAME_LOG:
				gameLogButton.setTextColor(activeColor);
				break;
		}
	}
	
	/**
	 * Fetches player data and posts a sticky event when data is available.
	 */
	private class LoadPlayerTask extends AsyncTask<Void, Void, PlayerProfileDataAvailableEvent> {

		@Override
		protected PlayerProfileDataAvailableEvent doInBackground(Void... params) {
			// Runs on a worker thread; it also writes the activity's two fields, but the fragments
			// get their data only through the returned event.
			DKOfflineDatabaseHelper dkHelper = DKOfflineDatabaseHelper.getInstance(PlayerProfileActivity.this);
			DraftKitDatabaseHelper rankHelper = DraftKitDatabaseHelper.getInstance(PlayerProfileActivity.this);
			Bundle bundle = dkHelper.getPlayerOutlookAndJersey(playerId);
			playerPreseasonOutlookAndJersey = PlayerPreseasonOutlookAndJersey.fromBundle(bundle);
			Cursor cursor = rankHelper.getPlayer(sport, leagueId, playerId);
			ranklist = Ranklist.fromCursor(cursor);
			// The cursor is closed straight after Ranklist.fromCursor, so the Ranklist must
			// already hold its values at this point.
			cursor.close();
			rankHelper.close();
			PlayerProfileDataAvailableEvent event = new PlayerProfileDataAvailableEvent();
			event.playerPreseasonOutlookAndJersey = playerPreseasonOutlookAndJersey;
			event.ranklist = ranklist;
			return event;
		}
		
		@Override
		protected void onPostExecute(PlayerProfileDataAvailableEvent event) {
			// onPostExecute runs on the main thread, so subscribers' default onEvent handlers also
			// run there and may touch views.
			EventBus.getDefault().postSticky(event);
		}
	}
	
	/**
	 * This is the event that is posted once the player has been loaded from the database.
	 */
	public static class PlayerProfileDataAvailableEvent {
		/**
		 * Filled by LoadPlayerTask and read by the headline and game log fragments.
		 */
		public PlayerPreseasonOutlookAndJersey playerPreseasonOutlookAndJersey;
		public Ranklist ranklist;
	}
	
	/**
	 * The {@link PagerAdapter} that will provide fragments for each of the
	 * sections. We use a {@link FragmentStatePagerAdapter} derivative, which
	 * will destroy and re-create fragments as needed, saving and restoring their
	 * state in the process.
	 */
	public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Passed into every page fragment's arguments through newInstance.
		 */
		String sport;
		String leagueId;
		String playerId;

		public ViewPagerAdapter(FragmentManager fm, String sport, String leagueId, String playerId) {
			super(fm);
			this.sport = sport;
			this.leagueId = leagueId;
			this.playerId = playerId;
		}

		/**
		 * Called only when the adapter needs a new fragment for a page; the default label shares
		 * the game log case, so every position yields a fragment.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case VIEWPAGER_POS_NEWS:
					fragment = PlayerProfileNewsFragment.newInstance(sport, leagueId, playerId);
					break;
				case VIEWPAGER_POS_STATS:
					fragment = PlayerProfileStatsFragment.newInstance(sport, leagueId, playerId);
					break;
				default:
				case VIEWPAGER_POS_GAME_LOG:
					fragment = PlayerProfileGameLogFragment.newInstance(sport, leagueId, playerId);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must equal the number of VIEWPAGER_POS constants.
			return 3;
		}
	}
}
