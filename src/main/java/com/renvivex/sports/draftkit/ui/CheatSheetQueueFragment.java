/*
 * Shows the current cheat sheet's player queue as a drag-reorderable list on one view pager page,
 * and writes the new order back. On resume, on selection of this page or on a refresh event,
 * refresh compares the current league id and the host's cheat sheet with the cached ones and
 * rebuilds only when one of them differs. Building loads ranklist rows in a background task and
 * orders them by the sheet's queue ids. An observer on the loaded adapter marks the queue dirty.
 * savePlayerQueue then copies the adapter order into the sheet's queue and asks the host to save,
 * on pause or when another page is selected.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.CheatSheetPlayer;
import com.renvivex.sports.draftkit.model.Ranklist;
import com.renvivex.sports.draftkit.widget.DynamicListView;
import com.renvivex.sports.draftkit.widget.StableArrayAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheatSheetQueueFragment extends Fragment {
    /**
     * Key for the pager position given to newInstance; onEvent compares it with the selected page
     * to tell whether this fragment is showing.
     */
    static final String ARG_VIEWPAGER_POS = "arg_view_pager_pos";

    DynamicListView<CheatSheetPlayer> dynamicListView;

    PlayerQueueAdapter adapter;

    CheatSheetListener cheatSheetListener;

    CheatSheet cheatSheet;

    /**
     * League id the shown queue was built for; reset to null in onCreate so the first refresh with
     * a non-empty id always builds.
     */
    String curLeagueId;

    /**
     * Set by dataSetObserver and cleared by savePlayerQueue. Only an adapter from a finished load
     * registers the observer, so the empty list built for a null sheet never marks the queue
     * dirty.
     */
    boolean queueIsDirty;

    public static CheatSheetQueueFragment newInstance(int viewPagerPos) {
        CheatSheetQueueFragment fragment = new CheatSheetQueueFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEWPAGER_POS, viewPagerPos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement CheatSheetListener, since refresh and savePlayerQueue read and
        // save the sheet through it.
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
        // Registered until onDestroy, so events also arrive while paused; the handlers either only
        // save or check isResumed before rebuilding.
        EventBus.getDefault().register(this);
        curLeagueId = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cheat_sheet_queue, container, false);
        dynamicListView = (DynamicListView<CheatSheetPlayer>) view.findViewById(R.id.dynamic_listview);
        dynamicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dynamicListView.setEmptyView(view.findViewById(R.id.dynmiac_list_view_empty));
        dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set in getView; a row without one does nothing on
                // click.
                if (view.getTag() != null) {
                    PlayerQueueAdapter.ViewHolder vh = (PlayerQueueAdapter.ViewHolder) view.getTag();
                    // A touch on the drag handle sets this flag before the click is delivered, so
                    // a tap on the handle shows the long-press hint instead of opening the player.
                    // Clearing it here lets the next tap open normally.
                    if (vh.playerMovePressed) {
                        vh.playerMovePressed = false;
                        Toast.makeText(getActivity(), R.string.long_press_to_move_player, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        CheatSheetPlayer player = (CheatSheetPlayer) parent.getItemAtPosition(position);
                        // This local hides the field and reads the league id again from Util
                        // rather than using the cached one.
                        String curLeagueId = Util.getCurLeagueId(getActivity());
                        Intent intent = new Intent(getActivity(), CheatSheetActionActivity.class);
                        intent.putExtra(Constants.EXTRA_SPORT, Constants.SPORT_FOOTBALL);
                        intent.putExtra(Constants.EXTRA_LEAGUE_ID, curLeagueId);
                        intent.putExtra(Constants.EXTRA_PLAYER_ID, player.getPlayerId());
                        startActivity(intent);
                        if (getResources().getBoolean(R.bool.is_landscape)) {
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        } else {
                            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists a reordered queue before the fragment leaves the screen; nothing is written
        // unless the adapter reported a change.
        savePlayerQueue();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds player queue if required.
     */
    void refresh() {
        String tmpCurLeagueId = Util.getCurLeagueId(getActivity());
        // With a null or empty league id the current list stays as it is.
        if (!TextUtils.isEmpty(tmpCurLeagueId)) {
            boolean hasLeagueChanged = !tmpCurLeagueId.equals(curLeagueId);
            CheatSheet tmpCheatSheet = cheatSheetListener.getCheatSheet();
            // This is an identity check. The same sheet object with an edited queue does not count
            // as changed; only a different object returned by the host does.
            boolean sheetChanged = cheatSheet != tmpCheatSheet;

            if (hasLeagueChanged || sheetChanged) {
                // The cache is updated before the load starts, so a second refresh during the load
                // finds nothing changed and starts no second task.
                cheatSheet = tmpCheatSheet;
                curLeagueId = tmpCurLeagueId;
                buildPlayerQueue();
            }
        }
    }

    void buildPlayerQueue() {
        // If cheat sheet is null, simple build empty view.
        if (cheatSheet == null) {
            // The same list instance goes to the adapter and to the list view, as in the loaded
            // branch.
            List<CheatSheetPlayer> cheatSheetPlayers = new ArrayList<>();
            adapter = new PlayerQueueAdapter(getActivity(), cheatSheetPlayers);
            dynamicListView.setAdapter(adapter);
            dynamicListView.setItemList(cheatSheetPlayers);
            adapter.rebuildMapIds();
            adapter.notifyDataSetChanged();
        } else {
            // The order of these ids sets the display order once the load finishes.
            List<String> playerIds = cheatSheet.getPlayerQueue();
            new LoadCheatSheetPlayersTask().execute(playerIds);
        }
    }

    void savePlayerQueue() {
        if (queueIsDirty) {
            // The flag is cleared before the empty check, so a change reported on an empty adapter
            // is dropped and the stored queue keeps its old contents.
            queueIsDirty = false;
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }
            // The sheet is fetched from the host again instead of using the cached field. Its
            // queue list is cleared and refilled in place, so that list must be mutable. For
            // example, after dragging C above A, the ids [A, B, C] become [C, A, B].
            CheatSheet cheatSheet = cheatSheetListener.getCheatSheet();
            List<String> queue = cheatSheet.getPlayerQueue();
            queue.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                CheatSheetPlayer cheatSheetPlayer = adapter.getItem(i);
                queue.add(cheatSheetPlayer.getPlayerId());
            }
            cheatSheetListener.saveDraftKitChanges();
        }
    }

    public void onEvent(Event.ViewPagerPageSelectedEvent event) {
        // if we are not the selected page, save queue and return.
        if (getArguments().getInt(ARG_VIEWPAGER_POS) != event.page) {
            savePlayerQueue();
        } else if(isResumed()) {
            refresh();
        }
    }

    public void onEvent(Event.PageSettledEvent event) {
    }

    public void onEvent(Event.RefreshCheatSheetEvent event) {
        if (isResumed()) {
            refresh();
        }
    }

    /**
     * Holds the queue rows; rebuildMapIds must be called after each new adapter is filled, as both
     * build paths do.
     */
    static class PlayerQueueAdapter extends StableArrayAdapter<CheatSheetPlayer> {
        public PlayerQueueAdapter(Context context, List<CheatSheetPlayer> players) {
            super(context, 0, players);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cheat_sheet_queue_listview_item, parent, false);
                // Build view holder
                ViewHolder vh = new ViewHolder();
                vh.playerRank = (TextView) view.findViewById(R.id.player_rank);
                vh.playerName = (TextView) view.findViewById(R.id.player_name);
                vh.playerPositionAndTeam = (TextView) view.findViewById(R.id.player_position);
                vh.playerMove = (ImageView) view.findViewById(R.id.player_drag);
                view.setTag(vh);
            }

            CheatSheetPlayer player = getItem(position);
            ViewHolder vh = (ViewHolder) view.getTag();
            vh.playerRank.setText(player.getRank());
            vh.playerName.setText(player.getName());
            vh.playerPositionAndTeam.setText(getContext().getString(R.string.player_position_and_pro_team,
                    player.getPosition(), player.getProTeam()));
            // onTouch reads the ViewHolder from the handle's parent view, not from this tag, so
            // the handle must be a direct child of the row root.
            vh.playerMove.setTag(view);
            vh.playerMove.setOnTouchListener(playerMoveOnTouchListener);
            // Recycled rows start with the flag cleared, so a press left over from an earlier row
            // is not kept.
            vh.playerMovePressed = false;
            return view;
        }

        View.OnTouchListener playerMoveOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = (View) v.getParent();
                ViewHolder vh = (ViewHolder) parent.getTag();
                // Returning false leaves the touch unconsumed, so the list view still receives it
                // for long-press dragging.
                vh.playerMovePressed = true;
                return false;
            }
        };

        static class ViewHolder {
            TextView playerRank;
            TextView playerName;
            TextView playerPositionAndTeam;
            ImageView playerMove;
            boolean playerMovePressed;
        }
    }

    /**
     * The ids are kept in a field so that onPostExecute can order the results.
     */
    private class LoadCheatSheetPlayersTask extends AsyncTask<List<String>, Void, Map<String, CheatSheetPlayer>> {
        List<String> playerIds;
        // Taken when the task is made, so that a fragment detached meanwhile leaves the load its context.
        Context context = getActivity();

        @Override
        protected Map<String, CheatSheetPlayer> doInBackground(List<String>... params) {
            DraftKitDatabaseHelper dbHelper = DraftKitDatabaseHelper.getInstance(context);
            // The league id is read again when the task runs, so it can differ from curLeagueId if
            // the league changed in between.
            String leagueId = Util.getCurLeagueId(context);
            Map<String, CheatSheetPlayer> cheatSheetPlayers = new HashMap<>();
            playerIds = params[0];
            Cursor cursor = dbHelper.getRanklistCheatSheetPlayers(Constants.SPORT_FOOTBALL, leagueId, params[0]);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Ranklist ranklist = Ranklist.fromCursor(cursor);
                    CheatSheetPlayer cheatSheetPlayer = new CheatSheetPlayer.Builder(ranklist.getPlayerId())
                        .rank(ranklist.getDefaultRank())
                        .name(ranklist.getPlayerName())
                        .position(ranklist.getPosition())
                        .proTeam(ranklist.getProTeam())
                        .eligibility(ranklist.getEligibility())
                        .bye(ranklist.getBye())
                        .build();
                    // Keyed by player id, so a repeated cursor row keeps its last copy. A repeated
                    // id in the queue shows that same player once for each occurrence, e.g. queue
                    // [a, b, a] gives three rows.
                    cheatSheetPlayers.put(cheatSheetPlayer.getPlayerId(), cheatSheetPlayer);
                }
                cursor.close();
            }


            return cheatSheetPlayers;
        }

        @Override
        protected void onPostExecute(Map<String, CheatSheetPlayer> cheatSheetPlayers) {
            // A fragment detached meanwhile (rotation, back) shows nothing; a new one loads on its resume.
            if (!isAdded()) {
                return;
            }
            List<CheatSheetPlayer> queue = new ArrayList<>();
            // Order comes from the cheat sheet's queue, not from the cursor. A queued id with no
            // ranklist row is left out.
            for (String pid: playerIds) {
                if (cheatSheetPlayers.containsKey(pid)) {
                    queue.add(cheatSheetPlayers.get(pid));
                }
            }
            adapter = new PlayerQueueAdapter(getActivity(), queue);
            dynamicListView.setAdapter(adapter);
            dynamicListView.setItemList(queue);
            adapter.rebuildMapIds();
            adapter.notifyDataSetChanged();
            // The observer is registered after the initial notifyDataSetChanged, so loading does
            // not mark the queue dirty; only later changes such as drags do.
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            queueIsDirty = true;
        }
    };
}
