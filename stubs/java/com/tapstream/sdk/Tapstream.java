/*
 * Stand-in for the Tapstream SDK's client (an analytics service, not rebuilt here): fireEvent
 * writes each event to the log under the tag "Tapstream" instead of sending it.
 */
package com.tapstream.sdk;

import android.util.Log;

public class Tapstream {
	private static Tapstream sInstance = null;

	public static synchronized Tapstream getInstance() {
		if (sInstance == null)
			sInstance = new Tapstream();
		return sInstance;
	}

	public void fireEvent(Event event) {
		Log.i("Tapstream", "fireEvent " + event.name + " " + event.pairs + (event.oneTimeOnly ? " once" : ""));
	}
}
