/*
 * Shows a football player's per-year stats table, with columns chosen by the player's position.
 * The sticky PlayerProfileDataAvailableEvent, delivered live while the fragment is shown or read
 * when the stats page settles, triggers loadFootballPlayerStats. That method keeps the ranklist,
 * builds a StatsAdapter for the position and restarts loader 0. PlayerStatsLoader queries the
 * offline database helper for the player's stats, and onLoadFinished hands the resulting cursor to
 * the adapter. After the first load, playerStatsLoaded makes later page settles only reattach the
 * existing adapter.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.content.DraftKitCursorLoader;
import com.renvivex.sports.draftkit.db.DKOfflineDatabaseHelper;
import com.renvivex.sports.draftkit.model.Football;
import com.renvivex.sports.draftkit.model.Ranklist;

import de.greenrobot.event.EventBus;

/**
 * Android fragment that shows the stats for a player in the player profile.
 */
public class PlayerProfileStatsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

	static final String ARG_SPORT = "arg_sport";

	static final String ARG_LEAGUE_ID = "arg_league_id";

	static final String ARG_PLAYER_ID = "arg_player_id";

	/**
	 * A year column equal to 0 marks the three-year-average row, which the view binder labels with
	 * a string instead of a number.
	 */
	static final int YTD_STATS_3_YEAR_AVG = 0;
	public final static String TAG = "player_profile_stats_fragment";
	/**
	 * Set on the first load and never cleared in this class.
	 */
	boolean playerStatsLoaded;
	Ranklist ranklist;
	StatsAdapter adapter;

	ListView listView;
	View emptyView;

	public PlayerProfileStatsFragment() {
	}

	public static PlayerProfileStatsFragment newInstance(String sport, String leagueId, String playerId) {
		PlayerProfileStatsFragment fragment = new PlayerProfileStatsFragment();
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

		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_player_profile_stats, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.listview_empty_view);
		// The empty view shows while the adapter has no rows, including before the loader delivers
		// a cursor.
		listView.setEmptyView(emptyView);

		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {
		// The visibility check ensures listView exists, since setupStatsAdapter sets the adapter
		// on it.
		if (isVisible() || isResumed()) {
			loadFootballPlayerStats(event);
		}
	}

	public void onEvent(Event.PageSettledEvent event) {
		if (event.page == PlayerProfileActivity.VIEWPAGER_POS_STATS) {
			PlayerProfileActivity.PlayerProfileDataAvailableEvent stickyEvent = EventBus.getDefault().getStickyEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent.class);

			// The stats load once; after that, or when the sticky event is missing, a settle only
			// reattaches the adapter that already exists.
			if (!playerStatsLoaded && stickyEvent != null) {
				loadFootballPlayerStats(stickyEvent);
			}
			else if (adapter != null) {
				if (adapter.getCount() == 0) {
					listView.setEmptyView(emptyView);
				}
				listView.setAdapter(adapter);
			}
		}
	}

	void loadFootballPlayerStats(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {
		playerStatsLoaded = true;
		ranklist = event.ranklist;
		setupStatsAdapter();
		// restartLoader, unlike initLoader, discards any earlier loader with id 0 and runs a fresh
		// query each time; onCreateLoader takes the player id from the arguments.
		getLoaderManager().restartLoader(0, null, this);
	}

	void setupStatsAdapter() {

		// Lines up entry for entry with fromMapping: index 0 is year, 1 to 5 are row one and 6 to
		// 10 are row two, which makes 11 views.
		final int[] to_view_mapping_2_item = new int[]{R.id.player_ytd_year, R.id.player_stat_value_1_0, R.id.player_stat_value_1_1, R.id.player_stat_value_1_2, R.id.player_stat_value_1_3,
				R.id.player_stat_value_1_4, R.id.player_stat_value_2_0, R.id.player_stat_value_2_1, R.id.player_stat_value_2_2, R.id.player_stat_value_2_3, R.id.player_stat_value_2_4};

		final int[] to_view_mapping_1_item = new int[]{R.id.player_ytd_year, R.id.player_stat_value_1_0, R.id.player_stat_value_1_1, R.id.player_stat_value_1_2, R.id.player_stat_value_1_3,
				R.id.player_stat_value_1_4};

		final int[] to_header_2_item = new int[]{R.id.player_stat_label_1_0, R.id.player_stat_label_1_1, R.id.player_stat_label_1_2, R.id.player_stat_label_1_3, R.id.player_stat_label_1_4,
				R.id.player_stat_label_2_0, R.id.player_stat_label_2_1, R.id.player_stat_label_2_2, R.id.player_stat_label_2_3, R.id.player_stat_label_2_4};

		final int[] to_header_1_item = new int[]{R.id.player_stat_label_1_0, R.id.player_stat_label_1_1, R.id.player_stat_label_1_2, R.id.player_stat_label_1_3, R.id.player_stat_label_1_4};

		// Each stats entry is a pair, with index 0 the header label and index 1 the cursor column
		// name.
		class StatsMapping {
			String[] fromMapping;
			int[] toMapping;
			String[] headerText;
			int[] headerViewId;
			int statsLayoutResId;

			public StatsMapping(String[][] row1stats) {
				this(row1stats, null);
			}

			public StatsMapping(String[][] row1stats, String[][] row2stats) {
				if (row2stats != null) {

					int n = 0;
					int m = 0;

					// Both rows are sized from row one's length, so row two must hold the same
					// number of entries; five per row gives 11 columns and 10 labels.
					fromMapping = new String[row1stats.length * 2 + 1];
					headerText = new String[row1stats.length * 2];

					// The year column comes first to match the year view at index 0 of every view
					// mapping.
					fromMapping[n++] = "year";
					for (int i = 0; i < row1stats.length; ++i, ++n, ++m) {
						fromMapping[n] = row1stats[i][1];
						headerText[m] = row1stats[i][0];
					}
					for (int i = 0; i < row2stats.length; ++i, ++n, ++m) {
						fromMapping[n] = row2stats[i][1];
						headerText[m] = row2stats[i][0];
					}

					toMapping = to_view_mapping_2_item;
					headerViewId = to_header_2_item;
					statsLayoutResId = R.layout.player_profile_stats_item_2;
				}
				else {
					int n = 0;
					int m = 0;

					fromMapping = new String[row1stats.length + 1];
					headerText = new String[row1stats.length];

					fromMapping[n++] = "year";
					for (int i = 0; i < row1stats.length; ++i, ++n, ++m) {
						fromMapping[n] = row1stats[i][1];
						headerText[m] = row1stats[i][0];
					}

					toMapping = to_view_mapping_1_item;
					headerViewId = to_header_1_item;
					statsLayoutResId = R.layout.player_profile_stats_item_1;
				}
			}
		}

		StatsMapping statsMapping;

		// Positions are compared in lower case, and any position not listed falls through to the
		// IDP mapping.
		switch (ranklist.getPosition().toLowerCase()) {
			case "qb":
			case "tqb":
				statsMapping = new StatsMapping(Football.PLAYER_PROFILE_YTD_STATS_QB_TQB_ROW_1, Football.PLAYER_PROFILE_YTD_STATS_QB_TQB_ROW_2);
				break;

			case "rb":
				statsMapping = new StatsMapping(Football.PLAYER_PROFILE_YTD_STATS_RB_ROW_1, Football.PLAYER_PROFILE_YTD_STATS_RB_ROW_2);
				break;

			case "wr":
			case "te":
				statsMapping = new StatsMapping(Football.PLAYER_PROFILE_YTD_STATS_WR_TE_ROW_1, Football.PLAYER_PROFILE_YTD_STATS_WR_TE_ROW_2);
				break;

			case "k":
				statsMapping = new StatsMapping(Football.PLAYER_PROFILE_YTD_STATS_K);
				break;

			case "dst":
			case "d":
			case "st":
				statsMapping = new StatsMapping(Football.PLAYER_PROFILE_YTD_STATS_DST_DEF_ST);
				break;

			case "idp":
			case "db":
			case "lb":
			case "dl":
			default:
				statsMapping = new StatsMapping(Football.PLAYER_PROFILE_YTD_STATS_IDP);
				break;
		}

		// Starts with a null cursor and flags 0; rows appear only after onLoadFinished swaps in
		// the loaded cursor.
		adapter = new StatsAdapter(getActivity(), statsMapping.statsLayoutResId, null, statsMapping.fromMapping, statsMapping.toMapping, statsMapping.headerText, statsMapping.headerViewId, 0);
		// Returns true only for a year value of 0; any other column returns false, so
		// SimpleCursorAdapter binds its text as usual.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

				if (cursor.getColumnName(columnIndex).equals("year")) {
					int year = cursor.getInt(columnIndex);

					if (year == YTD_STATS_3_YEAR_AVG) {
						((TextView) view).setText(getString(R.string.player_profile_ytd_3_year_avg));
						return true;
					}

				}
				return false;
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new PlayerStatsLoader(getActivity(), getArguments().getString(ARG_PLAYER_ID));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// changeCursor also closes the adapter's previous cursor.
		adapter.changeCursor((Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Detaches the cursor so the adapter stops reading from it once the loader resets.
		adapter.changeCursor(null);
	}

	/**
	 * The header label views sit inside each row layout, so every row redraws the full set of
	 * labels on each getView.
	 */
	public static class StatsAdapter extends SimpleCursorAdapter {

		String[] headerText;
		int[] headerViewId;

		public StatsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String[] headerText, int[] headerViewId, int flags) {
			super(context, layout, c, from, to, flags);
			this.headerText = headerText;
			this.headerViewId = headerViewId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			for (int i = 0; i < headerViewId.length; ++i) {
				TextView header = (TextView) v.findViewById(headerViewId[i]);
				header.setText(headerText[i]);
			}
			return v;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disables every row so none can be clicked or selected.
			return false;
		}
	}

	/**
	 * Reads the player id given at construction to query the offline database for that player's
	 * stats.
	 */
	private static class PlayerStatsLoader extends DraftKitCursorLoader {

		String playerId;

		private PlayerStatsLoader(Context context, String playerId) {
			super(context, null, null);
			this.playerId = playerId;
		}

		@Override
		public Cursor loadInBackground() {
			DKOfflineDatabaseHelper dkHelper = DKOfflineDatabaseHelper.getInstance(getContext());
			return dkHelper.getPlayerStats(playerId);
		}

	}

}
