/*
 * Carries a player's id, jersey number and preseason outlook, built from an Android Bundle by
 * fromBundle.
 */
package com.renvivex.sports.draftkit.model;

import android.os.Bundle;

import com.renvivex.sports.draftkit.Constants;

public class PlayerPreseasonOutlookAndJersey {
    public String playerId;
    public String preSeasonOutlook;
    public String jerseyNumber;

    public static PlayerPreseasonOutlookAndJersey fromBundle(Bundle bundle) {
        // Always returns a new object: a null bundle, or a key absent from the bundle, leaves the
        // matching field null rather than failing.
        PlayerPreseasonOutlookAndJersey pj = new PlayerPreseasonOutlookAndJersey();
        if (bundle != null) {
            pj.playerId = bundle.getString(Constants.KEY_PLAYER_ID);
            pj.jerseyNumber = bundle.getString(Constants.KEY_PLAYER_JERSEY);
            pj.preSeasonOutlook = bundle.getString(Constants.KEY_PLAYER_OUTLOOK);
        }
        return pj;
    }

    public String getPreseasonOutlook() {
        return preSeasonOutlook;
    }
    public String getJersey(){
        return jerseyNumber;
    }
}
