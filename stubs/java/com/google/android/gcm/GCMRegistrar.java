/*
 * Stand-in for the GCM client library's registrar (the library is not served here): only the
 * registered-on-server flag, kept in the library's own preferences.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getBoolean("onServer", false);
	}
}
