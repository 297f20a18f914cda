/*
 * Runs the startup steps behind the splash layout, then hands off to the cheat sheet, league
 * creation, login or upgrade screen. Each step records itself in curState and starts a network
 * request through the host activity's spice manager under a fixed tag. The step's listener
 * callback then calls the next step. The path goes from player outlooks to a league check.
 * Logged-in users with leagues refresh their current league's ranklist. Logged-out users either go
 * to login when an owned purchase is found, or build or refresh a trial cheat sheet (rosters,
 * draft order, ranklist). Because curState and ignoreFailedRanklistRequest are saved in the
 * bundle, onResume can reattach to a pending request or rerun the interrupted step.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.teamrosters.TeamRosters;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This fragment is shown while the application is fetching new data (e.g., rankings, rosters, and/or draft order).
 */
public class DraftKitSplashScreenFragment extends Fragment {

    /**
     * The host activity must implement this; onAttach throws a ClassCastException otherwise. It is
     * called only when a trial ranklist succeeds and the trial sheet had never been updated
     * before.
     */
    public interface SplashScreenListener {
        /**
         * Called on the first run of the trial cheat sheet to show the upgrade screen.
         */
        public void onStartUpgrade();
    }

    /**
     * Each value names the step that setupOrRestoreRequests resumes. The value is serialized into
     * the saved-state bundle, so renaming or removing one breaks restoring older saved state.
     */
    static enum State {
        UPDATE_PLAYER_OUTLOOKS, CHECK_FOR_LEAGUE_UPDATES, FETCH_TRIAL_LEAGUE_TEAM_ROSTERS, FETCH_TRIAL_LEAUGE_DRAFT_ORDER, FETCH_TRIAL_LEAGUE_RANKLIST, FETCH_CUR_LEAGUE_RANKLIST, SHOW_RETRY_DIALOG
    }

    private final String TAG = DraftKitSplashScreenFragment.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    static final String STATE_CUR_STATE = "state_cur_state";
    static final String STATE_IGNORE_FAILED_RANKLIST_REQUEST = "state_ignore_failed_ranklist_request";
    // Delay in milliseconds before showing the cheat sheet.
    static final int PAUSE_DELAY = 500;

    /**
     * Static, so it is shared by every instance of this fragment. It is built and its async setup
     * started in onAttach only when null, and disposed and nulled in onDetach, so each attach gets
     * a fresh helper.
     */
    private static IabHelper purchaseHelper;
    SplashScreenListener splashScreenListener;
    /**
     * Decides what onResume does and which ranklist GetRanklistListener.onRequestNotFound
     * reissues; every step sets it before starting its work.
     */
    State curState;
    CbsSpiceRequest.GetPlayerOutlooks getPlayerOutlooks;
    CbsSpiceRequest.GetTeamRosters getTeamRosters;
    CbsSpiceRequest.GetDraftOrder getDraftOrder;
    CbsSpiceRequest.GetRanklist getRanklist;
    /**
     * When true, a failed ranklist request opens the cheat sheet instead of the retry dialog; it
     * is set on the existing-sheet paths and cleared by retry and on a fresh create.
     */
    boolean ignoreFailedRanklistRequest;
    /**
     * In-memory copy of the trial sheet, filled lazily by restoreDefaultCheatSheet and saved back
     * to shared prefs after each trial step.
     */
    CheatSheet trialCheatsheet;

