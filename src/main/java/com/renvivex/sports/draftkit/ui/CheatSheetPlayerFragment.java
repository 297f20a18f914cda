/*
 * Shows the current league's ranked players in a list that can be filtered by roster position,
 * ranking stat and whether drafted players are included, inside one page of a view pager. The host
 * activity must implement CheatSheetListener, which supplies the cheat sheet, the sport and the
 * trial flag. EventBus events and onResume call refresh, which rebuilds the spinners and checkbox
 * when the league changes and then restarts the loader. onCreateLoader reads the widgets' current
 * state into a RanklistCursorLoader, which queries the database in the background. onLoadFinished
 * then swaps the resulting cursor into the adapter.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.content.DraftKitCursorLoader;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Ranklist;
import com.renvivex.sports.draftkit.widget.PlayerCursorAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CheatSheetPlayerFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    static final String ARG_VIEWPAGER_POS = "arg_view_pager_pos";
    static final int LIST_ID = 1;
    static final String STATE_MOVING_AWAY = "state_moving_away";
    static final String STATE_POSITION_SPINNER_POS = "state_position_spinner_pos";
    static final String STATE_STATS_SPINNER_POS = "state_stats_spinner_pos";
    static final String STATE_DRAFTED_CHECKBOX_STATE = "state_drafted_checkbox_state";

    /**
     * Set in onAttach from the host activity; it supplies the cheat sheet, the sport and the
     * trial-mode flag used when loading and when handling clicks.
     */
    CheatSheetListener cheatSheetListener;

    Spinner positionSpinner;
    List<String> availablePlayerPositions;
    ArrayAdapter<String> positionAdapter;
    Spinner statsSpinner;
    ArrayAdapter<CharSequence> statsAdapter;
    CheckBox showDraftedPlayersCheckBox;
    ListView listView;
    View emptyView;
    ProgressBar progressBar;
    PlayerCursorAdapter playerCursorAdapter;
    CheatSheet cheatSheet;
    String curLeagueId;

    /**
     * Selections to apply the next time setupCheckBoxAndSpinners runs, taken from saved state in
     * onActivityCreated or reset to zero on a league change.
     */
    int restorePositionSpinnerPos;
    int restoreStatsSpinnerPos;
    /**
     * Set just before a spinner is rebuilt so that the first onItemSelected callback after the
     * rebuild is swallowed instead of restarting the loader.
     */
    boolean positionSpinnerGuard;
    boolean statsSpinnerGuard;
    boolean isDraftedChecked;
    /**
     * True while another pager page is selected; onResume skips its refresh then, and the flag
     * survives recreation through saved state.
     */
    boolean movingAway;
    boolean pageSelected;

    // Constants for CursorAdapter, fetching projected points from default cursor column
    String[] fptsFromCursorMapping =new String[]{
            Ranklist.JSON_KEYS[Ranklist.DEFAULT_RANK],
            Ranklist.JSON_KEYS[Ranklist.FULL_NAME],
            Ranklist.JSON_KEYS[Ranklist.POSITION],
            Ranklist.JSON_KEYS[Ranklist.FPTS],
            Ranklist.JSON_KEYS[Ranklist.BYE_WEEK],
    };
    // Constants for CursorAdapter, fetching projected points from avg pos column
    String[] adpFromCursorMapping =new String[] {
            Ranklist.JSON_KEYS[Ranklist.ADP],
            Ranklist.JSON_KEYS[Ranklist.FULL_NAME],
            Ranklist.JSON_KEYS[Ranklist.POSITION],
            Ranklist.JSON_KEYS[Ranklist.FPTS],
            Ranklist.JSON_KEYS[Ranklist.BYE_WEEK],
    };
    /**
     * Target views, matched by index to whichever column mapping is active, so both mappings must
     * keep exactly five entries in this order.
     */
    int[] toViewMapping =new int[] {
            R.id.player_rank,
            R.id.player_name,
            R.id.player_position,
            R.id.player_stat_0,
            R.id.player_stat_1
    };

    public CheatSheetPlayerFragment() {}

    /**
     * The pager position stored in the arguments is later compared with the page numbers carried
     * by pager events.
     */
    public static CheatSheetPlayerFragment newInstance(int position) {
        CheatSheetPlayerFragment fragment = new CheatSheetPlayerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEWPAGER_POS, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails fast at attach time, so a host that does not implement the listener
            // crashes here with a readable message rather than later.
            cheatSheetListener = (CheatSheetListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + CheatSheetListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole lifetime, including while its view is not resumed.
        EventBus.getDefault().register(this);

        availablePlayerPositions = new ArrayList<>();
        // Starting with no league id makes the first refresh treat the league as changed, which
        // builds the spinners and starts the first load.
        curLeagueId = null;

        if (savedInstanceState != null) {
            movingAway = savedInstanceState.getBoolean(STATE_MOVING_AWAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cheat_sheet_player, container, false);

        positionSpinner = (Spinner) view.findViewById(R.id.spinner_position);
        positionAdapter = new ArrayAdapter<>(getActivity(), R.layout.cheat_sheet_simple_spinner_item, android.R.id.text1);
        positionAdapter.setDropDownViewResource(R.layout.cheat_sheet_simple_spinner_dropdown_item);
        positionSpinner.setAdapter(positionAdapter);
        statsSpinner = (Spinner) view.findViewById(R.id.spinner_stat);
        // The statsSpinner adapter is set up in setupCheckBoxAndSpinners, called from refresh.

        showDraftedPlayersCheckBox = (CheckBox) view.findViewById(R.id.checkbox_show_drafted_players);

        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.listview_empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.listview_progress_bar);
        // The progress bar is shown as the empty view until onLoadFinished chooses between the
        // real empty view and none.
        listView.setEmptyView(progressBar);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            restorePositionSpinnerPos = 0;
            restoreStatsSpinnerPos = 0;
            isDraftedChecked = false;
        } else {
            restorePositionSpinnerPos = savedInstanceState.getInt(STATE_POSITION_SPINNER_POS);
            restoreStatsSpinnerPos = savedInstanceState.getInt(STATE_STATS_SPINNER_POS);
            isDraftedChecked = savedInstanceState.getBoolean(STATE_DRAFTED_CHECKBOX_STATE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row tag is split on colons into player id, default rank and ADP; for a tag
                // like p42:5:13 this yields rank 5 and ADP 13.
                String temp = (String) view.getTag();
                String[] result = temp.split(":");
                String playerId = result[0];
                String curLeagueId = Util.getCurLeagueId(getActivity());

                int defaultRank = 11;
                int adp = 11;
                try {
                    defaultRank = Integer.parseInt(result[1]);
                    adp = Integer.parseInt(result[2]);
                } catch (NumberFormatException nfe) {
                    // A parse failure falls back to rank 11, which is above the trial limit of 10,
                    // so the click goes to the upgrade screen in trial mode.
                    defaultRank = 11;
                }

                // If in trial mode, then only players ranked 10 or less can be clicked.
                boolean trialMode = cheatSheetListener.isCheatSheetInTrialMode();
                boolean inRange = false;
                if (trialMode) {
                    // The limit is checked against ADP when the stats spinner shows average draft
                    // position, otherwise against the default rank. With ADP 13 in trial mode,
                    // inRange becomes true and the upgrade screen opens.
                    if ("AVG DRAFT POS".equals(statsSpinner.getSelectedItem())) {
                        if (adp > 10) inRange = true;
                    } else {
                        if (defaultRank > 10) inRange = true;
                    }
                }
                if (inRange) {
                    Util.showUpgradeActivity(CheatSheetPlayerFragment.this);
                } else {
                    Intent intent = new Intent(getActivity(), CheatSheetActionActivity.class);
                    intent.putExtra(Constants.EXTRA_SPORT, Constants.SPORT_FOOTBALL);
                    intent.putExtra(Constants.EXTRA_LEAGUE_ID, curLeagueId);
                    intent.putExtra(Constants.EXTRA_PLAYER_ID, playerId);
                    startActivity(intent);
                    if (getResources().getBoolean(R.bool.is_landscape)) {
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    } else {
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                    }
                    // Disabling the list blocks a second tap from launching another activity;
                    // onResume enables it again when the user returns.
                    listView.setEnabled(false);
                }
            }
        });

        boolean trialMode = Util.isTrialModeEnabled(getActivity());
        // The adapter starts with no cursor and the projected-points mapping; onCreateLoader
        // switches the mapping before each load.
        playerCursorAdapter = new PlayerCursorAdapter(getActivity(), R.layout.cheat_sheet_player_listview_item, null, fptsFromCursorMapping, toViewMapping, 0);
        playerCursorAdapter.setTrialMode(trialMode);
        playerCursorAdapter.setTrialModeColor(getResources().getColor(R.color.trial_mode_color));
        playerCursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean handled = false;
                // Only the position column is bound here; returning false for every other column
                // lets the adapter's default binding fill those views.
                String columnName = cursor.getColumnName(columnIndex);

                if (columnName.equals(Ranklist.JSON_KEYS[Ranklist.POSITION])) {
                    handled = true;
                    String position = cursor.getString(columnIndex);
                    String teamColumnName = Ranklist.JSON_KEYS[Ranklist.PRO_TEAM];
                    int teamColumnIdx = cursor.getColumnIndex(teamColumnName);
                    // The team is read from its own column in the same row, so a position of RB
                    // with team DAL is shown as RB | DAL, and as RB alone when the team is empty.
                    String team = cursor.getString(teamColumnIdx);
                    if (TextUtils.isEmpty(team)) {
                        ((TextView) view).setText(position);
                    } else {
                        ((TextView) view).setText(position + " | " + team);
                    }
                }

                return handled;
            }
        });
        listView.setAdapter(playerCursorAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!movingAway) {
            // No refresh while another page is selected; the PageSettledEvent for this page
            // performs it instead.
            refresh(0);
        }
        listView.setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_MOVING_AWAY, movingAway);

        // Spinner and checkbox states are saved so onActivityCreated can hand them to
        // setupCheckBoxAndSpinners after recreation.
        outState.putInt(STATE_POSITION_SPINNER_POS, positionSpinner.getSelectedItemPosition());

        outState.putInt(STATE_STATS_SPINNER_POS, statsSpinner.getSelectedItemPosition());

        outState.putBoolean(STATE_DRAFTED_CHECKBOX_STATE, showDraftedPlayersCheckBox.isChecked());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    void refresh(int from) {
        // Nothing happens when no league is selected. The league id is compared by value, but the
        // cheat sheet by reference, so a new CheatSheet object triggers a reload even when its
        // content is equal.
        String tmpCurLeagueId = Util.getCurLeagueId(getActivity());
        if (!TextUtils.isEmpty(tmpCurLeagueId)) {
            boolean leagueChanged = false;
            if (!tmpCurLeagueId.equals(curLeagueId)) {
                leagueChanged = true;
            }
            CheatSheet tmpCheatSheet = cheatSheetListener.getCheatSheet();
            boolean cheatSheetChanged = false;
            if (cheatSheet != tmpCheatSheet) {
                cheatSheetChanged = true;
            }
            if (leagueChanged || cheatSheetChanged) {
                cheatSheet = tmpCheatSheet;
                curLeagueId = tmpCurLeagueId;
                if (leagueChanged) {
                    // Spinners and the checkbox are rebuilt only for a new league; a changed cheat
                    // sheet alone keeps the user's current filters.
                    setupCheckBoxAndSpinners();
                }
                playerCursorAdapter.notifyDataSetChanged();
                // Trial mode for row rendering is on only when the league id equals this literal,
                // replacing the value set from Util in onActivityCreated.
                boolean trialMode = "cbssportsdk".equals(curLeagueId);
                playerCursorAdapter.setTrialMode(trialMode);
                // restartLoader discards any running load so onCreateLoader rebuilds the query
                // from the current filters.
                getLoaderManager().restartLoader(LIST_ID, null, this);
                listView.setEmptyView(progressBar);
            }
        }
    }

    //
    // When this method is called by EventBus, it is executed in same thread as its owner.
    //
    // onEventAsync: execute the method in a separate thread from event posting thread
    //               worker/background thread
    //               UI cannot be changed (Toast) from this thread
    // onEvent: no separate working thread
    // onEventMainThread: execute the method in Android's main thread (a.k.a. UI thread)
    //
    public void onEvent(Event.RefreshCheatSheetEvent event) {
        // Events that arrive while the fragment is not resumed are dropped; onResume or
        // PageSettledEvent refreshes it later.
        if (isResumed()) {
            if (event.isPlayerChanged()) {
                // A player change keeps the filters and only reloads the list, so drafted-player
                // exclusion reflects the new state.
                getLoaderManager().restartLoader(LIST_ID, null, this);
                listView.setEmptyView(progressBar);
            } else if (event.isLeagueChanged()) {
                // A league change drops the restored selections, so the new league starts at all
                // players, the first stat and drafted players hidden.
                restorePositionSpinnerPos = 0;
                restoreStatsSpinnerPos = 0;
                isDraftedChecked = false;
                // Listeners are detached before refresh so that setChecked and setSelection in
                // setupCheckBoxAndSpinners cannot fire reloads with the old listeners. curLeagueId
                // is cleared so that refresh always rebuilds the spinners and attaches the
                // listeners again, even when it already holds the new league's id.
                positionSpinner.setOnItemSelectedListener(null);
                statsSpinner.setOnItemSelectedListener(null);
                showDraftedPlayersCheckBox.setOnCheckedChangeListener(null);
                curLeagueId = null;
                refresh(1);
            }
        }
    }

    public void onEvent(Event.ViewPagerPageSelectedEvent event) {
        // Any other page being selected marks this one as moving away, which suppresses refresh in
        // onResume until this page settles again.
        if (getArguments().getInt(ARG_VIEWPAGER_POS) != event.page) {
            movingAway = true;
        } else {
            pageSelected = true;
            // If resumed, do nothing; if not resumed yet, onResume will do the refresh.
        }
    }

    public void onEvent(Event.PageSettledEvent event) {
        // Only this page's own settle event clears both flags and refreshes, so the list loads
        // once the pager has come to rest on it.
        if (event.page == getArguments().getInt(ARG_VIEWPAGER_POS)) {
            if (isResumed()) {
                pageSelected = false;
                movingAway = false;
                refresh(3);
            }
        }
    }

    void setupCheckBoxAndSpinners() {
        // The checked state is applied before the listener is attached, so restoring it does not
        // start a load by itself.
        showDraftedPlayersCheckBox.setChecked(isDraftedChecked);
        showDraftedPlayersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle reloads the list; onCreateLoader reads the checkbox to decide whether
                // to exclude drafted players.
                getLoaderManager().restartLoader(LIST_ID, null, CheatSheetPlayerFragment.this);
                listView.setEmptyView(progressBar);
            }
        });

        // The first entry is always the all-players label, followed by the cheat sheet's roster
        // positions, so index 0 is the unfiltered choice.
        availablePlayerPositions.clear();
        availablePlayerPositions.add(getString(R.string.all_players));
        if (cheatSheet != null) {
            availablePlayerPositions.addAll(cheatSheet.getAvailableRosterPositions());
        }
        positionAdapter.clear();
        positionAdapter.addAll(availablePlayerPositions);

        positionSpinnerGuard = true;
        // A restored index assumes the same position list as before; it is reset to zero when the
        // league changes.
        positionSpinner.setSelection(restorePositionSpinnerPos);
        // setOnItemSelectedListener MUST BE after setSelection, because setSelection will call onItemSelected callback
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (positionSpinnerGuard) {
                    positionSpinnerGuard = false;
                } else {
                    getLoaderManager().restartLoader(LIST_ID, null, CheatSheetPlayerFragment.this);
                    listView.setEmptyView(progressBar);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        statsSpinnerGuard = true;
        // The stats adapter is created again on every rebuild from the sport's stat array, so its
        // selection restarts from restoreStatsSpinnerPos.
        statsAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.football_stats_filter_array, R.layout.cheat_sheet_simple_spinner_item);
        statsAdapter.setDropDownViewResource(R.layout.cheat_sheet_simple_spinner_dropdown_item);
        statsSpinner.setAdapter(statsAdapter);
        statsSpinner.setSelection(restoreStatsSpinnerPos);
        // setOnItemSelectedListener MUST BE after setSelection, because setSelection will call onItemSelected callback
        statsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (statsSpinnerGuard) {
                    statsSpinnerGuard = false;
                } else {
                    getLoaderManager().restartLoader(LIST_ID, null, CheatSheetPlayerFragment.this);
                    listView.setEmptyView(progressBar);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader takes a snapshot of the spinner and checkbox values at creation time, which
        // is why every filter change restarts the loader instead of editing it.
        RanklistCursorLoader ranklistCursorLoader =
                new RanklistCursorLoader(getActivity()
                        , cheatSheetListener.getCurSport()
                        , curLeagueId);
        // The same list object is handed over, so later edits in setupCheckBoxAndSpinners are
        // visible to this loader.
        ranklistCursorLoader.setAvailablePositions(availablePlayerPositions);
        ranklistCursorLoader.setPositionFilter((String) positionSpinner.getSelectedItem());
        ranklistCursorLoader.setProjectionFilter((String) statsSpinner.getSelectedItem());

        if ("AVG DRAFT POS".equals(statsSpinner.getSelectedItem())) {
            // Clearing the cursor while switching mappings makes the rank column read ADP or
            // default rank for the coming load, with rank type 1 or 0 to match.
            playerCursorAdapter.changeCursorAndColumns(null, adpFromCursorMapping, toViewMapping);
            playerCursorAdapter.setRankType(1);
        } else {
            playerCursorAdapter.changeCursorAndColumns(null, fptsFromCursorMapping, toViewMapping);
            playerCursorAdapter.setRankType(0);
        }

        if (cheatSheet != null) {
            playerCursorAdapter.setCheatSheet(cheatSheet);
        }

        // When the box is checked, the drafted list is emptied; when unchecked, drafted and
        // removed ids are excluded, but only if a cheat sheet exists.
        if (showDraftedPlayersCheckBox.isChecked()) {
            // This clears the drafted players filter, so drafted players are not excluded
            ranklistCursorLoader.setDraftedPlayersFilter(null);
        } else {
            if (cheatSheet != null) {
                ranklistCursorLoader.setDraftedPlayersFilter(cheatSheet.getDraftedAndRemovedPlayerIds());
            }
        }
        return ranklistCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // changeCursor replaces the adapter's cursor and closes the old one.
        playerCursorAdapter.changeCursor((Cursor)data);
        if (playerCursorAdapter.getCount() == 0) {
            // An empty result shows the empty-view message; otherwise no empty view is set, which
            // also hides the progress bar.
            listView.setEmptyView(emptyView);
        } else {
            listView.setEmptyView(null);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor here keeps the adapter from reading a cursor the loader manager is
        // about to close.
        playerCursorAdapter.changeCursor(null);
    }

    // Ranklist related cursor loader in Cheat Sheet Player fragment
    public static class RanklistCursorLoader extends DraftKitCursorLoader {
        /**
         * Drafted player ids that loadInBackground passes to the query; an empty list means none
         * are excluded.
         */
        List<String> draftedPlayersFilter;
        String positionFilter;
        String projectionFilter;
        List<String> availablePositions;

        public RanklistCursorLoader(Context context, String sport, String leagueId) {
            super(context, sport, leagueId);

            draftedPlayersFilter = new ArrayList<>();
            // Defaults select all players and year projections until the fragment sets its
            // filters.
            positionFilter = Ranklist.POSITION_FILTER_ALL_PLAYERS;
            projectionFilter = Ranklist.PROJECTION_FILTER_YEAR_PROJ;
        }

        @Override
        public Cursor loadInBackground() {
            // The query runs on the loader's background thread using the filters set before the
            // load started.
            return DraftKitDatabaseHelper.getInstance(getContext()).queryRanklist(getSport()
                    ,getLeagueId()
                    ,availablePositions
                    ,positionFilter
                    ,projectionFilter
                    ,draftedPlayersFilter
            );
        }

        public void setDraftedPlayersFilter(List<String> draftedPlayers) {
            // The given ids are copied into this loader's own list, and null simply leaves it
            // empty.
            draftedPlayersFilter.clear();
            if (draftedPlayers != null) {
                draftedPlayersFilter.addAll(draftedPlayers);
            }
        }

        public void setAvailablePositions(List<String> availablePositions) {
            this.availablePositions = availablePositions;
        }

        /**
         * The spinner's selected label is passed as is, including the all-players entry at index
         * 0.
         */
        public void setPositionFilter(String position) {
            positionFilter = position;
        }

        public void setProjectionFilter(String projectionFilter) {
            this.projectionFilter = projectionFilter;
        }
    }
}
