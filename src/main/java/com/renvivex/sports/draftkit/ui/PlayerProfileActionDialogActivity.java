package com.renvivex.sports.draftkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.CheatSheetAction;
import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.CheatSheet;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The player actions that PlayerProfileFragment's menu opens, on the current league's cheat sheet.
 * It offers what CheatSheetActionFragment offers, by the same rules, without the profile button.
 * Each action except draft-to-another-team closes this screen.
 */
public class PlayerProfileActionDialogActivity extends BaseDraftKitActivity {

    CheatSheet cheatSheet;
    CheatSheetAction cheatSheetAction;

    String playerId, playerPosition, playerEligibility;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_profile_action);

        Intent intent = getIntent();
        playerId = intent.getStringExtra("extra_player_id");
        playerPosition = intent.getStringExtra("extra_player_position");
        playerEligibility = intent.getStringExtra("extra_player_eligibility");

        cheatSheet = CheatSheetSharedPref.getCheatSheet(this, Constants.SPORT_FOOTBALL, Util.getCurLeagueId(this));
        cheatSheetAction = new CheatSheetAction(this, cheatSheet);

        // The buttons layout is the one CheatSheetActionFragment shows; this screen is opened from
        // the profile, so its profile row is hidden.
        View profileLayout = findViewById(R.id.layout_player_profile);
        if (profileLayout != null) {
            profileLayout.setVisibility(View.GONE);
        }

        View draftToMyTeamLayout = findViewById(R.id.layout_player_draft_to_my_team);
        draftToMyTeamLayout.setTag(CheatSheetActionFragment.DRAFT_TO_MY_TEAM);
        draftToMyTeamLayout.setOnClickListener(actionOnClickListener);

        View draftToAnotherTeamLayout = findViewById(R.id.layout_player_draft_to_another_team);
        draftToAnotherTeamLayout.setTag(CheatSheetActionFragment.DRAFT_TO_ANOTHER_TEAM);
        draftToAnotherTeamLayout.setOnClickListener(actionOnClickListener);

        View queueLayout = findViewById(R.id.layout_player_queue);
        queueLayout.setTag(CheatSheetActionFragment.QUEUE);
        queueLayout.setOnClickListener(actionOnClickListener);

        View removeLayout = findViewById(R.id.layout_remove_player);
        removeLayout.setTag(CheatSheetActionFragment.ADD_REMOVE_PLAYER);
        removeLayout.setOnClickListener(actionOnClickListener);

        ImageView queueIcon = (ImageView) findViewById(R.id.queue_icon);
        TextView queueText = (TextView) findViewById(R.id.queue_text);
        ImageView addRemoveIcon = (ImageView) findViewById(R.id.remove_icon);
        TextView addRemoveText = (TextView) findViewById(R.id.remove_text);

        // The same rules as CheatSheetActionFragment.loadPlayer: only the first matching state
        // applies, and a player in none of them keeps the layout defaults.
        if (cheatSheet.isPlayerDraftedToMyTeam(playerId)) {

            draftToMyTeamLayout.setVisibility(View.GONE);
            queueLayout.setVisibility(View.GONE);

            addRemoveIcon.setImageResource(R.drawable.ic_action_action);
            addRemoveText.setText(getString(R.string.player_action_add_to_pool));
        } else if (cheatSheet.isPlayerDrafted(playerId)) {

            queueLayout.setVisibility(View.GONE);

            addRemoveIcon.setImageResource(R.drawable.ic_action_action);
            addRemoveText.setText(getString(R.string.player_action_add_to_pool));
        } else if (cheatSheet.isPlayerInQueue(playerId)) {

            queueIcon.setImageResource(R.drawable.remove_from_queue);
            queueText.setText(R.string.player_action_dequeue);

        } else if (cheatSheet.isPlayerRemoved(playerId)) {

            draftToMyTeamLayout.setVisibility(View.GONE);
            queueLayout.setVisibility(View.GONE);

            addRemoveIcon.setImageResource(R.drawable.ic_action_action);
            addRemoveText.setText(getString(R.string.player_action_add_to_pool));
        }

        // Registration lets onEvent receive OpponentTeamSelectedEvent. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick((Integer) v.getTag());
        }
    };

    void handleClick(int action) {
        switch (action) {
            case CheatSheetActionFragment.DRAFT_TO_MY_TEAM:
                cheatSheetAction.draftPlayerToMyTeam(playerId, playerPosition, playerEligibility);
                finish();
                break;

            // This one leaves the screen open. It is closed by onEvent once an opponent team is
            // chosen.
            case CheatSheetActionFragment.DRAFT_TO_ANOTHER_TEAM:
                cheatSheetAction.showOpponentTeamsDialog();
                break;

            case CheatSheetActionFragment.QUEUE:
                cheatSheetAction.dequeueOrEnqueuePlayer(playerId);
                finish();
                break;

            case CheatSheetActionFragment.ADD_REMOVE_PLAYER:
                cheatSheetAction.addOrRemovePlayerFromPool(playerId);
                finish();
                break;
        }
    }

    /**
     * Receives the team chosen in the opponents dialog, drafts this player to it, then closes.
     */
    public void onEvent(Event.OpponentTeamSelectedEvent event) {
        cheatSheetAction.draftPlayerToTeam(event.teamId, playerId, playerPosition, playerEligibility);
        finish();
    }
}
