/*
 * Lets the user add, edit or delete one bonus inside a scoring category that the host activity
 * holds as a temporary copy. The host must implement ScoringRulesSettingsListener, and in onStart
 * that listener supplies the category that setupUI turns into a list of value rows. Which rows
 * appear depends on the bonus type: a count bonus gets "for" and points rows, and a distance bonus
 * gets start yards, end yards and points rows. Tapping a row opens SetValueDialog, whose answer
 * returns over EventBus to onEvent and rewrites that row. The add, save and delete menu actions
 * validate the rows, copy them into a Bonus, return the category to the listener and pop the back
 * stack.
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
import com.renvivex.sports.draftkit.model.scoring.Bonus;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;
import com.renvivex.sports.draftkit.widget.SettingsAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScoringRulesBonusFragment extends ListFragment {

	public static final String TAG = "scoring_setting_bonus";
	public static final int MODE_ADD = 0;
	public static final int MODE_EDIT = 1;
	/**
	 * Row indexes into settingsItems. Index 0 is always the header row, so the first real row is
	 * 1. These must match the order in which setupUI adds rows for each bonus type.
	 */
	final static int POS_FOR = 1;
	final static int POS_BONUS_POINTS_BY_STAT = 2;
	final static int POS_BONUS_POINTS_BY_YARDS = 3;
	final static int POS_START_YARDS = 1;
	final static int POS_END_YARDS = 2;

	final static String ARG_BONUS_INDEX = "arg_bonus_index";
	final static String ARG_LAYOUT_RES_ID = "arg_layout_res_id";
	final static String ARG_ABBREV = "arg_abbrev";
	final static String ARG_CATEGORY_NAME = "arg_category_name";

	// settings IDs for list
	final static int SETTING_SET_VALUE = 0;

	/**
	 * Each row value is a display string of the form value-then-space-then-suffix, or a bare
	 * value. Code throughout reads the value back as the text before the first space.
	 */
	SettingsAdapter				adapter;
	List<SettingsItem>			settingsItems;
	/**
	 * Either MODE_ADD or MODE_EDIT. It is fixed in onCreate and controls both the menu items shown
	 * and how setupUI fills the rows.
	 */
	int							mode;
	/**
	 * Set by validateInput: the failure text on false, or empty on success. The Toast in addBonus
	 * and saveBonus reads it.
	 */
	String 						validationFailedReason;
	ScoringSystemCategory		category;
	ScoringRulesSettingsListener	scoringRulesSettingsListener;

	/**
	 * Leaves out ARG_BONUS_INDEX, and the absence of that key is what puts the fragment in add
	 * mode.
	 */
	public static ScoringRulesBonusFragment newInstance(String abbrev, String categoryName) {
		ScoringRulesBonusFragment f = new ScoringRulesBonusFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ABBREV, abbrev);
		args.putString(ARG_CATEGORY_NAME, categoryName);
		f.setArguments(args);
		return f;
	}

	/**
	 * Stores the bonus index, which selects edit mode. The same index later picks the Bonus to
	 * fill, save or delete.
	 */
	public static ScoringRulesBonusFragment newInstance(String abbrev, String categoryName, int bonusIndex) {
		ScoringRulesBonusFragment f = new ScoringRulesBonusFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ABBREV, abbrev);
		args.putString(ARG_CATEGORY_NAME, categoryName);
		args.putInt(ARG_BONUS_INDEX, bonusIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			scoringRulesSettingsListener = (ScoringRulesSettingsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement "
					+ ScoringRulesSettingsListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mode = getArguments().containsKey(ARG_BONUS_INDEX) ? MODE_EDIT : MODE_ADD;

		// Subscribes onEvent to the dialog's value updates. The matching unregister is in
		// onDestroy, so events keep arriving while the fragment is stopped but not yet destroyed.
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

		// Runs on every start, so the category is fetched again and all rows are rebuilt from it.
		// Values typed but not saved are replaced by the category's current values.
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

		// In add mode only the add action is visible. In edit mode only save and delete remain,
		// because they need an existing bonus index.
		if (mode == MODE_ADD) {
			// hide delete and save menu items
			menu.findItem(R.id.action_delete).setVisible(false);
			menu.findItem(R.id.action_save).setVisible(false);
		} else if (mode == MODE_EDIT) {
			// hide + menu item
			menu.findItem(R.id.action_add).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for the three handled actions. Any other item is passed to the superclass.
		boolean retVal = true;

		switch (item.getItemId()) {

			case R.id.action_delete:
				deleteBonus();
				break;

			case R.id.action_add:
				addBonus();
				break;

			case R.id.action_save:
				saveBonus();
				break;

			default:
				retVal = super.onOptionsItemSelected(item);
				break;

		}

		return retVal;
	}

	void initData() {

		category = scoringRulesSettingsListener.getTempScoringCategory();
		setupUI();
	}

	/**
	 * event.position is the list position handed to SetValueDialog. It indexes settingsItems
	 * directly because the adapter was filled from that same list in the same order. For example,
	 * a row showing "0 yds" that receives the value 25 keeps its "yds" suffix through
	 * value_and_stat, while a bare points row is replaced by the value alone.
	 */
	public void onEvent(Event.UpdateValueStatEvent event) {

		SettingsItem settingsItem = settingsItems.get(event.position);
		String[] valueAndStat = settingsItem.getValue().split(" ");

		if (valueAndStat.length == 2) {

			settingsItem.setValue(getString(R.string.value_and_stat, event.value, valueAndStat[1]));

		} else {

			settingsItem.setValue(event.value);

		}

		// The adapter holds the same SettingsItem objects, so changing them in place and notifying
		// is enough to redraw the rows.
		adapter.notifyDataSetChanged();
	}

	void setupUI() {

		settingsItems = new ArrayList<SettingsItem>();
		// The header takes index 0, which is why every POS_ constant starts at 1.
		settingsItems.add(SettingsItem.createHeader(null));

		if (mode == MODE_ADD) {

			if (category.isBonusTypeCount()) {

				// New count bonuses start at 0 with the category abbreviation as the suffix.
				String value = getString(R.string.value_and_stat, "0", category.getAbbrev());

				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_for), value));
				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_points), "0"));

			} else if (category.isBonusTypeDistance()) {

				String value = getString(R.string.value_and_stat, "0", getString(R.string.yds));

				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_start_yds), value));
				// The end-yards row carries USER_INPUT_INFINITY as its tag. That makes hasTag true
				// when its dialog opens.
				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_end_yds), value, Constants.USER_INPUT_INFINITY));
				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_points), "0"));

			}
		}

		if (mode == MODE_EDIT) {

			// The index comes from the arguments with no range check, so it must still point into
			// the category's current bonus list.
			Bonus bonus = category.getBonuses().get(getArguments().getInt(ARG_BONUS_INDEX));

			if (category.isBonusTypeCount()) {

				String value = getString(R.string.value_and_stat, Util.filterEmptyStat(bonus.getFrom()), category.getAbbrev());

				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_for), value));
				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_points),
						Util.filterEmptyStat(bonus.getPoints())));

			} else if (category.isBonusTypeDistance()) {

				String value = getString(R.string.value_and_stat, Util.filterEmptyStat(bonus.getFrom()), getString(R.string.yds));

				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_start_yds), value));

				value = getString(R.string.value_and_stat, Util.filterEmptyStat(bonus.getTo()), getString(R.string.yds));

				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_end_yds), value, Constants.USER_INPUT_INFINITY));
				settingsItems.add(SettingsItem.createItem(SETTING_SET_VALUE, getString(R.string.bonus_points),
						Util.filterEmptyStat(bonus.getPoints())));
			}

		}

		adapter = new SettingsAdapter(getActivity());
		adapter.addAll(settingsItems);
		setListAdapter(adapter);
	}

	/**
	 * Hands the modified temporary category to the listener, marks it dirty and pops the back stack.
	 */
	void saveTempCategoryChangesToPrefs() {
		scoringRulesSettingsListener.setTempScoringCategory(category);
		scoringRulesSettingsListener.setTempScoringCategoryIsDirty(true);
		getActivity().getFragmentManager().popBackStack();
	}

	void addBonus() {

		if (!validateInput()) {
			Toast.makeText(getActivity(), getString(R.string.range_validation_failed, validationFailedReason), Toast.LENGTH_SHORT)
					.show();

		} else {

			// A new Bonus is appended only after validation passes, so a failed add leaves the
			// category's list unchanged.
			Bonus bonus = new Bonus();
			setBonusFromUserInput(bonus);

			category.getBonuses().add(bonus);

			saveTempCategoryChangesToPrefs();
		}
	}

	void deleteBonus() {
		// getInt returns an int, so the List.remove(int) overload runs and removes by position,
		// not by matching object.
		category.getBonuses().remove(getArguments().getInt(ARG_BONUS_INDEX));
		saveTempCategoryChangesToPrefs();
	}

	void saveBonus() {

		if (!validateInput()) {
			Toast.makeText(getActivity(), getString(R.string.range_validation_failed, validationFailedReason), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Fetches the live Bonus from the category list and changes it in place. No new object
			// is inserted.
			Bonus bonus = category.getBonuses().get(getArguments().getInt(ARG_BONUS_INDEX));
			setBonusFromUserInput(bonus);
			saveTempCategoryChangesToPrefs();
		}
	}

	void setBonusFromUserInput(Bonus bonus) {

		if (category.isBonusTypeCount()) {

			// Takes the text before the first space, so "5 TD" becomes "5" and a bare "3" stays
			// "3".
			String value = settingsItems.get(POS_BONUS_POINTS_BY_STAT).getValue().split(" ")[0];
			bonus.setPoints(value.trim());

			value = settingsItems.get(POS_FOR).getValue().split(" ")[0];
			bonus.setFrom(value.trim());
			// A count bonus has no upper bound: "to" is always the infinity marker and the scale
			// is fixed at "1".
			bonus.setTo(Constants.USER_INPUT_INFINITY);

			// count bonus has a scale of 1
			bonus.setScale_bonus("1");

		} else if (category.isBonusTypeDistance()) {

			// Distance bonuses keep whatever end value the row holds, which may be the infinity
			// marker, and never set a scale.
			String value = settingsItems.get(POS_BONUS_POINTS_BY_YARDS).getValue().split(" ")[0];
			bonus.setPoints(value.trim());

			value = settingsItems.get(POS_START_YARDS).getValue().split(" ")[0];
			bonus.setFrom(value.trim());

			value = settingsItems.get(POS_END_YARDS).getValue().split(" ")[0];
			bonus.setTo(value.trim());
		}

	}

	/**
	 * Returns boolean indicating success/failure
	 */

	boolean validateInput() {

		if (category.isBonusTypeCount()) {

			String stat = settingsItems.get(POS_FOR).getValue().split(" ")[0];
			String points = settingsItems.get(POS_BONUS_POINTS_BY_STAT).getValue().split(" ")[0];

			// Count bonuses are checked only for empty values, with no numeric check.
			if (TextUtils.isEmpty(stat) || TextUtils.isEmpty(points)) {

				validationFailedReason = getString(R.string.validation_failed_reason_empty_value);
				return false;
			}

		} else if (category.isBonusTypeDistance()) {

			String sYards = settingsItems.get(POS_START_YARDS).getValue().split(" ")[0];
			String eYards = settingsItems.get(POS_END_YARDS).getValue().split(" ")[0];
			String points = settingsItems.get(POS_BONUS_POINTS_BY_YARDS).getValue().split(" ")[0];

			if (TextUtils.isEmpty(sYards) || TextUtils.isEmpty(eYards) || TextUtils.isEmpty(points)) {

				validationFailedReason = getString(R.string.validation_failed_reason_empty_value);
				return false;
			}

			boolean eInfinity = false;

			// end value can be plus sign
			try {
				// Parsed only to test the format. If parsing fails, the end value is accepted only
				// when it equals USER_INPUT_INFINITY exactly after trimming.
				Double.parseDouble(eYards);
			} catch (final NumberFormatException e) {
				if (Constants.USER_INPUT_INFINITY.equals(eYards.trim())) {
					eInfinity = true;
				} else {
					validationFailedReason = getString(R.string.validation_failed_reason_invalid_range_end);
					return false;
				}
			}

			// An open-ended range skips the order check. Otherwise start 10 with end 5 fails as an
			// invalid start, while start 10 with end 10 passes because only s > f is rejected.
			if (!eInfinity) {
				double s = Double.parseDouble(sYards);
				double f = Double.parseDouble(eYards);
				if (s > f) {
					validationFailedReason = getString(R.string.validation_failed_reason_invalid_range_start);
					return false;
				}
			}

		}

		validationFailedReason = "";
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		SettingsItem settingsItem = (SettingsItem) l.getItemAtPosition(position);

		// Every row built in setupUI uses SETTING_SET_VALUE, so any tapped row opens the dialog.
		switch (settingsItem.getSettingId()) {

			case SETTING_SET_VALUE:
				showSetBonusValueDialog(position, settingsItem);
				break;
		}

	}

	void showSetBonusValueDialog(int position, SettingsItem settingsItem) {

		// Only the part before the first space is passed as the dialog's starting value, and the
		// suffix stays on the row for onEvent to reapply.
		String[] value = settingsItem.getValue().split(" ");
		boolean hasTag = settingsItem.getTag() != null;

		DialogFragment dialog = SetValueDialog.newInstance(position, value[0], hasTag);
		dialog.show(this.getActivity().getFragmentManager(), "set_bonus_value_dialog");
	}

}
