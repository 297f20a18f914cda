/*
 * Gives subclasses two RoboSpice SpiceManagers, one bound to the plain spice service and one to
 * the secure spice service. Their lifetime follows the activity's visibility: both start in
 * onStart and are asked to stop in onStop, so requests sent through the getters belong between
 * those callbacks.
 */
package com.renvivex.sports.draftkit.ui;

import android.os.Bundle;

import com.renvivex.sports.draftkit.network.CbsSecureSpiceService;
import com.renvivex.sports.draftkit.network.CbsSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Base Activity with RoboSpice spice services started.
 */
public class RoboSpiceActivity extends BaseDraftKitActivity {

    SpiceManager spiceManager = new SpiceManager(CbsSpiceService.class);
    SpiceManager secureSpiceManager = new SpiceManager(CbsSecureSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void startSpiceManagers() {
        spiceManager.start(this);
        secureSpiceManager.start(this);
    }

    private void stopSpiceManagers() {
        spiceManager.shouldStop();
        secureSpiceManager.shouldStop();
    }

    @Override
    protected void onStart() {
        // The managers start before super.onStart, so a subclass whose onStart calls super first
        // can already use them.
        startSpiceManagers();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // shouldStop only asks the managers to stop; they are started again on the next onStart.
        stopSpiceManagers();
        super.onStop();
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public SpiceManager getSecureSpiceManager() {
        return secureSpiceManager;
    }


}