    public DraftKitSplashScreenFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            splashScreenListener = (SplashScreenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + SplashScreenListener.class.getSimpleName());
        }

        if (purchaseHelper == null) {
            purchaseHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

            // Setup finishes asynchronously; only a failure is logged, and checkForLeagueUpdates
            // later queries inventory with this helper regardless.
            purchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "IAB setup failed: " + result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (purchaseHelper != null) {
            purchaseHelper.dispose();
            purchaseHelper = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start begins at the outlooks step; setupOrRestoreRequests then finds nothing
        // pending and the listener's onRequestNotFound starts it.
        if (savedInstanceState == null) {
            curState = State.UPDATE_PLAYER_OUTLOOKS;
            ignoreFailedRanklistRequest = false;
        }
        else {
            curState = (State) savedInstanceState.getSerializable(STATE_CUR_STATE);
            ignoreFailedRanklistRequest = savedInstanceState.getBoolean(STATE_IGNORE_FAILED_RANKLIST_REQUEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draft_kit_splash_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after rotation or returning from the background, so each
        // step must tolerate being re-entered.
        setupOrRestoreRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_CUR_STATE, curState);
        outState.putBoolean(STATE_IGNORE_FAILED_RANKLIST_REQUEST, ignoreFailedRanklistRequest);
    }

    void setupOrRestoreRequests() {
        // Request steps only reattach a listener by tag; if the request is no longer pending, that
        // listener's onRequestNotFound issues it again. The league check and retry dialog have no
        // request, so they are rerun directly.
        switch (curState) {
            case UPDATE_PLAYER_OUTLOOKS:
                ((DraftKitActivity) getActivity()).getSpiceManager().addListenerIfPending(Boolean.class, PlayerOutlooksRequestListener.TAG,
                        new PlayerOutlooksRequestListener());
                break;

            case CHECK_FOR_LEAGUE_UPDATES:
                checkForLeagueUpdates();
                break;

            case FETCH_TRIAL_LEAGUE_TEAM_ROSTERS:
                ((DraftKitActivity) getActivity()).getSpiceManager().addListenerIfPending(TeamRosters.class,
                        GetTeamRostersListener.TAG, new GetTeamRostersListener());
                break;

            case FETCH_TRIAL_LEAUGE_DRAFT_ORDER:
                ((DraftKitActivity) getActivity()).getSpiceManager().addListenerIfPending(Bundle.class, GetDraftOrderListener.TAG,
                        new GetDraftOrderListener());
                break;

            case FETCH_TRIAL_LEAGUE_RANKLIST:
                // The listener's success reads the trial sheet; a request no longer pending is
                // fetched again by its onRequestNotFound.
                restoreDefaultCheatSheet();
                ((DraftKitActivity) getActivity()).getSpiceManager().addListenerIfPending(Boolean.class, GetRanklistListener.TAG,
                        new GetRanklistListener());
                break;

            case FETCH_CUR_LEAGUE_RANKLIST:
                ((DraftKitActivity) getActivity()).getSpiceManager().addListenerIfPending(Boolean.class, GetRanklistListener.TAG,
                        new GetRanklistListener());
                break;

            case SHOW_RETRY_DIALOG:
                showRetryDialog();
                break;

            default:
                break;
        }
    }

    void updatePlayerOutlooks() {
        // Only update once a day.
        long timestamp = Util.getLastOutlooksUpdateTimestamp(getActivity());
        long curTime = System.currentTimeMillis();

        // toDays truncates, so this checks whether less than 24 hours have elapsed: 23 hours gives
        // 0 and skips the fetch, while 25 hours gives 1 and fetches. A stored timestamp of 0
        // always fetches.
        if (TimeUnit.MILLISECONDS.toDays(curTime - timestamp) == 0) {
            checkForLeagueUpdates();
        }
        else {
            curState = State.UPDATE_PLAYER_OUTLOOKS;

            // The since date is the yyyyMMdd string recorded by the last successful outlooks
            // request.
            String sinceDate = Util.getPlayerOutlooksUpdateSinceDate(getActivity());
            getPlayerOutlooks = new CbsSpiceRequest.GetPlayerOutlooks(getActivity().getApplicationContext(), Constants.SPORT_FOOTBALL,
                    sinceDate);

            ((DraftKitActivity) getActivity()).getSpiceManager().execute(getPlayerOutlooks, PlayerOutlooksRequestListener.TAG, DurationInMillis.ALWAYS_EXPIRED,
                    new PlayerOutlooksRequestListener());
        }
    }

    void checkForLeagueUpdates() {
        // Set before any work, so a resume during this step reruns the whole check.
        curState = State.CHECK_FOR_LEAGUE_UPDATES;
        Login login = Util.getLogin(getActivity());

        if (login != null) {
            List<DraftKitLeague> leagues = Util.getDraftKitLeagues(getActivity());

            // Any saved league sends the user to a ranklist refresh; a null or empty list opens
            // league creation instead.
            if (leagues != null && !leagues.isEmpty()) {
                updateCurLeagueRankList();
            }
            else {
                Util.transitionToActivity(getActivity(), new Intent(getActivity(), CreateCheatSheetActivity.class));
            }
        }
        // Not authenticated with CBS, but might still be a Gold user.
        else {
            ArrayList<String> productsToQuery = new ArrayList<String>();
            productsToQuery.add("com.cbssports.draftkit.premiumservices2015");

            try {
                // A synchronous IabHelper inventory query without SKU details. An IabException is
                // logged and treated like no purchase, falling through to the trial path.
                Purchase purchase = purchaseHelper.queryInventory(false, productsToQuery)
                        .getPurchase("com.cbssports.draftkit.premiumservices2015");

                // Still a Gold member, so go to login with the post-purchase dialog.
                if (purchase != null && purchase.getPurchaseState() == 0) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("show_post_purchase_dialog", true);
                    Util.transitionToActivity(getActivity(), intent);
                    return;
                }
            } catch (IabException e) {
                Log.e(TAG, "Unable to query purchases", e);
            }

            // Cheat sheet already created, so no need to re-fetch data.
            if (CheatSheetSharedPref.isCheatSheet(getActivity(), "football", "cbssportsdk")) {
                // The trial sheet already holds rosters and draft order, so only its ranklist is
                // refreshed, and a failure there is tolerated.
                ignoreFailedRanklistRequest = true;
                fetchTrialLeagueRanklist();
            }
            else {
                trialCheatsheet = new CheatSheet();
                DraftKitLeague draftKitLeague = Util.createFreeTrialLeague(getActivity());
                trialCheatsheet.setLeague(draftKitLeague);
                // A last-update time of 0 marks a sheet never refreshed; GetRanklistListener uses
                // it to show the upgrade screen once.
                trialCheatsheet.setDateOfLastUpdate(0);
                // Saved before fetching, so restoreDefaultCheatSheet can reload it if the fragment
                // is recreated mid-sequence.
                CheatSheetSharedPref.saveCheatSheet(getActivity(), "football", "cbssportsdk", trialCheatsheet);
                fetchTrialLeagueTeamRosters();
            }
        }
    }

    void fetchTrialLeagueTeamRosters() {
        curState = State.FETCH_TRIAL_LEAGUE_TEAM_ROSTERS;
        // After recreation trialCheatsheet starts null, so every trial step reloads it before
        // dereferencing it.
        restoreDefaultCheatSheet();

        // Trial requests pass no access token.
        getTeamRosters = new CbsSpiceRequest.GetTeamRosters(null, "football", trialCheatsheet.getLeague().getLeagueId());
        ((DraftKitActivity) getActivity()).getSpiceManager().execute(getTeamRosters, GetTeamRostersListener.TAG, DurationInMillis.ALWAYS_EXPIRED,
                new GetTeamRostersListener());
    }

    void fetchTrialLeagueDraftOrder() {
        curState = State.FETCH_TRIAL_LEAUGE_DRAFT_ORDER;
        restoreDefaultCheatSheet();

        getDraftOrder = new CbsSpiceRequest.GetDraftOrder(null, "football", trialCheatsheet.getLeague().getLeagueId());
        ((DraftKitActivity) getActivity()).getSpiceManager().execute(getDraftOrder, GetDraftOrderListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetDraftOrderListener());
    }

    void fetchTrialLeagueRanklist() {
        curState = State.FETCH_TRIAL_LEAGUE_RANKLIST;
        // The freshness check uses the trial sheet's own last-update time: a new sheet has 0, so
        // it always fetches.
        restoreDefaultCheatSheet();
        long timestamp = trialCheatsheet.getDateOfLastUpdate();
        long curTime = System.currentTimeMillis();

        if (TimeUnit.MILLISECONDS.toDays(curTime - timestamp) == 0) {
            // A fresh sheet makes no request, so the current sport and league are set here, as the
            // ranklist success path does for the trial.
            Util.setCurSport(getActivity(), Constants.SPORT_FOOTBALL);
            Util.setCurLeagueId(getActivity(), "cbssportsdk");
            startCheatSheet(true);
        }
        else {
            getRanklist = new CbsSpiceRequest.GetRanklist(getActivity().getApplicationContext(), null, Constants.SPORT_FOOTBALL,
                    trialCheatsheet.getLeague().getLeagueId());
            ((DraftKitActivity) getActivity()).getSpiceManager().execute(getRanklist, GetRanklistListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetRanklistListener());
        }
    }

    /**
     * Fetches dynamic cheat sheet data.
     */
    void updateCurLeagueRankList() {
        // Reads the cheat sheet saved for the current league id; its last-update time gates the
        // refresh with the same 24-hour rule as the outlooks step.
        String leagueId = Util.getCurLeagueId(getActivity());
        CheatSheet curCheatSheet = CheatSheetSharedPref.getCheatSheet(getActivity(), Constants.SPORT_FOOTBALL, leagueId);
        long timestamp = curCheatSheet.getDateOfLastUpdate();
        long curTime = System.currentTimeMillis();

        if (TimeUnit.MILLISECONDS.toDays(curTime - timestamp) == 0) {
            // The delayed start lets the splash show briefly when no request is made.
            startCheatSheet(true);
        }
        else {
            // Not a big deal if we fail to update ranks, so go directly to CheatSheetActivity
            // on fail.
            ignoreFailedRanklistRequest = true;

            Login login = Util.getLogin(getActivity());
            // Set before execute so a resume reattaches to this ranklist request, not the trial
            // one.
            curState = State.FETCH_CUR_LEAGUE_RANKLIST;

            getRanklist = new CbsSpiceRequest.GetRanklist(getActivity().getApplicationContext(), login.getAccessToken(),
                    Constants.SPORT_FOOTBALL, leagueId);
            ((DraftKitActivity) getActivity()).getSpiceManager().execute(getRanklist, GetRanklistListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new GetRanklistListener());
        }
    }

    /**
     * Call this method every time you need to do an operation with the trial cheat sheet. Reloads it from shared pref
     * if it is not in memory, and shows an error dialog if it cannot be found.
     */
    void restoreDefaultCheatSheet() {
        // Reads shared prefs only when nothing is in memory. If nothing is saved either, a
        // non-cancelable dialog lets the user only finish the activity.
        if (trialCheatsheet == null) {
            trialCheatsheet = CheatSheetSharedPref.getCheatSheet(getActivity(), "football", "cbssportsdk");

            if (trialCheatsheet == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(R.string.error_title_unable_to_start_draftkit);
                builder.setMessage(R.string.error_creating_trial_league);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    void retry() {
        // Resets both flags and restarts from the outlooks step, which may itself skip ahead to
        // the league check when outlooks were updated within the last day.
        curState = State.UPDATE_PLAYER_OUTLOOKS;
        ignoreFailedRanklistRequest = false;
        updatePlayerOutlooks();
    }

    void showRetryDialog() {
        // Recording this state makes a resume redraw the dialog. Clearing the saved trial sheet
        // makes the next league check rebuild it from rosters onward.
        curState = State.SHOW_RETRY_DIALOG;
        // Clear the trial cheat sheet so the next attempt starts fresh.
        CheatSheetSharedPref.clearCheatSheet(getActivity(), "football", "cbssportsdk");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.error_title_unable_to_start_draftkit);
        builder.setMessage(R.string.error_networking);

        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Without a connection the dialog is shown again instead of retrying, so the user
                // stays here until the network returns or they exit.
                if (Util.hasNetworkConnection(getActivity())) {
                    retry();
                    dialog.dismiss();
                }
                else {
                    showRetryDialog();
                }
            }
        });

        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Finishing the activity is the only way out other than a successful retry,
                // because the dialog cannot be cancelled.
                getActivity().finish();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * true is passed on the paths that skip the network, so the splash shows for PAUSE_DELAY ms.
     * Request callbacks pass false and switch at once.
     */
    void startCheatSheet(boolean pause) {
        if (pause) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fragment detached meanwhile (rotation, leaving) starts nothing; its new
                    // instance, if any, runs this step again.
                    if (!isAdded()) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), CheatSheetActivity.class));
                    // Finishing the host removes the splash from the back stack, and the fade
                    // transition is applied after the switch.
                    getActivity().finish();
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, PAUSE_DELAY);
        }
        else {
            startActivity(new Intent(getActivity(), CheatSheetActivity.class));
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public final class PlayerOutlooksRequestListener implements PendingRequestListener<Boolean> {

        /**
         * Used both as the spice request cache key and for pending lookups on resume, so it must
         * match across execute and addListenerIfPending.
         */
        public static final String TAG = "player_outlooks_request";

        @Override
        public void onRequestNotFound() {
            // Nothing pending under this tag, as on a fresh start, so the outlooks step runs from
            // the beginning.
            updatePlayerOutlooks();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Not a big deal if we fail to update outlooks, so move on to parsing leagues on
            // error.
            checkForLeagueUpdates();
        }

        @Override
        public void onRequestSuccess(Boolean saved) {
            // Locale.US keeps the digits in yyyyMMdd ASCII. The stored date becomes the next since
            // date, and the timestamp gates the next update to once per 24 hours.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String sinceDate = sdf.format(new Date());
            Util.setPlayerOutlooksUpdateSinceDate(getActivity(), sinceDate);
            Util.setLastOutlooksUpdateTimestamp(getActivity(), System.currentTimeMillis());
            checkForLeagueUpdates();
        }
    }

    public final class GetTeamRostersListener implements PendingRequestListener<TeamRosters> {
        public static final String TAG = "getTeamRostersListener";

        @Override
        public void onRequestNotFound() {
            // Each trial listener's onRequestNotFound reissues its own step, so a resume with no
            // pending request restarts just that step.
            fetchTrialLeagueTeamRosters();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Trial setup cannot continue without rosters, so failure goes to the retry dialog
            // rather than the cheat sheet.
            showRetryDialog();
        }

        @Override
        public void onRequestSuccess(TeamRosters teamRosters) {
            // The callback may arrive in a recreated fragment whose trialCheatsheet is still null.
            restoreDefaultCheatSheet();
            trialCheatsheet.setTeamRosters(teamRosters);
            CheatSheetSharedPref.saveCheatSheet(getActivity(), "football", "cbssportsdk", trialCheatsheet);
            fetchTrialLeagueDraftOrder();
        }
    }

    public final class GetDraftOrderListener implements PendingRequestListener<Bundle> {
        public static final String TAG = "GetDraftOrderListener";

        @Override
        public void onRequestNotFound() {
            fetchTrialLeagueDraftOrder();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showRetryDialog();
        }

        @Override
        public void onRequestSuccess(Bundle draftOrder) {
            restoreDefaultCheatSheet();

            // Result unused; called for its side effects.
            trialCheatsheet.getTeamRosters();

            // The listener reads the team ids, names and round count by these keys and passes them
            // to init.
            ArrayList<String> teamIds = draftOrder.getStringArrayList("draft_order_team_ids");
            ArrayList<String> teamNames = draftOrder.getStringArrayList("draft_order_team_names");
            int maxRounds = draftOrder.getInt("draft_order_max_rounds");
            trialCheatsheet.init(maxRounds, teamIds, teamNames);
            CheatSheetSharedPref.saveCheatSheet(getActivity(), "football", trialCheatsheet.getLeague().getLeagueId(),
                    trialCheatsheet);
            // Rosters and draft order are both saved before the ranklist step, so that step's
            // failure paths leave them stored.
            fetchTrialLeagueRanklist();
        }
    }

    public final class GetRanklistListener implements PendingRequestListener<Boolean> {

        public static final String TAG = "get_ranklist_listener";

        @Override
        public void onRequestNotFound() {
            // The same listener serves both ranklist steps, so curState decides which one to
            // reissue.
            if (curState == State.FETCH_TRIAL_LEAGUE_RANKLIST) {
                fetchTrialLeagueRanklist();
            }
            else {
                updateCurLeagueRankList();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Only failures on the existing-sheet paths are ignored; a failure while building a
            // new trial sheet goes to the retry dialog.
            if (ignoreFailedRanklistRequest) {
                startCheatSheet(false);
            }
            else {
                showRetryDialog();
            }
        }

        @Override
        public void onRequestSuccess(Boolean ranklist) {
            // No login means the trial path. Its sheet is stamped with the current time so a
            // relaunch within 24 hours skips the fetch.
            if (Util.getLogin(getActivity()) == null) {
                Util.setCurSport(getActivity(), Constants.SPORT_FOOTBALL);
                Util.setCurLeagueId(getActivity(), "cbssportsdk");
                // Captured before the new stamp overwrites it, because a value of 0 identifies the
                // first run.
                long prevDateOfUpdate = trialCheatsheet.getDateOfLastUpdate();
                trialCheatsheet.setDateOfLastUpdate(new Date().getTime());
                CheatSheetSharedPref.saveCheatSheet(getActivity(), "football", "cbssportsdk", trialCheatsheet);

                // If first run of cheat sheet, show league upgrade screen.
                if (prevDateOfUpdate == 0) {
                    splashScreenListener.onStartUpgrade();
                }
                // Not first run, so go directly to cheat sheet.
                else {
                    startCheatSheet(false);
                }
            }
            else {
                String leagueId = Util.getCurLeagueId(getActivity());
                // A logged-in user's league sheet is stamped and saved under its own sport and
                // league id, then the cheat sheet opens without a pause.
                CheatSheet cheatSheet = CheatSheetSharedPref.getCheatSheet(getActivity(), Constants.SPORT_FOOTBALL, leagueId);
                cheatSheet.setDateOfLastUpdate(new Date().getTime());
                CheatSheetSharedPref.saveCheatSheet(getActivity(), cheatSheet.getLeague().getSport(), cheatSheet.getLeague().getLeagueId(),
                        cheatSheet);
                startCheatSheet(false);
            }
        }
    }
}
