/*
 * Stand-in for com.kochava.android.tracker.Feature, the Kochava install and event tracker, which
 * no package registry serves. It has only the calls the app makes, and they record and send
 * nothing.
 */
package com.kochava.android.tracker;

import android.content.Context;

import java.util.Map;

public class Feature {

    public Feature(Context context, String appId) {
    }

    public Feature(Context context, Map<String, Object> settings) {
    }

    public void event(String eventName, String eventData) {
    }
}
