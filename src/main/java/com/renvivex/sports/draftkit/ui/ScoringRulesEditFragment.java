/*
 * Edits one scoring category's rules: whether it is active, its fixed points, and optional ranges
 * and bonuses. The host activity provides the shared settings and a temporary working category
 * through ScoringRulesSettingsListener. On every start, initData fetches that working category,
 * builds the range and bonus rows, and then setupUi syncs the switches and visibility to it. User
 * toggles and point edits change the working category or the settings' per-category flags and mark
 * the working copy dirty. The save menu action writes the category back into the settings and
 * persists them. Points are typed into a nested dialog, which sends the value back to this
 * fragment over EventBus.
 */
package com.renvivex.sports.draftkit.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.model.ScoringRulesSettings;
import com.renvivex.sports.draftkit.model.scoring.Bonus;
import com.renvivex.sports.draftkit.model.scoring.Range;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Screen for a single category, identified by the abbreviation and display name passed through
 * newInstance arguments.
 */
public class ScoringRulesEditFragment extends Fragment {
    public static final String ARG_ABBREV = "arg_abbrev";
    public static final String ARG_CATEGORY_NAME = "arg_category_name";
    public static final String TAG = "scoring_setting_edit";

    /**
     * The host activity, cast in onAttach, so it is available before onCreate and onStart use it.
     */
    ScoringRulesSettingsListener scoringRulesSettingsListener;
    Gson gson;

    /**
     * Shared settings object from the listener. It holds the per-category ranges and bonuses
     * enabled flags that the switches read and write.
     */
    ScoringRulesSettings scoringRulesSettings;
    /**
     * Working copy returned by getTempScoringCategory. Range and bonus editors reached from here
     * use the same abbreviation, so unsaved edits can survive the round trip.
     */
    ScoringSystemCategory category;
    String categoryAbbrev;

    // ui
    LinearLayout content;
    ProgressBar progressBar;
    LinearLayout rangesLayout;
    LinearLayout rangesInputLayout; // entire new range input layout
    LinearLayout bonusesLayout; // entire bonuses group layout
    LinearLayout bonusesInputLayout; // entire new bonus input layout
    Switch switchCategoryActive;
    Switch switchEnableRanges;
    Switch switchEnableBonuses;
    View pointsRow; // entire ui for points
    TextView pointsText;
    TextView pointsValue;
    View addRangeRow; // entire ui for add new range link
    View addBonusRow; // entire ui for add new bonus link

    /**
     * While true, the three switch listeners ignore callbacks, so setChecked calls made while
     * restoring state don't count as user edits or mark the category dirty. setupUi clears it
     * last, and onStop sets it again before the next start rebuilds the UI.
     */
    boolean guardIgnoreUntilUiSetup = true;

    public ScoringRulesEditFragment() {}

    /**
     * Both arguments are read back later: the abbreviation in onCreate, and the name for the
     * action bar title and the child editors.
     */
    public static ScoringRulesEditFragment newInstance(String abbrev, String name) {
        ScoringRulesEditFragment fragment = new ScoringRulesEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ABBREV, abbrev);
        args.putString(ARG_CATEGORY_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time with a readable message if the host activity doesn't
            // implement the listener.
            scoringRulesSettingsListener = (ScoringRulesSettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + ScoringRulesSettingsListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        gson = new Gson();
        // Registration lasts from onCreate to onDestroy, so UpdatePointsEvent posts from the
        // dialog reach onEvent while the fragment exists.
        EventBus.getDefault().register(this);

        categoryAbbrev = getArguments().getString(ARG_ABBREV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scoring_rules_edit, container, false);

        content = (LinearLayout) view.findViewById(R.id.scoring_rules_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        rangesLayout = (LinearLayout) view.findViewById(R.id.layout_ranges_group);
        rangesInputLayout = (LinearLayout) view.findViewById(R.id.layout_ranges_input);
        bonusesLayout = (LinearLayout) view.findViewById(R.id.layout_bonuses_group);
        bonusesInputLayout = (LinearLayout) view.findViewById(R.id.layout_bonuses_input);

        switchCategoryActive = (Switch) view.findViewById(R.id.switch_category_active);
        switchCategoryActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // don't respond to changes we make to the layout - only respond to user interactions
                if (guardIgnoreUntilUiSetup) {
                    return;
                }

                toggleCategoryUi(isChecked);
            }
        });

