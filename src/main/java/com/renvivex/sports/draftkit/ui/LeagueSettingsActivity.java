/*
 * Shows a league's settings as a list and sends each tap to a child screen, a picker dialog or the
 * upgrade screen, then saves edits to the stored cheat sheet. The activity reads the sport, league
 * id and name from its launch intent and hosts one list fragment. It serves that fragment through
 * the LeagueSettingsListener callbacks, loading and saving the cheat sheet with
 * CheatSheetSharedPref. The fragment and its dialogs talk over the default EventBus: confirmations
 * post ConfirmedEvent, and the rounds and format dialogs post LeagueSettingsChangedEvent. The
 * fragment edits the same CheatSheet object the activity caches, so those edits are what the
 * activity rebuilds and saves.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.SettingsItem;
import com.renvivex.sports.draftkit.widget.SettingsAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This activity acts as a container for league settings fragments
 */
public class LeagueSettingsActivity extends BaseDraftKitActivity implements LeagueSettingsListener {

    /**
     * Cached by getDraftKit. rebuildDraftKitAndSaveChanges works on this reference, so getDraftKit
     * must have run first; the fragment calls it in onActivityCreated.
     */
    CheatSheet cheatSheet;
    String curSport;
    String curLeagueId;
    String curLeagueName;
    /**
     * Both flags are written to the instance state bundle and restored from it, so they survive
     * recreation.
     */
    boolean isDirty;
    boolean hasSavedChanges;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get its
        // font handling.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.draft_kit_logo);
        setContentView(R.layout.activity_league_settings);

        Intent intent = getIntent();
        // These extras pick which stored cheat sheet getDraftKit loads and which league the
        // analytics call reports.
        curSport = intent.getStringExtra(Constants.EXTRA_SPORT);
        curLeagueId = intent.getStringExtra(Constants.EXTRA_LEAGUE_ID);
        curLeagueName = intent.getStringExtra(Constants.EXTRA_LEAGUE_NAME);
        getActionBar().setTitle(curLeagueName);

        // add the Fragment to this Activity
        FragmentManager fm = getFragmentManager();
        // After recreation the fragment manager restores the fragment under its tag. A new one is
        // added only when none exists, which avoids two stacked lists.
        Fragment fragment = fm.findFragmentByTag(LeagueSettingsFragment.TAG);
        if (fragment == null) {
            fragment = new LeagueSettingsFragment();
            fm.beginTransaction().add(R.id.league_settings_content, fragment, LeagueSettingsFragment.TAG).commit();
        }

