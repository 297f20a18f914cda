/*
 * Hosts a fragment that edits the team rosters of a locally stored cheat sheet, then saves the
 * edits in two chained RoboSpice steps: a PUT of the rosters, followed by a ranklist fetch.
 * curState records which step is in flight and survives recreation, so onResume can either
 * reattach to a pending request under its cache key or issue it again. The edited rosters are also
 * kept as JSON in shared preferences under a per-sport, per-league key until the ranklist fetch
 * succeeds. The isDirty flag guards leaving without saving, and outcomes reach the user and other
 * components through toasts, dialogs, EventBus events and RESULT_OK.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.NetworkError;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.CbsApiExceptions;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.teamrosters.TeamRosters;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets the user customize the team rosters for a league's CheatSheet.
 */
public class LeagueRosterSettingsActivity extends RoboSpiceActivity implements LeagueSettingsListener {

	static final String STATE_CUR_STATE = "state_cur_state";
	static final String STATE_IS_DIRTY = "state_is_dirty";
	/**
	 * The full key appends the sport and the league id; for example, sport "football" and league
	 * "42" give pref_temp_team_rosters_football_42.
	 */
	static final String PREF_TEMP_TEAM_ROSTERS = "pref_temp_team_rosters";
	static final String STATE_IS_SHOWING_RETRY_DIALOG = "state_is_showing_retry_dialog";

	public enum State {
		IDLE, SAVE_ROSTER_CHANGES_TO_SERVER, UPDATE_RANKLIST
	}

	CheatSheet cheatSheet;
	String curLeagueId;
	String curSport;
	String accessToken;
	/**
	 * Saved in onSaveInstanceState, so that after recreation setupOrRestoreNetworkRequests knows
	 * which request to reattach to.
	 */
	State curState;
	boolean isDirty;
	Login login;
	/**
	 * Restored after recreation, so the retry dialog is shown again instead of listeners being
	 * reattached.
	 */
	boolean isShowingRetryDialog;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(R.string.rosters);
		getActionBar().setIcon(R.drawable.draft_kit_logo);

		login = Util.getLogin(this);
		accessToken = login != null ? login.getAccessToken() : null;

		// A fresh start begins IDLE and clean; a restored instance takes all three flags from the
		// saved Bundle.
		if (savedInstanceState == null) {
			curState = State.IDLE;
			isDirty = false;
			isShowingRetryDialog = false;
		} else {
			curState = (State) savedInstanceState.getSerializable(STATE_CUR_STATE);
			isDirty = savedInstanceState.getBoolean(STATE_IS_DIRTY, false);
			isShowingRetryDialog = savedInstanceState.getBoolean(STATE_IS_SHOWING_RETRY_DIALOG, false);
		}

		Intent intent = getIntent();
		curSport = intent.getStringExtra(Constants.EXTRA_SPORT);
		curLeagueId = intent.getStringExtra(Constants.EXTRA_LEAGUE_ID);

		FragmentManager fm = getFragmentManager();
		// Adds the fragment only when none carries the tag, because after recreation the framework
		// restores the existing fragment and adding another would duplicate it.
		if (fm.findFragmentByTag(LeagueRosterSettingsFragment.TAG) == null) {
			fm.beginTransaction().add(android.R.id.content, new LeagueRosterSettingsFragment(), LeagueRosterSettingsFragment.TAG).commit();
		}

		cheatSheet = CheatSheetSharedPref.getCheatSheet(this, curSport, curLeagueId);