        switchEnableRanges = (Switch) view.findViewById(R.id.switch_enable_ranges);
        switchEnableRanges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // don't respond to changes we make to the layout - only respond to user interactions
                if (guardIgnoreUntilUiSetup) {
                    return;
                }

                // Updates visibility and also persists the ranges flag into the settings.
                toggleRangesInputUi(isChecked);
            }
        });

        switchEnableBonuses = (Switch) view.findViewById(R.id.switch_enable_bonuses);
        switchEnableBonuses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // don't respond to changes we make to the layout - only respond to user interactions
                if (guardIgnoreUntilUiSetup) {
                    return;
                }

                toggleBonusesInputUi(isChecked);
            }
        });

        pointsRow = view.findViewById(R.id.layout_points);
        pointsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is disabled by togglePoints(false) while ranges are on, and a disabled
                // view doesn't fire this click.
                showPointsDialog();
            }
        });
        pointsText = (TextView) view.findViewById(R.id.points_text);
        pointsValue = (TextView) view.findViewById(R.id.points_value);

        addRangeRow = view.findViewById(R.id.layout_new_range);
        addRangeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two-argument newInstance carries no index, unlike the row listeners below
                // that pass one, so the editor starts with no existing range selected.
                ScoringRulesRangeFragment fragment = ScoringRulesRangeFragment.newInstance(categoryAbbrev, getArguments().getString(ARG_CATEGORY_NAME));
                FragmentManager fm = getActivity().getFragmentManager();
                // Replaces the whole activity content and adds to the back stack. Back therefore
                // returns here, and onStart runs initData again to pick up the editor's changes
                // from the working category.
                fm.beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                                android.R.animator.fade_in, android.R.animator.fade_out)
                        .replace(android.R.id.content, fragment, ScoringRulesRangeFragment.TAG)
                        .addToBackStack(null)
                        .commit();
            }
        });

        addBonusRow = view.findViewById(R.id.layout_new_bonus);
        addBonusRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the range link, opening the bonus editor without an index.
                ScoringRulesBonusFragment fragment = ScoringRulesBonusFragment.newInstance(categoryAbbrev, getArguments().getString(ARG_CATEGORY_NAME));
                FragmentManager fm = getActivity().getFragmentManager();
                fm.beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                                android.R.animator.fade_in, android.R.animator.fade_out)
                        .replace(android.R.id.content, fragment, ScoringRulesBonusFragment.TAG)
                        .addToBackStack(null)
                        .commit();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.scoring_rules, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Only the save item is handled here; other items fall through to the superclass.
            case R.id.action_save_scoring_settings:
                saveScoringRulesSettingsToSharedPrefs();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();

        // update action bar title
        getActivity().getActionBar().setTitle(getArguments().getString(ARG_CATEGORY_NAME));

        // Hides the content until setupUi makes it visible again, so the user never sees
        // half-restored switches.
        content.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Needs the view to exist. buildRangesAndBonusesLayout calls getView, which is why this
        // runs in onStart and not onCreate.
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Re-arms the guard so the next onStart's programmatic setChecked calls are ignored.
        guardIgnoreUntilUiSetup = true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    void initData() {
        scoringRulesSettings = scoringRulesSettingsListener.getScoringRulesSettings();

        // Seeds the working category from the saved settings only when none is pending, and marks
        // it clean. If edits are already pending, for example after returning from a range editor,
        // they are kept rather than overwritten.
        if (!scoringRulesSettingsListener.hasTempScoringCategoryAvailable()) {
            ScoringSystemCategory tmpCategory = scoringRulesSettings.getCategory(categoryAbbrev);
            scoringRulesSettingsListener.setTempScoringCategory(tmpCategory);
            scoringRulesSettingsListener.setTempScoringCategoryIsDirty(false);
        }

        category = scoringRulesSettingsListener.getTempScoringCategory();

        // Rows are built before setupUi, which is the step that clears the guard and reveals the
        // content.
        buildRangesAndBonusesLayout();
        setupUi();

        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the range and bonus lists from the working category. Each row's tag is its list index,
     * which the click listeners use to open the editor on that element. With two ranges, for
     * example, the container ends up holding four children: row 0, a separator, row 1 and a
     * separator. When a list is empty or not allowed, its container is left untouched.
     */
    void buildRangesAndBonusesLayout() {
        if (category.hasRangesAllowed()) {
            List<Range> ranges = category.getRanges();

            if (!ranges.isEmpty()) {
                View root = getView();
                // This local refers to the inner list view layout_ranges and shadows the field of
                // the same name, which refers to the outer group layout_ranges_group.
                LinearLayout rangesLayout = (LinearLayout) root.findViewById(R.id.layout_ranges);
                rangesLayout.setVisibility(View.VISIBLE);

                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                // Existing rows are cleared first because this runs on every onStart. Without
                // this, rows would be duplicated after each return from an editor.
                rangesLayout.removeAllViewsInLayout();

                for (int i = 0; i < ranges.size(); i++) {
                    Range r = ranges.get(i);
                    View rangeView = layoutInflater.inflate(R.layout.range_or_bonus_item_2, rangesLayout, false);
                    View separatorView = layoutInflater.inflate(R.layout.scoring_rules_separator, rangesLayout, false);
                    rangeView.setTag(i);

                    // set min/max values
                    TextView tv = (TextView) rangeView.findViewById(R.id.range_or_bonus_text);
                    // Shows the range bounds and the category abbreviation through the range_item
                    // format string.
                    String desc = getString(R.string.range_item, r.getFrom(), r.getTo(), categoryAbbrev);
                    tv.setText(desc);

                    rangeView.setOnClickListener(rangeOnClickListener);
                    rangesLayout.addView(rangeView);
                    rangesLayout.addView(separatorView);
                }
            }
        }

        if (category.hasBonusesAllowed()) {
            List<Bonus> bonuses = category.getBonuses();
            if (!bonuses.isEmpty()) {
                View root = getView();
                LinearLayout bonusesLayout = (LinearLayout) root.findViewById(R.id.layout_bonuses);
                bonusesLayout.setVisibility(View.VISIBLE);

                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                bonusesLayout.removeAllViews();

                for (int i = 0; i < bonuses.size(); i++) {
                    Bonus b = bonuses.get(i);
                    View bonusView = layoutInflater.inflate(R.layout.range_or_bonus_item_2, bonusesLayout, false);
                    View separatorView = layoutInflater.inflate(R.layout.scoring_rules_separator, bonusesLayout, false);
                    bonusView.setTag(i);

                    // set min/max values
                    TextView tv = (TextView) bonusView.findViewById(R.id.range_or_bonus_text);
                    String desc;
                    // Count-type bonuses use only the from value. All other bonuses are treated as
                    // distance and show both from and to.
                    if (category.isBonusTypeCount()) {
                        desc = getString(R.string.bonus_item_count, b.getFrom(), categoryAbbrev);
                    } else { // distance
                        desc = getString(R.string.bonus_item_distance, b.getFrom(), b.getTo());
                    }
                    tv.setText(desc);

                    bonusView.setOnClickListener(bonusOnClickListener);
                    bonusesLayout.addView(bonusView);
                    bonusesLayout.addView(separatorView);
                }
            }
        }
    }

    void setupUi() {
        // Detaches the layout transition while the initial state is applied, so restoring
        // visibility doesn't animate, then reattaches it before returning.
        LayoutTransition layoutTransition = content.getLayoutTransition();
        content.setLayoutTransition(null);

        switchCategoryActive.setChecked(category.isEnabled());

        // When the category is disabled, the whole category section is hidden and none of the
        // range or bonus switches are synced.
        if (!category.isEnabled()) {
            content.findViewById(R.id.layout_category_content).setVisibility(View.GONE);
        } else {
            enableCategoryViews();
        }

        // A null or empty points value is shown as 0.
        if (TextUtils.isEmpty(category.getPoints())) {
            pointsValue.setText("0");
        } else {
            pointsValue.setText(category.getPoints());
        }

        content.setVisibility(View.VISIBLE);
        content.setLayoutTransition(layoutTransition);

        // Cleared only after every setChecked above, so from here on switch changes are handled as
        // user input.
        guardIgnoreUntilUiSetup = false;
    }

    /**
     * Called both when setting up the UI and when the user activates the category, so it must
     * rebuild the full visible state from the data.
     */
    void enableCategoryViews() {
        View categoryContent = content.findViewById(R.id.layout_category_content);
        categoryContent.setVisibility(View.VISIBLE);

        // When ranges are not allowed, the points row is always usable.
        if (!category.hasRangesAllowed()) {
            rangesLayout.setVisibility(View.GONE);
            togglePoints(true);
        } else {
            rangesLayout.setVisibility(View.VISIBLE);
            // The ranges enabled state comes from the settings object, not from the category.
            // While ranges are on, the points row is greyed out and can't be clicked.
            if (scoringRulesSettings.isCategoryRangesEnabled(categoryAbbrev)) {
                togglePoints(false);
                switchEnableRanges.setChecked(true);
                rangesInputLayout.setVisibility(View.VISIBLE);
            } else {
                togglePoints(true);
                switchEnableRanges.setChecked(false);
                rangesInputLayout.setVisibility(View.GONE);
            }
        }

        if (!category.hasBonusesAllowed()) {
            bonusesLayout.setVisibility(View.GONE);
        } else {
            bonusesLayout.setVisibility(View.VISIBLE);
            // The bonus switch only shows or hides its input group. Unlike ranges, it never
            // affects the points row.
            if (scoringRulesSettings.isCategoryBonusesEnabled(categoryAbbrev)) {
                switchEnableBonuses.setChecked(true);
                bonusesInputLayout.setVisibility(View.VISIBLE);
            } else {
                switchEnableBonuses.setChecked(false);
                bonusesInputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changing only the colours would leave the row clickable, so the row is also disabled. That
     * blocks the click that opens the points dialog.
     */
    private void togglePoints(boolean show) {
        if (show) {
            pointsRow.setEnabled(true);
            pointsText.setTextColor(getResources().getColor(R.color.settings_item_text));
            pointsValue.setTextColor(getResources().getColor(R.color.settings_value));
        } else {
            pointsRow.setEnabled(false);
            pointsText.setTextColor(getResources().getColor(R.color.settings_disabled));
            pointsValue.setTextColor(getResources().getColor(R.color.settings_disabled));
        }
    }

    View.OnClickListener rangeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer index set in buildRangesAndBonusesLayout.
            int index = (Integer) view.getTag();

            ScoringRulesRangeFragment fragment = ScoringRulesRangeFragment.newInstance(categoryAbbrev, getArguments().getString(ARG_CATEGORY_NAME), index);
            FragmentManager fm = getActivity().getFragmentManager();

            fm.beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                            android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(android.R.id.content, fragment, ScoringRulesRangeFragment.TAG)
                    .addToBackStack(null)
                    .commit();
        }
    };

    View.OnClickListener bonusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();

            // The abbreviation is read from the arguments here. It is the same value stored in
            // categoryAbbrev during onCreate.
            ScoringRulesBonusFragment fragment = ScoringRulesBonusFragment.newInstance(getArguments().getString(ARG_ABBREV), getArguments().getString(ARG_CATEGORY_NAME), index);
            FragmentManager fm = getActivity().getFragmentManager();

            fm.beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                            android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(android.R.id.content, fragment, ScoringRulesBonusFragment.TAG)
                    .addToBackStack(null)
                    .commit();
        }
    };

    /**
     * Hands the working category back to the listener with the given dirty flag. Every user edit
     * here passes true.
     */
    void saveTempCategoryChangesToPrefs(boolean dirty) {
        scoringRulesSettingsListener.setTempScoringCategory(category);
        scoringRulesSettingsListener.setTempScoringCategoryIsDirty(dirty);
    }

    void saveScoringRulesSettingsToSharedPrefs() {
        // Puts the working category into the settings under its abbreviation before the listener
        // persists the settings.
        scoringRulesSettings.setCategory(categoryAbbrev, category);

        // save to preferences
        scoringRulesSettingsListener.saveScoringSettingsToSharedPrefs();

        // Notify we made changes
        scoringRulesSettingsListener.setScoringRulesIsDirty(true);
        scoringRulesSettingsListener.setTempScoringCategoryIsDirty(false);

        Toast.makeText(getActivity(), R.string.changes_saved, Toast.LENGTH_SHORT).show();
    }

    void toggleCategoryUi(boolean isChecked) {
        // The enabled flag is stored as an int: 1 for checked and 0 for unchecked.
        category.setEnabled(isChecked ? 1 : 0);

        // Branches on the value just stored, mirroring the logic in setupUi.
        if (!category.isEnabled()) {
            content.findViewById(R.id.layout_category_content).setVisibility(View.GONE);
        } else {
            enableCategoryViews();
        }

        saveTempCategoryChangesToPrefs(true);
    }

    void toggleRangesInputUi(boolean isChecked) {
        if (isChecked) {
            togglePoints(false);
            rangesInputLayout.setVisibility(View.VISIBLE);
        } else {
            togglePoints(true);
            rangesInputLayout.setVisibility(View.GONE);
        }

        // The ranges flag lives in the settings object, but the working category is still marked
        // dirty so the change counts as unsaved.
        scoringRulesSettings.setCategoryRangesEnabled(categoryAbbrev, isChecked);
        saveTempCategoryChangesToPrefs(true);
    }

    void toggleBonusesInputUi(boolean isChecked) {
        if (isChecked) {
            bonusesInputLayout.setVisibility(View.VISIBLE);
        } else {
            bonusesInputLayout.setVisibility(View.GONE);
        }

        // Same as ranges: the flag goes to the settings and the working copy is marked dirty.
        scoringRulesSettings.setCategoryBonusesEnabled(categoryAbbrev, isChecked);
        saveTempCategoryChangesToPrefs(true);
    }

    // .............................................................................................
    // Set Points
    // .............................................................................................
    static class UpdatePointsEvent {
        /**
         * Formatted points string that SetPointsDialog posts over EventBus to this fragment's
         * onEvent.
         */
        public String points;

        public UpdatePointsEvent(String points) {
            this.points = points;
        }
    }

    /**
     * EventBus calls this because the fragment registered in onCreate and the method takes an
     * UpdatePointsEvent. It updates the label, the working category and the dirty flag together.
     */
    public void onEvent(UpdatePointsEvent event) {
        pointsValue.setText(event.points);
        category.setPoints(event.points);
        saveTempCategoryChangesToPrefs(true);
    }

    void showPointsDialog() {
        // Pre-fills the dialog with the current points, or with the zero_points string when the
        // value is null or empty.
        String value = category.getPoints();

        if (TextUtils.isEmpty(value)) {
            value = getString(R.string.zero_points);
        }

        DialogFragment dialog = SetPointsDialog.newInstance(value);
        dialog.show(getActivity().getFragmentManager(), "set_points_dialog");
    }

    /**
     * A static nested class with a no-argument constructor, so the framework can recreate it. It
     * reports back through EventBus instead of holding a reference to the outer fragment.
     */
    public static class SetPointsDialog extends DialogFragment {
        static final String ARG_POINTS = "arg_points";

        EditText points;

        public static SetPointsDialog newInstance(String points) {
            SetPointsDialog frag = new SetPointsDialog();

            Bundle args = new Bundle();
            args.putString(ARG_POINTS, points);
            frag.setArguments(args);

            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_set_value, null);

            points = (EditText) view.findViewById(R.id.value);

            builder.setView(view)
                    .setTitle(R.string.enter_value)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Cancel discards the input without posting any event.
                            SetPointsDialog.this.getDialog().cancel();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            boolean parsed;
                            double val = 0;

                            try {
                                // Empty or non-numeric text throws NumberFormatException and leads
                                // to the toast below. For example, "2.50" parses to 2.5, while
                                // "2,5" is rejected even in locales that use a comma as the
                                // decimal separator.
                                val = Double.parseDouble(points.getText().toString());
                                parsed = true;
                            } catch (NumberFormatException e) {
                                parsed = false;
                            }

                            if (parsed) {
                                // Formats with the default-locale DecimalFormat, with grouping off
                                // and no trailing separator. So 1234.0 becomes "1234" rather than
                                // "1,234" or "1234.", and 2.5 becomes "2.5" (or "2,5" in a
                                // comma-decimal locale). The default keeps at most three fraction
                                // digits, so 0.12345 becomes "0.123".
                                NumberFormat nf = DecimalFormat.getInstance();
                                nf.setGroupingUsed(false);
                                ((DecimalFormat) nf).setDecimalSeparatorAlwaysShown(false);
                                String formattedPoints = nf.format(val);
                                EventBus.getDefault().post(new UpdatePointsEvent(formattedPoints));
                            } else {
                                Toast.makeText(SetPointsDialog.this.getActivity(), R.string.invalid_point_value, Toast.LENGTH_SHORT).show();
                            }
                            // The dialog closes whether or not the input parsed.
                            SetPointsDialog.this.getDialog().dismiss();
                        }
                    });

            return builder.create();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // By the time this runs, onCreateDialog has already set points, so the field exists.
            // Focusing it and requesting the soft input state opens the keyboard with the dialog.
            // Returning the superclass result leaves the AlertDialog's own view in place.
            points.requestFocus();
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
}
