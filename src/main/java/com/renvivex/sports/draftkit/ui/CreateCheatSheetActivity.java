/*
 * Drives the screen where a user creates a football cheat sheet, either from one of their own CBS
 * Sports leagues or from a template league. The nested fragment runs a state machine held in
 * curState: first it loads the user's leagues (when a login exists), then the template leagues,
 * then waits for a click; after that it creates the draft-kit league and fetches team rosters,
 * draft order and ranklist in turn. Each network step runs through the activity's spice manager
 * under a fixed cache key, so a recreated fragment can reattach to a pending request. The state,
 * created league id and list rows go into the saved-instance bundle, and the partial cheat sheet
 * goes to CheatSheetSharedPref, so the chain can resume or be retried. The last step records the
 * league as current and opens SettingsActivity.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.FantasyTeam;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.TemplateDraftKitLeague;
import com.renvivex.sports.draftkit.model.teamrosters.TeamRosters;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts CreateLeagueFragment, the only content of this screen, which does all of the work.
 */
public class CreateCheatSheetActivity extends RoboSpiceActivity {
    
	/**
	 * Wraps the base context in CalligraphyContextWrapper so views inflated for this activity go
	 * through that library.
	 */
	@Override
	protected void attachBaseContext(android.content.Context newBase) {
       super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    };
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The indeterminate progress feature must be requested before any content is added; the
		// fragment's setProgressBarIndeterminateVisibility calls depend on it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getActionBar().setTitle(R.string.create_new_cheat_sheet);
        getActionBar().setIcon(R.drawable.draft_kit_logo);
        
        FragmentManager fm = getFragmentManager();
        
