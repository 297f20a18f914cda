package com.renvivex.sports.draftkit.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.Ranklist;

/**
 * The ranked player rows of the cheat sheet. Each row is tagged "playerId:defaultRank:adpRank"
 * for the list's click handler. In trial mode a row whose active rank is above 10 is shown locked:
 * trial colour and lock icon. The active rank is adp_rank for rank type 1 (the "AVG DRAFT POS"
 * column mapping) and default_rank otherwise, as in the click handler.
 */
public class PlayerCursorAdapter extends SimpleCursorAdapter {
    static final int RANK_TYPE_DEFAULT = 0;
    static final int RANK_TYPE_ADP = 1;

    boolean trialMode;
    /**
     * A resolved colour value, passed straight to setBackgroundColor.
     */
    int trialModeColor;
    int rankType = RANK_TYPE_DEFAULT;

    public PlayerCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public void setTrialMode(boolean trialMode) {
        this.trialMode = trialMode;
    }

    public void setTrialModeColor(int trialModeColor) {
        this.trialModeColor = trialModeColor;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * The rows do not read the cheat sheet: the loader already leaves drafted and removed players
     * out unless "show drafted" is on, and the row layout has no drafted mark.
     */
    public void setCheatSheet(CheatSheet cheatSheet) {
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        String playerId = cursor.getString(DraftKitDatabaseHelper.PLAYER_ID_COLUMN);
        String defaultRank = cursor.getString(cursor.getColumnIndex(Ranklist.JSON_KEYS[Ranklist.DEFAULT_RANK]));
        String adpRank = cursor.getString(cursor.getColumnIndex(Ranklist.JSON_KEYS[Ranklist.ADP_RANK]));
        view.setTag(playerId + ":" + defaultRank + ":" + adpRank);

        // A rank that does not parse counts as 11, so the row is locked in trial mode.
        boolean locked = false;
        if (trialMode) {
            int activeRank;
            try {
                activeRank = Integer.parseInt(rankType == RANK_TYPE_ADP ? adpRank : defaultRank);
            } catch (NumberFormatException e) {
                activeRank = 11;
            }
            locked = activeRank > 10;
        }

        // Both states are set on every bind, because a recycled row keeps the look of the row it
        // showed last.
        View lock = view.findViewById(R.id.player_lock);
        if (locked) {
            view.setBackgroundColor(trialModeColor);
            lock.setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundColor(Color.WHITE);
            lock.setVisibility(View.GONE);
        }
    }
}
