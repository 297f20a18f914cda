/*
 * Lets cheat sheet fragments read the host's sport, league and sheet, ask it to save, and check
 * trial mode.
 */
package com.renvivex.sports.draftkit.ui;

import com.renvivex.sports.draftkit.model.CheatSheet;

public interface CheatSheetListener {

    String getCurSport();

    String getCurLeagueId();

    CheatSheet getCheatSheet();

    void saveDraftKitChanges();

    public boolean isCheatSheetInTrialMode();

}
