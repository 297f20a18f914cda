/*
 * Runs a live player search over the ranklist for one sport and league. Text typed in the
 * action-bar SearchView, or a query from an ACTION_SEARCH intent, is posted as a
 * SearchForPlayerEvent on the default EventBus. PlayerSearchFragment receives it and restarts
 * loader 0, whose FilteredRanklistCursorLoader asks DraftKitDatabaseHelper.searchPlayers for
 * matching players, leaving out positions the cheat sheet reports as unavailable. The resulting
 * cursor feeds PlayerSearchAdapter, which tags each row as "id:defaultRank:adpRank". In trial
 * mode, rows whose two ranks are both above 10 are tinted and locked, and clicking them opens the
 * upgrade screen instead of CheatSheetActionActivity. The query survives recreation twice over:
 * the activity puts it back into the search view, and the fragment reruns it.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.content.DraftKitCursorLoader;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Ranklist;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * An activity for player search. Handles search intents and search view to narrow search results.
 */
public class PlayerSearchActivity extends BaseDraftKitActivity {

    /**
     * Last query seen from the search view or a search intent; null until either happens. It is
     * saved across recreation and written back into the SearchView by onPrepareOptionsMenu.
     */
    private String currentSearchQuery = null;
    private final String SAVED_ARG_CURRENT_QUERY = "saved.bundle.arg.current.query";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context in CalligraphyContextWrapper is what lets that library apply
        // its fonts to views this activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the action bar.
        getActionBar().setTitle(R.string.player_search);
        getActionBar().setIcon(R.drawable.draft_kit_logo);

        final Intent intent = getIntent();
        String sport = intent.getStringExtra(Constants.EXTRA_SPORT);
        String leagueId = intent.getStringExtra(Constants.EXTRA_LEAGUE_ID);

        FragmentManager fm = getFragmentManager();
        // After recreation the FragmentManager has already restored the earlier fragment under
        // this tag, so the lookup keeps a second copy from being added.
        PlayerSearchFragment f = (PlayerSearchFragment) fm.findFragmentByTag(PlayerSearchFragment.TAG);
        if (f == null) {
            fm.beginTransaction().add(android.R.id.content,
                    PlayerSearchFragment.newInstance(sport, leagueId), PlayerSearchFragment.TAG).commit();
        }

