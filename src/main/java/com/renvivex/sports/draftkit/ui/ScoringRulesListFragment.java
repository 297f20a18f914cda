/*
 * Shows a league's scoring system as a flat list of scoring-class headers and category rows, opens
 * a category for editing when one is tapped, and sends the settings to the server from the menu.
 * The hosting activity, cast to ScoringRulesSettingsListener in onAttach, supplies and saves the
 * settings. The fragment listens on the default EventBus from onCreate to onDestroy, so events
 * also arrive while its view is gone. A three-value State is kept across recreation; onResume uses
 * it to decide whether the rows are loaded and whether input is enabled, and the event handlers
 * and the save action move it between values.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.ScoringRulesSettings;
import com.renvivex.sports.draftkit.model.scoring.CategoryGroup;
import com.renvivex.sports.draftkit.model.scoring.ScoringClass;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystem;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;

import de.greenrobot.event.EventBus;

/**
 * A fragment that provides a view of scoring categories. It allows for scoring settings to be edited and saved to server.
 *
 */
public class ScoringRulesListFragment extends ListFragment {

    public static final String TAG = "scroing_settings_list";

    /**
     * Bundle key for curState, so a pending load or save survives recreation and onResume can
     * bring back the disabled UI.
     */
    static final String STATE_CUR_STATE = "state_cur_state";

    static final String ARG_LEAGUE_NAME = "arg_league_name";
    static final String ARG_SPORT = "arg_sport";
    static final String ARG_LEAGUE_ID = "arg_league_id";

    /**
     * Hosting activity, set in onAttach; every settings read and the server save go through it.
     */
    ScoringRulesSettingsListener scoringRulesSettingsListener;
    /**
     * Last settings fetched from the listener; updateAdapter checks its per-category range flags,
     * so it must be set before updateAdapter runs.
     */
    ScoringRulesSettings scoringRulesSettings;

    ScoringSettingAdapter adapter;

    /**
     * Current loading or saving phase; set to IDLE in onCreate and then overwritten in
     * onActivityCreated.
     */
    State curState;

    /**
     * Packs the league name, sport and league id into the argument Bundle, which the framework
     * restores with the fragment after recreation.
     */
    public static ScoringRulesListFragment newInstance(String leagueName, String sport, String leagueId) {
        ScoringRulesListFragment frag = new ScoringRulesListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_LEAGUE_NAME, leagueName);
        args.putString(ARG_SPORT, sport);
        args.putString(ARG_LEAGUE_ID, leagueId);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here at attach time, with a message
        // naming the activity, instead of at the first callback.
        try {
            scoringRulesSettingsListener = (ScoringRulesSettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + ScoringRulesSettingsListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration is tied to the fragment's life, not its view, so the onEvent methods can
        // run while this fragment sits on the back stack without a view.
        EventBus.getDefault().register(this);
        curState = State.IDLE;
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

        // On recreation only the state is restored; the settings are fetched again by initData in
        // onResume when the state is IDLE or SAVING_SCORING_RULES.
        if (savedInstanceState != null) {
            curState = (State) savedInstanceState.getSerializable(STATE_CUR_STATE);
        } else {
            // if scoring settings aren't saved to shared prefs then we'll need to wait for response from server.
            if (scoringRulesSettingsListener.hasScoringSettingsSavedToSharedPrefs()) {
                // Settings are already stored, so they are read now with
                // shouldParseFromSharedPrefs set to true, and the list can be shown at once.
                scoringRulesSettings = scoringRulesSettingsListener.getScoringRulesSettings(true);
                curState = State.IDLE;
            } else {
                curState = State.WAITING_FOR_SCORING_RULES;
            }
        }

        getActivity().getActionBar().setTitle(R.string.title_scoring_rules);

        // The adapter starts empty; rows are added by updateAdapter once onResume or an event
        // calls initData.
        adapter = new ScoringSettingAdapter(getActivity());

        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // WAITING_FOR_SCORING_RULES skips initData because no settings may exist yet, and the list
        // stays hidden until ScoringRulesAvailableEvent arrives. SAVING_SCORING_RULES reloads the
        // rows but keeps input disabled until an outcome event.
        switch (curState) {
            case IDLE:
                initData();
                enableInput();
                break;
            case WAITING_FOR_SCORING_RULES:
                disableInput();
                break;
            case SAVING_SCORING_RULES:
                initData();
                disableInput();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CUR_STATE, curState);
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
        // The save item returns true whether or not anything is sent, so the click counts as
        // handled; other items go to the superclass.
        boolean rv = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_scoring_settings) {
            // In trial mode the save item opens the upgrade screen and nothing is sent to the
            // server.
            if (Util.isTrialModeEnabled(getActivity())) {
                Util.showUpgradeActivity(ScoringRulesListFragment.this);
            } else {
                saveScoringSettingsToServer();
            }
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ScoringSettingItem scoringSettingItem = (ScoringSettingItem) l.getItemAtPosition(position);

        // Header rows carry no abbreviation, so they must not open the editor; the adapter also
        // reports them as disabled.
        if (scoringSettingItem.viewType != ScoringSettingItem.TYPE_HEADER) {
            ScoringRulesEditFragment fragment = ScoringRulesEditFragment.newInstance(scoringSettingItem.abbrev, scoringSettingItem.name);

            FragmentManager fm = getActivity().getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                    android.R.animator.fade_in, android.R.animator.fade_out);
            // Replaces the whole activity content and adds the change to the back stack, so Back
            // returns here. This fragment's view is destroyed meanwhile, but the fragment stays
            // registered for events.
            ft.replace(android.R.id.content, fragment, ScoringRulesEditFragment.TAG).addToBackStack(null).commit();
        }
    }

