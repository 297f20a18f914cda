/*
 * An Android activity that shows a league's scoring rules list and keeps a working copy of the
 * rules as JSON in the default SharedPreferences. It fetches the league scoring system, lets the
 * hosted fragments edit it through the ScoringRulesSettingsListener methods, then PUTs it back and
 * asks for a ranklist rebuild. The curState field records which network step is in flight. It is
 * saved in the instance bundle, and each onResume re-issues that step through
 * setupOrRestoreNetworkRequests. Back and Up are ignored while a save or ranklist update runs, and
 * dirty flags trigger confirm-before-leaving dialogs.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.ScoringRulesSettings;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystem;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeagueScoringRulesActivity extends RoboSpiceActivity implements ScoringRulesSettingsListener {

	/**
	 * The network step in flight, where IDLE means none. SAVE_SCORING_RULES_TO_SERVER and
	 * UPDATE_RANKLIST also lock the Back key and the Up button until their listeners set IDLE.
	 */
	enum State {
		IDLE,
		GET_SCORING_RULES_FROM_SERVER,
		SAVE_SCORING_RULES_TO_SERVER,
		UPDATE_RANKLIST,
	};

	final static String STATE_CUR_STATE = "state_cur_state";
	final static String STATE_SCORING_RULES_IS_DIRTY = "state_scoring_rules_is_dirty";
	final static String STATE_TEMP_CATEGORY_SETTINGS_IS_DIRTY = "state_temp_category_settings_is_dirty";
	/**
	 * Unlike the keys above, this one names a SharedPreferences entry and not a bundle entry; it
	 * holds the JSON of the category being edited.
	 */
	final static String PREF_TEMP_CATEGORY_DATA = "pref_temp_category_data";
	final static String STATE_IS_SHOWING_RETRY_DIALOG = "state_is_showing_retry_dialog";

	/**
	 * Saved with the bundle, so a recreated activity shows the retry dialog again instead of
	 * replaying a request.
	 */
	boolean isShowingRetryDialog = false;
	/**
	 * Set by fragments through setScoringRulesIsDirty, and cleared after a successful save or when
	 * the user agrees to leave without saving.
	 */
	boolean scoringRulesDirty = false;
	/**
	 * Tracks unsaved edits to the single category shown on the back stack above the root list.
	 */
	boolean tempCategorySettingsDirty = false;

	Gson gson;
	Login login;
	String curLeagueId;
	String curLeagueName;
	String curSport;
	String accessToken;
	State curState = State.IDLE;
	/**
	 * The in-memory working copy, mirrored under Constants.PREF_CUR_SCORING_SETTINGS; it stays
	 * null until a fetch succeeds or the copy is reloaded from preferences.
	 */
	ScoringRulesSettings scoringRulesSettings;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply its fonts to the views this activity
		// inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.draft_kit_logo);

		gson = new Gson();
		login = Util.getLogin(this);
		accessToken = (login != null) ? login.getAccessToken() : null;

		// On a fresh start, the working copy and temp category left in preferences are wiped, and
		// the first onResume starts the fetch.
		if (savedInstanceState == null) {
			curState = State.GET_SCORING_RULES_FROM_SERVER;
			scoringRulesDirty = false;
			tempCategorySettingsDirty = false;
			isShowingRetryDialog = false;
			clearSavedScoringSettings();
			setTempScoringCategory(null);
			setTempScoringCategoryIsDirty(false);
		} else {
			curState = (State) savedInstanceState.getSerializable(STATE_CUR_STATE);
			scoringRulesDirty = savedInstanceState.getBoolean(STATE_SCORING_RULES_IS_DIRTY, false);
			tempCategorySettingsDirty = savedInstanceState.getBoolean(STATE_TEMP_CATEGORY_SETTINGS_IS_DIRTY, false);
			isShowingRetryDialog = savedInstanceState.getBoolean(STATE_IS_SHOWING_RETRY_DIALOG, false);
			// The bundle does not hold the settings themselves. If the fetch was still pending,
			// the preferences may have nothing, so the field stays null until the replayed fetch
			// fills it; otherwise it is reloaded from preferences.
			if (curState != State.GET_SCORING_RULES_FROM_SERVER) {
				scoringRulesSettings = getScoringRulesSettingsFromSharedPrefs();
			}
		}

		// The extras are read on every creation, recreation included, because the requests and the
		// list fragment need the league and sport.
		Intent intent = getIntent();
		curLeagueId = intent.getStringExtra(Constants.EXTRA_LEAGUE_ID);
		curLeagueName = intent.getStringExtra(Constants.EXTRA_LEAGUE_NAME);
		curSport = intent.getStringExtra(Constants.EXTRA_SPORT);

		FragmentManager fm = getFragmentManager();
		// This tag must stay the same across recreation, or a second list fragment would be added
		// on top of the restored one.
		// If we already have the ScoringRulesListFragment added, then we don't need to add it again.
		if (fm.findFragmentByTag(ScoringRulesListFragment.TAG) == null) {
			ScoringRulesListFragment scoringRulesListFragment = ScoringRulesListFragment.newInstance(curLeagueName, curSport, curLeagueId);
			fm.beginTransaction()
				.add(android.R.id.content, scoringRulesListFragment, ScoringRulesListFragment.TAG)
				.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so any state other than IDLE re-executes its request, or the
		// retry dialog is shown again if it was open.
		setupOrRestoreNetworkRequests();
		OmnitureTrackingUtil.trackStateLeagueSettings(this, curLeagueId, curLeagueName);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_CUR_STATE, curState);
		outState.putBoolean(STATE_SCORING_RULES_IS_DIRTY, scoringRulesDirty);
		outState.putBoolean(STATE_TEMP_CATEGORY_SETTINGS_IS_DIRTY, tempCategorySettingsDirty);
		outState.putBoolean(STATE_IS_SHOWING_RETRY_DIALOG, isShowingRetryDialog);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Like Back, Up waits while the scoring rules are saved and the ranklist updated.
				if (curState == State.SAVE_SCORING_RULES_TO_SERVER || curState == State.UPDATE_RANKLIST) {
					break;
				}
				FragmentManager fm = getFragmentManager();
				// A count above zero means a category fragment is pushed over the root list.
				int backStackEntryCount = fm.getBackStackEntryCount();
				if (backStackEntryCount > 0) {
					// Let the BACK key pressed functionality take care of backing
					// specific fragments on the stack.
					onBackPressed();
				} else {
					// When in trial mode, we don't ask if we should save or not, we
					// won't allow saving of scoring system data.
					if (!Util.isTrialModeEnabled(this) && isScoringRulesDirty()) {
						showSaveScoringRulesChangesDialog();
					} else {
						// Goes to the parent activity, with the slide animations reversed to match
						// a backward move.
						NavUtils.navigateUpFromSameTask(this);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);						
					}
				}
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public ScoringRulesSettings getScoringRulesSettings() {
		// Returns the cached copy without touching preferences, which may be null before the fetch
		// completes.
		return getScoringRulesSettings(false);
	}

	@Override
	public ScoringRulesSettings getScoringRulesSettings(boolean reload) {
		// Reloading replaces the in-memory copy with the stored one, dropping any in-memory edits
		// not yet written by saveScoringSettingsToSharedPrefs.
		if (reload) {
			scoringRulesSettings = getScoringRulesSettingsFromSharedPrefs();
		}
		return scoringRulesSettings;
	}

	@Override
	public void setScoringRulesIsDirty(boolean dirty) {
		scoringRulesDirty = dirty;
	}

	public boolean isScoringRulesDirty() {
		return scoringRulesDirty;
	}

	@Override
	public void saveScoringRulesToServer(){
		// Rebuild draftkit since settings has changed and we don't want to use the old settings.
		CheatSheet cheatSheet = CheatSheetSharedPref.getCheatSheet(this, curSport, curLeagueId);
		cheatSheet.rebuildDraftKit();
		CheatSheetSharedPref.saveCheatSheet(this, curSport, curLeagueId, cheatSheet);

		// Reload the settings, drop disabled ranges and bonuses, and store them again.
		scoringRulesSettings = getScoringRulesSettingsFromSharedPrefs();
		scoringRulesSettings.removeDisabledRangesAndBonues();
		saveScoringSettingsToSharedPrefs();

		// The state is set before the request so that a recreation during the PUT replays this
		// whole method, cheat sheet rebuild and preferences reload included.
		curState = State.SAVE_SCORING_RULES_TO_SERVER;

		// Need to add "scoring-system" property name since POJO model cannot have dash/hyphens
		// in their names.  So we need to inject it here dynamically.
		JsonObject json = new JsonObject();
		// The body sent has the shape {"scoring-system": {...}}, where the inner object is the
		// Gson tree of the scoring system.
		json.add("scoring-system", gson.toJsonTree(scoringRulesSettings.scoringSystem));

		String payload = json.toString();
		CbsSpiceRequest.PutLeagueScoringSystemSpiceRequest putLeagueScoringSystemSpiceRequest = new CbsSpiceRequest.PutLeagueScoringSystemSpiceRequest(accessToken, curSport, curLeagueId, payload);

		Toast.makeText(this, getString(R.string.saving_scoring_rules), Toast.LENGTH_SHORT).show();
		// With ALWAYS_EXPIRED no cached result is reused; the TAG is the request key for the
		// listener.
		getSpiceManager().execute(putLeagueScoringSystemSpiceRequest, SaveScoringRulesListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new SaveScoringRulesListener());
	}

	void clearSavedScoringSettings() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only the working copy is removed; the temp category entry is handled by
		// setTempScoringCategory.
		editor.remove(Constants.PREF_CUR_SCORING_SETTINGS);
		editor.apply();
	}

	@Override
	public void saveScoringSettingsToSharedPrefs() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String json = new Gson().toJson(scoringRulesSettings);
		editor.putString(Constants.PREF_CUR_SCORING_SETTINGS, json);
		editor.apply();
	}

	@Override
	public boolean hasScoringSettingsSavedToSharedPrefs() {
		// This checks only that the key is present, not that its value parses.
		return PreferenceManager.getDefaultSharedPreferences(this).contains(Constants.PREF_CUR_SCORING_SETTINGS);
	}

	@Override
	public boolean hasTempScoringCategoryAvailable() {
		return PreferenceManager.getDefaultSharedPreferences(this).contains(PREF_TEMP_CATEGORY_DATA);
	}

	@Override
	public ScoringSystemCategory getTempScoringCategory() {
		// A missing key gives a null string, for which Gson.fromJson returns null, so callers get
		// null when no category is being edited.
		String json = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_TEMP_CATEGORY_DATA, null);
		return gson.fromJson(json, ScoringSystemCategory.class);
	}

	@Override
	public void setTempScoringCategory(ScoringSystemCategory scoringSystemCategory) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Passing null removes the key, so hasTempScoringCategoryAvailable reports false
		// afterwards.
		if (scoringSystemCategory == null) {
			editor.remove(PREF_TEMP_CATEGORY_DATA);
		} else {
			String json = gson.toJson(scoringSystemCategory, ScoringSystemCategory.class);
			editor.putString(PREF_TEMP_CATEGORY_DATA, json);
		}

		editor.apply();
	}

	@Override
	public void setTempScoringCategoryIsDirty(boolean dirty) {
		tempCategorySettingsDirty = dirty;
	}

	@Override
	public void onBackPressed() {
		// There are certain states where we just don't handle the BACK key or Menu button that
		// await for a particular state to complete: saving the scoring rules and updating the ranklist.
		if (curState == State.SAVE_SCORING_RULES_TO_SERVER || curState == State.UPDATE_RANKLIST) {
			return;
		}

		FragmentManager fm = getFragmentManager();
		int backStackEntryCount = fm.getBackStackEntryCount();

		// With exactly one entry, Back would pop the category fragment. Unsaved category edits
		// prompt first; otherwise the temp data is reset before the pop.
		if (backStackEntryCount == 1) {
			if (tempCategorySettingsDirty) {
				showSaveCateogryChangesDialog();
				return;
			} else {
				// Just clear the temporary category data since there were no changes.
				clearTemporaryCategoryData();
			}
		}

		// Root fragment. The scoring rules list is the root.
		if (backStackEntryCount == 0) {
			// If there are changes, then give the user the chance to decide what to do.
			if (isScoringRulesDirty()) {
				showSaveScoringRulesChangesDialog();
				return;
			// No changes to scoring rules? Then just clear temporary storage.
			} else {
				// Reached only when nothing is dirty at the root, just before super finishes the
				// activity.
				Util.clearTempStoredScoringSettings(this);
			}
		}

		// Pops the top fragment if the back stack is not empty, otherwise finishes the activity.
		super.onBackPressed();
	}

	void showSaveCateogryChangesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.leaving_category_settings);
		builder.setMessage(R.string.are_you_sure_you_want_to_leave_without_saving);

		builder.setPositiveButton(R.string.draftkit_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// After the temp data is cleared, tempCategorySettingsDirty is false, so the
				// repeated onBackPressed skips this dialog and pops the category fragment.
				clearTemporaryCategoryData();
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

	private void clearTemporaryCategoryData() {
		// Undo any changes made to temp category settings
		ScoringSystemCategory ssc = getTempScoringCategory();
		if (ssc != null) {
			// Resets, in memory only, the enabled flags of the ranges and bonuses for the category
			// with that abbreviation; the stored copy is not rewritten here.
			scoringRulesSettings.resetCategoryBonusesEnabled(ssc.getAbbrev());
			scoringRulesSettings.resetCategoryRangesEnabled(ssc.getAbbrev());
			setTempScoringCategory(null);
			setTempScoringCategoryIsDirty(false);
		}
	}

	void showSaveScoringRulesChangesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.leaving_score_settings);
		builder.setMessage(R.string.are_you_sure_you_want_to_leave_without_saving);

		builder.setPositiveButton(R.string.draftkit_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// With the flag cleared, the repeated onBackPressed at the root clears the temp
				// stored settings and finishes, even when the dialog was opened from the Up
				// button.
				setScoringRulesIsDirty(false);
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

	void setupOrRestoreNetworkRequests() {
		// The open retry dialog takes precedence, and the pending step is only replayed when Retry
		// is tapped.
		if (isShowingRetryDialog) {
			showRetryDialog();
		} else {
			// IDLE has no case, so a resume in that state starts no request.
			switch (curState) {
				case GET_SCORING_RULES_FROM_SERVER:
					getScoringRulesFromServer();
					break;
				case SAVE_SCORING_RULES_TO_SERVER:
					saveScoringRulesToServer();
					break;
				case UPDATE_RANKLIST:
					updateRanklist();
					break;
			}
		}
	}

	void getScoringRulesFromServer() {
		curState = State.GET_SCORING_RULES_FROM_SERVER;

		Toast.makeText(this, getString(R.string.fetching_scoring_rules), Toast.LENGTH_SHORT).show();
		getSpiceManager().execute(new CbsSpiceRequest.LeagueScoringSystemSpiceRequest(accessToken, curSport, curLeagueId), LeagueScoringSystemRequestListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new LeagueScoringSystemRequestListener());
	}

	ScoringRulesSettings getScoringRulesSettingsFromSharedPrefs() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String json = sharedPreferences.getString(Constants.PREF_CUR_SCORING_SETTINGS, null);
		// TextUtils.isEmpty treats both a missing key (null) and an empty string as no stored
		// settings.
		if (!TextUtils.isEmpty(json)) {
			return new Gson().fromJson(json, ScoringRulesSettings.class);
		} else {
			return null;
		}
	}

	void updateRanklist() {
		// Set before the request, for the same replay-on-resume reason as in
		// saveScoringRulesToServer.
		curState = State.UPDATE_RANKLIST;

		CbsSpiceRequest.GetRanklist getRanklistSpiceRequest = new CbsSpiceRequest.GetRanklist(this, accessToken, curSport, curLeagueId);
		Toast.makeText(this, getString(R.string.updating_league_ranklist), Toast.LENGTH_SHORT).show();
		getSpiceManager().execute(getRanklistSpiceRequest, UpdateRanklistListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new UpdateRanklistListener());
	}

	void showRetryDialog() {
		// The flag is set before showing so that onSaveInstanceState records it; the dialog is not
		// cancelable, so only its two buttons close it.
		isShowingRetryDialog = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.error_networking);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Without a connection, a new copy of the dialog is built and shown, and curState
				// is left untouched.
				if (Util.hasNetworkConnection(LeagueScoringRulesActivity.this)) {
					isShowingRetryDialog = false;
					// curState still names the step that failed, so this re-issues that same
					// request.
					setupOrRestoreNetworkRequests();
					dialog.dismiss();
				} else {
					showRetryDialog();
				}
			}
		});
		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Remove cached scoring settings if leaving the activity.
				Util.clearTempStoredScoringSettings(LeagueScoringRulesActivity.this);
				finish();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Handles the fetch result; its TAG is the key the fetch request runs under.
	 */
	public final class LeagueScoringSystemRequestListener implements PendingRequestListener<ScoringSystem.Body> {
		public static final String TAG = "leagueScoringSystemListener";

		@Override
		public void onRequestNotFound() {
			// When RoboSpice reports no matching pending request, a fresh fetch is started.
			getScoringRulesFromServer();
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			showRetryDialog();
		}

		@Override
		public void onRequestSuccess(ScoringSystem.Body leagueScoringSystem) {
			// On success the state goes IDLE, the settings are wrapped and persisted, and an event
			// is posted so that subscribers can show the rules.
			curState = State.IDLE;
			scoringRulesSettings = new ScoringRulesSettings(leagueScoringSystem.scoringSystem);
			saveScoringSettingsToSharedPrefs();
			EventBus.getDefault().post(new Event.ScoringRulesAvailableEvent());
		}

	}

	public final class SaveScoringRulesListener implements PendingRequestListener<ScoringSystem.Body> {
		public static final String TAG = "save_scoring_rules_request";

		@Override
		public void onRequestNotFound() {
			saveScoringRulesToServer();
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			showRetryDialog();
		}

		@Override
		public void onRequestSuccess(ScoringSystem.Body body) {
			// On success the dirty flag is cleared and the state briefly becomes IDLE;
			// updateRanklist then moves it to UPDATE_RANKLIST, so Back stays locked until the
			// ranklist finishes.
			setScoringRulesIsDirty(false);
			curState = State.IDLE;
			Toast.makeText(LeagueScoringRulesActivity.this, "Scoring System Rules Saved!", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new Event.ScoringRulesSavedToServerEvent());
			updateRanklist();
		}

	}

	public final class UpdateRanklistListener implements PendingRequestListener<Boolean> {
		public static final String TAG = "update_ranklist_listener";

		@Override
		public void onRequestNotFound() {
			updateRanklist();
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			showRetryDialog();
		}

		@Override
		public void onRequestSuccess(Boolean result) {
			// Back and Up unlock here whichever way the server answered; the posted event carries
			// the same result the toast reports.
			curState = State.IDLE;
			if (result) {
				Toast.makeText(LeagueScoringRulesActivity.this, getString(R.string.update_ranklist_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LeagueScoringRulesActivity.this, getString(R.string.update_ranklist_failure), Toast.LENGTH_SHORT).show();
			}
			EventBus.getDefault().post(new Event.RankListUpdatedEvent(result));
		}

	}

}
