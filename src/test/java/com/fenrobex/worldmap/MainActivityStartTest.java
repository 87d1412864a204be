/*
 * Starts MainActivity and reads what it handed to its WebView and ad layout. The last HTML passed
 * to loadDataWithBaseURL must be an amCharts world map page. Stored home and path values must
 * reach that page only as escaped JavaScript strings or parsed numbers.
 */
package com.fenrobex.worldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startLoadsTheMapPageAndTheBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work posted during start, including the page load, run before the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        WebView webView = activity.findViewById(R.id.mainWebView);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("AmCharts.makeChart"));
        assertTrue(page.contains("./ammap/maps/js/worldLow.js"));
        assertTrue(page.contains("\"backgroundColor\": \"#4F69A4\""));

        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void storedValuesReachThePageOnlyAsEscapedTextAndNumbers() throws Exception {
        WorldMapDriver.store(RuntimeEnvironment.getApplication(), "home.dat", new String[]{" Bob's \"Inn\", <b> ", "abc", "2.5"});
        // The name holds a newline and U+2028, and both come out as escape sequences in the checks
        // below.
        WorldMapDriver.store(RuntimeEnvironment.getApplication(), "locations.dat", new String[]{"1", "A\nC\u2028", "1e2", " 7 "});
        String page = WorldMapDriver.page(WorldMapDriver.start());
        assertTrue(page.contains("\"id\": \"Bob\\'s \\\"Inn\\\" \\u003Cb\\u003E\""));
        assertTrue(page.contains("\"title\": \" Bob\\'s \\\"Inn\\\", \\u003Cb\\u003E \""));
        // Coordinates are parsed as numbers: abc becomes NaN, 1e2 becomes 100.0 and " 7 " becomes
        // 7.0.
        assertTrue(page.contains("\"zoomLatitude\": NaN"));
        assertTrue(page.contains("\"latitudes\":[ NaN, 100.0 ],\n\"longitudes\":[ 2.5, 7.0 ]"));
        assertTrue(page.contains("\"title\": \"A\\nC\\u2028\""));
    }
}
