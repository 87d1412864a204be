/*
 * Builds a statistics screen from the saved home location and trip rows. Each trip is walked leg
 * by leg starting at home, summing straight-line distances, counting stops and listing their
 * names, and the totals are then rendered as HTML text with links. If home or the trip list is
 * missing, it shows a toast and closes. A banner ad is added when no key is installed, and onStart
 * reports an analytics event.
 */
package com.fenrobex.worldmap;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.List;

public class StatisticsActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_activity);
		
		/* Show back button in title bar */
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar; the up arrow itself
		// is handled in onOptionsItemSelected.
		if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

		
        TextView statisticsTV = findViewById(R.id.statisticsTextView);
        
        /* Some empty defaults in case lookups come back null */
        float totalDistanceTraveled = 0;
        int numberOfCitiesVisited = 0;
        int numberOfTripsMade = 0;
        String cityNames = "";
        
        /* Pull out the relevant information about home location */
        String[] home = MainActivity.getHomeLocation(this);
        if (home != null) {
        	String homeLocationName = home[0];
        	String homeLatitude     = home[1];
        	String homeLongitude    = home[2];
        	Location homeLocation = new Location("");
        	// Double.valueOf throws on text that is not a number, so the stored coordinates must
        	// be numeric strings.
        	homeLocation.setLatitude(Double.valueOf(homeLatitude));
        	homeLocation.setLongitude(Double.valueOf(homeLongitude));
        	
        	// Home is listed first in the city list but is not counted as a visited city.
        	cityNames = cityNames + " - " + homeLocationName + "<br>";
        	
            /* Now get all user locations and iterate through this data gathering needed stats */
            List<String[]> locations = MainActivity.getLocations(this);
            if (locations != null) {
                numberOfTripsMade = locations.size();
            	for (int i = 0; i < locations.size(); i++) {
                    String[] locationRowOfData = locations.get(i);
                    // Row layout: element 0 holds the count n, then come n triples of name,
                    // latitude and longitude, so a row has 1 + 3n elements; for example, n = 2
                    // uses indices 1-3 and 4-6.
                    int numberOfLocations = Integer.parseInt(locationRowOfData[0]);
                    String[] locationName = new String[numberOfLocations];
                    String[] locationLatitude = new String[numberOfLocations];
                    String[] locationLongitude = new String[numberOfLocations];
                    
                    /* Keep track of the last location that was traveled to/from so
                     * the correct distance can be computed on each leg. */
                    Location lastLocationTraveledTo = homeLocation;
                    
                    for (int j = 0; j < numberOfLocations; j++) {
                    	locationName[j]      = locationRowOfData[j * 3 + 1];
                    	locationLatitude[j]  = locationRowOfData[j * 3 + 2];
                    	locationLongitude[j] = locationRowOfData[j * 3 + 3];
                    	
                    	String currentCityName = locationName[j];
                    	String currentCityLatitude = locationLatitude[j];
                    	String currentCityLongitude = locationLongitude[j];
                    	
                    	Location currentLocation = new Location("");
                    	currentLocation.setLatitude(Double.valueOf(currentCityLatitude));
                    	currentLocation.setLongitude(Double.valueOf(currentCityLongitude));
                    	
                    	// distanceTo gives metres. Each trip restarts at home, so a trip home→A→B
                    	// adds home-A plus A-B, with no leg back to home.
                    	totalDistanceTraveled += lastLocationTraveledTo.distanceTo(currentLocation);
                    	
                    	// Every stop is counted, so a city that appears on two trips is counted
                    	// twice.
                    	numberOfCitiesVisited++;
                    	
                    	cityNames = cityNames + " - " + currentCityName + "<br>";
                    	
                    	/* Update the last location traveled to/from */
                    	lastLocationTraveledTo = currentLocation;
                    }
            	}
            }
            else {
            	Toast.makeText(this, "There are no locations set!", Toast.LENGTH_SHORT).show();
            	finish();
            }
            
        }
        else {
        	Toast.makeText(this, "Home location is not set!", Toast.LENGTH_LONG).show();
        	// finish() takes effect only after onCreate returns, so the lines below still run and
        	// fill the text with the zero and empty defaults.
        	finish();
        }
    
            
        /* Number of trips around the Earth */
        float circumferenceEarth = 40075; // km
        
        // The pattern keeps two decimals and groups thousands but has no forced integer digit:
        // 1234.567 km formats as "1,234.57", and 0.5 km as ".50".
        DecimalFormat df = new DecimalFormat("#,###.00");
        // Metres are turned into km before dividing by 40075; for example, 80,150,000 m gives
        // 80,150 km and "2.00" trips.
        String statistics = "Distance traveled: <b>" + df.format(totalDistanceTraveled / 1000) + " km</b><br>" +
        		            "Number of cities visited: <b>" + numberOfCitiesVisited + "</b><br>" +
        		            "Number of trips: <b>"  + numberOfTripsMade + "</b><br>" +
							"<br>" + 
        		            "Roughly <b>" + df.format((totalDistanceTraveled / 1000) / circumferenceEarth) + "</b> trips around the Earth!<br>" +
        		            "<br>" + 
        		            "Cities visited: <br>" +
        		            cityNames;
                          

        
        /* Linkify for locations */
        statisticsTV.setText(Html.fromHtml(statistics));
        // ALL makes web addresses, email addresses, phone numbers and map addresses found in the
        // text clickable.
        Linkify.addLinks(statisticsTV, Linkify.ALL);
        
        
        /* Show ads if the user has not paid to remove them */
        if (!MainActivity.isKeyInstalled(this)) {
        	LinearLayout layout = findViewById(R.id.adLayout);
        	// A banner is added only while the layout is still empty, so at most one ad view is
        	// put into it.
        	if (layout.getChildCount() == 0) {
	        	/* Stats view ad */
	        	AdView adView = new AdView(getBaseContext());
	        	adView.setAdSize(AdSize.SMART_BANNER);
	        	adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	        	AdRequest adRequest = new AdRequest.Builder().build();
	        	adView.loadAd(adRequest);
	        	layout.addView(adView);
        	}
        }
        
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Sends an event labelled with this class name each time the screen starts.
        CCWAnalytics.sendAnalyticsEvent(this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen; super is still called for every item.
                finish(); 
                break;
		}
		return super.onOptionsItemSelected(item);
	}

}
