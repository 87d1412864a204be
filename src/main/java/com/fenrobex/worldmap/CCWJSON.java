/*
 * Parses a geocoding JSON response into three parallel arrays of names, latitudes and longitudes,
 * where index i of each comes from results[i], so callers can match them by index. Each method
 * parses the whole string on its own, and none of them share state.
 */
package com.fenrobex.worldmap;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static class to house some JSON parsing methods.
 */
public class CCWJSON {

	private static final String TAG = "[ccwJSON]";
	
	/**
	 * Full address names from Google Maps.
	 */
	public static String[] getGoogleMapsGeocodeNames(String jsonData) {
		// Stays null for null or empty input, for a status without "OK", or for a parse error
		// before the array is made, so callers must check for null.
		String[] nameList = null;
		if (jsonData != null && !jsonData.equals("")) {
			try {
				JSONObject jsonObj   = new JSONObject(jsonData);
				String status        = jsonObj.getString("status");
				// Uses contains rather than equals, so any status text that holds "OK" is
				// accepted.
				if (status.contains("OK")) {
					JSONArray jsonResultsArray = jsonObj.getJSONArray("results");
					// The array is created before the loop, so if a later result lacks
					// formatted_address, the catch leaves it half filled with null after the
					// failing index, and it is still returned.
					nameList = new String[jsonResultsArray.length()];
					for (int i = 0; i < jsonResultsArray.length(); i++) {
						nameList[i] = jsonResultsArray.getJSONObject(i).get("formatted_address").toString();
					}
				}
				else {
					Log.e(TAG, "Status: " + status);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		return nameList;
	}

	/**
	 * Latitude values from Google Maps.
	 */
	public static String[] getGoogleMapsGeocodeLatitudes(String jsonData) {
		String[] latitudeList = null;
		if (jsonData != null && !jsonData.equals("")) {
			try {
				JSONObject jsonObj   = new JSONObject(jsonData);
				String status        = jsonObj.getString("status");
				if (status.contains("OK")) {
					JSONArray jsonResultsArray = jsonObj.getJSONArray("results");
					latitudeList = new String[jsonResultsArray.length()];
					for (int i = 0; i < jsonResultsArray.length(); i++) {
						// Reads results[i].geometry.location.lat as text, so the caller has to
						// turn it into a number.
						latitudeList[i] = jsonResultsArray.getJSONObject(i).getJSONObject("geometry")
                                                                           .getJSONObject("location")
                                                                           .getString("lat");
					}
				}
				else {
					Log.e(TAG, "Status: " + status);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		return latitudeList;
	}

	/**
	 * Longitude values from Google Maps.
	 */
	public static String[] getGoogleMapsGeocodeLongitudes(String jsonData) {
		String[] longitudeList = null;
		if (jsonData != null && !jsonData.equals("")) {
			try {
				JSONObject jsonObj   = new JSONObject(jsonData);
				String status        = jsonObj.getString("status");
				if (status.contains("OK")) {
					JSONArray jsonResultsArray = jsonObj.getJSONArray("results");
					longitudeList = new String[jsonResultsArray.length()];
					for (int i = 0; i < jsonResultsArray.length(); i++) {
						// Follows the same path as the latitude method but reads lng; both keep
						// the response order, so index i matches across the arrays.
						longitudeList[i] = jsonResultsArray.getJSONObject(i).getJSONObject("geometry")
                                                                            .getJSONObject("location")
                                                                            .getString("lng");
					}
				}
				else {
					Log.e(TAG, "Status: " + status);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		return longitudeList;
	}
	
}
