// Stand-in for Google Analytics' Tracker (an analytics service is not rebuilt here): nothing is sent
// anywhere; each hit that send() is given is logged under the tag "Analytics", with the property
// id and the screen name, so a run can see what would have been sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String propertyId;
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * Does nothing; the real tracker would report uncaught exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /**
     * Empty; no automatic screen hits.
     */
    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", propertyId + " screen=" + screenName + " " + hit);
    }
}
