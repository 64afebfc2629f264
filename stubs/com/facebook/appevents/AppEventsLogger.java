/*
 * Stand-in for Facebook's AppEventsLogger: the real SDK needs a Facebook app id and Facebook's
 * service, so app activation and deactivation are reported nowhere.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	/**
	 * This is empty here, unlike the SDK, which logs an activation event.
	 */
	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
