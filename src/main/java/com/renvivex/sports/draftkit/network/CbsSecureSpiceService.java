package com.renvivex.sports.draftkit.network;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

/**
 * RoboSpice service that sets up Retrofit for the network calls.
 */
public class CbsSecureSpiceService extends RetrofitGsonSpiceService {

	/**
	 * The base URL of the API
	 */
    static final String BASE_URL = System.getProperty("draftkit.api.url", "https://api.fantasyhost.example");

	@Override
	protected String getServerUrl()
	{
        return BASE_URL;
	}

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // LogLevel.NONE keeps Retrofit from logging request URLs, which carry access_token, and
        // login form bodies.
        return super.createRestAdapterBuilder().setLogLevel(RestAdapter.LogLevel.NONE);
    }

}
