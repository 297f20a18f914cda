/*
 * Application subclass that runs once per process start. It publishes itself through a static
 * accessor, sets the default Calligraphy font, then initializes Adobe Mobile config, the comScore
 * context and a Kochava tracker, in that order. It also exposes the installed version name and the
 * tracker built at startup.
 */
package com.renvivex.sports.draftkit.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.adobe.mobile.Config;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.comscore.analytics.comScore;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class DraftKitApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null if called before the Application has been created.
     */
    private static DraftKitApplication applicationInstance;
    private Feature kTracker;

    public static final DraftKitApplication getInstance() {
        return applicationInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library setup, so getInstance is non-null for the rest of the
        // process.
        applicationInstance = this;

        CalligraphyConfig.initDefault("fonts/ProximaNova-Regular.ttf", R.attr.fontPath);
        initOmnitureAnalytics();
        comScore.setAppContext(this.getApplicationContext());
        initKochava();
    }

    /**
     * @return return the version String that would typically appear in the "About" section
     *         of an app.
     */
    public String getAppVersionName() {
        // Fallback returned when the package lookup throws NameNotFoundException, which is caught
        // and ignored.
        String version = "x.x.x";
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }


    private void initOmnitureAnalytics(){
        Config.setContext(getApplicationContext());
        Config.setDebugLogging(false);
    }

    private void initKochava(){
        HashMap<String, Object> startupSettings = new HashMap<String, Object>();
        startupSettings.put("kochava_app_id", Constants.KOCHAVA_APP_ID);
        // Built once from the application context, with the app id as its only startup setting.
        // getKochava returns null until onCreate has reached this line.
        kTracker = new Feature(getApplicationContext(), startupSettings);
    }

    public Feature getKochava(){
        return kTracker;
    }

}