        // On a fresh start both flags keep their default of false.
        if (savedInstanceState != null) {
            isDirty = savedInstanceState.getBoolean(Constants.STATE_IS_DIRTY, false);
            hasSavedChanges = savedInstanceState.getBoolean(Constants.STATE_HAS_SAVED_CHANGES, false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the front, including on return from the child
        // settings screens.
        OmnitureTrackingUtil.trackStateLeagueSettings(this, curLeagueId, curLeagueName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(Constants.STATE_IS_DIRTY, isDirty);
        outState.putBoolean(Constants.STATE_HAS_SAVED_CHANGES, hasSavedChanges);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent declared for this activity and plays a slide that mirrors the
                // one used when child screens open.
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public CheatSheet getDraftKit() {
        // Reads from shared preferences on every call instead of reusing the field, so edits that
        // child screens saved are picked up. The fresh copy replaces the cached one.
        cheatSheet = CheatSheetSharedPref.getCheatSheet(this, curSport, curLeagueId);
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

    @Override
    public void rebuildDraftKitAndSaveChanges() {
        // Only ever set to true here, and kept in the instance state.
        hasSavedChanges = true;

        // rebuild draft kit based on new settings
        cheatSheet.rebuildDraftKit();
        CheatSheetSharedPref.saveCheatSheet(this, cheatSheet.getLeague().getSport(),
                cheatSheet.getLeague().getLeagueId(), cheatSheet);
    }

    /**
     * List of settings rows. Each tap may first be confirmed, then opens a child activity, a
     * picker dialog or the upgrade screen. Row values are refreshed from the cheat sheet as
     * results and events arrive.
     */
    public static class LeagueSettingsFragment extends ListFragment {

        public static final String TAG = "draft_kit_settings";

        /**
         * Setting ids stored in each row, which doSettings switches on. SETTING_DRAFT_DATE gets no
         * row, and its case does nothing.
         */
        public static final int SETTING_SCORING_RULES = 0;
        public static final int SETTING_ROSTERS = 1;
        public static final int SETTING_DRAFT_DATE = 2;
        public static final int SETTING_DRAFT_ROUNDS = 3;
        public static final int SETTING_DRAFT_FORMAT = 4;
        public static final int SETTING_TEAMS_AND_DRAFT_ORDER = 5;

        static final int TEAMS_AND_DRAFT_ORDER_REQUEST = 1;
        static final int ROSTER_SETTINGS_REQUEST = 2;

        /**
         * These are indexes into settingsItems, not setting ids. With headers at 0 and 3, rounds
         * sits at 4, format at 5 and teams at 6. Reordering the rows in onActivityCreated means
         * updating these.
         */
        static final int SETTING_POS_DRAFT_MAX_ROUNDS = 4;
        static final int SETTING_POS_DRAFT_FORMAT = 5;
        static final int SETTING_POS_TEAMS_AND_DRAFT_ORDER = 6;

        final String DRAFT_DATE_FORMAT = "MMM d, hh:mm a zz";

        CheatSheet cheatSheet;
        List<SettingsItem> settingsItems;
        LeagueSettingsListener leagueSettingsListener;
        SettingsAdapter adapter;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                // Fails at once with a message naming the host if the host does not provide the
                // callbacks.
                leagueSettingsListener = (LeagueSettingsListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement " + LeagueSettingsListener.class.getSimpleName());
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Draws the custom selector above each row so the press feedback shows over the row's
            // own background.
            getListView().setDrawSelectorOnTop(true);
            getListView().setSelector(R.drawable.selectable_background_draftkit);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            adapter = new SettingsAdapter(getActivity());
            settingsItems = new ArrayList<SettingsItem>();
            settingsItems.add(SettingsItem.createHeader(getString(R.string.league_settings)));
            settingsItems.add(SettingsItem.createItem(SETTING_SCORING_RULES, getString(R.string.scoring_rules)));
            settingsItems.add(SettingsItem.createItem(SETTING_ROSTERS, getString(R.string.rosters)));
            // Fetched here because the host activity is attached by now. onEvent later edits this
            // same object.
            cheatSheet = leagueSettingsListener.getDraftKit();
            String draftFormatText = (cheatSheet.isSnakeDraftFormat()) ? getString(R.string.snake) : getString(R.string.non_snake);
            settingsItems.add(SettingsItem.createHeader(getString(R.string.draft_info)));
            // Row values are formatted from the sheet once here. Later changes update the
            // SettingsItem values in place.
            settingsItems.add(SettingsItem.createItem(SETTING_DRAFT_ROUNDS, getString(R.string.rounds), Integer.toString(cheatSheet.getMaxRounds())));
            settingsItems.add(SettingsItem.createItem(SETTING_DRAFT_FORMAT, getString(R.string.draft_format), draftFormatText));
            // The team count is the size of the draft order.
            settingsItems.add(SettingsItem.createItem(SETTING_TEAMS_AND_DRAFT_ORDER, getString(R.string.teams_and_draft_order), Integer.toString(cheatSheet.getDraftOrder().size())));

            adapter.addAll(settingsItems);
            setListAdapter(adapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The setting id carried by the tapped row decides the action.
            SettingsItem settingsItem = (SettingsItem) l.getItemAtPosition(position);
            showLeagueSettingsWarningDialog(settingsItem.getSettingId());
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only between onResume and onPause, so events posted while the fragment is
            // paused do not reach it.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful result causes a reload. The teams screen has saved its edits to
            // shared preferences, so the sheet is read again and the team count row is updated in
            // place.
            if (requestCode == TEAMS_AND_DRAFT_ORDER_REQUEST && resultCode == Activity.RESULT_OK) {
                cheatSheet = leagueSettingsListener.getDraftKit();
                SettingsItem settingsItem = settingsItems.get(SETTING_POS_TEAMS_AND_DRAFT_ORDER);
                settingsItem.setValue(Integer.toString(cheatSheet.getDraftOrder().size()));
                adapter.notifyDataSetChanged();
            } else if (requestCode == ROSTER_SETTINGS_REQUEST && resultCode == Activity.RESULT_OK) {
                // No row shows roster data, so only the cached sheet is refreshed. Later rebuilds
                // and saves then start from the roster settings the child screen stored.
                cheatSheet = leagueSettingsListener.getDraftKit();
            }
        }

        /**
         * There are three routes. In trial mode the action runs at once with trialMode true. If
         * the draft has not started, it is confirmed silently by posting ConfirmedEvent. Otherwise
         * a warning dialog asks first, and its Yes button posts the same event. Both event routes
         * end in doSettings with trialMode false.
         */
        void showLeagueSettingsWarningDialog(int settingId) {
            if (Util.isTrialModeEnabled(getActivity())) {
                doSettings(settingId, true);
            } else if (!cheatSheet.hasDraftStarted()) {
                EventBus.getDefault().post(new ConfirmedEvent(settingId));
            } else {
                DialogFragment newFragment = LeagueSettingsWarningDialog.newInstance(settingId);
                newFragment.show(getActivity().getFragmentManager(), LeagueSettingsWarningDialog.TAG);
            }
        }

        // posted by LeagueSettingsWarningDialog, or directly when the draft has not started
        public void onEvent(ConfirmedEvent event) {
            // Event-driven taps never take the trial branch of doSettings.
            doSettings(event.settingId, false);
        }

        /**
         * In trial mode, rounds and format lead to the upgrade screen instead of their dialogs.
         * Scoring, rosters and teams open as usual.
         */
        void doSettings(int settingId, boolean trialMode) {
            switch (settingId) {
                case SETTING_SCORING_RULES:
                    getScoringRules();
                    break;
                case SETTING_ROSTERS:
                    startLeagueSettingsChildActivityForResult(new Intent(getActivity(),
                            LeagueRosterSettingsActivity.class), ROSTER_SETTINGS_REQUEST);
                    break;
                case SETTING_DRAFT_DATE:
                    break;
                case SETTING_DRAFT_ROUNDS:
                    if (!trialMode) {
                        showMaxRoundsDialog();
                    } else {
                        Util.showUpgradeActivity(this);
                    }
                    break;
                case SETTING_DRAFT_FORMAT:
                    if (!trialMode) {
                        showDraftFormatDialog();
                    } else {
                        Util.showUpgradeActivity(this);
                    }
                    break;
                case SETTING_TEAMS_AND_DRAFT_ORDER:
                    startLeagueSettingsChildActivityForResult(new Intent(getActivity(), TeamsAndDraftOrderActivity.class),
                            TEAMS_AND_DRAFT_ORDER_REQUEST);
                    break;
            }
        }

        void getScoringRules() {
            // Opened without a request code, so returning from scoring rules reloads nothing here.
            startLeagueSettingsChildActivity(new Intent(getActivity(), LeagueScoringRulesActivity.class));
        }

        void startLeagueSettingsChildActivity(Intent intent) {
            // Child screens get the league from the cheat sheet, under the same keys the host
            // activity reads from its own intent.
            intent.putExtra(Constants.EXTRA_LEAGUE_NAME, cheatSheet.getLeague().getLeagueName());
            intent.putExtra(Constants.EXTRA_SPORT, cheatSheet.getLeague().getSport());
            intent.putExtra(Constants.EXTRA_LEAGUE_ID, cheatSheet.getLeague().getLeagueId());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        /**
         * Same extras and transition as startLeagueSettingsChildActivity, but the request code
         * sends the outcome to onActivityResult.
         */
        void startLeagueSettingsChildActivityForResult(Intent intent, int requestCode) {
            intent.putExtra(Constants.EXTRA_LEAGUE_NAME, cheatSheet.getLeague().getLeagueName());
            intent.putExtra(Constants.EXTRA_SPORT, cheatSheet.getLeague().getSport());
            intent.putExtra(Constants.EXTRA_LEAGUE_ID, cheatSheet.getLeague().getLeagueId());
            startActivityForResult(intent, requestCode);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        public void onEvent(LeagueSettingsChangedEvent event) {
            // A field set to NONE leaves its setting untouched. For example, MaxRoundsDialog
            // posting (12, NONE) changes only rounds, to 12, and updates the row at index 4.
            boolean saveChanges = false;
            if (event.maxRounds != LeagueSettingsChangedEvent.NONE) {
                cheatSheet.setMaxRounds(event.maxRounds);
                SettingsItem settingsItem = settingsItems.get(SETTING_POS_DRAFT_MAX_ROUNDS);
                settingsItem.setValue(Integer.toString(event.maxRounds));
                saveChanges = true;
            }

            if (event.draftFormat != LeagueSettingsChangedEvent.NONE) {
                String formatText;
                // Any value other than the snake constant is treated as non-snake. The dialog
                // posts the list index it selected, so the order of R.array.draft_format must
                // match the Constants format values.
                if (event.draftFormat == Constants.DRAFT_FORMAT_SNAKE) {
                    cheatSheet.setDraftFormat(CheatSheet.DRAFT_FORMAT_SNAKE);
                    formatText = getString(R.string.snake);
                } else {
                    cheatSheet.setDraftFormat(CheatSheet.DRAFT_FORMAT_NON_SNAKE);
                    formatText = getString(R.string.non_snake);
                }
                SettingsItem settingsItem = settingsItems.get(SETTING_POS_DRAFT_FORMAT);
                settingsItem.setValue(formatText);
                saveChanges = true;
            }
            // Row values were changed in place, so a change notification is enough to redraw them.
            adapter.notifyDataSetChanged();

            // Saving goes through the host, which rebuilds the draft kit from the edited sheet and
            // writes it back.
            if (saveChanges) {
                leagueSettingsListener.rebuildDraftKitAndSaveChanges();
            }
        }

        void showDraftFormatDialog() {
            int draftFormat;
            // The current format becomes the Constants value that the dialog uses as its initially
            // checked index.
            if (cheatSheet.isSnakeDraftFormat()) {
                draftFormat = Constants.DRAFT_FORMAT_SNAKE;
            } else {
                draftFormat = Constants.DRAFT_FORMAT_NON_SNAKE;
            }
            DialogFragment dialogFragment = DraftFormatDialog.newInstance(draftFormat);
            dialogFragment.show(getActivity().getFragmentManager(), "draft_format");
        }

        void showMaxRoundsDialog() {
            // Seeds the picker with the current round count. The dialog reports back only through
            // LeagueSettingsChangedEvent.
            DialogFragment dialogFragment = MaxRoundsDialog.newInstance(cheatSheet.getMaxRounds());
            dialogFragment.show(getActivity().getFragmentManager(), "max_rounds");
        }

        /**
         * Number picker dialog for the round count. OK posts the chosen value; Cancel posts
         * nothing.
         */
        public static class MaxRoundsDialog extends DialogFragment {

            static final String ARG_NUM_ROUNDS = "arg_num_rounds";
            static final int MIN_ROUND = 1;
            static final int MAX_ROUND = 100;
            /**
             * Kept as a field because the OK listener reads it after onCreateDialog returns.
             */
            NumberPicker np;

            static MaxRoundsDialog newInstance(int numRounds) {
                MaxRoundsDialog f = new MaxRoundsDialog();
                Bundle args = new Bundle();
                args.putInt(ARG_NUM_ROUNDS, numRounds);
                f.setArguments(args);
                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_number_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setView(view)
                        .setTitle(R.string.max_rounds)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDialog().cancel();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The format slot is NONE, so the handler leaves the draft format
                                // alone.
                                EventBus.getDefault().post(new LeagueSettingsChangedEvent(np.getValue(), LeagueSettingsChangedEvent.NONE));
                                getDialog().dismiss();
                            }
                        });

                np = (NumberPicker) view.findViewById(R.id.numberPicker);
                // The range is set before the value so that the initial round count from the
                // arguments falls within 1 to 100.
                np.setMinValue(MIN_ROUND);
                np.setMaxValue(MAX_ROUND);
                np.setValue(getArguments().getInt(ARG_NUM_ROUNDS));

                return builder.create();
            }
        }

        /**
         * Single-choice dialog for the draft format. On OK, the checked index is posted as the new
         * format.
         */
        public static class DraftFormatDialog extends DialogFragment {

            public static final String TAG = "DraftFormatDialog";
            static final String ARG_FORMAT = "format";
            static final String STATE_SELECTED_ITEM = "selectedItem";

            int selectedItem;

            static DraftFormatDialog newInstance(int format) {
                DraftFormatDialog f = new DraftFormatDialog();
                Bundle args = new Bundle();
                args.putInt(ARG_FORMAT, format);
                f.setArguments(args);
                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // A restored selection takes priority over the argument, so an unconfirmed pick
                // survives rotation.
                if (savedInstanceState != null) {
                    selectedItem = savedInstanceState.getInt(STATE_SELECTED_ITEM);
                } else {
                    selectedItem = getArguments().getInt(ARG_FORMAT);
                }

                // Build the dialog and set up the button click handlers
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.draft_format)
                        .setCancelable(true)
                        .setSingleChoiceItems(R.array.draft_format, selectedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only records the pick; nothing is posted until OK.
                                selectedItem = which;
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDialog().cancel();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The rounds slot is NONE, so only the format changes.
                                EventBus.getDefault().post(new LeagueSettingsChangedEvent(LeagueSettingsChangedEvent.NONE, selectedItem));
                                getDialog().dismiss();
                            }
                        });
                return builder.create();
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                outState.putInt(STATE_SELECTED_ITEM, selectedItem);
            }
        }

        /**
         * Carries one or both changed values. NONE (-1) marks a field as unchanged, so -1 cannot
         * serve as a real rounds or format value.
         */
        public static class LeagueSettingsChangedEvent {
            static final int NONE = -1;
            public int maxRounds;
            public int draftFormat;

            public LeagueSettingsChangedEvent(int maxRounds, int draftFormat) {
                this.maxRounds = maxRounds;
                this.draftFormat = draftFormat;
            }
        }

        /**
         * Signals that the setting with this id may now be opened. It is posted by the warning
         * dialog or directly when the draft has not started.
         */
        static class ConfirmedEvent {
            int settingId;
            public ConfirmedEvent(int settingId) {
                this.settingId = settingId;
            }
        }

        /**
         * Warning shown once the draft has started. Yes posts ConfirmedEvent with the stored
         * setting id; No just closes the dialog.
         */
        public static class LeagueSettingsWarningDialog extends DialogFragment {

            public static final String TAG = "LeagueSettingsWarningDialog";

            static final String ARG_SETTING_ID = "arg_setting_id";

            public static LeagueSettingsWarningDialog newInstance(int settingId) {
                LeagueSettingsWarningDialog leagueSettingsWarningDialog = new LeagueSettingsWarningDialog();
                Bundle args = new Bundle();
                args.putInt(ARG_SETTING_ID, settingId);
                leagueSettingsWarningDialog.setArguments(args);
                return leagueSettingsWarningDialog;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the Builder class for convenient dialog construction
                LayoutInflater inflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setView(inflater.inflate(R.layout.dialog_league_settings_warning, null))
                        .setPositiveButton(R.string.draftkit_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The id comes from the arguments, so it is still there after the
                                // dialog is recreated.
                                EventBus.getDefault().post(new ConfirmedEvent(getArguments().getInt(ARG_SETTING_ID)));
                                dismiss();
                            }
                        })
                        .setNegativeButton(R.string.draftkit_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismiss();
                            }
                        });
                // Create the AlertDialog object and return it
                return builder.create();
            }
        }

    }
}
