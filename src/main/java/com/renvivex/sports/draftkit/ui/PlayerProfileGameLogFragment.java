/*
 * Shows a player's weekly game log as a list under a header row whose columns depend on the
 * player's position. The sticky data event from the activity supplies the Ranklist. initStats uses
 * its position to pick a stat table, a 4- or 5-column row layout and the cursor-to-view mapping,
 * and loadGameLogs then restarts a loader that reads the player's game logs from the offline
 * database into the adapter. A PageSettledEvent for the game log page starts the first load, and
 * later ones reapply the headers and reattach the existing adapter. A progress bar acts as the
 * list's empty view until the load finishes, and the real empty view replaces it if no rows came
 * back.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.content.DraftKitCursorLoader;
import com.renvivex.sports.draftkit.db.DKOfflineDatabaseHelper;
import com.renvivex.sports.draftkit.model.Football;
import com.renvivex.sports.draftkit.model.Ranklist;

import de.greenrobot.event.EventBus;

public class PlayerProfileGameLogFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	static final String ARG_SPORT = "arg_sport";
	static final String ARG_LEAGUE_ID = "arg_league_id";
	static final String ARG_PLAYER_ID = "arg_player_id";
	
	public static final String TAG = "player_profile_game_log_fragment";
	
	ListView listView;
	View emptyView;
	ProgressBar progressBar;
	
	Ranklist ranklist;
	
	/**
	 * Stays -1 until initStats picks a row layout.
	 */
	int gameLogItemLayoutResId = -1;
	
	GameLogAdapter adapter;
	
	/**
	 * Set at the start of loadGameLogs; PageSettledEvent checks it so that a settle does not start
	 * a second load.
	 */
	boolean gameLogLoaded;
	
	AlphaAnimation fadeInAnimation;
	
	/**
	 * Each row is {header label, cursor column name}: setupHeaders uses index 0 and initStats uses
	 * index 1.
	 */
	String[][] stats;
	
	/**
	 * Five header slots; only the first stats.length of them get text.
	 */
	int[] statHeaderViews = new int[] {R.id.game_log_header_stat_0, R.id.game_log_header_stat_1,
			R.id.game_log_header_stat_2, R.id.game_log_header_stat_3, R.id.game_log_header_stat_4};
	
	// Row view ids (week, opponent and the stats) for 4 and 5 stats
	int[] to_stats4 = new int[] {R.id.game_log_week, R.id.game_log_opp,
			R.id.game_log_stat_0, R.id.game_log_stat_1, R.id.game_log_stat_2, R.id.game_log_stat_3};
	int[] to_stats5 = new int[] {R.id.game_log_week, R.id.game_log_opp,
			R.id.game_log_stat_0, R.id.game_log_stat_1, R.id.game_log_stat_2, R.id.game_log_stat_3,
			R.id.game_log_stat_4};
	/**
	 * Cursor columns for the adapter, matched by position with the view ids in to: "week",
	 * "opponent", then one column per stat.
	 */
	String[] from;
	int[] to;
	
	public static PlayerProfileGameLogFragment newInstance(String sport, String leagueId, String playerId) {
		PlayerProfileGameLogFragment fragment = new PlayerProfileGameLogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SPORT, sport);
		args.putString(ARG_LEAGUE_ID, leagueId);
		args.putString(ARG_PLAYER_ID, playerId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration hands over any existing sticky event at once, but with no view yet the
		// onEvent guard drops it.
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player_profile_game_log, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.listview_empty_view);
		progressBar = (ProgressBar) view.findViewById(R.id.listview_progressbar);
		// Until rows arrive, the progress bar fills the list's empty-view slot.
		listView.setEmptyView(progressBar);
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(500);
		return view;
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	// This event is posted by PlayerProfileActivity once the player has loaded
	public void onEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {
		// Skips delivery before the view exists; loadGameLogs needs the list and header views.
		if (isVisible() || isResumed()) {
			loadGameLogs(event);
		}
	}
	
	// This event is posted when the pager settles on a page
	public void onEvent(Event.PageSettledEvent event) {
		// Settle events for the news and stats pages are ignored.
		if (event.page == PlayerProfileActivity.VIEWPAGER_POS_GAME_LOG) {
			// Check to see if game log has already been loaded via event bus
			PlayerProfileActivity.PlayerProfileDataAvailableEvent stickyEvent = EventBus.getDefault()
					.getStickyEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent.class);
			
			// stickyEvent is null while the activity's task is still running; in that case the
			// data event's own onEvent starts the load once it is posted.
			if (!gameLogLoaded && stickyEvent != null) {
				loadGameLogs(stickyEvent);
			} else if (adapter != null) {
				setupHeaders();
				// User has navigated back to the fragment, reset the adapter
				if (adapter.getCount() == 0) {
					listView.setEmptyView(emptyView);
				}
				listView.setAdapter(adapter);
			}
		}
	}
	
	void loadGameLogs(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {
		// Set before the asynchronous load, so a settle that arrives meanwhile does not start a
		// second load.
		gameLogLoaded = true;
		ranklist = event.ranklist;
		setupGameLogAdapter();
		// restartLoader discards any earlier loader with id 0, so each data event queries again; 0
		// is the only loader id used.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	void setupGameLogAdapter() {
		initStats();
		setupHeaders();
		// The adapter starts with a null cursor and shows rows once onLoadFinished swaps one in;
		// flags 0 registers no automatic requery observer.
		adapter = new GameLogAdapter(getActivity(), gameLogItemLayoutResId, null, from, to, 0,
				getResources().getColor(R.color.game_log_even_row), getResources().getColor(R.color.game_log_odd_row));
		listView.setAdapter(adapter);
	}
	
	void initStats() {
		// "idp" and any position not listed fall through to the IDP table.
		switch (ranklist.getPosition().toLowerCase()) {
		case "qb":
		case "tqb":
			stats = Football.GAME_LOG_QB;
			break;
		case "rb":
			stats = Football.GAME_LOG_RB;
			break;
		case "wr":
		case "te":
			stats = Football.GAME_LOG_WR_TE;
			break;
		case "k":
			stats = Football.GAME_LOG_K;
			break;
		case "dst":
		case "d":
		case "dl":
		case "lb":
		case "db":
		case "st":
			stats = Football.GAME_LOG_DST_DEF_ST;
			break;
		case "idp":
		default:
			stats = Football.GAME_LOG_IDP;
			break;
		}
		// For example, a 4-stat table gives gamelog_item_4 and a 6-entry from array (week,
		// opponent and four columns); any other length is treated as 5 stats, giving 7 entries.
		if (stats.length == 4) {
			gameLogItemLayoutResId = R.layout.gamelog_item_4;
			to = to_stats4;
			from = new String[6];
		} else {
			gameLogItemLayoutResId = R.layout.gamelog_item_5;
			to = to_stats5;
			from = new String[7];
		}
		from[0] = "week";
		from[1] = "opponent";
		for (int i=0; i<stats.length; i++) {
			from[i+2] = stats[i][1];
		}
	}
	
	void setupHeaders() {
		// initStats runs again so the headers follow the current ranklist, which an earlier
		// loadGameLogs must already have set.
		initStats();
		View view = getView();
		TextView header;
		for (int i=0; i<stats.length; i++) {
			header = (TextView) view.findViewById(statHeaderViews[i]);
			header.setText(stats[i][0]);
		}
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The player id comes from the fragment arguments, not from ranklist.
		return new GameLogLoader(getActivity(), getArguments().getString(ARG_PLAYER_ID));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// changeCursor also closes the cursor it replaces.
		adapter.changeCursor((Cursor) data);
		// An empty result swaps the progress bar for the real empty view, so loading stops
		// showing.
		if (adapter.getCount() == 0) {
			listView.setEmptyView(emptyView);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor when the loader is reset, so the adapter does not use it afterwards.
		adapter.changeCursor(null);
	}
	
	private static class GameLogLoader extends DraftKitCursorLoader {
		String playerId;
		
		private GameLogLoader(Context context, String playerId) {
			super(context, null, null);
			this.playerId = playerId;
		}

		@Override
		public Cursor loadInBackground() {
			// loadInBackground runs on the loader's worker thread, keeping the query off the main
			// thread.
			DKOfflineDatabaseHelper dkHelper = DKOfflineDatabaseHelper.getInstance(getContext());
			return dkHelper.getPlayerGameLogs(playerId);
		}
	}
	
	/**
	 * Uses alternating colors for the list rows
	 */
	static class GameLogAdapter extends SimpleCursorAdapter {
		int evenColor;
		int oddColor;
		
		GameLogAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
				int evenColor, int oddColor) {
			super(context, layout, c, from, to, flags);
			this.evenColor = evenColor;
			this.oddColor = oddColor;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	View view = super.getView(position, convertView, parent);
        	// Rows 0, 2, 4 get evenColor and rows 1, 3 get oddColor; both branches set a color,
        	// because a recycled convertView may come from a row of the other parity.
        	if (position % 2 == 0) {
        		view.setBackgroundColor(evenColor);
        	} else {
        		view.setBackgroundColor(oddColor);
        	}
            return view;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so taps neither select nor highlight it.
			return false;
		}
	}
}
