// Stand-in for Google Analytics' GoogleAnalytics (an analytics service is not rebuilt here): hands
// out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    /**
     * Ignores the context argument.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }
}
