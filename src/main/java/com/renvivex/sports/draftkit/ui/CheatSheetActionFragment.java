/*
 * Shows an action sheet for one player of the current cheat sheet: a photo, name, position, team,
 * points, bye week and up to six position-specific stats, plus buttons to open the profile, draft,
 * queue or add/remove the player. The host activity supplies the CheatSheet through
 * OnCheatSheetActionListener, and a CheatSheetAction built on it carries out each action.
 * onActivityCreated calls loadPlayer, which sets the buttons from the player's draft state and
 * starts LoadPlayerTask to read the player's row from the database off the main thread. Drafting
 * to another team finishes only after an OpponentTeamSelectedEvent arrives through EventBus; every
 * other action closes the host activity at once.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.CheatSheetAction;
import com.renvivex.sports.draftkit.CirclePlayerBadge;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Ranklist;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class CheatSheetActionFragment extends Fragment {
    public static final String TAG = "player_action";

    /**
     * Argument keys read back through getArguments() by loadPlayer, LoadPlayerTask, handleClick,
     * doPlayerProfile and onEvent.
     */
    static final String ARG_SPORT = "sport";
    static final String ARG_LEAGUE_ID = "arg_league_id";
    static final String ARG_PLAYER_ID = "arg_player_id";

    /**
     * Tags set on the action layouts in onCreateView and read back in handleClick; they must stay
     * distinct, since the tag alone picks the action.
     */
    static final int PLAYER_PROFILE = 0;
    static final int DRAFT_TO_MY_TEAM = 1;
    static final int DRAFT_TO_ANOTHER_TEAM = 2;
    static final int QUEUE = 3;
    static final int ADD_REMOVE_PLAYER = 4;

    /**
     * Packs the three ids into the argument Bundle, so they outlive recreation of the fragment.
     */
    public static CheatSheetActionFragment newInstance(String sport, String leagueId, String playerId) {

        final CheatSheetActionFragment fragment = new CheatSheetActionFragment();

        Bundle args = new Bundle();

        args.putString(ARG_SPORT, sport);
        args.putString(ARG_LEAGUE_ID, leagueId);
        args.putString(ARG_PLAYER_ID, playerId);
        fragment.setArguments(args);

        return fragment;
    }

    CirclePlayerBadge circlePlayerBadge = new CirclePlayerBadge();

    OnCheatSheetActionListener onCheatSheetActionListener;

    CheatSheetAction cheatSheetAction;
    CheatSheet cheatSheet;
    Ranklist ranklist;

    View backgroundView;
    ImageView playerPhoto;
    TextView playerName;
    TextView playerPositionAndTeam, playerFpts, playerBye;

    View queueLayout;
    ImageView queueIcon;
    TextView queueText;
    boolean playerInQueue;

    View draftToMyTeamLayout, draftToAnotherTeamLayout;

    ImageView addRemoveIcon;
    TextView addRemoveText;

    String playerPosition, playerTeam, playerRank, playerEligibility;

    /**
     * fadeInAnimation is built in onCreateView and started in onActivityCreated.
     */
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    public interface OnCheatSheetActionListener {
        public CheatSheet getCheatSheet();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise the cast fails and is rethrown with
            // a message naming the activity.
            onCheatSheetActionListener = (OnCheatSheetActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnCheatSheetActionListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_action, container, false);

        backgroundView = view.findViewById(R.id.player_action_background_view);
        // Tapping anywhere on the background outside the actions closes the sheet.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionFragment();
            }
        });
        // Kept invisible until the fade-in ends, or until onActivityCreated shows it directly on
        // recreation.
        backgroundView.setVisibility(View.INVISIBLE);

        playerPhoto = (ImageView) view.findViewById(R.id.player_photo);

        playerName = (TextView) view.findViewById(R.id.player_name);

        playerPositionAndTeam = (TextView) view.findViewById(R.id.player_position_and_team);
        playerFpts = (TextView) view.findViewById(R.id.player_fpts);
        playerBye = (TextView) view.findViewById(R.id.player_bye);

        draftToMyTeamLayout = view.findViewById(R.id.layout_player_draft_to_my_team);
        draftToAnotherTeamLayout = view.findViewById(R.id.layout_player_draft_to_another_team);

        queueLayout = view.findViewById(R.id.layout_player_queue);
        queueIcon = (ImageView) view.findViewById(R.id.queue_icon);
        queueText = (TextView) view.findViewById(R.id.queue_text);

        addRemoveIcon = (ImageView) view.findViewById(R.id.remove_icon);
        addRemoveText = (TextView) view.findViewById(R.id.remove_text);

        View actionLayout = view.findViewById(R.id.layout_player_profile);
        // Each action layout shares one listener; the tag is what tells them apart, e.g. a tap on
        // the queue layout gives tag 3, so handleClick runs QUEUE.
        actionLayout.setTag(PLAYER_PROFILE);
        actionLayout.setOnClickListener(actionOnClickListener);

        actionLayout = view.findViewById(R.id.layout_player_draft_to_my_team);
        actionLayout.setTag(DRAFT_TO_MY_TEAM);
        actionLayout.setOnClickListener(actionOnClickListener);

        actionLayout = view.findViewById(R.id.layout_player_draft_to_another_team);
        actionLayout.setTag(DRAFT_TO_ANOTHER_TEAM);
        actionLayout.setOnClickListener(actionOnClickListener);

        actionLayout = view.findViewById(R.id.layout_player_queue);
        actionLayout.setTag(QUEUE);
        actionLayout.setOnClickListener(actionOnClickListener);

        actionLayout = view.findViewById(R.id.layout_remove_player);
        actionLayout.setTag(ADD_REMOVE_PLAYER);
        actionLayout.setOnClickListener(actionOnClickListener);

        // Fades from fully transparent to opaque over 1000 ms, then marks the background VISIBLE
        // so it stays shown after the animation.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null bundle means a first creation, which gets the fade-in; a recreated fragment shows
        // the background at once.
        if (savedInstanceState == null) {
            backgroundView.startAnimation(fadeInAnimation);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
        }

        // Registered here and unregistered in onDestroy, so onEvent can receive the opponent-team
        // choice while the fragment exists.
        EventBus.getDefault().register(this);

        // The sheet must be fetched before CheatSheetAction is built and before loadPlayer, which
        // both use it.
        cheatSheet = onCheatSheetActionListener.getCheatSheet();
        cheatSheetAction = new CheatSheetAction(getActivity(), cheatSheet);

        loadPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy () {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    void loadPlayer() {
        String playerId = getArguments().getString(ARG_PLAYER_ID);

        // Without a network connection the photo is not requested and the default image is shown
        // instead.
        if (Util.hasNetworkConnection(getActivity())) {
            String sport = getArguments().getString(ARG_SPORT);
            switch (sport) {
                case Constants.SPORT_FOOTBALL:
                default:

            }

            int urlResId = R.string.player_nfl_photos_url;

             // The playerId is formatted into the URL string resource; the default photo shows
             // while loading and if the load fails, and circlePlayerBadge transforms the image.
             Picasso.with(getActivity())
                    .load(getString(urlResId, playerId))
                    .placeholder(R.drawable.default_player_photo)
                    .error(R.drawable.default_player_photo)
                    .transform(circlePlayerBadge)
                    .into(playerPhoto);

        } else {
            playerPhoto.setImageResource(R.drawable.default_player_photo);
        }

        // The draft-state checks run in this order and only the first match applies; a player with
        // none of these states keeps every action and the default texts.
        if (cheatSheet.isPlayerDraftedToMyTeam(playerId)) {

            // A player already on my team can neither be drafted to it again nor queued; the
            // add/remove action is relabelled to add back to the pool.
            draftToMyTeamLayout.setVisibility(View.GONE);
            queueLayout.setVisibility(View.GONE);

            addRemoveIcon.setImageResource(R.drawable.ic_action_action);
            addRemoveText.setText(getString(R.string.player_action_add_to_pool));
        } else if (cheatSheet.isPlayerDrafted(playerId)) {

            // A player drafted elsewhere can still be drafted to my team, but not queued.
            queueLayout.setVisibility(View.GONE);

            addRemoveIcon.setImageResource(R.drawable.ic_action_action);
            addRemoveText.setText(getString(R.string.player_action_add_to_pool));
        } else if (cheatSheet.isPlayerInQueue(playerId)) {

            // A queued player keeps all actions, and the queue action is switched to its dequeue
            // icon and text.
            playerInQueue = true;

            queueIcon.setImageResource(R.drawable.remove_from_queue);
            queueText.setText(R.string.player_action_dequeue);

        } else if (cheatSheet.isPlayerRemoved(playerId)){

            // A removed player can only be added back to the pool or drafted to another team.
            draftToMyTeamLayout.setVisibility(View.GONE);
            queueLayout.setVisibility(View.GONE);

            addRemoveIcon.setImageResource(R.drawable.ic_action_action);
            addRemoveText.setText(getString(R.string.player_action_add_to_pool));
        }

        // Runs after the buttons are set, so the buttons do not wait for the database read.
        new LoadPlayerTask().execute();
    }

    private class LoadPlayerTask extends AsyncTask<Void, Void, Ranklist> {
        // Taken when the task is made, so that a fragment detached meanwhile leaves the load its context.
        Context context = getActivity();

        @Override
        protected Ranklist doInBackground(Void... params) {
            // The league id comes from Util.getCurLeagueId, not from ARG_LEAGUE_ID.
            String leagueId = Util.getCurLeagueId(context);

            String playerId = getArguments().getString(ARG_PLAYER_ID);
            DraftKitDatabaseHelper databaseHelper = DraftKitDatabaseHelper.getInstance(context);
            Cursor cursor = databaseHelper.getPlayer(getArguments().getString(ARG_SPORT), leagueId, playerId);
            Ranklist result = null;
            // A null cursor yields a null result, and onPostExecute then leaves the name and stat
            // fields as the layout has them.
            if (cursor != null) {
                result = Ranklist.fromCursor(cursor);
                // Closed once the row is copied into the Ranklist, so the cursor does not outlive
                // this method.
                cursor.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Ranklist result) {
            // A screen closed meanwhile shows nothing.
            if (!isAdded()) {
                return;
            }
            // Stored so setupFootballPlayerStats can read the stats JSON and position.
            ranklist = result;
            if (ranklist != null) {
                playerName.setText(ranklist.getPlayerName());

                playerPositionAndTeam.setText(
                        getString(R.string.player_position_and_pro_team,
                                ranklist.getPosition(), ranklist.getProTeam())
                );

                playerFpts.setText(getString(R.string.player_ftps, ranklist.getFpts()));
                playerBye.setText(getString(R.string.player_bye, ranklist.getBye()));

                // handleClick and onEvent pass playerPosition and playerEligibility into the draft
                // calls, so those calls use whatever this has set by then.
                playerPosition = ranklist.getPosition();
                playerTeam = ranklist.getProTeam();
                playerRank = ranklist.getDefaultRank();
                playerEligibility = ranklist.getEligibility();

                setupFootballPlayerStats(getView());
            }
        }
    }

    /**
     * The three arrays are parallel: slot i uses the i-th layout, value and label view ids, six
     * slots in all.
     */
    int[] stat_layout_view_ids = {
            R.id.layout_player_stat_0, R.id.layout_player_stat_1, R.id.layout_player_stat_2,
            R.id.layout_player_stat_3, R.id.layout_player_stat_4, R.id.layout_player_stat_5
    };

    int[] stat_value_view_ids = {
            R.id.player_stat_value_0, R.id.player_stat_value_1, R.id.player_stat_value_2,
            R.id.player_stat_value_3, R.id.player_stat_value_4, R.id.player_stat_value_5
    };

    int[] stat_label_view_ids = {
            R.id.player_stat_label_0, R.id.player_stat_label_1, R.id.player_stat_label_2,
            R.id.player_stat_label_3, R.id.player_stat_label_4, R.id.player_stat_label_5
    };

    void setupFootballPlayerStats(View parentView) {
        // The JSON is uppercased as a whole, keys included, so a key such as "abc" becomes "ABC"
        // and matches labels by their uppercase form.
        String json = ranklist.getStatsJson().toUpperCase();
        Gson gson = new Gson();
        JsonObject jsonObj = gson.fromJson(json, JsonObject.class);
        String[] stats = null;

        // Lowercasing lets the cases match any capitalization, e.g. "TE" becomes "te" and gets the
        // wide receiver and tight end stat list.
        switch (ranklist.getPosition().toLowerCase()) {
            case "qb":
            case "tqb":
                stats = getResources().getStringArray(R.array.football_qb_stats);
                break;
            case "rb":
                stats = getResources().getStringArray(R.array.football_rb_stats);
                break;
            case "wr":
            case "te":
                stats = getResources().getStringArray(R.array.football_wr_te_stats);
                break;
            case "k":
                stats = getResources().getStringArray(R.array.football_k_stats);
                break;
            case "dst":
            case "d":
            case "dl":
            case "lb":
            case "db":
                stats = getResources().getStringArray(R.array.football_dst_stats);
                break;
            case "st":
                stats = getResources().getStringArray(R.array.football_st_stats);
                break;
        }

        // A position with no case leaves stats null, and then all six stat slots are hidden.
        if (stats == null) {
            hideStats(parentView);
        } else {
            int i = 0;

            // Each label fills the next slot in order, so a stat array may hold at most six
            // entries; slots past its length keep what the layout gives them.
            for (String stat : stats) {
                TextView valueUI = (TextView) parentView.findViewById(stat_value_view_ids[i]);
                TextView labelUI = (TextView) parentView.findViewById(stat_label_view_ids[i]);
                labelUI.setText(stat);
                // Only a present primitive value is shown, passed through Util.filterEmptyStat; a
                // missing key or an object or array value shows the empty_stat string.
                if (jsonObj.has(stat) && jsonObj.get(stat).isJsonPrimitive()) {
                    String val = jsonObj.get(stat).getAsString();
                    valueUI.setText(Util.filterEmptyStat(val));
                } else {
                    valueUI.setText(getString(R.string.empty_stat));
                }
                i++;
            }
        }
    }

    void hideStats(View parentView) {
        for (int id : stat_layout_view_ids) {
            parentView.findViewById(id).setVisibility(View.GONE);
        }
    }

    View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is unboxed from the Integer set in onCreateView; the layouts given these
            // tags are the only ones using this listener.
            handleClick((Integer) v.getTag());
        }
    };

    void handleClick(int action) {
        String playerId = getArguments().getString(ARG_PLAYER_ID);

        switch (action) {
            case PLAYER_PROFILE:
                doPlayerProfile();
                finishActionFragment();
                break;

            case DRAFT_TO_MY_TEAM:
                cheatSheetAction.draftPlayerToMyTeam(playerId, playerPosition, playerEligibility);
                finishActionFragment();
                break;

            case DRAFT_TO_ANOTHER_TEAM:
                // The sheet stays open here; finishing happens in onEvent once an
                // OpponentTeamSelectedEvent arrives.
                cheatSheetAction.showOpponentTeamsDialog();
                break;

            case QUEUE:
                // One action toggles the queue state; loadPlayer only changed its icon and text to
                // match.
                cheatSheetAction.dequeueOrEnqueuePlayer(playerId);
                finishActionFragment();
                break;

            case ADD_REMOVE_PLAYER:
                // Toggles pool membership the same way, with the label set by loadPlayer.
                cheatSheetAction.addOrRemovePlayerFromPool(playerId);
                finishActionFragment();
                break;
        }
    }

    /**
     * The league id here comes from the fragment arguments.
     */
    void doPlayerProfile() {
        // Passes sport, league id and player id as extras to PlayerProfileActivity; handleClick
        // then finishes this sheet's host activity.
        Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
        intent.putExtra(Constants.EXTRA_SPORT, getArguments().getString(ARG_SPORT));
        intent.putExtra(Constants.EXTRA_LEAGUE_ID, getArguments().getString(ARG_LEAGUE_ID));
        intent.putExtra(Constants.EXTRA_PLAYER_ID, getArguments().getString(ARG_PLAYER_ID));
        startActivity(intent);
    }

    /**
     * Drafts the player to the team carried in the event, using the position and eligibility
     * loaded by LoadPlayerTask, then closes the sheet.
     */
    public void onEvent(Event.OpponentTeamSelectedEvent event) {
        cheatSheetAction.draftPlayerToTeam(
                event.teamId, getArguments().getString(ARG_PLAYER_ID), playerPosition, playerEligibility);
        finishActionFragment();
    }

    void finishActionFragment() {
        // Closing the sheet finishes the whole host activity, not just this fragment.
        getActivity().finish();

        // The exit transition follows the layout: slides right when the is_landscape resource is
        // true, downward otherwise.
        if (getResources().getBoolean(R.bool.is_landscape)) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }
}
