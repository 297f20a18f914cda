/*
 * Edits one bonus range of a scoring category. Without a range index argument it adds a new range;
 * with one, it edits or deletes the range at that index. The category is the host activity's
 * temporary category, obtained through ScoringRulesSettingsListener, and setupUI turns it into a
 * fixed list of rows that the POS_ constants address by position. Tapping a value row opens
 * SetValueDialog, and the new value comes back as an EventBus UpdateValueStatEvent that rewrites
 * the row. Add and save validate the rows, write them into a Range, hand the category back to the
 * host marked dirty, and pop back to the previous screen.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.SettingsItem;
import com.renvivex.sports.draftkit.model.scoring.Range;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;
import com.renvivex.sports.draftkit.widget.SettingsAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for editing user bonuses and ranges. Users can add new bonuses and ranges, save
 * changes on existing ones or delete them.
 */
public class ScoringRulesRangeFragment extends ListFragment {

    public static final String TAG = "scoring_setting_range";

    static final String ARG_CATEGORY_NAME = "arg_category_name";
    static final String ARG_ABBREV = "arg_abbrev";
    /**
     * Only whether this key is present, not its value, selects edit mode in onCreate; its value
     * indexes the category's range list.
     */
    static final String ARG_RANGE_INDEX = "arg_range_index";

    /**
     * Setting id of the editable value rows. The infinity hint row uses
     * SettingsItem.SETTING_ID_NONE, so taps on it, and on the header, do nothing.
     */
    static final int SETTING_SET_VALUE = 0;

    /**
     * Row indices into settingsItems, fixed by the order in which setupUI adds rows: 0 header, 1
     * range start, 2 range end, 3 infinity hint, 4 award points, 5 per. Changing that order means
     * changing these values.
     */
    static final int POS_RANGE_START = 1;
    static final int POS_RANGE_END = 2;
    static final int POS_AWARD_POINTS = 4;
    static final int POS_PER = 5;

    /**
     * Chosen once in onCreate; it decides which values are prefilled and which menu actions are
     * shown.
     */
    static final int MODE_ADD = 0;
    static final int MODE_EDIT = 1;

    ScoringRulesSettingsListener scoringRulesSettingsListener;

    SettingsAdapter adapter;

    int mode;

    /**
     * Temporary category from the host. Ranges are added, changed or removed on it directly before
     * it is handed back.
     */
    ScoringSystemCategory category;

    /**
     * The same row objects given to the adapter, so changing one and calling notifyDataSetChanged
     * updates the screen.
     */
    List<SettingsItem> settingsItems;

    /**
     * Message set by validateInput when it fails; addRange and saveRange show it in a toast.
     */
    String validationFailedReason;

    /**
     * Add mode: no range index argument is stored.
     */
    public static ScoringRulesRangeFragment newInstance(String abbrev, String categoryName) {
        ScoringRulesRangeFragment frag = new ScoringRulesRangeFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ABBREV, abbrev);
        args.putString(ARG_CATEGORY_NAME, categoryName);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Edit mode: rangeIndex must be a valid index into the category's ranges, because setupUI,
     * saveRange and deleteRange look it up directly.
     */
    public static ScoringRulesRangeFragment newInstance(String abbrev, String categoryName, int rangeIndex) {
        ScoringRulesRangeFragment frag = new ScoringRulesRangeFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_NAME, categoryName);
        args.putString(ARG_ABBREV, abbrev);
        args.putInt(ARG_RANGE_INDEX, rangeIndex);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

        if (!getArguments().containsKey(ARG_RANGE_INDEX)) {
            mode = MODE_ADD;
        } else {
            mode = MODE_EDIT;
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDrawSelectorOnTop(true);
        getListView().setSelector(R.drawable.selectable_background_draftkit);
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().getActionBar().setTitle(getArguments().getString(ARG_CATEGORY_NAME));

        // Runs on every start, so the rows are rebuilt from the host's temporary category each
        // time the fragment becomes visible.
        initData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bonuses_and_ranges, menu);