        // After recreation the FragmentManager restores the fragment under this tag, so a second
        // one is added only on a fresh start. The sport passed here is football, which matches the
        // Constants.SPORT_FOOTBALL used when the fragment reads and clears CheatSheetSharedPref.
        if (fm.findFragmentByTag(CreateLeagueFragment.TAG) == null) {
        	CreateLeagueFragment fragment = CreateLeagueFragment.newInstance(Constants.SPORT_FOOTBALL);
            fm.beginTransaction().add(android.R.id.content, fragment, CreateLeagueFragment.TAG).commit();
        }
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        OmnitureTrackingUtil.trackStateCreateLeague(this);
    }

	/**
	 * Lists template and user leagues and walks the creation chain. Results arrive in the inner
	 * listener classes, which change curState and call the next fetch method.
	 */
	public static class CreateLeagueFragment extends ListFragment {
		
		public static final String TAG = "create_league_fragment";
		
		/**
		 * Steps in the order they run: FETCH_LEAGUES, then FETCHING_USER_LEAGUES (only with a
		 * login), then FETCHING_TEMPLATE_LEAGUES, then IDLE while waiting for a click; after a
		 * click CREATING_DRAFT_KIT, FETCHING_TEAM_ROSTERS, FETCHING_DRAFT_ORDER,
		 * FETCHING_RANKLIST.
		 */
		enum State {
			IDLE,
			FETCH_LEAGUES,
			FETCHING_USER_LEAGUES,
			FETCHING_TEMPLATE_LEAGUES,
			CREATING_DRAFT_KIT,
			FETCHING_RANKLIST,
			FETCHING_TEAM_ROSTERS,
			FETCHING_DRAFT_ORDER,
		}
		
		static final String STATE_CUR_STATE = "state_cur_state";
				
		static final String ARG_SPORT = "arg_sport";
		/**
		 * Field names and league type written into the JSON body that createDraftKitLeague sends.
		 */
		static final String DRAFT_KIT_LEAGUE_TYPE = "draftkit";
		static final String JSON_TEMPLATE_LEAGUE_ID = "template_league_id";
		static final String JSON_LEAGUE_TYPE = "league_type";
		static final String JSON_LEAGUE_NAME = "league_name";
		static final String JSON_PRODUCT_YEAR = "product_year";
		
		/**
		 * Bundle keys. The adapter rows are stored as one JSON string, in the same Body shape that
		 * the template-league response uses.
		 */
		static final String STATE_IS_SHOWING_RETRY_DIALOG = "state_is_showing_retry_dialog";
		static final String STATE_CREATED_LEAGUE_ID = "state_created_league_id";
		static final String STATE_ADAPTER_ITEMS = "state_adapter_items";
		
		/**
		 * Preference key that holds the last create payload, so createDraftKitLeague(null) can
		 * send the same request again.
		 */
		private static final String PREF_CHEAT_SHEET_TMP_PAYLOAD = "pref_cheat_sheet_tmp_payload";
		
		/**
		 * Cheat sheet being built. It is set when the draft kit is created, filled in by the
		 * rosters and draft-order steps, and reloaded from CheatSheetSharedPref after recreation.
		 */
		CheatSheet cheatSheet;
		List<DraftKitLeague> draftKitLeagues;
		List<TemplateDraftKitLeague> templateDraftKitLeagues;
		
		LeagueTemplateAdapter adapter;
		CbsSpiceRequest.CompetitorLeaguesSpiceRequest competitorLeaguesSpiceRequest;
		CbsSpiceRequest.UserLeaguesSpiceRequest userLeaguesSpiceRequest;
		CbsSpiceRequest.CreateDraftKitSpiceRequest createDraftKitSpiceRequest;
		CbsSpiceRequest.GetRanklist getRanklistSpiceRequest;
		CbsSpiceRequest.GetTeamRosters getTeamRostersRequest;
		CbsSpiceRequest.GetDraftOrder getDraftOrderRequest;
		
		/**
		 * Decides what setupOrRestoreRequests starts or reattaches to on each resume; it is saved
		 * in the bundle.
		 */
		State curState;
		boolean isShowingRetryDialog;
		Login login;
		/**
		 * Id of the league the server created. It is the key used to reload or clear the saved
		 * cheat sheet.
		 */
		String createdLeagueId;
		List<FantasyTeam> userFantasyTeams;

		/**
		 * The sport is passed as an argument so it survives recreation; every request and save
		 * reads it back from getArguments().
		 */
		public static CreateLeagueFragment newInstance(String sport) {
			CreateLeagueFragment fragment = new CreateLeagueFragment();
			Bundle args = new Bundle();
 			args.putString(ARG_SPORT, sport);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Registration lets onEvent receive the name chosen in CreateTemplateLeagueDialog;
			// onDestroy undoes it.
			EventBus.getDefault().register(this);
			adapter = new LeagueTemplateAdapter(getActivity());
			setListAdapter(adapter);
			
			// The template-league request needs only the sport, so it is built here. The
			// user-league request needs the login and is built in onActivityCreated.
			competitorLeaguesSpiceRequest = new CbsSpiceRequest.CompetitorLeaguesSpiceRequest(getArguments().getString(ARG_SPORT));
			curState = State.FETCH_LEAGUES;
			
			// On recreation, state, league id, dialog flag and list rows come from the bundle, and
			// the rows are re-added in their saved order. A null or empty saved list leaves the
			// adapter empty.
			if (savedInstanceState != null) {
				curState = (State)savedInstanceState.getSerializable(STATE_CUR_STATE);
				createdLeagueId = savedInstanceState.getString(STATE_CREATED_LEAGUE_ID);
				isShowingRetryDialog = savedInstanceState.getBoolean(STATE_IS_SHOWING_RETRY_DIALOG);
				String json = savedInstanceState.getString(STATE_ADAPTER_ITEMS);
				Gson gson = new Gson();
				TemplateDraftKitLeague.Body adapterItems = gson.fromJson(json, TemplateDraftKitLeague.Body.class);
				if (adapterItems != null && adapterItems.competitor_leagues != null && !adapterItems.competitor_leagues.isEmpty()) {
					adapter.addAll(adapterItems.competitor_leagues);
				}
	 		}
			else {
				curState = State.FETCH_LEAGUES;
				createdLeagueId = null;
				isShowingRetryDialog = false;
				
				// Fresh start: one entry whose description and league_id are both empty.
				// getItemViewType renders such an entry as the image header at the top of the
				// list.
				TemplateDraftKitLeague templateDraftKitLeague = new TemplateDraftKitLeague();
				adapter.add(templateDraftKitLeague);
			}
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			getListView().setDrawSelectorOnTop(true);
			getListView().setSelector(R.drawable.selectable_background_draftkit);
		}
		
		
		/**
		 * Runs after onCreate and before onResume, so login and the user-league request exist
		 * before setupOrRestoreRequests decides what to fetch. Without a login the request stays
		 * null, and fetchLeagues skips it.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			login = Util.getLogin(getActivity());
			
			if (login != null) {
				userLeaguesSpiceRequest = new CbsSpiceRequest.UserLeaguesSpiceRequest(login.access_token, getArguments().getString(ARG_SPORT), null);
			}
			draftKitLeagues = Util.getDraftKitLeagues(getActivity());
		}

		@Override
	    public void onDestroy() {
	    	// Stops EventBus from delivering dialog events to a destroyed fragment.
	    	EventBus.getDefault().unregister(this);
	        super.onDestroy();
	    }
		
		@Override
		public void onResume() {
			super.onResume();
			setupOrRestoreRequests();
		}
		
		/**
		 * Saves what onCreate reads back. The adapter rows are copied into a Body and stored with
		 * Gson. For example, an image header, a "my leagues" header and two user leagues are saved
		 * as a list of four entries, in that order.
		 */
		@Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable(STATE_CUR_STATE, curState);
            outState.putString(STATE_CREATED_LEAGUE_ID, createdLeagueId);
            outState.putBoolean(STATE_IS_SHOWING_RETRY_DIALOG, isShowingRetryDialog);
            
            
            if (adapter != null && adapter.getCount() > 0) {
            	TemplateDraftKitLeague.Body adapterItems = new TemplateDraftKitLeague.Body();
            	adapterItems.competitor_leagues = new ArrayList<TemplateDraftKitLeague>();
            	int n = adapter.getCount();
            	for (int i = 0; i < n; i++) {
            		adapterItems.competitor_leagues.add(adapter.getItem(i));
            	}
            	Gson gson = new Gson();
            	outState.putString(STATE_ADAPTER_ITEMS, gson.toJson(adapterItems, TemplateDraftKitLeague.Body.class));
            }
            else {
            	outState.putString(STATE_ADAPTER_ITEMS, null);
            }

        }
		
		/**
		 * Called on every resume and on retry. It resumes the creation chain from curState.
		 */
		void setupOrRestoreRequests() {
			// Shows the retry dialog again if one was up when the fragment was torn down. The
			// switch below still runs.
			if (isShowingRetryDialog) {
            	showRetryDialog();
            }

			// Runs before the switch because the later steps read cheatSheet.getLeague() and
			// append to draftKitLeagues.
			restoreDraftKitLeaguesAndTempCheatSheet();
			
			// FETCH_LEAGUES starts loading anew. Each FETCHING or CREATING state only reattaches a
			// listener under the same cache key used by execute. If no request is pending,
			// RoboSpice calls that listener's onRequestNotFound, which for most steps sends the
			// request again. IDLE does nothing.
			switch(curState) {
			case FETCH_LEAGUES:
				fetchLeagues();
				break;
			case FETCHING_USER_LEAGUES:
				showProgress();
				((CreateCheatSheetActivity) getActivity()).getSpiceManager().addListenerIfPending(FantasyTeam.Teams.class, GetUserLeaguesRequestListener.TAG, new GetUserLeaguesRequestListener());
				break;
			case FETCHING_TEMPLATE_LEAGUES:
				showProgress();
				((CreateCheatSheetActivity) getActivity()).getSpiceManager().addListenerIfPending(TemplateDraftKitLeague.Body.class , GetTemplateLeaguesRequestListener.TAG, new GetTemplateLeaguesRequestListener());
				break;
			case CREATING_DRAFT_KIT:
				showProgress();
				((CreateCheatSheetActivity) getActivity()).getSpiceManager().addListenerIfPending(DraftKitLeague.Body.class, CreateDraftKitListener.TAG, new CreateDraftKitListener());
				break;
			case FETCHING_RANKLIST:
				showProgress();
				((CreateCheatSheetActivity) getActivity()).getSpiceManager().addListenerIfPending(Boolean.class, GetRanklistListener.TAG, new GetRanklistListener());
				break;
			case FETCHING_TEAM_ROSTERS:
				showProgress();
				((CreateCheatSheetActivity) getActivity()).getSpiceManager().addListenerIfPending(TeamRosters.class, GetTeamRostersListener.TAG, new GetTeamRostersListener());
				break;
			case FETCHING_DRAFT_ORDER:
				showProgress();
				((CreateCheatSheetActivity) getActivity()).getSpiceManager().addListenerIfPending(Bundle.class, GetDraftOrderListener.TAG, new GetDraftOrderListener());
				break;
			default:
				break;
			
			}
		}
		
		/**
		 * Disables the list while loading. With a login, the user's leagues come first, and every
		 * outcome of that request then chains into fetchTemplateLeagues.
		 */
		void fetchLeagues() {
			getActivity().setProgressBarIndeterminateVisibility(true);
			toggleForm(false);
			
			// try to fetch the user's cbs sports leagues first
			if (login == null) {
				fetchTemplateLeagues();
			}
			else {
				fetchUserLeagues();
			}
		}
		
		/**
		 * The listener TAG doubles as the request cache key, which lets setupOrRestoreRequests
		 * find this request later. ALWAYS_EXPIRED means no cached result is used.
		 */
		void fetchUserLeagues() {
			curState = State.FETCHING_USER_LEAGUES;
            
            ((CreateCheatSheetActivity) getActivity()).getSpiceManager().execute(userLeaguesSpiceRequest, GetUserLeaguesRequestListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetUserLeaguesRequestListener());
        }
		
		void fetchTemplateLeagues() {
			curState = State.FETCHING_TEMPLATE_LEAGUES;
			
            ((CreateCheatSheetActivity) getActivity()).getSpiceManager().execute(competitorLeaguesSpiceRequest, GetTemplateLeaguesRequestListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetTemplateLeaguesRequestListener());
        }
		
		/**
		 * Header rows are ignored. An existing user league first has its old cheat sheet cleared
		 * in the background and is then created directly. A template asks for a league name first.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			if (l.getAdapter().getItemViewType(position) == LeagueTemplateAdapter.VIEW_TYPE_ITEM) {
				TemplateDraftKitLeague templateDraftKitLeague = (TemplateDraftKitLeague) (l.getAdapter().getItem(position));
				if (templateDraftKitLeague.isExistingUserLeague) {
					new ClearExistingCheatSheetTask().execute(templateDraftKitLeague);
				}
				else {
					createDraftKitLeagueWithName(templateDraftKitLeague);
				}
				
			}
		}
		
		
		/**
		 * Counts every adapter row, headers and the image header included.
		 */
		boolean hasLeagues() {
			return adapter.getCount() > 0;
		}

		/**
		 * The dialog carries only the template id; the typed name comes back through EventBus to
		 * onEvent.
		 */
		void createDraftKitLeagueWithName(TemplateDraftKitLeague templateDraftKitLeague) {
			DialogFragment dialogFragment = CreateTemplateLeagueDialog.newInstance(templateDraftKitLeague.league_id);
			dialogFragment.show(getActivity().getFragmentManager(), CreateTemplateLeagueDialog.TAG);
		}
		
		/**
		 * Builds a throwaway template whose description is the typed name, because
		 * createDraftKitLeague reads the league name from description.
		 */
		public void onEvent(CreateLeaugeFromTemplateEvent event) {
			TemplateDraftKitLeague templateDraftKitLeague = new TemplateDraftKitLeague();
			templateDraftKitLeague.league_id = event.leagueId;
			templateDraftKitLeague.description = event.leaugeName;
			
			createDraftKitLeague(templateDraftKitLeague);
		}
		
		/**
		 * Creates the league on the server. A null argument means send again: the payload saved in
		 * preferences by an earlier call is reused. Otherwise a new payload is built and saved
		 * first, so a later onRequestNotFound can repeat the exact request.
		 */
		void createDraftKitLeague(TemplateDraftKitLeague templateDraftKitLeague) {
			curState = State.CREATING_DRAFT_KIT;
			toggleForm(false);
			
			String payload = null;
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			if (templateDraftKitLeague == null) {				
				payload = sharedPreferences.getString(PREF_CHEAT_SHEET_TMP_PAYLOAD, null);
			}
			else {
				// The payload has the shape {"league_name": <description>, "league_type":
				// "draftkit", "template_league_id": <league_id>, "product_year": <draftkit_year
				// string>}. For a user's own league, the template id is that league's id.
				JsonObject json = new JsonObject();
				json.addProperty(JSON_LEAGUE_NAME, templateDraftKitLeague.description);
				json.addProperty(JSON_LEAGUE_TYPE, DRAFT_KIT_LEAGUE_TYPE);
				json.addProperty(JSON_TEMPLATE_LEAGUE_ID, templateDraftKitLeague.league_id);
				json.addProperty(JSON_PRODUCT_YEAR, getString(R.string.draftkit_year));
                payload = json.toString();
                
                // saving the payload so the request can be redone later
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putString(PREF_CHEAT_SHEET_TMP_PAYLOAD, payload);
    			editor.apply();
			}
			
			// Uses login.access_token, so this step assumes a login was loaded in
			// onActivityCreated.
			createDraftKitSpiceRequest = new CbsSpiceRequest.CreateDraftKitSpiceRequest(login.access_token, getArguments().getString(ARG_SPORT), payload);
            ((CreateCheatSheetActivity) getActivity()).getSpiceManager().execute(createDraftKitSpiceRequest, CreateDraftKitListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new CreateDraftKitListener());
            getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		/**
		 * Needs cheatSheet to hold the created league, which CreateDraftKitListener or
		 * restoreDraftKitLeaguesAndTempCheatSheet provides.
		 */
		void fetchTeamRosters() {
			curState = State.FETCHING_TEAM_ROSTERS;
			getTeamRostersRequest = new CbsSpiceRequest.GetTeamRosters(login.access_token, getArguments().getString(ARG_SPORT), cheatSheet.getLeague().getLeagueId());
            Toast.makeText(getActivity(), getString(R.string.fetching_team_rosters), Toast.LENGTH_SHORT).show();
            ((CreateCheatSheetActivity) getActivity()).getSpiceManager().execute(getTeamRostersRequest, GetTeamRostersListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetTeamRostersListener());
            getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		/**
		 * Third step of the chain, run once team rosters have been saved. It asks for the draft
		 * order of the same created league.
		 */
		void fetchDraftOrder() {
			curState = State.FETCHING_DRAFT_ORDER;
			getDraftOrderRequest = new CbsSpiceRequest.GetDraftOrder(login.access_token, getArguments().getString(ARG_SPORT), cheatSheet.getLeague().getLeagueId());
			Toast.makeText(getActivity(), getString(R.string.fetching_draft_order), Toast.LENGTH_SHORT).show();
			((CreateCheatSheetActivity) getActivity()).getSpiceManager().execute(getDraftOrderRequest, GetDraftOrderListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetDraftOrderListener());
            getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		/**
		 * Last network step. It does not change the spinner, so the one turned on by earlier steps
		 * stays visible until startSettingsActivity hides it.
		 */
		void fetchRankList() {
			curState = State.FETCHING_RANKLIST;
	        Toast.makeText(getActivity(), getString(R.string.fetching_ranklist), Toast.LENGTH_SHORT).show();

			getRanklistSpiceRequest = new CbsSpiceRequest.GetRanklist(getActivity(), login.access_token, getArguments().getString(ARG_SPORT), cheatSheet.getLeague().getLeagueId());
			((CreateCheatSheetActivity) getActivity()).getSpiceManager().execute(getRanklistSpiceRequest, GetRanklistListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetRanklistListener());
		}

		/**
		 * The flag is set first so the dialog is restored after recreation. The dialog cannot be
		 * cancelled, so the user must choose between retrying and giving up.
		 */
		void showRetryDialog() {
	        isShowingRetryDialog = true;
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(R.string.error_networking);
	        builder.setCancelable(false);
	        // Retry reruns setupOrRestoreRequests from the current state, but only when a network
	        // connection exists. Otherwise another copy of this dialog is shown.
	        builder.setPositiveButton(R.string.retry, new AlertDialog.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   // redo request
	        	   // check network first
	        	   if (Util.hasNetworkConnection(getActivity())) {
	        		   isShowingRetryDialog = false;
		        	   setupOrRestoreRequests();
		               dialog.dismiss();
	        	   }
	        	   else {
	        		   showRetryDialog();
	        	   }
	        	   
	           }
	        });
	        // Giving up removes the saved payload and partial cheat sheet, then closes the screen.
	        builder.setNegativeButton(android.R.string.ok, new AlertDialog.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   cleanUp();
		        	   getActivity().finish();
		               dialog.dismiss();
		           }
		    });
	        AlertDialog dialog = builder.create();
	        dialog.show();
	    }
		
		/**
		 * Clears both kinds of temporary data. The cheat sheet is cleared under football and
		 * createdLeagueId, the same key used when it is reloaded.
		 */
		void cleanUp() {
			// remove shared preference temp cheat sheet
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(PREF_CHEAT_SHEET_TMP_PAYLOAD);
			editor.apply();
			
			// delete persisted cheat sheet payload
			CheatSheetSharedPref.clearCheatSheet(getActivity(), Constants.SPORT_FOOTBALL, createdLeagueId);
		}
		
		/**
		 * CLEAR_TOP brings an existing SettingsActivity to the front. This screen is then finished
		 * so Back does not return to it.
		 */
		void startSettingsActivity() {
			hideProgress();
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
		
		/**
		 * Fills in only fields that are null, which after recreation means everything except what
		 * the bundle restored. The cheat sheet is looked up by createdLeagueId.
		 */
		void restoreDraftKitLeaguesAndTempCheatSheet() {
			if (draftKitLeagues == null) {
				draftKitLeagues = Util.getDraftKitLeagues(getActivity());
			}
			if (cheatSheet == null) {
				cheatSheet = CheatSheetSharedPref.getCheatSheet(getActivity(), Constants.SPORT_FOOTBALL, createdLeagueId);
			}
		}
		
		void showProgress() {
			getActivity().setProgressBarIndeterminateVisibility(true);
			toggleForm(false);
		}
		
		void hideProgress() {
			getActivity().setProgressBarIndeterminateVisibility(false);
			toggleForm(true);
		}
		
		/**
		 * Disabled rows ignore clicks and are drawn at half opacity.
		 */
		void toggleForm(boolean enable) {
			float alpha = enable ? 1.0f : 0.5f;
			getListView().setEnabled(enable);
			getListView().setAlpha(alpha);
		}
		
		/**
		 * Handles the user-league request. Success, failure and not-found all end in
		 * fetchTemplateLeagues, so templates are always loaded next.
		 */
		public final class GetUserLeaguesRequestListener implements PendingRequestListener<FantasyTeam.Teams> {

			public static final String TAG = "getUserLeaguesRequest";
			
    		@Override
            public void onRequestFailure(SpiceException spiceException) {
    			// fetch template leagues as fallback
                fetchTemplateLeagues();
            }

            @Override
            public void onRequestSuccess(FantasyTeam.Teams teams) {
            	// A missing or empty team list adds nothing, not even the section header.
            	if (teams.fantasy_teams != null && !teams.fantasy_teams.isEmpty()) {
            		userFantasyTeams = teams.fantasy_teams;
            		
            		// add header
            		TemplateDraftKitLeague header = new TemplateDraftKitLeague();
            		header.description = getString(R.string.my_cbs_sports_leagues);
            		header.league_id = null;
            		adapter.add(header);
            		
            		for (FantasyTeam team : teams.fantasy_teams) {
            			// Only teams that pass isValid and are not isOpm become rows. They are
            			// marked as existing user leagues so a click clears and reuses them.
            			if (team.isValid() && !team.isOpm()) {
            				TemplateDraftKitLeague templateDraftKitLeague = new TemplateDraftKitLeague();
            				templateDraftKitLeague.league_id = team.getLeague_id();
            				templateDraftKitLeague.description = team.getLeague_name();
            				templateDraftKitLeague.isExistingUserLeague = true;
            				adapter.add(templateDraftKitLeague);
            			}
            			
            		}
            	}
            	
            	fetchTemplateLeagues();
            }

            @Override
            public void onRequestNotFound() {
            	// fetch template leagues as fallback
            	fetchTemplateLeagues();
            }
    	};
		
    	/**
    	 * Handles the template-league request, which ends the loading phase.
    	 */
    	public final class GetTemplateLeaguesRequestListener implements PendingRequestListener<TemplateDraftKitLeague.Body> {

			public static final String TAG = "getCompetitorLeaguesRequest";
			
    		@Override
            public void onRequestFailure(SpiceException spiceException) {
    			// With no rows at all the screen finishes, and otherwise a softer message is
    			// shown. In both cases the retry dialog is shown as well.
    			if (!hasLeagues()) {
                    Toast.makeText(getActivity(), R.string.could_not_fetch_leagues_to_clone, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
    			}
    			else {
    				Toast.makeText(getActivity(), R.string.unable_to_fetch_competitor_leagues, Toast.LENGTH_SHORT).show();
    			}
                
    			showRetryDialog();
            }

            @Override
            public void onRequestSuccess(TemplateDraftKitLeague.Body body) {
            	// Retries only when the list has no rows and the response has no templates.
            	// Otherwise the list is enabled, the state becomes IDLE, and a "popular league
            	// types" header is added before the templates.
            	if (!hasLeagues() && (body.competitor_leagues == null || body.competitor_leagues.isEmpty())) {
                    Toast.makeText(getActivity(), R.string.could_not_fetch_leagues_to_clone, Toast.LENGTH_SHORT).show();
                    showRetryDialog();
            	}
            	else {
	                hideProgress();
	                curState = State.IDLE;
	                
	                // add header
	        		TemplateDraftKitLeague header = new TemplateDraftKitLeague();
	        		header.description = getString(R.string.popular_league_types);
	        		header.league_id = null;
	        		adapter.add(header);
	        		
	                templateDraftKitLeagues = body.competitor_leagues;
	                // A missing list adds no templates.
	                if (body.competitor_leagues != null) {
	                	adapter.addAll(body.competitor_leagues);
	                }
	                adapter.notifyDataSetChanged();
            	}
            }

            @Override
            public void onRequestNotFound() {
            	
            }
    	};
		
		/**
		 * Handles league creation. On success it starts the saved cheat sheet and moves to
		 * fetching rosters.
		 */
		public final class CreateDraftKitListener implements PendingRequestListener<DraftKitLeague.Body> {
			public static final String TAG = "createCheatSheetListener";

			@Override
            public void onRequestFailure(SpiceException spiceException) {
				showRetryDialog();
            }

            @Override
            public void onRequestSuccess(final DraftKitLeague.Body draftKitBody) {
            	curState = State.FETCHING_RANKLIST;
            	// Stored before anything else, so a later recreation or cleanUp can find the cheat
            	// sheet saved below.
            	createdLeagueId = draftKitBody.league.getLeagueId();
            	
            	cheatSheet = new CheatSheet();
            	cheatSheet.setLeague(draftKitBody.league);
            	cheatSheet.setDateOfLastUpdate(new Date().getTime());
				
            	// Saved at once, so a recreated fragment can reload the league through
            	// restoreDraftKitLeaguesAndTempCheatSheet.
            	CheatSheetSharedPref.saveCheatSheet(getActivity(), getArguments().getString(ARG_SPORT), cheatSheet.getLeague().getLeagueId(), cheatSheet);
            	
	        	fetchTeamRosters();
            }
            
            /**
             * When no request is pending, the call is repeated with null, which sends the payload
             * stored in preferences.
             */
            @Override
            public void onRequestNotFound() {
            	// re-do request
            	createDraftKitLeague(null);
            }
    	};
            
        /**
         * Adds the team rosters to the cheat sheet and saves it before the draft-order step.
         */
        public final class GetTeamRostersListener implements PendingRequestListener<TeamRosters> {
        	
        	public static final String TAG = "getTeamRostersListener";
			
        	@Override
            public void onRequestFailure(SpiceException spiceException) {
        		showRetryDialog();
            }
            
            @Override
            public void onRequestSuccess(final TeamRosters teamRosters) {
            	curState = State.FETCHING_RANKLIST;
				cheatSheet.setTeamRosters(teamRosters);
				
				CheatSheetSharedPref.saveCheatSheet(getActivity(), getArguments().getString(ARG_SPORT), cheatSheet.getLeague().getLeagueId(), cheatSheet);
            	// once we have team rosters, fetch the draft order
	        	fetchDraftOrder();
            }
            
            @Override
            public void onRequestNotFound() {
            	// re-do request; a recreated screen holds no request until fetchTeamRosters makes it
            	fetchTeamRosters();
            }
    	};
    	
    	/**
    	 * Reads the draft order from a Bundle and initialises the cheat sheet with it.
    	 */
    	public final class GetDraftOrderListener implements PendingRequestListener<Bundle> {
        	
        	public static final String TAG = "GetDraftOrderListener";
			
        	@Override
            public void onRequestFailure(SpiceException spiceException) {
        		showRetryDialog();
            }
            
            @Override
            public void onRequestSuccess(final Bundle result) {
            	curState = State.FETCHING_RANKLIST;
				// A missing list stays null, and a missing round count reads as 0 through
				// Bundle.getInt. Both are passed straight to cheatSheet.init.
				ArrayList<String> teamIds = result.getStringArrayList("draft_order_team_ids");
            	ArrayList<String> teamNames = result.getStringArrayList("draft_order_team_names");
            	int maxRounds = result.getInt("draft_order_max_rounds");
	        	cheatSheet.init(maxRounds, teamIds, teamNames);

				CheatSheetSharedPref.saveCheatSheet(getActivity(), getArguments().getString(ARG_SPORT), cheatSheet.getLeague().getLeagueId(), cheatSheet);
            	// once we have draft order, fetch the ranklist
	        	fetchRankList();
            }
            
            @Override
            public void onRequestNotFound() {
            	// re-do request; a recreated screen holds no request until fetchDraftOrder makes it
            	fetchDraftOrder();
            }
    	};
    	
    	
    	/**
    	 * Final step. The Boolean result is not read; success alone completes creation.
    	 */
    	public final class GetRanklistListener implements PendingRequestListener<Boolean> {

			public static final String TAG = "get_ranklist_listener";
			
    		@Override
            public void onRequestFailure(SpiceException spiceException) {
    			showRetryDialog();
            }

            @Override
            public void onRequestSuccess(final Boolean saved) {
            	Toast.makeText(getActivity(), R.string.cheat_sheet_created, Toast.LENGTH_SHORT).show();
            	
            	// The new league is appended to the stored league list and made the current sport
            	// and league before Settings opens.
            	draftKitLeagues.add(cheatSheet.getLeague());
            	Util.saveDraftKitLeagues(getActivity(), draftKitLeagues);
            	
            	Util.setCurSport(getActivity(), getArguments().getString(ARG_SPORT));
		    	Util.setCurLeagueId(getActivity(), cheatSheet.getLeague().getLeagueId());
		    	
		    	// we have a league, jump into SettingsActivity
	        	startSettingsActivity();
            }

            @Override
            public void onRequestNotFound() {
            	// re-do request
            	fetchRankList();
            }
    	};
    	
    	/**
    	 * Sent by CreateTemplateLeagueDialog and received by CreateLeagueFragment.onEvent.
    	 */
    	static class CreateLeaugeFromTemplateEvent {
    		
    		public String leagueId;
    		public String leaugeName;
    		
    		public CreateLeaugeFromTemplateEvent(String leagueId, String leagueName) {
    			this.leagueId = leagueId;
    			this.leaugeName = leagueName;
    		}
    	}
    	
    	/**
    	 * Asks for a name for a league created from a template.
    	 */
    	public static class CreateTemplateLeagueDialog extends DialogFragment {
    		public static final String TAG = "create_template_league_frag";
    		
    		static final String ARG_LEAGUE_ID = "arg_league_id";
    		 
    		EditText newLeagueName;

    	    public static CreateTemplateLeagueDialog newInstance(String leagueId) {
    	    	CreateTemplateLeagueDialog fragment = new CreateTemplateLeagueDialog();
    	        Bundle args = new Bundle();
    	        args.putString(ARG_LEAGUE_ID, leagueId);
    	        fragment.setArguments(args);
    	        return fragment;
    	    }
    	    
    	    @Override
    	    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	        // The inflated view is kept in newLeagueName, which onCreateView then focuses.
    	        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_name, null);
    	        newLeagueName = (EditText)view.findViewById(R.id.name);
    	        newLeagueName.setHint(R.string.league_name);
    	        
    	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	        builder.setTitle(R.string.popular_league_types)
    	               .setCancelable(true)
    	               .setView(view)
    	               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    	                   @Override
    	                   public void onClick(DialogInterface dialog, int which) {
    	                       getDialog().cancel();
    	                   }
    	               })
    	               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    	                   @Override
    	                   public void onClick(DialogInterface dialog, int which) {
    	                	   // Surrounding spaces are trimmed. A blank name only shows a toast
    	                	   // and posts no event, and the dialog closes either way.
    	                	   String leagueName = newLeagueName.getText().toString().trim();
    	                	   if (TextUtils.isEmpty(leagueName)) {
    	    	        			Toast.makeText(getActivity(), R.string.please_enter_a_league_name, Toast.LENGTH_SHORT).show();
    	    	        	   }
    	                	   else {
    	                		   EventBus.getDefault().post(new CreateLeaugeFromTemplateEvent(getArguments().getString(ARG_LEAGUE_ID), leagueName));
    	                	   }
    	                	   getDialog().dismiss();
    	                   }
    	               });
    	        
    	        return builder.create();
    	    }
    	    
    	    /**
    	     * DialogFragment calls onCreateDialog before this, so newLeagueName already exists
    	     * here. The super call adds no view of its own, so the AlertDialog keeps its own
    	     * content.
    	     */
    	    @Override
    	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	    	
    	    	newLeagueName.requestFocus();
    	        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    	        return super.onCreateView(inflater, container, savedInstanceState);
    	    }
    	}
    	
    	/**
    	 * Shows three kinds of rows in one list. The kind is worked out from each entry's fields,
    	 * not stored.
    	 */
    	static class LeagueTemplateAdapter extends ArrayAdapter<TemplateDraftKitLeague> {
    		public static final int VIEW_TYPE_HEADER_IMAGE = 0;
    		public static final int VIEW_TYPE_HEADER= 1;
    		public static final int VIEW_TYPE_ITEM = 2;
    		
    		LayoutInflater inflater;

    		LeagueTemplateAdapter(Context context) {
                // Resource 0 because getView inflates its own layouts.
                super(context, 0); 
                inflater = LayoutInflater.from(context);
            }

    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
    			View view = convertView;
    			final int viewType = getItemViewType(position);
    			
    			// A recycled view is reused only if its tag holds the same view type. The tag is
    			// set after every inflate.
    			if (view == null || viewType != (Integer) view.getTag()) {
    				switch(viewType) {
    				case VIEW_TYPE_HEADER_IMAGE:
    					view = inflater.inflate(R.layout.create_cheat_sheet_listview_header_image, parent, false);
    					break;
    				case VIEW_TYPE_HEADER:
    					view = inflater.inflate(R.layout.create_cheat_sheet_listview_header, parent, false);
    					break;
    				case VIEW_TYPE_ITEM:
    					view = inflater.inflate(R.layout.create_cheat_sheet_listview_item, parent, false);
    					break;
    				}
    				view.setTag(viewType);
    			}
    			
    			TemplateDraftKitLeague templateDraftKitLeague = getItem(position);
    			// The image header has no text to bind.
    			switch(viewType) {
    			
    			case VIEW_TYPE_HEADER:
        			TextView textView = (TextView) (view.findViewById(R.id.header));
        			textView.setText(templateDraftKitLeague.description);
        			break;
        		case VIEW_TYPE_ITEM:
        			textView = (TextView) (view.findViewById(R.id.league_name));
        			textView.setText(templateDraftKitLeague.description);
        			break;
        		}
    			
    			return view;
    		}
    		
    		/**
    		 * Must match the three VIEW_TYPE constants, 0 to 2.
    		 */
    		@Override
    		public int getViewTypeCount() {
    			return 3;
    		}
    		
    		/**
    		 * No description and no id gives the image header; a description without an id gives a
    		 * section header (the id is null on the headers added by the listeners); any non-empty
    		 * id gives a clickable item.
    		 */
    		@Override
    		public int getItemViewType(int position) {
    			TemplateDraftKitLeague templateDraftKitLeague = getItem(position);
    			if (TextUtils.isEmpty(templateDraftKitLeague.description) && TextUtils.isEmpty(templateDraftKitLeague.league_id)) {
    				return VIEW_TYPE_HEADER_IMAGE;
    			}
    			else if (!TextUtils.isEmpty(templateDraftKitLeague.description) && TextUtils.isEmpty(templateDraftKitLeague.league_id)) {
    				return VIEW_TYPE_HEADER;
    			}
    			else {
    				return VIEW_TYPE_ITEM;
    			}
    		}
    	}
    	
    	/**
    	 * Clears the old local cheat sheet before an existing user league is recreated, then
    	 * starts the creation.
    	 */
    	private class ClearExistingCheatSheetTask extends AsyncTask<TemplateDraftKitLeague, Void, TemplateDraftKitLeague> {

			@Override
			protected TemplateDraftKitLeague doInBackground(TemplateDraftKitLeague... params) {
				// deletes user's cheat sheet for the existing league and its ranklist from db
				DraftKitDatabaseHelper db = DraftKitDatabaseHelper.getInstance(getActivity());
				// Matches stored leagues by name against the clicked row's description, and only
				// the first match is removed. The break straight after the removal means the loop
				// never steps on after the list has changed.
				for (DraftKitLeague draftKitLeague : draftKitLeagues) {
					if (params[0].isExistingUserLeague && draftKitLeague.getLeagueName().equals(params[0].description)) {
						CheatSheetSharedPref.clearCheatSheet(getActivity(), draftKitLeague.getSport(), draftKitLeague.getLeagueId());
						db.clearRanklist(draftKitLeague.getSport(), draftKitLeague.getLeagueId());
						
						// remove entry from list
						draftKitLeagues.remove(draftKitLeague);
						Util.saveDraftKitLeagues(getActivity(), draftKitLeagues);
						break;
					}
				}
				
				return params[0];
			}
			
			
			/**
			 * Runs on the main thread with the clicked row, which is passed on as the template for
			 * createDraftKitLeague.
			 */
			@Override
    		protected void onPostExecute(TemplateDraftKitLeague templateDraftKitLeague) {
				createDraftKitLeague(templateDraftKitLeague);
			}
    		
	    	
	    }

	}
	
}
