/*
 * Shows a league's teams in draft order and lets the user reorder, add, rename and delete them
 * before saving the result into the league's cheat sheet. The activity loads the cheat sheet from
 * shared preferences, tracks whether there are unsaved edits, and hands both to its fragment
 * through the LeagueSettingsListener interface. The fragment edits a working copy of TeamOrder
 * items and leaves the cheat sheet's draft order untouched until Save. The add, rename and delete
 * dialogs never touch that list; they post events on the default EventBus, which the fragment
 * handles only between onResume and onPause. Leaving with unsaved edits asks for confirmation
 * first.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Team;
import com.renvivex.sports.draftkit.widget.DynamicListView;
import com.renvivex.sports.draftkit.widget.StableArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TeamsAndDraftOrderActivity extends BaseDraftKitActivity implements LeagueSettingsListener {
    /**
     * Sport and league id taken from the launching intent; together they select which stored cheat
     * sheet is loaded.
     */
    String curSport, curLeagueId;
    CheatSheet cheatSheet;
    
    /**
     * Set by the fragment on every edit and cleared by a save or a confirmed discard; back and up
     * navigation check it before leaving.
     */
    boolean isDirty;
    /**
     * Carried through instance state together with isDirty so both survive recreation.
     */
    boolean hasSavedChanges;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to views
        // inflated in this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabling the home button makes taps on it arrive in onOptionsItemSelected as
        // android.R.id.home.
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(R.string.draft_order);
        getActionBar().setIcon(R.drawable.draft_kit_logo);

        Intent i = getIntent();
        curSport = i.getStringExtra(Constants.EXTRA_SPORT);
        curLeagueId = i.getStringExtra(Constants.EXTRA_LEAGUE_ID);

        FragmentManager fm = getFragmentManager();
        // On recreation the framework restores the fragment under this tag, so it is only created
        // and added when none exists; otherwise a second copy would be stacked over the first.
        Fragment fragment = fm.findFragmentByTag(TeamsDraftOrderFragment.TAG);
        if (fragment == null) {
            fragment = new TeamsDraftOrderFragment();
            fm.beginTransaction().add(android.R.id.content, fragment, TeamsDraftOrderFragment.TAG).commit();
        }
        
        if (savedInstanceState != null) {
            isDirty = savedInstanceState.getBoolean(Constants.STATE_IS_DIRTY, false);
            hasSavedChanges = savedInstanceState.getBoolean(Constants.STATE_HAS_SAVED_CHANGES, false);
        }

        // Loaded here because the fragment's onActivityCreated, which runs after this onCreate,
        // reads it through getDraftKit.
        cheatSheet = CheatSheetSharedPref.getCheatSheet(this, curSport, curLeagueId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putBoolean(Constants.STATE_IS_DIRTY, isDirty);
        outState.putBoolean(Constants.STATE_HAS_SAVED_CHANGES, hasSavedChanges);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            // In trial mode up navigation never prompts, because trial users cannot save anyway;
            // otherwise it leaves directly only when there is nothing unsaved, sliding the old
            // screen out to the right.
            if (Util.isTrialModeEnabled(this) || !getIsDirty()) {
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else
                showSaveChangesDialog();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public CheatSheet getDraftKit() {
        return cheatSheet;
    }

    @Override
    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    @Override
    public boolean getIsDirty() {
        return isDirty;
    }

    /**
     * Called by the fragment after it has copied its edits into the cheat sheet's draft order.
     */
    @Override
    public void rebuildDraftKitAndSaveChanges() {
        isDirty = false;

        // RESULT_OK tells the launching activity that the cheat sheet changed.
        setResult(RESULT_OK);

        // Rebuilding before saving means the stored copy holds the rebuilt draft kit. It is keyed
        // by the sport and id read from the league itself.
        cheatSheet.rebuildDraftKit();

        // Save the changes
        CheatSheetSharedPref.saveCheatSheet(this, cheatSheet.getLeague().getSport(), 
                cheatSheet.getLeague().getLeagueId(), cheatSheet);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits the user must confirm first; otherwise normal back handling finishes
        // the activity.
        if (getIsDirty())
            showSaveChangesDialog();
        else
            super.onBackPressed();
    }

    void showSaveChangesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.leaving_teams_and_draft_order);
        builder.setMessage(R.string.are_you_sure_you_want_to_leave_without_saving);
        builder.setPositiveButton(R.string.draftkit_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Clearing the flag first makes the following onBackPressed skip this dialog
                    // and fall through to super.onBackPressed, so the edits are discarded and the
                    // activity closes.
                    isDirty = false;
                    onBackPressed();
                    dialog.dismiss();
                }
            });
        builder.setNegativeButton(R.string.draftkit_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // **************************************************************
    // ************ FRAGMENT
    // *********************************************************************
    static public class TeamsDraftOrderFragment extends Fragment {
        public final static String TAG = "teams_and_draft_order";

        LeagueSettingsListener leagueSettingsListener;
        CheatSheet cheatSheet;

        ArrayList<TeamOrder> teamsOrder;
        StableArrayAdapter adapter;
        DynamicListView<TeamOrder> dynamicListView;

        /**
         * Each notifyDataSetChanged on the current adapter comes through here, marking the
         * activity dirty and renumbering every team from its list position.
         */
        DataSetObserver dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();

                    reorderTeams();

                }
            };

        View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position was stored as the icon's tag in TeamAdapter.getView; it is
                    // only as fresh as the last time that row was bound.
                    final int teamAtPos = (Integer) v.getTag();

                    DialogFragment newFragment = DeleteTeamDialog.newInstance(teamAtPos);
                    newFragment.show(getActivity().getFragmentManager(), DeleteTeamDialog.TAG);
                }
            };

        static final String STATE_NEXT_AVAILABLE_TEAM_ID = "state_next_available_team_id";
        static final String STATE_TEAMS_ORDER = "state_teams_order";
        int nextAvailableTeamId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setHasOptionsMenu(true);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            try {
                // The host activity must implement LeagueSettingsListener; the rethrown exception
                // names the activity so a wrong host is easy to spot.
                leagueSettingsListener = (LeagueSettingsListener)activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement " + LeagueSettingsListener.class.getSimpleName());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_teams_and_draft_order, container, false);

            dynamicListView = (DynamicListView)view.findViewById(R.id.teams_listview);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Safe to read here because the activity's onCreate has already loaded the cheat
            // sheet.
            cheatSheet = leagueSettingsListener.getDraftKit();

            // A fresh start builds the list from the cheat sheet; a restored state reuses the
            // unsaved list and id counter so edits survive rotation.
            if (savedInstanceState == null || !savedInstanceState.containsKey(STATE_TEAMS_ORDER)) {
                // Starting at -1 makes an empty draft order give a next id of 0 after the
                // increment below.
                nextAvailableTeamId = -1;

                teamsOrder = new ArrayList<TeamOrder>();
                List<Team> draftOrder = cheatSheet.getDraftOrder();
                for (int i=0; i<draftOrder.size(); i++) {
                    Team team = draftOrder.get(i);
                    boolean isMyTeam = false;
                    // Only the team whose id matches the league's own team id is marked as the
                    // user's; that row later hides its delete icon.
                    if (team.getTeamId().equals(cheatSheet.getLeague().getTeamId()))
                        isMyTeam = true;
                    // Team ids must parse as integers, or parseInt throws. For ids "3", "7" and
                    // "5" the maximum is 7, so new teams start at 8.
                    int teamId = Integer.parseInt(team.getTeamId());
                    if (teamId > nextAvailableTeamId)
                        nextAvailableTeamId = teamId;
                    TeamOrder teamOrder = new TeamOrder(team.getTeamId(), team.getTeamName(), i, isMyTeam);
                    teamsOrder.add(teamOrder);
                }

                // Items will be added to the list with a unique id that is one more than the max one in the list
                nextAvailableTeamId += 1;
            } else {
                nextAvailableTeamId = savedInstanceState.getInt(STATE_NEXT_AVAILABLE_TEAM_ID);

                String json = savedInstanceState.getString(STATE_TEAMS_ORDER);

                // The TypeToken keeps the element type TeamOrder, so Gson rebuilds TeamOrder
                // objects rather than generic maps.
                Type teamOrderListType = new TypeToken<ArrayList<TeamOrder>>(){}.getType();
                teamsOrder = new Gson().fromJson(json, teamOrderListType);
            }

            adapter = new TeamAdapter(getActivity(), teamsOrder, deleteOnClickListener);
            dynamicListView.setAdapter(adapter);
            // The list view is given the same list object the adapter wraps, so both see the same
            // order.
            dynamicListView.setItemList(teamsOrder);
            dynamicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Registered last, after the list is built, so building the list does not mark the
            // activity dirty.
            adapter.registerDataSetObserver(dataSetObserver);
            dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // A touch on the drag icon leaves this tag behind; the tap is then treated
                        // as a failed move, the tag is cleared, and a hint to long press is shown
                        // instead of opening the rename dialog.
                        if (view.getTag() != null && MOVE_TEAM_TAG.equals(view.getTag())) { 
                            view.setTag(null);
                            Toast.makeText(getActivity(), R.string.long_press_to_move_team, Toast.LENGTH_SHORT).show();
                        } else {
                            TeamOrder teamOrder = (TeamOrder)parent.getItemAtPosition(position);
                            // The dialog receives the position, and the later RenameTeamEvent uses
                            // it to index teamsOrder.
                            DialogFragment newFragment = RenameTeamDialog.newInstance(teamOrder.getTeamName(), position);
                            newFragment.show(getActivity().getFragmentManager(), RenameTeamDialog.TAG);
                        }
                    }
                });
        }

        /**
         * Marks the activity dirty and then numbers teams from 0 in list order. After removing B
         * from A0, B1, C2 the list A0, C2 becomes A0, C1, which the rows show as 1 and 2.
         */
        void reorderTeams() {
            leagueSettingsListener.setIsDirty(true);

            int i = 0;
            for (TeamOrder teamOrder : teamsOrder) {
                teamOrder.draftOrder = i++;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // Subscribed only while resumed; events posted while the fragment is not registered
            // are not delivered to it.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // The whole working list and the id counter are kept, so unsaved adds, deletes,
            // renames and moves survive recreation.
            String json = new Gson().toJson(teamsOrder);
            outState.putInt(STATE_NEXT_AVAILABLE_TEAM_ID, nextAvailableTeamId);
            outState.putString(STATE_TEAMS_ORDER, json);
        }

        @Override
        public void onPause() {
            super.onPause();

            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            inflater.inflate(R.menu.teams_and_draft_order, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;

            if (item.getItemId() == R.id.action_add_team) {
                DialogFragment dialog = new AddTeamDialog();
                dialog.show(getActivity().getFragmentManager(), AddTeamDialog.TAG);
            } else if (item.getItemId() == R.id.action_save_teams_and_draft_order) {
                // In trial mode saving is replaced by the upgrade screen, so the cheat sheet is
                // not changed.
                if (Util.isTrialModeEnabled(getActivity()))
                    Util.showUpgradeActivity(this);
                else
                    saveTeamsAndDraftOrder();
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

        void saveTeamsAndDraftOrder() {
            // The list returned by getDraftOrder is cleared and refilled in place with plain Team
            // objects, so list position becomes the draft order and the extra TeamOrder fields are
            // dropped.
            List<Team> draftOrder = cheatSheet.getDraftOrder();
            draftOrder.clear();
            for (TeamOrder teamOrder : teamsOrder) {
                Team team = new Team(teamOrder.getTeamId(), teamOrder.getTeamName());
                draftOrder.add(team);
            }

            // Save the changes
            leagueSettingsListener.rebuildDraftKitAndSaveChanges();

            Toast.makeText(getActivity(), getString(R.string.teams_and_draft_order_saved), Toast.LENGTH_SHORT).show();
        }

        void rebuildDynamicListView() {
            // A fresh adapter rebinds every row so the delete icons' position tags match the
            // changed list. The observer has to be registered on the new adapter, since the old
            // one is dropped.
            adapter = new TeamAdapter(getActivity(), teamsOrder, deleteOnClickListener);
            adapter.registerDataSetObserver(dataSetObserver);
            dynamicListView.setAdapter(adapter);
            dynamicListView.setItemList(teamsOrder);
        }

        public void onEvent(AddTeamEvent event) {
            leagueSettingsListener.setIsDirty(true);

            // The new team gets the next free id and takes the last draft slot. With ten teams and
            // a counter of 11, it receives id "11" and order 10, shown as 11.
            teamsOrder.add(new TeamOrder(Integer.toString(nextAvailableTeamId++), event.teamName,teamsOrder.size(), false));
            // Rebuilt inline, like rebuildDynamicListView, so the new row is bound with current
            // positions.
            adapter = new TeamAdapter(getActivity(), teamsOrder, deleteOnClickListener);
            adapter.registerDataSetObserver(dataSetObserver);
            dynamicListView.setAdapter(adapter);
            dynamicListView.setItemList(teamsOrder);
        }

        public void onEvent(DeleteTeamEvent event) {
            leagueSettingsListener.setIsDirty(true);

            // event.pos is an int, so this removes by index, not by value.
            teamsOrder.remove(event.pos);
            // Renumbering closes the gap left by the removed team before the rows are rebound.
            reorderTeams();
            rebuildDynamicListView();
        }

        public void onEvent(RenameTeamEvent event) {
            leagueSettingsListener.setIsDirty(true);

            // The position came from the rename dialog's arguments, captured when the row was
            // tapped.
            TeamOrder teamOrder = teamsOrder.get(event.pos);
            teamOrder.setTeamName(event.newName);
            // Besides redrawing the rows, this fires dataSetObserver, which renumbers the teams
            // (their order is unchanged) and marks the activity dirty again.
            adapter.notifyDataSetChanged();
        }

        /**
         * Carries the name typed in AddTeamDialog to the fragment's onEvent handler.
         */
        static class AddTeamEvent {
            public String teamName;

            public AddTeamEvent(String theName) {
                teamName = theName;
            }
        }

        /**
         * Carries the list index chosen in DeleteTeamDialog.
         */
        static class DeleteTeamEvent {
            public int pos;

            public DeleteTeamEvent(int thePos) {
                pos = thePos;
            }
        }

        /**
         * Carries the list index and the new name chosen in RenameTeamDialog.
         */
        static class RenameTeamEvent {
            public int pos;
            public String newName;

            public RenameTeamEvent(int thePos, String theName) {
                pos = thePos;
                newName = theName;
            }
        }

        /**
         * Binds TeamOrder rows and gives every delete icon the one listener shared by the
         * fragment.
         */
        static class TeamAdapter extends StableArrayAdapter<TeamOrder> {
            View.OnClickListener deleteOnClickListener;

            public TeamAdapter(Context context, List<TeamOrder> objects, View.OnClickListener onClickListener) {
                super(context, 0, objects);

                deleteOnClickListener = onClickListener;
            }

            /**
             * Tags the drag icon's parent view so onItemClick can tell a touch on the drag handle
             * from a plain row tap. Returning false leaves the touch unconsumed for further
             * handling.
             */
            View.OnTouchListener teamMoveOnTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((View)v.getParent()).setTag(MOVE_TEAM_TAG);
                        return false;
                    }
                };

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Recycled rows are reused, so every field is set again below, including
                // visibility, listener and tag.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.teams_and_draft_order_listview_item, parent, false);
                }

                TeamOrder teamOrder = getItem(position);

                TextView tv = (TextView)view.findViewById(R.id.team_draft_order);
                // draftOrder is zero-based; rows show it one-based.
                tv.setText(Integer.toString(teamOrder.draftOrder+1));

                tv = (TextView)view.findViewById(R.id.name);
                tv.setText(teamOrder.getTeamName());

                ImageView deleteIcon = (ImageView)view.findViewById(R.id.team_delete);
                // The user's own team cannot be deleted, so its icon is hidden, not just disabled.
                if (teamOrder.isMyTeam) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setOnClickListener(deleteOnClickListener);
                    // The position tag is read back by deleteOnClickListener to choose the team to
                    // remove.
                    deleteIcon.setTag(position);
                }

                ImageView moveIcon = (ImageView)view.findViewById(R.id.team_drag);
                moveIcon.setOnTouchListener(teamMoveOnTouchListener);

                return view;
            }
        }

        /**
         * Marker placed on a row by teamMoveOnTouchListener and checked and cleared in
         * onItemClick.
         */
        static final String MOVE_TEAM_TAG = "MOVE_TEAM_TAG";

        // ***** TEAM ORDER
        static class TeamOrder extends Team {
            int draftOrder;
            boolean isMyTeam;

            public TeamOrder(String theTeamId, String theTeamName, int theDraftOrder, boolean theIsMyTeam) {
                super(theTeamId, theTeamName);

                draftOrder = theDraftOrder;
                isMyTeam = theIsMyTeam;
            }

            /**
             * Readable dump of all four fields, unlike toString, which prints only class name and
             * hash.
             */
            public String getDesc() {
                return "[TEAM ORDER] teamId: " + getTeamId() + " teamName: " + getTeamName() + " draft order: " + draftOrder + " isMyTeam: " + isMyTeam;
            }

            @Override
            public String toString() {
                // Same format as the default Object.toString.
                return getClass().getName() + "@" + Integer.toHexString(hashCode());
            }
        }

        // ***** ADD TEAM DIALOG
        static public class AddTeamDialog extends DialogFragment {
            public final static String TAG = "add_team_dialog";

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Uses the same name layout as RenameTeamDialog, with a hint in place of a
                // prefilled name.
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_name, null);
                final EditText newTeamName = (EditText)view.findViewById(R.id.name);
                newTeamName.setHint(R.string.team_name);

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                return builder.setTitle(R.string.add_team).setCancelable(true).setView(view)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDialog().cancel();
                            }
                        })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is posted as typed; the fragment's handler assigns the
                                // id and draft slot.
                                EventBus.getDefault().post(new AddTeamEvent(newTeamName.getText().toString()));
                                getDialog().dismiss();

                                Toast.makeText(getActivity(), R.string.team_added, Toast.LENGTH_SHORT).show();
                            }
                        })
                    .create();
            }
        }

        // ***** RENAME TEAM DIALOG
        static public class RenameTeamDialog extends DialogFragment {
            public final static String TAG = "rename_team_dialog";
            final static String ARG_TEAM_NAME = "team_name";
            final static String ARG_TEAM_AT_POS = "team_at_pos";

            /**
             * Name and position travel in the arguments bundle, which the framework keeps when it
             * recreates the dialog.
             */
            public static RenameTeamDialog newInstance(String teamName, int teamAtPos) {
                RenameTeamDialog f = new RenameTeamDialog();

                Bundle args = new Bundle();
                args.putString(ARG_TEAM_NAME, teamName);
                args.putInt(ARG_TEAM_AT_POS, teamAtPos);
                f.setArguments(args);

                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                final int teamAtPos = getArguments().getInt(ARG_TEAM_AT_POS);

                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_name, null);
                final EditText newTeamName = (EditText)view.findViewById(R.id.name);
                String teamName = getArguments().getString(ARG_TEAM_NAME);
                newTeamName.setText(teamName);
                // Puts the cursor after the current name so typing appends to it.
                newTeamName.setSelection(teamName.length());

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                return builder.setTitle(R.string.rename_team).setView(view).setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDialog().cancel();
                            }
                        })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Posts the position captured when the dialog was created,
                                // together with the edited text, for the fragment to apply.
                                EventBus.getDefault().post(new RenameTeamEvent(teamAtPos, newTeamName.getText().toString()));
                                getDialog().dismiss();

                                Toast.makeText(getActivity(), R.string.team_renamed, Toast.LENGTH_SHORT).show();
                            }
                        })
                    .create();
            }
        }

        // ***** DELETE TEAM DIALOG
        static public class DeleteTeamDialog extends DialogFragment {
            public final static String TAG = "delete_team_dialog";
            final static String ARG_TEAM_AT_POS = "team_at_pos";

            /**
             * Only the position is passed; the fragment looks up the team when the event arrives.
             */
            public static DeleteTeamDialog newInstance(int teamAtPos) {
                DeleteTeamDialog f = new DeleteTeamDialog();

                Bundle args = new Bundle();
                args.putInt(ARG_TEAM_AT_POS, teamAtPos);
                f.setArguments(args);

                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                final int teamAtPos = getArguments().getInt(ARG_TEAM_AT_POS);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                return builder.setTitle(R.string.remove_team)
                    .setMessage(R.string.remove_team_msg)
                    .setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                getDialog().cancel();
                            }
                        })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The team is removed only when the fragment handles this event,
                                // not when the dialog closes.
                                EventBus.getDefault().post(new DeleteTeamEvent(teamAtPos));
                                getDialog().dismiss();

                                Toast.makeText(getActivity(), R.string.team_delete, Toast.LENGTH_SHORT).show();
                            }
                        })
                    .create();
            }
        }
    }
}