        // Add mode keeps only the add action; edit mode keeps delete and save.
        if (mode == MODE_ADD) {
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_save).setVisible(false);
        } else if (mode == MODE_EDIT) {
            menu.findItem(R.id.action_add).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;

        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteRange();
                break;
            case R.id.action_add:
                addRange();
                break;
            case R.id.action_save:
                saveRange();
                break;
            default:
                rv = super.onOptionsItemSelected(item);
        }

        return rv;
    }

    void initData() {
        category = scoringRulesSettingsListener.getTempScoringCategory();
        setupUI();
    }

    /**
     * Applies the value chosen in the dialog to the row at event.position. If the row's text
     * splits on spaces into exactly two tokens, the second token is kept as the stat and formatted
     * with the new value through value_and_stat. Single-token rows, such as award points, take the
     * raw value.
     */
    public void onEvent(Event.UpdateValueStatEvent event) {
        SettingsItem settingsItem = settingsItems.get(event.position);
        String[] valueAndStat = settingsItem.getValue().split(" ");
        if (valueAndStat.length == 2) {
            settingsItem.setValue(getString(R.string.value_and_stat, event.value, valueAndStat[1]));
        } else {
            settingsItem.setValue(event.value);
        }
        adapter.notifyDataSetChanged();
    }

    void setupUI() {
        settingsItems = new ArrayList<>();

        // Position 0 is a header with no title, so the value rows start at position 1.
        settingsItems.add(SettingsItem.createHeader(null));

        if (mode == MODE_ADD) {
            // New ranges start at zero for start, end and per, each followed by the category
            // abbreviation, and zero award points.
            String value = getString(R.string.value_and_stat, "0", getArguments().getString(ARG_ABBREV));
            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.range_start), value));

            value = getString(R.string.value_and_stat, "0", getArguments().getString(ARG_ABBREV));
            // Only the range-end row is created with the extra Constants.USER_INPUT_INFINITY
            // argument.
            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.range_end), value, Constants.USER_INPUT_INFINITY));
            // Non-editable hint row at position 3; its SETTING_ID_NONE id makes onListItemClick
            // ignore it.
            SettingsItem infinitySettingsItem = SettingsItem.createItem(SettingsItem.SETTING_ID_NONE, getString(R.string.use_plus_for_infinity));
            infinitySettingsItem.setItemType(SettingsItem.ITEM_1_LIGHT_TEXT_COLOR);
            settingsItems.add(infinitySettingsItem);

            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.award_points), "0"));

            value = getString(R.string.value_and_stat, "0", getArguments().getString(ARG_ABBREV));
            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.per), value));
        }

        if (mode == MODE_EDIT) {
            // Reads the range at the index argument; each stored value passes through
            // Util.filterEmptyStat before it is shown.
            Range range = category.getRanges().get(getArguments().getInt(ARG_RANGE_INDEX));

            String value = getString(R.string.value_and_stat, Util.filterEmptyStat(range.getFrom()), getArguments().getString(ARG_ABBREV));
            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.range_start), value));

            value = getString(R.string.value_and_stat, Util.filterEmptyStat(range.getTo()), getArguments().getString(ARG_ABBREV));
            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.range_end), value, Constants.USER_INPUT_INFINITY));
            SettingsItem infinitySettingsItem = SettingsItem.createItem(SettingsItem.SETTING_ID_NONE, getString(R.string.use_plus_for_infinity));
            infinitySettingsItem.setItemType(SettingsItem.ITEM_1_LIGHT_TEXT_COLOR);
            settingsItems.add(infinitySettingsItem);

            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.award_points), Util.filterEmptyStat(range.getPoints())));

            value = getString(R.string.value_and_stat, Util.filterEmptyStat(range.getPer()), getArguments().getString(ARG_ABBREV));
            settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.per), value));
        }

        // A new adapter is built on every call and replaces the previous one.
        adapter = new SettingsAdapter(getActivity());
        adapter.addAll(settingsItems);

        setListAdapter(adapter);
    }

    /**
     * Hands the edited category back to the host, marks it dirty and pops back to the previous
     * screen; callers change the category before calling this.
     */
    void saveTempCategoryChangesToPrefs() {
        scoringRulesSettingsListener.setTempScoringCategory(category);
        scoringRulesSettingsListener.setTempScoringCategoryIsDirty(true);
        getActivity().getFragmentManager().popBackStack();
    }

    void addRange() {
        // Invalid input leaves the category untouched and the screen open.
        if (!validateInput()) {
            Toast.makeText(getActivity(), getString(R.string.range_validation_failed, validationFailedReason), Toast.LENGTH_SHORT).show();
        } else {
            Range range = new Range();
            setRangeFromUserInput(range);
            // The new range is appended at the end of the category's range list.
            category.getRanges().add(range);
            saveTempCategoryChangesToPrefs();
        }
    }

    void deleteRange() {
        // getInt returns a primitive int, so List.remove(int) removes by index rather than
        // searching for an equal object. Deletion runs without validation or confirmation.
        category.getRanges().remove(getArguments().getInt(ARG_RANGE_INDEX));
        saveTempCategoryChangesToPrefs();
    }

    void saveRange() {
        if (!validateInput()) {
            Toast.makeText(getActivity(), getString(R.string.range_validation_failed, validationFailedReason), Toast.LENGTH_SHORT).show();
        } else {
            // Overwrites the existing Range object at its index in place instead of replacing it.
            Range range = category.getRanges().get(getArguments().getInt(ARG_RANGE_INDEX));
            setRangeFromUserInput(range);
            saveTempCategoryChangesToPrefs();
        }
    }

    /**
     * Takes the first space-separated token of each value row, which drops the stat suffix, and
     * trims it. An infinity end is stored as the token itself. Callers run validateInput first.
     */
    void setRangeFromUserInput(Range range) {
        String value = settingsItems.get(POS_RANGE_START).getValue().split(" ")[0];
        range.setFrom(value.trim());
        range.setTo(settingsItems.get(POS_RANGE_END).getValue().split(" ")[0].trim());
        range.setPoints(settingsItems.get(POS_AWARD_POINTS).getValue().split(" ")[0].trim());
        range.setPer(settingsItems.get(POS_PER).getValue().split(" ")[0].trim());
    }

    /**
     * Checks in order and stops at the first failure: all four values are non-empty; start, award
     * points and per parse as doubles; end parses or equals the infinity token; and start is not
     * greater than end. For example, start 10 with end 5 parses but fails the last check with the
     * invalid-range-start reason. Start 3 with the infinity token as end skips the order check and
     * passes.
     */
    boolean validateInput() {
        boolean validInput = false;
        String start = settingsItems.get(POS_RANGE_START).getValue().split(" ")[0];
        String end = settingsItems.get(POS_RANGE_END).getValue().split(" ")[0];
        String awardPoints = settingsItems.get(POS_AWARD_POINTS).getValue().split(" ")[0];
        String per = settingsItems.get(POS_PER).getValue().split(" ")[0];

        // check for empty values
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || TextUtils.isEmpty(awardPoints) || TextUtils.isEmpty(per)) {
            validationFailedReason = getString(R.string.validation_failed_reason_empty_value);
        } else {
            // check for parsable values
            boolean shouldUseInfinity = false;
            try {
                Double.parseDouble(start);
                Double.parseDouble(awardPoints);
                Double.parseDouble(per);
            } catch (NumberFormatException e) {
                validationFailedReason = getString(R.string.validation_failed_reason_invalid_value);
                return false;
            }
            try {
                Double.parseDouble(end);
            } catch (NumberFormatException e) {
                // An end that does not parse is accepted only when it is the infinity token.
                if (!Constants.USER_INPUT_INFINITY.equals(end.trim())) {
                    validationFailedReason = getString(R.string.validation_failed_reason_invalid_range_end);
                    return false;
                } else {
                    shouldUseInfinity = true;
                }
            }
            // check for logical (range_start <= range_end unless range_end == +)
            if (!shouldUseInfinity) {
                double startValue = Double.parseDouble(start);
                double endValue = Double.parseDouble(end);
                if (startValue > endValue) {
                    validationFailedReason = getString(R.string.validation_failed_reason_invalid_range_start);
                    return false;
                }
            }
            validationFailedReason = "";
            validInput = true;
        }
        return validInput;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SettingsItem settingsItem = (SettingsItem) l.getItemAtPosition(position);

        // Only value rows open the dialog; the header and the infinity hint row are ignored.
        switch (settingsItem.getSettingId()) {
            case SETTING_SET_VALUE:
                showSetRangeValueDialog(position, settingsItem);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog gets only the number, without the stat suffix, plus the list position.
     * onEvent(UpdateValueStatEvent) indexes settingsItems by that position, which works because
     * the adapter holds the same rows in the same order.
     */
    void showSetRangeValueDialog(int position, SettingsItem settingsItem) {
        String value = settingsItem.getValue().split(" ")[0];
        // A non-null tag on the row turns on the infinity option in the dialog.
        boolean infinityShouldBeDisplayed = (settingsItem.getTag() != null);

        DialogFragment dialogFragment = SetValueDialog.newInstance(position, value, infinityShouldBeDisplayed);
        dialogFragment.show(getActivity().getFragmentManager(), "set_range_value_dialog");
    }
}
