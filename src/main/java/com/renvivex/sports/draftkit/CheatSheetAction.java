/*
 * Turns user actions on a single cheat sheet (pool removal, drafting, queueing, choosing an
 * opponent team) into changes on the shared CheatSheet model. Each action shows a short toast to
 * the user. Actions that change the model save the whole sheet through CheatSheetSharedPref and
 * then post a RefreshCheatSheetEvent so that screens listening on the default EventBus redraw.
 * Picking an opponent team does not draft anyone here; it only posts an OpponentTeamSelectedEvent
 * carrying the chosen team id.
 */
package com.renvivex.sports.draftkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.renvivex.sports.draftkit.model.CheatSheet;

import de.greenrobot.event.EventBus;

public class CheatSheetAction {
    Context context;
    CheatSheet cheatSheet;
    String[] opponentTeamNames;

    public CheatSheetAction(Context context, CheatSheet cheatSheet) {
        this.context = context;
        this.cheatSheet = cheatSheet;
        // The opponent names are copied into an array once, at construction. The dialog uses this
        // same array both to show the list and to map a tapped index back to a name.
        opponentTeamNames = cheatSheet.getOpponentTeamNames().toArray(new String[0]);
    }

    /**
     * Works as a toggle. A player who is removed or drafted goes back into the pool. Otherwise the
     * player is taken out of the queue first and then removed, so a removed player is not left
     * queued.
     */
    public void addOrRemovePlayerFromPool(String playerId) {
        if (cheatSheet.isPlayerRemoved(playerId) || cheatSheet.isPlayerDrafted(playerId)) {
            Toast.makeText(context, context.getString(R.string.player_added_to_pool), Toast.LENGTH_SHORT).show();
            cheatSheet.addPlayerToPool(playerId);
        } else {
            Toast.makeText(context, context.getString(R.string.player_removed_from_pool), Toast.LENGTH_SHORT).show();
            cheatSheet.dequeuePlayer(playerId);
            cheatSheet.removePlayer(playerId);
        }
        // Saving comes before the event, so any listener that reloads from preferences sees the
        // new state.
        saveDraftKitChanges();
        EventBus.getDefault().post(new Event.RefreshCheatSheetEvent().setPlayerChanged(true));
    }

    public void draftPlayerToMyTeam(String playerId, String playerPosition, String playerEligibility) {
        draftPlayerToTeam(cheatSheet.getLeague().getTeamId(), playerId, playerPosition, playerEligibility);
    }

    /**
     * Team name and picks remaining are read after draftPlayer, so a successful toast shows the
     * count that remains after this pick. Only SUCCESS dequeues, saves and posts a refresh. The
     * two failure results only show a toast and persist nothing, and any other result does nothing
     * at all.
     */
    public void draftPlayerToTeam(String teamId, String playerId, String playerPosition, String playerEligibility) {
        CheatSheet.DraftResult draftResult = cheatSheet.draftPlayer(teamId, playerId, playerPosition, playerEligibility);
        String teamName = cheatSheet.getTeamName(teamId);
        int numberPicksRemaining = cheatSheet.getNumberPicksRemainingForTeam(teamId);
        switch (draftResult) {
            case SUCCESS:
                Toast.makeText(context,
                        context.getString(R.string.player_drafted, teamName, numberPicksRemaining), Toast.LENGTH_SHORT).show();
                cheatSheet.dequeuePlayer(playerId);
                saveDraftKitChanges();
                EventBus.getDefault().post(new Event.RefreshCheatSheetEvent().setPlayerChanged(true));
                break;
            case NO_ELIGIBLE_POSITION:
                Toast.makeText(context, context.getString(R.string.unable_to_draft_player_no_eligible_position_found), Toast.LENGTH_SHORT).show();
                break;
            case NO_MORE_PICKS:
                Toast.makeText(context, context.getString(R.string.unable_to_draft_player_no_more_picks_remaining), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles queue membership. Like the pool toggle, it always saves and posts a refresh,
     * whichever branch runs.
     */
    public void dequeueOrEnqueuePlayer(String playerId) {
        if (cheatSheet.isPlayerInQueue(playerId)) {
            Toast.makeText(context, context.getString(R.string.player_removed_from_queue), Toast.LENGTH_SHORT).show();
            cheatSheet.dequeuePlayer(playerId);
        } else {
            Toast.makeText(context, context.getString(R.string.player_added_to_queue), Toast.LENGTH_SHORT).show();
            cheatSheet.enqueuePlayer(playerId);
        }
        saveDraftKitChanges();
        EventBus.getDefault().post(new Event.RefreshCheatSheetEvent().setPlayerChanged(true));
    }

    public void showOpponentTeamsDialog() {
        if (!cheatSheet.hasOpponentTeams()) {
            Toast.makeText(context, context.getString(R.string.unable_to_draft_player_to_another_team_no_opponent_teams), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.select_team);
            builder.setItems(opponentTeamNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The index "which" points into opponentTeamNames, the same array passed to
                    // setItems. Because of that, the tapped name can be turned back into a team id
                    // by name lookup.
                    String teamId = cheatSheet.getTeamIdFromTeamName(opponentTeamNames[which]);
                    EventBus.getDefault().post(new Event.OpponentTeamSelectedEvent(teamId));
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The save key comes from the league's sport and league id. saveCheatSheet also sets the dirty
     * flag for that league.
     */
    private void saveDraftKitChanges() {
        CheatSheetSharedPref.saveCheatSheet(context, cheatSheet.getLeague().getSport(), cheatSheet.getLeague().getLeagueId(), cheatSheet);
    }
}