    /**
     * Settings became available: fill the list, show it and leave WAITING_FOR_SCORING_RULES.
     */
    public void onEvent(Event.ScoringRulesAvailableEvent event) {
        initData();
        enableInput();
        curState = State.IDLE;
    }

    public void onEvent(Event.NetworkErrorEvent event) {
        // Behind the edit screen the view is gone; onResume enables input for IDLE on return.
        if (getView() != null) {
            enableInput();
        }
        curState = State.IDLE;
    }

    /**
     * Leaves curState unchanged; in the shown code the state returns to IDLE only through
     * RankListUpdatedEvent, NetworkErrorEvent or ScoringRulesAvailableEvent.
     */
    public void onEvent(Event.ScoringRulesSavedToServerEvent event) {
        // nop
    }

    /**
     * Returns to IDLE and rebuilds the rows from the listener's current settings. initData only
     * touches the adapter, so it runs even when there is no view.
     */
    public void onEvent(Event.RankListUpdatedEvent event) {
        curState = State.IDLE;
        initData();
        // Behind the edit screen the view is gone; onResume enables input for IDLE on return.
        if (getView() != null) {
            enableInput();
        }
    }

    /**
     * Fetches the settings with the no-argument getter before rebuilding the rows, because
     * updateAdapter consults scoringRulesSettings.
     */
    void initData() {
        scoringRulesSettings = scoringRulesSettingsListener.getScoringRulesSettings();
        updateAdapter(scoringRulesSettings.scoringSystem);
    }

    void saveScoringSettingsToServer() {
        // The state is set before the request starts, so that if the fragment is recreated
        // mid-save, onResume keeps input disabled.
        curState = State.SAVING_SCORING_RULES;
        disableInput();
        scoringRulesSettingsListener.saveScoringRulesToServer();
    }

