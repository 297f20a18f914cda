/*
 * Lets the user set how many players each roster position holds, in a list built from the cheat
 * sheet the host activity supplies, with each group's name as a header above its positions.
 * Tapping a position opens a number-picker dialog that posts the chosen count over the default
 * EventBus back to this fragment, which updates that row and marks the settings dirty. Saving
 * copies every row's count into its Position, enables only positions with a nonzero count, asks
 * the host to rebuild and save, and hides input until a network-error or rank-list-updated event
 * returns the state to idle. Picked counts and the state are carried across re-creation in the
 * instance bundle.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.SettingsItem;
import com.renvivex.sports.draftkit.model.teamrosters.Group;
import com.renvivex.sports.draftkit.model.teamrosters.Position;
import com.renvivex.sports.draftkit.widget.SettingsAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LeagueRosterSettingsFragment extends ListFragment {

    /**
     * Setting id given to every position row so onListItemClick knows to open the count dialog for
     * it.
     */
    static final int SETTING_EDIT_ROSTER_POSITION = 0;

    public static final String TAG = "roster_settings";
    static final String STATE_CUR_STATE = "state_cur_state";
    static final String STATE_POSITION_COUNTS = "state_position_counts";

    SettingsAdapter adapter;

    CheatSheet cheatSheet;
    List<SettingsItem> settingsItems;
    /**
     * Stays IDLE except while a save is in flight; any other value keeps the list and menu hidden.
     */
    LeagueRosterSettingsActivity.State curState;
    LeagueSettingsListener leagueSettingsListener;

    /**
     * Carries the list position (headers included) and the picked count from the dialog to
     * onEvent(UpdatePositionCountEvent). Row is usable as a settingsItems index because the
     * adapter holds the same items in the same order.
     */
    static class UpdatePositionCountEvent {

        public int row;
        public int count;

        public UpdatePositionCountEvent(int row, int count) {
            this.row = row;
            this.count = count;
        }

    }

    public static class PositionCountDialog extends DialogFragment {

        static final String STATE_POS_COUNT = "state_pos_count";
        public static final String TAG = "position_count_dialog";
        /**
         * Lower bound of the picker; a count of zero makes the save step disable that position.
         */
        static final int MIN_POS = 0;

        static final String ARG_ROW = "row";
        static final String ARG_POSITION = "position";
        static final String ARG_COUNT = "count";

        NumberPicker np;

        /**
         * Values travel as fragment arguments, so they are still available when the dialog is
         * re-created.
         */
        public static PositionCountDialog newInstance(int row, String position, int count) {
            PositionCountDialog f = new PositionCountDialog();
            Bundle b = new Bundle();
            b.putInt(ARG_ROW, row);
            b.putString(ARG_POSITION, position);
            b.putInt(ARG_COUNT, count);
            f.setArguments(b);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_number_picker, null);

            // Final so the OK listener can capture it and send it back unchanged in the event.
            final int row = getArguments().getInt(ARG_ROW);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder
                .setView(v)
                .setTitle(getArguments().getString(ARG_POSITION))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().cancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads np when OK is pressed, not when the builder is set up, so np only
                        // has to be assigned before create returns.
                        EventBus.getDefault().post(new UpdatePositionCountEvent(row, np.getValue()));
                        getDialog().dismiss();
                    }
                });

            np = (NumberPicker)v.findViewById(R.id.numberPicker);

            np.setMinValue(MIN_POS);
            np.setMaxValue(Constants.TEAM_ROSTERS_POSITION_MAX);

            // A value saved during re-creation wins over the initial count, so a pick in progress
            // survives rotation.
            if (savedInstanceState != null)
                np.setValue(savedInstanceState.getInt(STATE_POS_COUNT));
            else
                np.setValue(getArguments().getInt(ARG_COUNT));

            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(STATE_POS_COUNT, np.getValue());
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement LeagueSettingsListener; onActivityCreated and the save path
            // both call through it.
            leagueSettingsListener = (LeagueSettingsListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement " + LeagueSettingsListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so dialog events reach this fragment for
        // its whole life.
        EventBus.getDefault().register(this);
        // Default only; onActivityCreated replaces it with the saved state when one exists.
        curState = LeagueRosterSettingsActivity.State.IDLE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDrawSelectorOnTop(true);
        getListView().setSelector(R.drawable.selectable_background_draftkit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cheatSheet = leagueSettingsListener.getDraftKit();
        settingsItems = new ArrayList<>();

        // Flattens groups into one list: a group with QB and RB gives index 0 header, 1 QB, 2 RB.
        // The saved counts rely on this same order.
        List<Group> groups = cheatSheet.getTeamRosters().getGroups();
        for (Group g : groups) {
            settingsItems.add(SettingsItem.createHeader(g.getName()));
            List<Position> positions = g.getPositions();
            for (Position p:positions) {
                settingsItems.add(SettingsItem.createItem(SETTING_EDIT_ROSTER_POSITION, p.getAbbrev(), p.getUserValue(), p));
            }
        }

        // Counts picked before a re-creation and not yet saved replace the model's, row by row.
        if (savedInstanceState != null) {
            // Counts hold one entry per item, headers included, so index i matches settingsItems
            // index i; headers are skipped so their text stays as built.
            ArrayList<String> counts = savedInstanceState.getStringArrayList(STATE_POSITION_COUNTS);
            for (int i = 0; i < settingsItems.size(); i++) {
                if (!settingsItems.get(i).isHeader()) {
                    settingsItems.get(i).setValue(counts.get(i));
                }
            }
        }

        adapter = new SettingsAdapter(getActivity());
        adapter.addAll(settingsItems);
        setListAdapter(adapter);

        // Restored after the list adapter is set, because disableInput and enableInput change
        // whether the list is shown.
        if (savedInstanceState != null)
            curState = (LeagueRosterSettingsActivity.State)savedInstanceState.getSerializable(STATE_CUR_STATE);

        // A non-idle state here means a save was running before re-creation, so input stays hidden
        // until its result event arrives.
        if (curState != LeagueRosterSettingsActivity.State.IDLE)
            disableInput();
        else
            enableInput();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CUR_STATE, curState);
        ArrayList<String> counts = new ArrayList<>();
        for (SettingsItem settingsItem : settingsItems) {
            // Header values are stored too, so the list lines up by index on restore.
            counts.add(settingsItem.getValue());
        }
        outState.putStringArrayList(STATE_POSITION_COUNTS, counts);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.scoring_rules, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rval = true;

        // The save action comes from the scoring_rules menu inflated above.
        if (item.getItemId() == R.id.action_save_scoring_settings) {
            // In trial mode the upgrade screen is shown instead and nothing is written to the
            // model.
            if (Util.isTrialModeEnabled(getActivity()))
                Util.showUpgradeActivity(this);
            else
                saveFootballTeamRosters();
        }
        else rval = super.onOptionsItemSelected(item);

        return rval;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        SettingsItem settingsItem = (SettingsItem)l.getItemAtPosition(position);

        switch (settingsItem.getSettingId()) {
            case SETTING_EDIT_ROSTER_POSITION:
            {
                // Position values come either from the model or from Integer.toString in onEvent.
                int count = Integer.parseInt(settingsItem.getValue());
                // The list position is passed as the row so the resulting event can index
                // settingsItems directly.
                PositionCountDialog dlg = PositionCountDialog.newInstance(position, settingsItem.getText(), count);
                dlg.show(getActivity().getFragmentManager(), PositionCountDialog.TAG);
                break;
            }
            default:

                break;
        }

    }

    void enableInput() {
        getActivity().getActionBar().setHomeButtonEnabled(true);
        setMenuVisibility(true);
        setListShown(true);
    }

    void disableInput() {
        getActivity().getActionBar().setHomeButtonEnabled(false);
        setMenuVisibility(false);
        setListShown(false);
    }

    void saveFootballTeamRosters() {

        // Without a connection nothing is copied into the model and the state stays IDLE.
        if (!Util.hasNetworkConnection(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.unable_to_make_request_no_network), Toast.LENGTH_SHORT).show();
        }
        else {
            for (SettingsItem settingsItem : settingsItems) {
                if (!settingsItem.isHeader()) {
                    Position p = (Position) settingsItem.getTag();
                    // Stays 0 when the value is not a number, so such a position is disabled while
                    // its text is still stored.
                    int count = 0;
                    try {
                        count = Integer.parseInt(settingsItem.getValue());
                    } catch (NumberFormatException e) {
                    }
                    // The string is stored as is; only the enabled flag depends on the parsed
                    // count.
                    p.setUserValue(settingsItem.getValue());
                    if (count == 0)
                        p.setEnabled(0);
                    else
                        p.setEnabled(1);
                }
            }
            // Set before calling the host so that, if the fragment is re-created during the save,
            // the saved state keeps input hidden.
            curState = LeagueRosterSettingsActivity.State.SAVE_ROSTER_CHANGES_TO_SERVER;
            leagueSettingsListener.rebuildDraftKitAndSaveChanges();
            disableInput();
        }

    }

    public void onEvent(UpdatePositionCountEvent event) {
        // Any pick, even the unchanged count, marks the settings dirty.
        leagueSettingsListener.setIsDirty(true);
        // event.row is a list position, which equals the settingsItems index because the adapter
        // was filled from that list in order.
        SettingsItem settingsItem = settingsItems.get(event.row);
        settingsItem.setValue(Integer.toString(event.count));
        adapter.notifyDataSetChanged();
    }

    public void onEvent(Event.NetworkErrorEvent event) {
        // A failed request ends the save, so the list and menu come back without a result toast.
        curState = LeagueRosterSettingsActivity.State.IDLE;
        enableInput();
    }

    public void onEvent(Event.RankListUpdatedEvent event) {
        curState = LeagueRosterSettingsActivity.State.IDLE;
        // The save finishes either way; only the toast text depends on success.
        if (event.success)
            Toast.makeText(getActivity(), getString(R.string.team_rosters_saved), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getActivity(), getString(R.string.unable_to_save_team_rosters), Toast.LENGTH_SHORT).show();
        enableInput();
    }

}
