/*
 * Shows a fantasy draft cheat sheet's summary in one of two modes: each team's roster slots with
 * the players drafted into them, or the draft picks in order, either all rounds or one round at a
 * time. onResume and the EventBus handlers call refresh. refresh gets the cheat sheet from the
 * host activity and rebuilds the spinners and slot templates when the league changes, and the
 * round list whenever the league or cheat sheet changes. setupSummary starts
 * LoadCheatSheetPlayersTask, whose onPostExecute builds the player map, gives it to the three
 * adapters and then draws the current mode. Until that map exists, the spinner listeners draw
 * nothing; the mode flag and both spinner positions survive recreation through the saved state.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.CheatSheetPlayer;
import com.renvivex.sports.draftkit.model.DraftPick;
import com.renvivex.sports.draftkit.model.Ranklist;
import com.renvivex.sports.draftkit.model.Team;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheatSheetSummaryFragment extends Fragment {

    /**
     * Argument key for this fragment's page index, compared against
     * ViewPagerPageSelectedEvent.page so only the page just selected refreshes.
     */
    static final String ARG_VIEWPAGER_POS = "arg_view_pager_pos";
    static final String STATE_SHOW_BY_TEAM_SUMMARY = "state_show_by_team_summary";
    static final String STATE_BY_TEAM_SPINNER_POS = "state_by_team_spinner_pos";
    static final String STATE_BY_ROUND_SPINNER_POS = "state_by_round_spinner_pos";

    static final String TEAM_TAG = "team";
    static final String ROUND_TAG = "round";

    /**
     * Host activity cast in onAttach; refresh asks it for the current cheat sheet on every call.
     */
    CheatSheetListener cheatSheetListener;
    /**
     * True for the by-team mode, false for by-round; the show methods return without drawing when
     * it does not match them.
     */
    boolean showByTeam;

    CheatSheet cheatSheet;
    String curLeagueId;
    /**
     * Player data keyed by player id, built by LoadCheatSheetPlayersTask; stays null until the
     * first load finishes, which the spinner listeners check before drawing.
     */
    Map<String, CheatSheetPlayer> cheatSheetPlayers;

    TextView byTeamButton;
    TextView byRoundButton;
    Spinner byTeamSpinner;
    Spinner byRoundSpinner;
    ListView listView;
    TextView headerColumn1;
    TextView headerColumn3;

    /**
     * Template slots built in setupSpinners, one per roster slot in roster-position order;
     * showSummaryByTeam clears and refills these same objects on each call.
     */
    List<ByTeamItem> primaryByTeamItems;
    /**
     * Slots shown for the selected team: the template slots plus any extra reserve items appended
     * after them.
     */
    List<ByTeamItem> byTeamItems;
    /**
     * Headers and pick items for every round, interleaved in draft order, built by setupSummary
     * and given player ids by showSummaryAllRounds.
     */
    List<ByRoundItem> playersByRound;
    List<ByRoundItem> byIndividualRoundItems;
    ByTeamArrayAdapter byTeamArrayAdapter;
    AllRoundsArrayAdapter allRoundsArrayAdapter;
    ByRoundArrayAdapter byRoundArrayAdapter;

    // view pager fragments can live across transitions, so we keep track of the spinner's selection state
    // and not update adapter when spinner selection completed event is received
    boolean byRoundSpinnerGuard;
    /**
     * Round spinner position to select when the spinners are built; 0 is the all-rounds entry.
     */
    int restoreByRoundSpinnerPos;
    boolean byTeamSpinnerGuard;
    /**
     * Team spinner position to select when the spinners are built; -1 makes setupSpinners pick the
     * user's own team.
     */
    int restoreByTeamSpinnerPos;

    /**
     * Stores the page index that onEvent(ViewPagerPageSelectedEvent) matches against.
     */
    public static CheatSheetSummaryFragment newInstance(int viewPagerPos) {
        CheatSheetSummaryFragment fragment = new CheatSheetSummaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEWPAGER_POS, viewPagerPos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments are recreated by the platform through this no-argument constructor, so state is
     * passed only through arguments.
     */
    public CheatSheetSummaryFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a message naming the activity, rather than on the first
        // refresh.
        try {
            cheatSheetListener = (CheatSheetListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + CheatSheetListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so events also arrive while it is not resumed;
        // each handler checks isResumed itself.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cheat_sheet_summary, container, false);

        // Restores the mode and both spinner positions; a fresh start shows by team, all rounds
        // and, through -1, the user's own team.
        if (savedInstanceState != null) {
            showByTeam = savedInstanceState.getBoolean(STATE_SHOW_BY_TEAM_SUMMARY);
            restoreByTeamSpinnerPos = savedInstanceState.getInt(STATE_BY_TEAM_SPINNER_POS);
            restoreByRoundSpinnerPos = savedInstanceState.getInt(STATE_BY_ROUND_SPINNER_POS);
        } else {
            showByTeam = true;
            restoreByRoundSpinnerPos = 0;
            restoreByTeamSpinnerPos = -1;
        }

        headerColumn1 = (TextView) view.findViewById(R.id.header_column_1);
        headerColumn3 = (TextView) view.findViewById(R.id.header_column_3);

        byTeamButton = (TextView) view.findViewById(R.id.filter_by_team);
        // The tags are the keys filterOnClickListener switches on to pick the mode.
        byTeamButton.setTag(TEAM_TAG);
        byTeamButton.setOnClickListener(filterOnClickListener);
        byRoundButton = (TextView) view.findViewById(R.id.filter_by_round);
        byRoundButton.setTag(ROUND_TAG);
        byRoundButton.setOnClickListener(filterOnClickListener);

        byTeamSpinner = (Spinner) view.findViewById(R.id.spinner_by_team);
        byRoundSpinner = (Spinner) view.findViewById(R.id.spinner_by_round);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Both item kinds implement SummaryItem; an empty slot or a pick not yet made has
                // no player id, so tapping it does nothing.
                SummaryItem item = (SummaryItem) adapterView.getItemAtPosition(position);
                String playerId = item.getPlayerId();
                if (!TextUtils.isEmpty(playerId)) {
                    String curLeagueId = Util.getCurLeagueId(getActivity());
                    Intent intent = new Intent(getActivity(), CheatSheetActionActivity.class);
                    intent.putExtra(Constants.EXTRA_SPORT, Constants.SPORT_FOOTBALL);
                    intent.putExtra(Constants.EXTRA_LEAGUE_ID, curLeagueId);
                    intent.putExtra(Constants.EXTRA_PLAYER_ID, playerId);
                    startActivity(intent);

                    // The transition depends on the is_landscape resource, sliding in from the
                    // right in landscape and from below otherwise.
                    if (getResources().getBoolean(R.bool.is_landscape)) {
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    } else {
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads the league and cheat sheet; refresh does nothing if neither has
        // changed.
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOW_BY_TEAM_SUMMARY, showByTeam);
        // Stores the spinners' current positions so the recreated fragment selects them again
        // through the restore fields.
        outState.putInt(STATE_BY_TEAM_SPINNER_POS, byTeamSpinner.getSelectedItemPosition());
        outState.putInt(STATE_BY_ROUND_SPINNER_POS, byRoundSpinner.getSelectedItemPosition());
    }

    public void onEvent(Event.ViewPagerPageSelectedEvent event) {
        // Several pages receive the same event, so only the page whose stored index matches, and
        // only while resumed, reloads.
        if (getArguments().getInt(ARG_VIEWPAGER_POS) == event.page && isResumed()) {
            refresh();
        }
    }

    /**
     * Received but deliberately ignored, since the page-selected event already triggers the
     * refresh.
     */
    public void onEvent(Event.PageSettledEvent event) {
        // onEvent(Event.ViewPagerPageSelectedEvent event) should have handled the refresh
    }

    public void onEvent(Event.RefreshCheatSheetEvent event) {
        // Even when a player changed, refresh rebuilds only if the listener now returns a
        // different CheatSheet instance or the league changed.
        if (isResumed() && event.isPlayerChanged()) {
            refresh();
        }
    }

    /**
     * Switches mode from the tapped filter's tag, updating the spinner visibility and colours
     * first and then drawing the list for that mode.
     */
    View.OnClickListener filterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            switch (tag) {
                case TEAM_TAG:
                    showByTeam = true;
                    enableByTeamViews();
                    showSummaryByTeam();
                    break;
                case ROUND_TAG:
                    showByTeam = false;
                    enableByRoundViews();
                    showSummaryByRounds();
                    break;
            }
        }
    };

    /**
     * Rebuilds only on change: the league is compared by id and the cheat sheet by reference, so a
     * cheat sheet mutated in place counts as unchanged. On the first call curLeagueId is null, so
     * the league counts as changed and setupSpinners runs before setupSummary. An empty league id
     * skips everything.
     */
    void refresh() {
        String tmpCurLeagueId = Util.getCurLeagueId(getActivity());
        if (!TextUtils.isEmpty(tmpCurLeagueId)) {
            boolean hasLeagueChanged = !tmpCurLeagueId.equals(curLeagueId);
            CheatSheet tmpCheatSheet = cheatSheetListener.getCheatSheet();
            boolean hasCheatSheetChanged = cheatSheet != tmpCheatSheet;
            if (hasLeagueChanged || hasCheatSheetChanged) {
                cheatSheet = tmpCheatSheet;
                curLeagueId = tmpCurLeagueId;

                // if user switched to a diff league, rebuild our spinners
                if (hasLeagueChanged) {
                    // setupSpinners also builds primaryByTeamItems and byTeamArrayAdapter, which
                    // showSummaryByTeam needs; it must run before the load task draws the list.
                    setupSpinners();
                }
                setupSummary();
            }
        }
    }

    /**
     * A header starts each block of numTeams picks, and pick numbers count across rounds. With 10
     * teams and 20 picks: header "1", picks "1" to "10", header "2", picks "11" to "20". The draft
     * order must be non-empty whenever there are picks, because i % numTeams divides by it.
     */
    void setupSummary() {
        if (cheatSheet != null) {
            int numTeams = cheatSheet.getDraftOrder().size();
            int curRound = 1;

            playersByRound = new ArrayList<>();

            List<DraftPick> draftPicks = cheatSheet.getDraftPicks();

            // build the list items that will show up for by round
            // do this on the main thread, since it's only data lookup and does not require db lookups
            for (int i=0; i<draftPicks.size(); i++) {
                DraftPick draftPick = draftPicks.get(i);

                if (i % numTeams == 0) {
                    ByRoundItem byRoundItem = ByRoundItem.createHeader(Integer.toString(curRound));
                    playersByRound.add(byRoundItem);
                    curRound++;
                }

                ByRoundItem byRoundItem = ByRoundItem.createItem(Integer.toString(i + 1), draftPick.getTeamName());
                playersByRound.add(byRoundItem);
            }

            // Both round adapters are rebuilt for each summary and get the player map only when
            // the load task finishes; byTeamArrayAdapter is built in setupSpinners instead.
            allRoundsArrayAdapter = new AllRoundsArrayAdapter(getActivity(), cheatSheet);
            allRoundsArrayAdapter.addAll(playersByRound);

            byRoundArrayAdapter = new ByRoundArrayAdapter(getActivity(), cheatSheet);

            // load the drafted players' data in the background
            new LoadCheatSheetPlayersTask().execute(cheatSheet.getDraftedPlayerIds());
        }
    }

    /**
     * Team names follow the draft order, and the user's team is the one whose id matches the
     * league's team id; if none matches, myTeamSpinnerPos stays -1.
     */
    void setupSpinners() {
        if (cheatSheet != null) {
            List<String> roundNames = new ArrayList<>();
            List<String> teamNames = new ArrayList<>();
            int myTeamSpinnerPos = -1;


            // add the by team spinner
            List<Team> teams = cheatSheet.getDraftOrder();
            for (int i=0; i<teams.size(); i++) {
                Team team = teams.get(i);
                teamNames.add(team.getTeamName());

                if (cheatSheet.getLeague().getTeamId().equals(team.getTeamId())) {
                    myTeamSpinnerPos = i;
                }
            }

            if (restoreByTeamSpinnerPos == -1) {
                // spinner will default to my team if we don't have a state to restore to
                restoreByTeamSpinnerPos = myTeamSpinnerPos;
            }

            ArrayAdapter<String> teamAdapter = new ArrayAdapter<>(getActivity(), R.layout.cheat_sheet_simple_spinner_item, teamNames);
            teamAdapter.setDropDownViewResource(R.layout.cheat_sheet_simple_spinner_dropdown_item);
            byTeamSpinner.setAdapter(teamAdapter);
            // setSelection makes the spinner report a selection later; the guard lets the listener
            // skip that first callback so building the spinner does not redraw the list by itself.
            byTeamSpinnerGuard = true;
            byTeamSpinner.setSelection(restoreByTeamSpinnerPos);
            byTeamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (byTeamSpinnerGuard) {
                        byTeamSpinnerGuard = false;
                    } else if (cheatSheetPlayers != null) {
                        // A recreated spinner reports its selection again; until the players have
                        // loaded, the load task shows the summary.
                        showSummaryByTeam();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // add the by round spinner
            roundNames.add(getString(R.string.all_rounds));
            for (int i=0; i<cheatSheet.getMaxRounds(); i++) {
                roundNames.add(getString(R.string.round_num, i + 1));
            }

            ArrayAdapter<String> roundAdapter = new ArrayAdapter<>(getActivity(), R.layout.cheat_sheet_simple_spinner_item, roundNames);
            roundAdapter.setDropDownViewResource(R.layout.cheat_sheet_simple_spinner_dropdown_item);

            byRoundSpinner.setAdapter(roundAdapter);
            byRoundSpinnerGuard = true;
            byRoundSpinner.setSelection(restoreByRoundSpinnerPos);
            byRoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (byRoundSpinnerGuard) {
                        byRoundSpinnerGuard = false;
                    } else if (cheatSheetPlayers != null) {
                        // As for the team spinner.
                        showSummaryByRounds();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // setup the basic by team items
            primaryByTeamItems = new ArrayList<>();
            byTeamArrayAdapter = new ByTeamArrayAdapter(getActivity(), cheatSheet);
            for (String pos : cheatSheet.getRosterPositions()) {
                if (!"RES".equals(pos)) {
                    int max = cheatSheet.getTeamRosterPositionMax(pos);
                    for (int i=0; i<max; i++) {
                        ByTeamItem byTeamItem = new ByTeamItem();
                        byTeamItem.rosterPosition = pos.replaceAll("-", " ");
                        primaryByTeamItems.add(byTeamItem);
                    }
                }
            }

            if (cheatSheet.getNumDefaultReserves() > 0) {
                for (int i=0; i<cheatSheet.getNumDefaultReserves(); i++) {
                    ByTeamItem byTeamItem = new ByTeamItem();
                    byTeamItem.rosterPosition = "RES";
                    primaryByTeamItems.add(byTeamItem);
                }
            }

            byTeamArrayAdapter.addAll(primaryByTeamItems);
        }
    }

    void enableByTeamViews() {
        byTeamSpinner.setVisibility(View.VISIBLE);
        byTeamButton.setTextColor(getResources().getColor(R.color.filter_text_active));

        byRoundSpinner.setVisibility(View.GONE);
        byRoundButton.setTextColor(getResources().getColor(R.color.filter_text_inactive));
    }

    void enableByRoundViews() {
        byTeamSpinner.setVisibility(View.GONE);
        byTeamButton.setTextColor(getResources().getColor(R.color.filter_text_inactive));

        byRoundSpinner.setVisibility(View.VISIBLE);
        byRoundButton.setTextColor(getResources().getColor(R.color.filter_text_active));
    }

    /**
     * Clears the shared template slots, then walks the positions in the same order setupSpinners
     * used, filling each position's slots from its first slot and jumping over the unfilled rest.
     * Example: WR max 2 with one drafted WR fills the first WR slot; the index moves 1 for the
     * player and 1 for the skip, landing on the next position. The roster map is read without null
     * checks, so it must hold a list, possibly empty, for every non-RES position and for RES.
     */
    void showSummaryByTeam() {
        if (showByTeam) {
            headerColumn1.setText(getString(R.string.header_pos));
            headerColumn3.setText(getString(R.string.header_eligibility));

            if (byTeamItems == null) {
                byTeamItems = new ArrayList<>();
            }
            byTeamItems.clear();
            for (ByTeamItem byTeamItem : primaryByTeamItems) {
                byTeamItem.reset();
            }

            byTeamItems.addAll(primaryByTeamItems);
            int curItemIndex;

            String teamName = (String) byTeamSpinner.getSelectedItem();
            Map<String, List<String>> teamDraftRoster = cheatSheet.getTeamDraftRoster(teamName);
            curItemIndex = 0;
            for (String pos : cheatSheet.getRosterPositions()) {
                if (!"RES".equals(pos)) {
                    List<String> playerIds = teamDraftRoster.get(pos);
                    int skip = cheatSheet.getTeamRosterPositionMax(pos) - playerIds.size();

                    for (String pid : playerIds) {
                        ByTeamItem byTeamItem = byTeamItems.get(curItemIndex);
                        byTeamItem.playerId = pid;
                        curItemIndex++;
                    }
                    curItemIndex += skip;
                }
            }

            // The first reserves fill the default RES slots and any further ones become new RES
            // items appended at the end. Example: 3 default slots and 5 reserves fill 3 slots and
            // append 2; with 2 reserves, 2 slots fill, the third stays empty and
            // numAdditionalReserves is -1, so nothing is appended.
            List<String> playerIds = teamDraftRoster.get("RES");
            int numAdditionalReserves = playerIds.size() - cheatSheet.getNumDefaultReserves();

            if (cheatSheet.getNumDefaultReserves() > 0) {
                int numReservesToFill;
                if (playerIds.size() <= cheatSheet.getNumDefaultReserves()) {
                    numReservesToFill = playerIds.size();
                } else {
                    numReservesToFill = cheatSheet.getNumDefaultReserves();
                }

                for (int i=0; i<numReservesToFill; i++) {
                    ByTeamItem byTeamItem = byTeamItems.get(curItemIndex);
                    byTeamItem.reset();
                    byTeamItem.playerId = playerIds.get(i);
                    curItemIndex++;
                }
            }

            if (numAdditionalReserves > 0) {
                int curPidIndex = cheatSheet.getNumDefaultReserves();

                for (int i=0; i<numAdditionalReserves; i++) {
                    String pid = playerIds.get(curPidIndex);
                    ByTeamItem byTeamItem = new ByTeamItem();
                    byTeamItem.rosterPosition = "RES";
                    byTeamItem.playerId = pid;
                    byTeamItems.add(byTeamItem);
                    curPidIndex++;
                }
            }

            // The adapter keeps its own list, so it is cleared and refilled from byTeamItems;
            // re-setting it makes the list show this adapter after a mode switch.
            byTeamArrayAdapter.clear();
            byTeamArrayAdapter.addAll(byTeamItems);
            byTeamArrayAdapter.notifyDataSetChanged();
            listView.setAdapter(byTeamArrayAdapter);
        }
    }

    /**
     * Spinner position 0 shows every round with headers; any other position shows that round's
     * picks alone.
     */
    void showSummaryByRounds() {
        if (!showByTeam) {
            headerColumn1.setText(getString(R.string.header_pick_num));
            headerColumn3.setText(getString(R.string.header_team));
            if (byRoundSpinner.getSelectedItemPosition() == 0) {
                showSummaryAllRounds();
            } else {
                showSummaryByIndividualRound();
            }
        }
    }

    /**
     * setupSummary added the items in draft-pick order, so the k-th non-header item gets the k-th
     * pick's player, or none if that pick has not been made.
     */
    void showSummaryAllRounds() {
        int curDraftPick = 0;
        for (ByRoundItem byRoundItem : playersByRound) {
            if (TextUtils.isEmpty(byRoundItem.round)) {
                DraftPick draftPick = cheatSheet.getDraftPicks().get(curDraftPick);
                byRoundItem.playerId = draftPick.getPlayerId();
                curDraftPick++;
            }
        }
        listView.setAdapter(allRoundsArrayAdapter);
    }

    /**
     * Copies the existing item objects as they are, so the player ids shown are those last
     * assigned by showSummaryAllRounds.
     */
    void showSummaryByIndividualRound() {
        if (byIndividualRoundItems == null) {
            byIndividualRoundItems = new ArrayList<>();
        }
        byIndividualRoundItems.clear();

        // The spinner position equals the round number because entry 0 is the all-rounds option,
        // so position 2 with 10 teams collects picks 11 to 20.
        int curRound = byRoundSpinner.getSelectedItemPosition();
        boolean start = false;

        for (ByRoundItem byRoundItem : playersByRound) {
            if (!TextUtils.isEmpty(byRoundItem.round)) {
                if (start) {
                    break;
                }

                int round = Integer.parseInt(byRoundItem.round);
                if (round == curRound) {
                    // curRound of the spinner starts with 1 (0 is the all rounds option)
                    // so show the items following this round's header
                    start = true;
                    continue;
                }
            }

            if (start) {
                byIndividualRoundItems.add(byRoundItem);
            }
        }

        byRoundArrayAdapter.clear();
        byRoundArrayAdapter.addAll(byIndividualRoundItems);
        listView.setAdapter(byRoundArrayAdapter);
    }

    /**
     * Common type for list rows, so the item-click handler can read a player id from either mode's
     * items.
     */
    interface SummaryItem {
        public String getPlayerId();
    }

    /**
     * One roster slot: a fixed position label and an optional player id, where null or empty means
     * the slot is unfilled.
     */
    static class ByTeamItem implements SummaryItem {
        public String rosterPosition;
        public String playerId;

        /**
         * Clears only the player, so the slot keeps its position label when it is reused for
         * another team.
         */
        public void reset() {
            playerId = null;
        }
        @Override
        public String getPlayerId() {
            return playerId;
        }
    }

    /**
     * Draws roster slots; it passes resource id 0 to ArrayAdapter because getView inflates its own
     * row layout.
     */
    static class ByTeamArrayAdapter extends ArrayAdapter<ByTeamItem> {

        CheatSheet cheatSheet;
        Map<String, CheatSheetPlayer> cheatSheetPlayers;

        public ByTeamArrayAdapter(Context context, CheatSheet cheatSheet) {
            super(context, 0);
            this.cheatSheet = cheatSheet;
        }

        /**
         * The map is shared with the fragment and the other two adapters; it must be set before
         * any row with a player id is drawn.
         */
        void setCheatSheetPlayers(Map<String, CheatSheetPlayer> cheatSheetPlayers) {
            this.cheatSheetPlayers = cheatSheetPlayers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view = convertView;
            ByTeamItem byTeamItem = getItem(position);

            if (view == null) {
                vh = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.cheat_sheet_summary_by_team_listview_item, parent, false);
                vh.rosterPosition = (TextView) view.findViewById(R.id.player_roster_position);
                vh.playerName = (TextView) view.findViewById(R.id.player_name);
                vh.playerByline = (TextView) view.findViewById(R.id.player_byline);
                vh.playerEligibility = (TextView) view.findViewById(R.id.player_eligibility);
                view.setTag(vh);
            }

            vh = (ViewHolder) view.getTag();

            // An empty slot shows just its position label and clears the other fields, since
            // recycled rows may still hold another player's text.
            if (TextUtils.isEmpty(byTeamItem.playerId)) {
                vh.rosterPosition.setText(byTeamItem.rosterPosition);
                vh.playerName.setText("");
                vh.playerByline.setText("");
                vh.playerEligibility.setText("");
            } else {
                CheatSheetPlayer cheatSheetPlayer = cheatSheetPlayers.get(byTeamItem.playerId);
                vh.rosterPosition.setText(byTeamItem.rosterPosition);
                vh.playerName.setText(cheatSheetPlayer.getName());

                String byline = getContext().getString(R.string.player_byline, cheatSheetPlayer.getPosition(), cheatSheetPlayer.getProTeam(), cheatSheetPlayer.getBye());
                vh.playerByline.setText(byline);
                // Eligibility is stored comma-separated without spaces, so "RB,WR" is shown as
                // "RB, WR".
                vh.playerEligibility.setText(cheatSheetPlayer.getEligibility().replace(",", ", "));
            }

            return view;
        }

        static class ViewHolder {
            TextView rosterPosition;
            TextView playerName;
            TextView playerByline;
            TextView playerEligibility;
        }
    }

    /**
     * One row of the round lists: a header when round is set, otherwise a pick with its overall
     * number, drafting team and optional player id. Code tells the two apart by whether round is
     * empty.
     */
    static class ByRoundItem implements SummaryItem {
        public String round;
        public String pick;
        public String teamName;
        public String playerId;

        public static ByRoundItem createHeader(String round) {
            return new ByRoundItem(round, null, null);
        }

        public static ByRoundItem createItem(String pick, String teamName) {
            return new ByRoundItem(null, pick, teamName);
        }

        private ByRoundItem(String round, String pick, String teamName) {
            this.round = round;
            this.pick = pick;
            this.teamName = teamName;
        }

        @Override
        public String getPlayerId() {
            return playerId;
        }

        @Override
        public String toString() {
            return "[SUMMARY PLAYER] " + pick + " " + playerId + " " + teamName;
        }
    }

    /**
     * Draws a single round's picks in one row layout, since showSummaryByIndividualRound leaves
     * out the header items.
     */
    static class ByRoundArrayAdapter extends ArrayAdapter<ByRoundItem> {

        CheatSheet cheatSheet;
        Map<String, CheatSheetPlayer> cheatSheetPlayers;

        public ByRoundArrayAdapter(Context context, CheatSheet cheatSheet) {
            super(context, 0);
            this.cheatSheet = cheatSheet;
        }

        void setCheatSheetPlayers(Map<String, CheatSheetPlayer> cheatSheetPlayers) {
            this.cheatSheetPlayers = cheatSheetPlayers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view = convertView;
            ByRoundItem byRoundItem = getItem(position);

            if (view == null) {
                vh = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.cheat_sheet_summary_by_round_listview_item, parent, false);
                vh.pick = (TextView) view.findViewById(R.id.player_pick);
                vh.playerName = (TextView) view.findViewById(R.id.player_name);
                vh.playerPositionAndTeam = (TextView) view.findViewById(R.id.player_position_and_team);
                vh.teamName = (TextView) view.findViewById(R.id.player_team);
                view.setTag(vh);
            }

            vh = (ViewHolder) view.getTag();

            // A pick not yet made still shows its number and team; the player fields are cleared
            // so a recycled row keeps no old name.
            if (TextUtils.isEmpty(byRoundItem.playerId)) {
                vh.pick.setText(byRoundItem.pick);
                vh.playerName.setText("");
                vh.playerPositionAndTeam.setText("");
                vh.teamName.setText(byRoundItem.teamName);
            } else {
                CheatSheetPlayer cheatSheetPlayer = cheatSheetPlayers.get(byRoundItem.playerId);
                vh.pick.setText(byRoundItem.pick);
                vh.playerName.setText(cheatSheetPlayer.getName());
                String positionAndProTeam = getContext().getString(R.string.player_position_and_pro_team, cheatSheetPlayer.getPosition(), cheatSheetPlayer.getProTeam());
                vh.playerPositionAndTeam.setText(positionAndProTeam);
                vh.teamName.setText(byRoundItem.teamName);
            }

            return view;
        }

        static class ViewHolder {
            TextView pick;
            TextView playerName;
            TextView playerPositionAndTeam;
            TextView teamName;
        }
    }

    /**
     * Draws every round, with header rows between the blocks of picks, using two row layouts.
     */
    static class AllRoundsArrayAdapter extends ArrayAdapter<ByRoundItem> {

        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_ITEM = 1;

        CheatSheet cheatSheet;
        Map<String, CheatSheetPlayer> cheatSheetPlayers;

        public AllRoundsArrayAdapter(Context context, CheatSheet cheatSheet) {
            super(context, 0);
            this.cheatSheet = cheatSheet;
        }

        void setCheatSheetPlayers(Map<String, CheatSheetPlayer> cheatSheetPlayers) {
            this.cheatSheetPlayers = cheatSheetPlayers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view = convertView;
            ByRoundItem byRoundItem = getItem(position);

            if (view == null) {
                vh = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The holder records which layout it was made for, and ListView only hands back
                // recycled views of the same type, so binding can trust vh.viewType.
                int viewType = getItemViewType(position);

                switch (viewType) {
                    case VIEW_TYPE_HEADER:
                        view = layoutInflater.inflate(R.layout.cheat_sheet_summary_item_header_1, parent, false);
                        vh.header = (TextView) view.findViewById(R.id.header);
                        break;
                    case VIEW_TYPE_ITEM:
                        view = layoutInflater.inflate(R.layout.cheat_sheet_summary_by_round_listview_item, parent, false);
                        vh.pick = (TextView) view.findViewById(R.id.player_pick);
                        vh.playerName = (TextView) view.findViewById(R.id.player_name);
                        vh.playerPositionAndTeam = (TextView) view.findViewById(R.id.player_position_and_team);
                        vh.teamName = (TextView) view.findViewById(R.id.player_team);
                        break;
                }
                vh.viewType = viewType;
                view.setTag(vh);
            }

            vh = (ViewHolder) view.getTag();

            switch (vh.viewType) {
                case VIEW_TYPE_HEADER:
                    vh.header.setText(getContext().getString(R.string.round_num, byRoundItem.round));
                    break;
                case VIEW_TYPE_ITEM:
                    if (TextUtils.isEmpty(byRoundItem.playerId)) {
                        vh.pick.setText(byRoundItem.pick);
                        vh.playerName.setText("");
                        vh.playerPositionAndTeam.setText("");
                        vh.teamName.setText(byRoundItem.teamName);
                    } else {
                        CheatSheetPlayer cheatSheetPlayer = cheatSheetPlayers.get(byRoundItem.playerId);
                        vh.pick.setText(byRoundItem.pick);
                        vh.playerName.setText(cheatSheetPlayer.getName());
                        String positionAndProTeam = getContext().getString(R.string.player_position_and_pro_team, cheatSheetPlayer.getPosition(), cheatSheetPlayer.getProTeam());
                        vh.playerPositionAndTeam.setText(positionAndProTeam);
                        vh.teamName.setText(byRoundItem.teamName);
                    }
                    break;
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            ByRoundItem byRoundItem = getItem(position);
            // Headers are the items created with a round number; picks have none.
            return !TextUtils.isEmpty(byRoundItem.round) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        static class ViewHolder {
            TextView header;
            TextView pick;
            TextView playerName;
            TextView playerPositionAndTeam;
            TextView teamName;
            int viewType;
        }
    }

    /**
     * Reads the drafted players' ranklist rows from the database off the main thread and turns
     * them into the map the adapters draw from.
     */
    private class LoadCheatSheetPlayersTask extends AsyncTask<List<String>, Void, List<CheatSheetPlayer>> {
        // Taken when the task is made, so that a fragment detached meanwhile leaves the load its context.
        Context context = getActivity();

        @Override
        protected List<CheatSheetPlayer> doInBackground(List<String>... params) {
            DraftKitDatabaseHelper dbHelper = DraftKitDatabaseHelper.getInstance(context);
            String leagueId = Util.getCurLeagueId(context);
            List<CheatSheetPlayer> cheatSheetPlayers = new ArrayList<>();

            // params[0] is the drafted-player id list passed from setupSummary; a null cursor
            // yields an empty list, so every drafted slot would have no data.
            Cursor cursor = dbHelper.getRanklistCheatSheetPlayers(Constants.SPORT_FOOTBALL, leagueId, params[0]);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Ranklist ranklist = Ranklist.fromCursor(cursor);

                    // Each row is copied into a CheatSheetPlayer holding only the fields the rows
                    // display.
                    CheatSheetPlayer cheatSheetPlayer = new CheatSheetPlayer.Builder(ranklist.getPlayerId())
                            .rank(ranklist.getDefaultRank())
                            .name(ranklist.getPlayerName())
                            .position(ranklist.getPosition())
                            .proTeam(ranklist.getProTeam())
                            .eligibility(ranklist.getEligibility())
                            .bye(ranklist.getBye())
                            .build();

                    cheatSheetPlayers.add(cheatSheetPlayer);
                }
                cursor.close();
            }

            return cheatSheetPlayers;
        }

        @Override
        protected void onPostExecute(List<CheatSheetPlayer> result) {
            // A fragment detached meanwhile (rotation, leaving the page) shows nothing; a new one
            // loads on its resume.
            if (!isAdded()) {
                return;
            }
            // The map is keyed by player id, so a player returned twice keeps the last row read.
            cheatSheetPlayers = new HashMap<>();
            for (CheatSheetPlayer cheatSheetPlayer : result) {
                cheatSheetPlayers.put(cheatSheetPlayer.getPlayerId(), cheatSheetPlayer);
            }

            allRoundsArrayAdapter.setCheatSheetPlayers(cheatSheetPlayers);
            byTeamArrayAdapter.setCheatSheetPlayers(cheatSheetPlayers);
            byRoundArrayAdapter.setCheatSheetPlayers(cheatSheetPlayers);

            // Drawing only happens here or on a later user action, so setting the button and
            // spinner state here also brings the restored mode into view.
            if (showByTeam) {
                enableByTeamViews();
                showSummaryByTeam();
            } else {
                enableByRoundViews();
                showSummaryByRounds();
            }
        }
    }
}