        // Covers an activity launched directly by a search; later search intents arrive through
        // onNewIntent instead.
        handleIntent(getIntent());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_ARG_CURRENT_QUERY, currentSearchQuery);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives "", which onPrepareOptionsMenu treats like null and leaves the
        // search view untouched.
        currentSearchQuery = savedInstanceState.getString(SAVED_ARG_CURRENT_QUERY, "");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_player_search).getActionView();
        if (!TextUtils.isEmpty(currentSearchQuery)) {
            // Passing false fills the field without submitting.
            searchView.setQuery(currentSearchQuery, false);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_search, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_player_search).getActionView();
        // Binding the searchable info to this component makes a submitted query come back as an
        // ACTION_SEARCH intent read by handleIntent; not iconifying keeps the text field open from
        // the start.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // To do "live search" we must use OnQueryTextListener to react to each
        // character received in the search view.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Send query typed to our event bus.
                SearchForPlayerEvent event = new SearchForPlayerEvent();
                // Each keystroke posts the whole current text, including an empty string after the
                // field is cleared; the fragment clears its list for empty text and otherwise
                // restarts its loader.
                event.query = newText;
                currentSearchQuery = newText;
                EventBus.getDefault().post(event);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView carry out its default submit, sending the search
                // intent built from the searchable info.
                return false;
            }
        });

        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        searchView.requestFocus();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean retVal;
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Navigate up to the parent activity.

            Intent upIntent = NavUtils.getParentActivityIntent(this);

            // CLEAR_TOP with SINGLE_TOP brings back the existing parent instance from the back
            // stack rather than stacking a new copy on top.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NavUtils.navigateUpTo(this, upIntent);
            // The transition override must follow navigateUpTo to apply to it; the resource flag
            // picks a sideways slide in landscape and a vertical slide otherwise, the same rule
            // onListItemClick uses.
            if (getResources().getBoolean(R.bool.is_landscape)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else {
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Ignores every action other than ACTION_SEARCH, so the ordinary launch intent, which only
     * carries sport and league extras, posts nothing.
     */
    void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Also put into the search view by onPrepareOptionsMenu, whose text change posts it
            // again once the fragment is registered; a start by a search intent posts before that.
            currentSearchQuery = query;
            SearchForPlayerEvent event = new SearchForPlayerEvent();
            event.query = query;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Sent through our event bus to announce the current query from the search view.
     */
    static class SearchForPlayerEvent {
        /**
         * May be null or empty; the fragment treats both as "clear the list".
         */
        public String query;
    }

    /**
     * A ListFragment that lets the user do player search and displays results.
     */
    public static class PlayerSearchFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
        /**
         * The activity finds an existing instance by this tag before deciding to add a new one.
         */
        public static final String TAG = "PlayerSearchFragment";
        /**
         * Argument keys read in onCreateLoader to choose which cheat sheet supplies the
         * unavailable positions.
         */
        final static String ARG_SPORT = "arg_sport";
        final static String ARG_LEAGUE_ID = "arg_league_id";
        final static String STATE_CUR_QUERY = "state_cur_query";
        PlayerSearchAdapter playerCursorAdapter;
        /**
         * Query last applied to the list; stored in the fragment's own saved state so it can be
         * rerun after recreation.
         */
        String curQuery;
        /**
         * Parallel to toViewMapping by index: last name to player_last_name, first name to
         * player_first_name, position to player_position.
         */
        String[] fromCursorMapping = new String[]{Ranklist.JSON_KEYS[Ranklist.LASTNAME],
                Ranklist.JSON_KEYS[Ranklist.FIRSTNAME], Ranklist.JSON_KEYS[Ranklist.POSITION]};
        int[] toViewMapping = new int[]{R.id.player_last_name, R.id.player_first_name, R.id.player_position};
        /**
         * Read in onActivityCreated and used by onListItemClick to decide whether a row may be
         * opened.
         */
        boolean trialMode;

        public PlayerSearchFragment() {
        }

        /**
         * Values go into the arguments bundle, which the framework restores on recreation; that is
         * also why the empty public constructor is needed.
         */
        public static PlayerSearchFragment newInstance(String sport, String leagueId) {
            PlayerSearchFragment f = new PlayerSearchFragment();
            final Bundle args = new Bundle();
            args.putString(ARG_SPORT, sport);
            args.putString(ARG_LEAGUE_ID, leagueId);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            trialMode = Util.isTrialModeEnabled(getActivity());

            // Starts with no cursor; rows appear only once onLoadFinished hands one over.
            playerCursorAdapter = new PlayerSearchAdapter(getActivity(), R.layout.player_search_listview_item, null,
                    fromCursorMapping, toViewMapping, 0);
            playerCursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                    // Returning true means the binder set the text itself; false leaves the column
                    // to SimpleCursorAdapter's default binding, which is what happens to first
                    // name. For example, last name "Smith" shows as "Smith, ", and position "QB"
                    // with pro team "ABC" shows as "QB | ABC".
                    String columnName = cursor.getColumnName(columnIndex);
                    boolean retVal =  true;
                    if (columnName.equals(Ranklist.JSON_KEYS[Ranklist.LASTNAME])) {
                        String lastName = cursor.getString(columnIndex);
                        ((TextView) view).setText(lastName + ", ");
                    } else if (columnName.equals(Ranklist.JSON_KEYS[Ranklist.POSITION])) {
                        String playerPosition = cursor.getString(columnIndex);

                        // Check for pro team. May be blank.
                        int teamColumnIndex = cursor.getColumnIndex(Ranklist.JSON_KEYS[Ranklist.PRO_TEAM]);
                        String proTeam = cursor.getString(teamColumnIndex);
                        if (TextUtils.isEmpty(proTeam)) {
                            ((TextView) view).setText(playerPosition);
                        } else {
                            ((TextView) view).setText(playerPosition + " | " + proTeam);
                        }
                    } else {
                        retVal = false;
                    }

                    return retVal;
                }
            });

            boolean trialMode = Util.isTrialModeEnabled(getActivity());
            playerCursorAdapter.setTrialMode(trialMode);
            playerCursorAdapter.setTrialModeColor(getResources().getColor(R.color.trial_mode_color));

            // The adapter must exist before the EventBus registration below, because onEvent calls
            // changeCursor on it straight away.
            getListView().setAdapter(playerCursorAdapter);
            getListView().setFastScrollEnabled(true);
            // Showing the list at once replaces ListFragment's progress indicator, since an empty
            // list is the normal state before any query.
            setListShown(true);

            // Bind receiver for SearchForPlayerEvents
            EventBus.getDefault().register(this);

            // Reruns the saved query so the list is filled again after recreation. An empty query
            // leaves the list empty, as onEvent does.
            if (savedInstanceState != null) {
                curQuery = savedInstanceState.getString(STATE_CUR_QUERY);
                if (!TextUtils.isEmpty(curQuery)) {
                    doQuery();
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Complements the activity's own saved query: this copy reruns the search, the
            // activity's copy refills the search view.
            outState.putString(STATE_CUR_QUERY, curQuery);
        }


        /**
         * Unregistering in onDestroy pairs with the registration in onActivityCreated, so the bus
         * stops holding and delivering events to a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            // Unbind receiver for SearchForPlayerEvents
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        /**
         * Updates the query we are to perform when it changes.
         * @param event event containing the current query from the search view
         */
        public void onEvent(SearchForPlayerEvent event) {
            // Events that arrive while the fragment is detached are dropped, and curQuery is left
            // unchanged.
            if (!isDetached()) {
                curQuery = event.query;
                if (TextUtils.isEmpty(event.query)) {
                    // An empty query clears the list without running a load; changeCursor also
                    // closes the previous cursor.
                    playerCursorAdapter.changeCursor(null);
                } else {
                    doQuery();
                }
            }
        }

        /**
         * restartLoader with the same id 0 replaces any earlier load with one using the new
         * arguments, so fast typing ends with the results for the latest text.
         */
        void doQuery() {
            Bundle args = new Bundle();
            args.putString("query", curQuery);
            getLoaderManager().restartLoader(0, args, this);
        }

        /**
         * All of the rest is standard ListFragment cursor loader adapter style.
         */

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The sport and league arguments pick the cheat sheet whose unavailable roster
            // positions are passed to the loader.
            String leagueId = Util.getCurLeagueId(getActivity());
            CheatSheet cheatSheet = CheatSheetSharedPref.getCheatSheet(getActivity(), getArguments().getString(ARG_SPORT),
                    getArguments().getString(ARG_LEAGUE_ID));
            List<String> unavailablePositions = cheatSheet.getUnavailableRosterPositions();
            FilteredRanklistCursorLoader cusorLoader =
                    new FilteredRanklistCursorLoader(getActivity(), Constants.SPORT_FOOTBALL, leagueId, unavailablePositions);
            // The query is wrapped in % on both sides, so typing "smi" sends "%smi%" as the player
            // name.
            cusorLoader.setPlayerName("%" + args.getString("query") + "%");
            return cusorLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // changeCursor closes the old cursor, so each completed load replaces the list
            // contents.
            playerCursorAdapter.changeCursor((Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the cursor so the adapter keeps no reference to data the loader is releasing.
            playerCursorAdapter.changeCursor(null);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The tag comes from PlayerSearchAdapter.bindView as "id:defaultRank:adpRank". For
            // example, "123:15:8" gives ranks 15 and 8.
            String tag = (String)v.getTag();
            String[] tokens = tag.split(":");
            String playerId = tokens[0];
            String leagueId = Util.getCurLeagueId(getActivity());

            // Defaults of 11 make a rank that cannot be parsed count as outside the top 10.
            int defaultPlayerRank = 11;
            int adpRank = 11;

            try {
                defaultPlayerRank = Integer.parseInt(tokens[1]);
                adpRank = Integer.parseInt(tokens[2]);
            } catch (NumberFormatException e) {
                defaultPlayerRank = 11;
            }

            // In trial mode, a player opens only if at least one rank is 10 or better. For
            // example, "123:15:8" opens because the ADP rank is 8, while "123:15:12" leads to the
            // upgrade screen.
            if (trialMode && defaultPlayerRank > 10 && adpRank > 10) {
                Util.showUpgradeActivity(this);
            } else {
                Intent intent = new Intent(getActivity(), CheatSheetActionActivity.class);
                intent.putExtra(Constants.EXTRA_SPORT, Constants.SPORT_FOOTBALL);
                intent.putExtra(Constants.EXTRA_LEAGUE_ID, leagueId);
                intent.putExtra(Constants.EXTRA_PLAYER_ID, playerId);
                startActivity(intent);

                // Same orientation rule for the transition as the up navigation in the activity.
                if (getResources().getBoolean(R.bool.is_landscape)) {
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                } else {
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                }
            }
        }
    }

    /**
     * The adapter for the list of available players.
     */
    public static class PlayerSearchAdapter extends SimpleCursorAdapter {

        /**
         * Both fields are set by the fragment after construction and before the list starts
         * drawing rows.
         */
        boolean trialMode;
        /**
         * Receives an already resolved color from getResources().getColor and passes it straight
         * to setBackgroundColor.
         */
        int trialModeColorResId;

        public PlayerSearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        public void setTrialMode(boolean trialMode) {
            this.trialMode = trialMode;
        }

        public void setTrialModeColor(int trialModeColorResId) {
            this.trialModeColorResId = trialModeColorResId;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // The rank columns are found by name, so a cursor without them is still bound.
            int defaultRankCol = cursor.getColumnIndex(Ranklist.JSON_KEYS[20]);
            int adpRankCol = cursor.getColumnIndex(Ranklist.JSON_KEYS[8]);
            // With both rank columns present the tag becomes "id:defaultRank:adpRank", for example
            // "123:5:40"; otherwise it holds the player id alone.
            if (defaultRankCol != -1 && adpRankCol != -1) {
                String playerId = cursor.getString(DraftKitDatabaseHelper.PLAYER_ID_COLUMN);
                String defaultRank = cursor.getString(defaultRankCol);
                String adpRank = cursor.getString(adpRankCol);

                String tmp = playerId + ":" + defaultRank + ":" + adpRank;
                view.setTag(tmp);
            } else {
                view.setTag(cursor.getString(DraftKitDatabaseHelper.PLAYER_ID_COLUMN));
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView runs bindView, so the tag read below is already set for this row.
            View view = super.getView(position, convertView, parent);

            String tag = (String)view.getTag();
            String[] tokens = tag.split(":");
            String playerId = tokens[0];
            boolean isTrialRow = false;
            // Rows are recycled, so both branches set the background and the lock; otherwise a
            // reused row would keep the tint or lock from a locked player.
            if (trialMode) {
                int defaultPlayerRank = 11;
                int adpRank = 11;

                try {
                    defaultPlayerRank = Integer.parseInt(tokens[1]);
                    adpRank = Integer.parseInt(tokens[2]);
                } catch (NumberFormatException e1) {
                    defaultPlayerRank = 11;
                }

                // Same rule as onListItemClick: a row is locked only when both ranks are above 10.
                if (defaultPlayerRank > 10 && adpRank > 10) {
                    isTrialRow = true;
                }

                if (isTrialRow) {
                    view.setBackgroundColor(trialModeColorResId);
                    view.findViewById(R.id.player_lock).setVisibility(View.VISIBLE);
                } else {
                    view.setBackgroundColor(Color.WHITE);
                    view.findViewById(R.id.player_lock).setVisibility(View.GONE);
                }

            }

            // Outside trial mode the lock is always hidden and the background is left as the
            // layout set it.
            if (!isTrialRow) {
                view.findViewById(R.id.player_lock).setVisibility(View.GONE);
            }


            return view;
        }
    }

    /**
     * Excluded searches that filter out players by position if the roster is already full. So when a full
     * team roster will not have any positions available if that player gets a draft pick.
     */
    public static class FilteredRanklistCursorLoader extends DraftKitCursorLoader {

        /**
         * Set through setPlayerName before the load runs; onCreateLoader does this right after
         * construction.
         */
        String playerName;
        /**
         * Positions handed to searchPlayers so it can leave out players whose position the cheat
         * sheet reports as unavailable.
         */
        List<String> unavailablePositions;


        public void setPlayerName(String playerName) {
            this.playerName = playerName;
        }

        public FilteredRanklistCursorLoader(Context context, String sport, String leagueId, List<String> unavailablePositions) {
            super(context, sport, leagueId);
            this.unavailablePositions = unavailablePositions;
        }

        @Override
        public Cursor loadInBackground() {
            // Uses the helper's shared instance and passes the sport and league held by the base
            // loader, together with the name pattern and the excluded positions.
            DraftKitDatabaseHelper ranklistSql = DraftKitDatabaseHelper.getInstance(getContext());
            return ranklistSql.searchPlayers(getSport(), getLeagueId(), playerName, unavailablePositions);
        }
    }

}
