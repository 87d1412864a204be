/*
 * Sends one analytics event per call: the two short overloads fill in category "app" and action
 * "event" and pass everything to the four-argument method. That method checks the user's
 * preference and only then builds a tracker and sends the hit.
 */
package com.fenrobex.worldmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CCWAnalytics {

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	
	/**
	 * Automatically grab what to name this event based upon
	 * the activity. Should work nicely-ish across all activities
	 */
	public static void sendAnalyticsEvent(Context context) {
		// Label and screen name both come from the caller's class, so a call from
		// StatisticsActivity sends the label "StatisticsActivity".
		sendAnalyticsEvent(context, "app", "event", context.getClass().getSimpleName());
	}

    public static void sendAnalyticsEvent(Context context, String eventLabel) {
		sendAnalyticsEvent(context, "app", "event", eventLabel);
	}
	
	public static void sendAnalyticsEvent(Context context, String category, String action, String label) {
		/* Respect pref to not send analytics */
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing preference counts as opted in, so events go out until the user turns the
		// setting off.
		if (settings.getBoolean("analyticsPref", true)) {
			Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
		    tracker.enableAutoActivityTracking(true);
			tracker.setScreenName(context.getClass().getSimpleName());
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		}
	}
	
}
