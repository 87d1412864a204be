/*
 * Covers the settings screen, the About dialog and the share and remove-ads menu items. Settings
 * are reached by replaying the intent started by menu item 5. Preference clicks call each
 * preference's click listener directly and then read whichever intent was started. The map-option
 * test changes preferences, pauses and resumes MainActivity, and checks that the rebuilt page
 * follows them. The analytics test counts log lines tagged Analytics, one per activity start.
 */
package com.fenrobex.worldmap;

import static com.fenrobex.worldmap.WorldMapDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutShareTest {

    private static SettingsActivity openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(5);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static Intent click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // Calling the listener directly skips the preference screen's own click handling, so only
        // the listener's effect is tested.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Intent started = shadowOf(settings).getNextStartedActivity();
        // The intent may be started from the activity or from the application, so both queues are
        // checked. Each read also removes that intent from its queue.
        return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent is wrapped in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("My World Map App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My World Map http://www.worldmap.example/myworldmap/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsLinksOpenTheirPages() {
        SettingsActivity settings = openSettings(start());
        for (String key : new String[]{"enablePlanesPref", "enableLocationLabels", "mapResListPref", "showArrowsPref", "analyticsPref"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // The summary begins with the same version line that the About dialog shows.
        assertTrue(settings.findPreference("aboutPref").getSummary().toString().startsWith("Version 1.0\n"));
        assertEquals("http://www.mapmaker.example/", click(settings, "aboutPref").getDataString());
        assertEquals("http://www.mapmaker.example/myworldmapkey.html", click(settings, "removeAdsPref").getDataString());
        assertShareChooser(click(settings, "sharePref"));
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", click(settings, "otherAppsPref").getDataString());
    }

    @Test
    public void mapOptionsChangeTheMapPageOnResume() throws Exception {
        store(RuntimeEnvironment.getApplication(), "home.dat", new String[]{"Dublin, Ireland", "53.3498053", "-6.2603097"});
        store(RuntimeEnvironment.getApplication(), "locations.dat", new String[]{"1", "Madrid, Spain", "40.4167754", "-3.7037902"},
                new String[]{"2", "Cairo, Egypt", "30.0444196", "31.2357116", "Lisbon, Portugal", "38.7222524", "-9.1393366"});
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(200);
        String page = page(controller.get());
        // The defaults are a low-resolution map, arrows in the middle of lines, no planes and no
        // labels.
        assertTrue(page.contains("worldLow.js") && page.contains("\"arrow\": \"middle\""));
        assertFalse(page.contains("planeSVG,") || page.contains("\"label\""));

        SettingsActivity settings = openSettings(controller.get());
        ((CheckBoxPreference) settings.findPreference("enablePlanesPref")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("enableLocationLabels")).setChecked(true);
        ((ListPreference) settings.findPreference("mapResListPref")).setValue("2");
        ((CheckBoxPreference) settings.findPreference("showArrowsPref")).setChecked(false);
        // Pausing and resuming makes MainActivity reread the preferences and rebuild the page;
        // list value 2 picked the high-resolution map.
        controller.pause().resume();
        idle(200);

        page = page(controller.get());
        assertTrue(page.contains("<script src=\"./ammap/maps/js/worldHigh.js\"") && page.contains("\"map\": \"worldHigh\""));
        assertTrue(page.contains("\"arrow\": \"none\""));
        // The number of split pieces minus one gives the number of occurrences: two planes, one
        // per path, tied to line0 and line1.
        assertEquals(2, page.split("\"svgPath\": planeSVG").length - 1);
        assertTrue(page.contains("\"lineId\": \"line0\"") && page.contains("\"lineId\": \"line1\""));
        for (String name : new String[]{"Dublin, Ireland", "Madrid, Spain", "Cairo, Egypt", "Lisbon, Portugal"}) {
            // With labels on, home and every stop carry a label equal to its name.
            assertTrue(name, page.contains("\"label\": \"" + name + "\""));
        }
    }

    @Test
    public void analyticsEventsStopWhenTurnedOff() {
        MainActivity activity = start();
        Robolectric.buildActivity(StatisticsActivity.class).setup();
        // Each activity start logs one Analytics line, labelled with the activity's class name.
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").size());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("label=MainActivity"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(1).msg.contains("label=StatisticsActivity"));

        ((CheckBoxPreference) openSettings(activity).findPreference("analyticsPref")).setChecked(false);
        // Turning analyticsPref off takes effect for these later starts, so they log nothing and
        // the count stays at 2.
        start();
        Robolectric.buildActivity(StatisticsActivity.class).setup();
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").size());
    }

    @Test
    public void aboutShareAndRemoveAdsFromTheMenu() {
        MainActivity activity = start();
        AlertDialog about = menu(activity, 2);
        // The About dialog's view is a single TextView holding the version and site lines.
        TextView message = (TextView) shadowOf(about).getView();
        assertTrue(message.getText().toString().startsWith("Version 1.0\n"));
        assertTrue(message.getText().toString().contains("\nworldmap.example"));
        // The neutral button shares the app through the same chooser as the menu and settings.
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertShareChooser(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(6);
        assertShareChooser(shadowOf(activity).getNextStartedActivity());

        // Item 4 is titled Remove ads and opens the key page with a view intent.
        assertEquals("Remove ads", shadowOf(activity).getOptionsMenu().findItem(4).getTitle());
        shadowOf(activity).clickMenuItem(4);
        Intent keyPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, keyPage.getAction());
        assertEquals("http://www.worldmap.example/myworldmapkey.html", keyPage.getDataString());
    }
}
