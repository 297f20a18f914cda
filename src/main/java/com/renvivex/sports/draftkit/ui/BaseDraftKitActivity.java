/*
 * Reports foreground entry and exit to comScore and Adobe Mobile lifecycle collection on every
 * resume and pause of the activities that extend this class.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;

public abstract class BaseDraftKitActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        Config.collectLifecycleData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
        Config.pauseCollectingLifecycleData();
    }
}
