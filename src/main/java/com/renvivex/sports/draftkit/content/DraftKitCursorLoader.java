package com.renvivex.sports.draftkit.content;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * Base of the app's cursor loaders. A subclass runs its query in loadInBackground; this class
 * keeps the sport and league the query is for and owns the cursor it delivers: a cursor that is
 * replaced, cancelled or left over at reset is closed here.
 */
public abstract class DraftKitCursorLoader extends AsyncTaskLoader<Cursor> {
    String sport;
    String leagueId;
    Cursor cursor;

    /**
     * The offline database loaders pass null for both sport and leagueId.
     */
    public DraftKitCursorLoader(Context context, String sport, String leagueId) {
        super(context);
        this.sport = sport;
        this.leagueId = leagueId;
    }

    public String getSport() {
        return sport;
    }

    public String getLeagueId() {
        return leagueId;
    }

    @Override
    protected Cursor onLoadInBackground() {
        Cursor data = super.onLoadInBackground();
        // getCount fills the cursor window here, off the main thread.
        if (data != null) {
            data.getCount();
        }
        return data;
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            // Nobody will read a result that arrives after reset.
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