		// If Activity restored and we were in the middle of saving roster
		// changes then restore the temporary team rosters modified by the user
		if (curState == State.SAVE_ROSTER_CHANGES_TO_SERVER) {
			String tempKey = PREF_TEMP_TEAM_ROSTERS + "_" + curSport + "_" + curLeagueId;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String teamRostersJson = prefs.getString(tempKey, null);
			// Without stored JSON, the cheat sheet keeps the rosters it was loaded with from
			// preferences.
			if (teamRostersJson != null) {
				Gson gson = new Gson();
				TeamRosters teamRosters = gson.fromJson(teamRostersJson, TeamRosters.class);
				cheatSheet.setTeamRosters(teamRosters);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a request started before a pause or recreation gets a listener
		// again.
		setupOrRestoreNetworkRequests();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_CUR_STATE, curState);
		outState.putBoolean(STATE_IS_DIRTY, isDirty);
		outState.putBoolean(STATE_IS_SHOWING_RETRY_DIALOG, isShowingRetryDialog);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// In trial mode, or when there are no unsaved edits, the activity navigates up
				// directly; otherwise the user must confirm discarding the changes.
				if (Util.isTrialModeEnabled(this) || !getIsDirty()) {
					NavUtils.navigateUpFromSameTask(this);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				} else {
					showSaveChangesDialog();
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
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
	 * Stores the modified team rosters temporarily and saves them to the
	 * server. The player rankings for the {@link CheatSheet} are updated
	 * asynchronously after the modified TeamRosters have been saved.
	 */
	@Override
	public void rebuildDraftKitAndSaveChanges() {

		Gson gson = new Gson();

		String teamRostersJson = gson.toJson(cheatSheet.getTeamRosters());

		// The JSON copy is written before the request is sent, so if the activity is recreated
		// mid-save, onCreate can put the edited rosters back onto the freshly loaded cheat sheet.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		String tempKey = PREF_TEMP_TEAM_ROSTERS + "_" + curSport + "_" + curLeagueId;
		edit.putString(tempKey, teamRostersJson);
		edit.apply();

		saveRosterChangesToServer();
	}

	@Override
	public void onBackPressed() {
		if (isDirty) {
			showSaveChangesDialog();
		} else {
			super.onBackPressed();
		}
	}

	void showSaveChangesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.leaving_pool_and_roster);
		builder.setMessage(R.string.are_you_sure_you_want_to_leave_without_saving);
		builder.setPositiveButton(R.string.draftkit_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Clearing the flag first makes the nested onBackPressed take the normal back path
				// instead of reopening this dialog.
				isDirty = false;

				onBackPressed();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.draftkit_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	void setupOrRestoreNetworkRequests() {

		// A pending retry dialog takes precedence; reattaching happens once the user retries with
		// a connection.
		if (isShowingRetryDialog) {
			showRetryDialog();
		} else {
			switch (curState) {
				case SAVE_ROSTER_CHANGES_TO_SERVER:
					// addListenerIfPending attaches to a request with the same cache key; if none
					// is pending, the listener's onRequestNotFound issues that step again.
					getSpiceManager().addListenerIfPending(Boolean.class, SaveRosterChangesListener.TAG, new SaveRosterChangesListener());
					break;
				case UPDATE_RANKLIST:
					getSpiceManager().addListenerIfPending(Boolean.class, UpdateRanklistListener.TAG, new UpdateRanklistListener());
					break;
				case IDLE:
				default:
					break;
			}
		}
	}

	void saveRosterChangesToServer() {
		// Set before the request is sent, so a recreation at any point during the save restores
		// into this step.
		curState = State.SAVE_ROSTER_CHANGES_TO_SERVER;
		Toast.makeText(this, getString(R.string.saving_team_rosters), Toast.LENGTH_SHORT).show();
		Gson gson = new Gson();
		JsonObject json = new JsonObject();
		// The payload is a JSON object with a single "team-rosters" member holding the serialized
		// rosters.
		json.add("team-rosters", gson.toJsonTree(cheatSheet.getTeamRosters()));
		String payload = json.toString();
		// ALWAYS_EXPIRED stops a cached result from being reused, so each call reaches the server,
		// while the TAG cache key lets a later resume find the pending request.
		getSpiceManager().execute(new CbsSpiceRequest.PutTeamRosters(accessToken, curSport, curLeagueId, payload), SaveRosterChangesListener.TAG, DurationInMillis.ALWAYS_EXPIRED,
				new SaveRosterChangesListener());
	}

	public final class SaveRosterChangesListener implements PendingRequestListener<Boolean> {

		public static final String TAG = "save_roster_changes_request";

		/**
		 * Reached when reattaching finds nothing pending, so the save is sent again rather than
		 * assumed to be done.
		 */
		@Override
		public void onRequestNotFound() {
			saveRosterChangesToServer();
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A null result means no API validation errors were found, so the failure is treated
			// as a network problem and a retry is offered; curState stays
			// SAVE_ROSTER_CHANGES_TO_SERVER, so retrying resends the rosters.
			CbsApiExceptions apiExceptions = Util.getApiExceptions(LeagueRosterSettingsActivity.this, spiceException);
			if (apiExceptions == null) {
				showRetryDialog();
			} else {
				showValidationErrorDialog(apiExceptions);
			}
		}

		@Override
		public void onRequestSuccess(Boolean result) {

			// True chains into the ranklist fetch; false resets to IDLE and posts a network error
			// event without showing a dialog.
			if (result) {
				// Update the ranklist next
				curState = State.UPDATE_RANKLIST;
				updateRanklist();
			} else {
				handleRequestFailure(NetworkError.UNABLE_TO_SAVE_TEAM_ROSTERS, null);
			}
		}
	}

	/**
	 * Runs only after a successful ranklist fetch: it rebuilds and persists the cheat sheet,
	 * removes the temporary JSON copy now that the edits are stored, and reports RESULT_OK to the
	 * caller.
	 */
	void updateCheatSheet() {
		isDirty = false;

		cheatSheet.rebuildDraftKit();

		CheatSheetSharedPref.saveCheatSheet(this, cheatSheet.getLeague().getSport(), cheatSheet.getLeague().getLeagueId(), cheatSheet);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		String tempKey = PREF_TEMP_TEAM_ROSTERS + "_" + curSport + "_" + curLeagueId;
		edit.remove(tempKey);
		edit.apply();

		setResult(Activity.RESULT_OK);
	}

	void handleRequestFailure(NetworkError networkError, SpiceException spiceException) {
		// Returning to IDLE stops onResume from reattaching to the failed step.
		curState = State.IDLE;
		if (spiceException != null) {
			Util.displayNetworkErrorMessage(this, spiceException);
		}
		EventBus.getDefault().post(new Event.NetworkErrorEvent(networkError));
	}

	void updateRanklist() {

		// Set here as well, because onRequestNotFound reaches this method directly.
		curState = State.UPDATE_RANKLIST;

		CbsSpiceRequest.GetRanklist getRanklistSpiceRequest = new CbsSpiceRequest.GetRanklist(this, accessToken, curSport, curLeagueId);
		Toast.makeText(this, getString(R.string.updating_league_ranklist), Toast.LENGTH_SHORT).show();
		getSpiceManager().execute(getRanklistSpiceRequest, UpdateRanklistListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new UpdateRanklistListener());
	}

	public final class UpdateRanklistListener implements PendingRequestListener<Boolean> {

		public static final String TAG = "update_ranklist_listener";

		@Override
		public void onRequestNotFound() {
			updateRanklist();
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Any ranklist failure offers a retry; the state stays UPDATE_RANKLIST, so retrying
			// fetches the ranklist again.
			showRetryDialog();
		}

		@Override
		public void onRequestSuccess(Boolean result) {
			// The flow ends on either outcome, but only success clears isDirty and stores the
			// cheat sheet; the event reports the outcome either way.
			curState = State.IDLE;
			if (result) {
				Toast.makeText(LeagueRosterSettingsActivity.this, getString(R.string.update_ranklist_success), Toast.LENGTH_SHORT).show();
				updateCheatSheet();
			} else {
				Toast.makeText(LeagueRosterSettingsActivity.this, getString(R.string.update_ranklist_failure), Toast.LENGTH_SHORT).show();
			}

			EventBus.getDefault().post(new Event.RankListUpdatedEvent(result));
		}
	}

	void showRetryDialog() {
		// Set before the dialog appears, so a recreation while it is visible shows it again.
		isShowingRetryDialog = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.error_networking);
		// Not cancelable, so the user must either retry or leave the screen.
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// prevent them from retrying while they don't have network
				// access
				if (Util.hasNetworkConnection(LeagueRosterSettingsActivity.this)) {
					isShowingRetryDialog = false;
					setupOrRestoreNetworkRequests();

					dialog.dismiss();
				} else {
					// Without a connection a new dialog is shown, since clicking a button
					// dismisses the current one.
					showRetryDialog();
				}
			}
		});

		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Leaving here abandons the save in progress; the activity finishes with whatever
				// result was set earlier.
				Util.clearTempStoredScoringSettings(LeagueRosterSettingsActivity.this);
				finish();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	void showValidationErrorDialog(CbsApiExceptions apiExceptions) {
		// A validation error ends the flow, and the concatenated exception texts become the dialog
		// message.
		curState = State.IDLE;

		StringBuilder sb = new StringBuilder();
		for (CbsApiExceptions.Exception exception : apiExceptions.exceptions) {
			sb.append(exception.toString());
		}

		// Reports an unsuccessful ranklist update so that subscribers see the save did not
		// complete.
		EventBus.getDefault().post(new Event.RankListUpdatedEvent(false));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.validation_error);
		builder.setMessage(sb.toString());

		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
