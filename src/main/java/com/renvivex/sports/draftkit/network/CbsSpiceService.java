/*
 * Configures the RoboSpice service that runs the CbsApi requests: Retrofit with Gson, BASE_URL,
 * and logging off.
 */
package com.renvivex.sports.draftkit.network;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CbsSpiceService extends RetrofitGsonSpiceService {

    /**
     * Read once at class load. The draftkit.api.url system property overrides the default.
     */
    final static String BASE_URL = System.getProperty("draftkit.api.url", "https://api.draftkit-data.example");
    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        return super.createRestAdapterBuilder()
                .setLogLevel(RestAdapter.LogLevel.NONE);
    }
}
