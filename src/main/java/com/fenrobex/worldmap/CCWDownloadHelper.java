/*
 * Two static network calls. isConnected asks ConnectivityManager whether there is an active
 * network and whether it is connected. getHttpReturn does one blocking GET and returns the whole
 * body as UTF-8 text, or null on any status other than 200 or on an I/O error. No state is shared
 * between the calls.
 */
package com.fenrobex.worldmap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static class for the network: connection state and plain HTTP GETs.
 */
public class CCWDownloadHelper {

	private static final String TAG = "[ccwDownloadHelper]";

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo gives null, which counts as not
		// connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The body of a GET of the url as text, or null when the request fails.
	 */
	public static String getHttpReturn(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is logged and gives null, the same result as an
			// IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded only after the whole body is read, so a multi-byte character
			// split across two reads stays whole. The response's charset header is never
			// consulted.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