    /**
     * Flattens the nested model into one row list: a header row for each scoring class, followed
     * by one item row per category. For example, a class with categories R and HR yields three
     * rows: the class header, then R, then HR. Clearing first makes repeated calls replace the
     * rows rather than append to them.
     */
    void updateAdapter(final ScoringSystem scoringSystem) {
        adapter.clear();

        for (CategoryGroup categoryGroup : scoringSystem.getCategory_groups()) {
            for (ScoringClass scoringClass : categoryGroup.getScoring_classes()) {
                ScoringSettingItem scoringSettingItem = new ScoringSettingItem();
                scoringSettingItem.name = scoringClass.getName();
                scoringSettingItem.viewType = ScoringSettingItem.TYPE_HEADER;
                adapter.add(scoringSettingItem);

                for (ScoringSystemCategory category : scoringClass.getCategories()) {
                    scoringSettingItem = new ScoringSettingItem();
                    scoringSettingItem.name = category.getName();
                    scoringSettingItem.abbrev = category.getAbbrev();
                    // Categories with ranges enabled get no single value, so their points text is
                    // empty and toString shows only the abbreviation.
                    if (!scoringRulesSettings.isCategoryRangesEnabled(category.getAbbrev())) {
                        scoringSettingItem.value = category.getPoints();
                    }
                    scoringSettingItem.enabled = category.isEnabled();
                    scoringSettingItem.viewType = ScoringSettingItem.TYPE_ITEM;
                    adapter.add(scoringSettingItem);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Input is tied to list visibility. Enabling shows the list, menu and home button;
     * disableInput hides them, and ListFragment shows its progress indicator in place of the list.
     */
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

    /**
     * IDLE means an editable list; WAITING_FOR_SCORING_RULES means no settings are loaded yet;
     * SAVING_SCORING_RULES means a server save is under way. It can go into the Bundle as a
     * Serializable because Java enums are serializable.
     */
    enum State {
        IDLE, WAITING_FOR_SCORING_RULES, SAVING_SCORING_RULES
    }

    /**
     * One list row. viewType picks the header or item layout, and only item rows fill abbrev,
     * value and enabled.
     */
    static class ScoringSettingItem {
        public static final int ID_NONE = -1;

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ITEM = 1;

        public String abbrev;
        public String name;
        public String value;
        public boolean enabled;

        public int viewType;

        @Override
        public String toString() {
            if (TextUtils.isEmpty(abbrev)) {
                return name;
            } else {
                if (TextUtils.isEmpty(value)) {
                    return abbrev;
                } else {
                    return abbrev + " -> " + value;
                }
            }
        }

        public boolean isHeader() {
            return viewType == TYPE_HEADER;
        }
    }

    /**
     * Renders the two row kinds with separate layouts; the colors are resolved once in the
     * constructor instead of for every row.
     */
    static class ScoringSettingAdapter extends ArrayAdapter<ScoringSettingItem> {
        LayoutInflater layoutInflater;

        int nameColor;
        int abbrevColor;
        int pointsColor;
        int disabledTextColor;

        public ScoringSettingAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own layouts and never uses
            // ArrayAdapter's default one.
            super(context, 0);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nameColor = getContext().getResources().getColor(R.color.settings_item_text);
            abbrevColor = getContext().getResources().getColor(R.color.settings_item_text_light);
            pointsColor = getContext().getResources().getColor(R.color.settings_value);
            disabledTextColor = getContext().getResources().getColor(R.color.settings_disabled);
        }

        @Override
        public boolean isEnabled(int position) {
            ScoringSettingItem scoringSettingItem = getItem(position);
            return !scoringSettingItem.isHeader();
        }

        @Override
        public int getItemViewType(int position) {
            ScoringSettingItem scoringSettingItem = getItem(position);
            return scoringSettingItem.viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ScoringSettingItem scoringSettingItem = getItem(position);

            // getViewTypeCount is not overridden and keeps ArrayAdapter's single type, so the list
            // may hand back a header view for an item row or the reverse. A recycled view whose
            // holder type differs is dropped and a new one is inflated.
            if (v != null) {
                ViewHolder vh = (ViewHolder) v.getTag();
                if (vh.viewType != scoringSettingItem.viewType) {
                    v = null;
                }
            }

            if (v == null) {
                ViewHolder vh = new ViewHolder();
                switch (scoringSettingItem.viewType) {
                    case ScoringSettingItem.TYPE_HEADER:
                        v = layoutInflater.inflate(R.layout.settings_item_header_1, parent, false);
                        vh.name = (TextView) v.findViewById(R.id.settings_header_title);
                        break;
                    case ScoringSettingItem.TYPE_ITEM:
                        v = layoutInflater.inflate(R.layout.scoring_rules_item, parent, false);
                        vh.abbrev = (TextView) v.findViewById(R.id.abbrev);
                        vh.name = (TextView) v.findViewById(R.id.name);
                        vh.points = (TextView) v.findViewById(R.id.points);
                        break;
                }
                // The holder records which layout built it, so the check above can compare it when
                // the view is reused.
                vh.viewType = scoringSettingItem.viewType;
                v.setTag(vh);
            }

            ViewHolder vh = (ViewHolder) v.getTag();
            switch (vh.viewType) {
                case ScoringSettingItem.TYPE_HEADER:
                    vh.name.setText(scoringSettingItem.name);
                    break;
                case ScoringSettingItem.TYPE_ITEM:
                    vh.abbrev.setText(scoringSettingItem.abbrev);
                    vh.name.setText(scoringSettingItem.name);
                    vh.points.setText(scoringSettingItem.value);
                    // Disabled categories are grayed out in all three fields. Both branches set
                    // colors explicitly, so a recycled view never keeps the previous row's colors.
                    if (scoringSettingItem.enabled) {
                        vh.abbrev.setTextColor(abbrevColor);
                        vh.name.setTextColor(nameColor);
                        vh.points.setTextColor(pointsColor);
                    } else {
                        vh.abbrev.setTextColor(disabledTextColor);
                        vh.name.setTextColor(disabledTextColor);
                        vh.points.setTextColor(disabledTextColor);
                    }
                    break;
            }

            return v;
        }

        /**
         * Caches a row's TextViews. abbrev and points stay null for header views, which is why
         * binding switches on the holder's viewType.
         */
        static class ViewHolder {
            TextView abbrev;
            TextView name;
            TextView points;
            int viewType;
        }
    }
}
