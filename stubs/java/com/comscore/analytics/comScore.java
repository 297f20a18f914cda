/*
 * Stand-in for com.comscore.analytics.comScore, the comScore analytics library, which no package
 * registry serves. It has only the calls the app makes, and they record and send nothing.
 */
package com.comscore.analytics;

import android.content.Context;

public class comScore {

    public static void setAppContext(Context context) {
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
