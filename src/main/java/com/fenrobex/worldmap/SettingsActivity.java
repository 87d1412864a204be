package com.fenrobex.worldmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

public class SettingsActivity extends PreferenceActivity {
	
	/* Used when one would like to pass in itself */
	Activity activity = this;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call, otherwise those lookups have nothing to find.
		addPreferencesFromResource(R.xml.settings);
						
		/* About link */
		Preference aboutPref = findPreference("aboutPref");
		aboutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse("http://www.mapmaker.example/"));
            	startActivity(intent);
            	return true;
            }
        });
		
		/* Setting the correct version number in the about section */
		String oldSummary = (String) aboutPref.getSummary();
		// Shown as "Version ??" if the package lookup fails.
		String versionNumber = "??";
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionNumber = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
            // keep the default version string
        }
        aboutPref.setSummary("Version " + versionNumber + "\n" + oldSummary);
        
        /* Link to remove ads */
        Preference removeAdsPref = findPreference("removeAdsPref");
		removeAdsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	// Passes the base context, not the activity.
            	removeAdsLink(getBaseContext());
            	return true;
            }
        });
		/* Double check if the plus key is installed and if so remove this menu item */
		if (MainActivity.isKeyInstalled(getBaseContext())) {
		    // The click listener is set first, then the preference is dropped from
		    // "mainPreferenceCategory" when the key is installed.
		    PreferenceCategory mPreferenceCategory = (PreferenceCategory) findPreference("mainPreferenceCategory");
		    mPreferenceCategory.removePreference(removeAdsPref);
		}
        
		/* Share app */
		Preference sharePref = findPreference("sharePref");
		sharePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
				// Uses the activity field because shareApp needs the activity itself.
				MainActivity.shareApp(activity);
            	return true;
            }
        });
		
	    /* Other apps by the developer */
        Preference appsPref = findPreference("otherAppsPref");
		appsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent(Intent.ACTION_VIEW, 
            				                       Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            	startActivity(intent);
            	return true;
            }
        });
		
	}
	
	/**
	 * Used to remove the ads by linking to the developer's website for payment.
	 */
	public static void removeAdsLink(Context c) {
		// Static so it can be called with any context, not only from this screen.
		String ccwAppString = "http://www.mapmaker.example/myworldmapkey.html";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ccwAppString));
        // A context other than an activity (the settings screen passes its base context) starts
        // it only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
	}
}
