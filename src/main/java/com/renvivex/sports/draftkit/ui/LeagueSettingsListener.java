/*
 * Host callbacks the settings fragment uses to load, flag and save the league's cheat sheet.
 */
package com.renvivex.sports.draftkit.ui;

import com.renvivex.sports.draftkit.model.CheatSheet;

public interface LeagueSettingsListener {
    CheatSheet getDraftKit();

    void setIsDirty(boolean isDirty);

    boolean getIsDirty();

    void rebuildDraftKitAndSaveChanges();
}
