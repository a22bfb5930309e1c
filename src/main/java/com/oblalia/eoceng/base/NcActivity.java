package com.oblalia.eoceng.base;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import org.apache.cordova.CordovaActivity;

/**
 * Base of the app's Cordova activities: the newest instance is kept for getContext() and handed
 * to NcHelper, and Flurry analytics is started once per process.
 */
public class NcActivity extends CordovaActivity {
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	private static NcActivity sInstance = null;
	private static boolean sFlurryStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sInstance = this;
		NcHelper.sContext = this;

		if (!sFlurryStarted) {
			new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
			sFlurryStarted = true;
		}
	}

	public static Context getContext() {
		return sInstance;
	}
}
