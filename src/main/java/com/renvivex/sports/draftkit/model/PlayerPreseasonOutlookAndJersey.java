package com.renvivex.sports.draftkit.model;

import android.os.Bundle;

public class PlayerPreseasonOutlookAndJersey {
    public String playerId;
    public String preSeasonOutlook;
    public String jerseyNumber;

    /**
     * A null bundle gives an object with every field null, not a null result. A missing key
     * likewise leaves its field null.
     */
    public static PlayerPreseasonOutlookAndJersey fromBundle(Bundle bundle) {
        PlayerPreseasonOutlookAndJersey pj = new PlayerPreseasonOutlookAndJersey();
        if (bundle != null) {
            pj.playerId = bundle.getString("key_player_id");
            pj.jerseyNumber = bundle.getString("key_player_jersey");
            pj.preSeasonOutlook = bundle.getString("key_player_outlook");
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
