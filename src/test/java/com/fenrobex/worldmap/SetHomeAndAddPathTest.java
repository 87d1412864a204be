/*
 * Drives the home-search and add-path dialogs end to end. Each search is answered over the network
 * on a background thread, so every check after a search waits on the looper through waitUntil or
 * nextDialog. The tests check the text written to home.dat and locations.dat and how the map page
 * follows it. They also check the chooser and replace confirmation when there are several results,
 * and the messages for blank, unknown, unmatched or offline input.
 */
package com.fenrobex.worldmap;

import static com.fenrobex.worldmap.WorldMapDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetHomeAndAddPathTest {

    private static String read(MainActivity activity, String name) throws Exception {
        // Reads the file raw, so the expected text includes opencsv's quotes, the ';' separators
        // and the trailing newline.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), "UTF-8");
    }

    @Test
    public void setHomeStoresOneResultAtOnceAndAsksBeforeReplacing() throws Exception {
        MainActivity activity = start();
        // A single result is stored at once, with no chooser and no confirmation.
        searchHome(activity, "Tokyo");
        waitUntil(() -> MainActivity.getHomeLocation(activity) != null);
        assertEquals("\"Tokyo, Japan\";\"35.6761919\";\"139.6503106\"\n", read(activity, "home.dat"));
        assertTrue(page(activity).contains("\"zoomLatitude\": 35.6761919"));

        // several results open the chooser; with a home set the pick is stored only after "Yes"
        AlertDialog search = menu(activity, 0);
        EditText query = search.findViewById(R.id.homeLocationEditText);
        query.setText("paris");
        // Pressing Enter in the query field starts the search, just as the Search button does.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AlertDialog chooser = nextDialog(search);
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // Item 1 is the second result, Paris, TX, USA.
        shadowOf(chooser).clickOnItem(1);
        AlertDialog confirm = nextDialog(chooser);
        assertEquals("Tokyo, Japan", MainActivity.getHomeLocation(activity)[0]);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("Paris, TX, USA", MainActivity.getHomeLocation(activity)[0]);
        assertTrue(page(activity).contains("\"zoomLongitude\": -95.555513"));
    }

    @Test
    public void addPathStoresOneOrTwoStopsAndDrawsThem() throws Exception {
        MainActivity activity = start();
        searchHome(activity, "Dublin");
        waitUntil(() -> MainActivity.getHomeLocation(activity) != null);

        AlertDialog dialog = menu(activity, 1);
        ((EditText) dialog.findViewById(R.id.location1EditText)).setText("Madrid");
        dialog.findViewById(R.id.search1ImageButton).performClick();
        View save = dialog.findViewById(R.id.saveButton);
        // Save stays disabled until a search for the first field succeeds.
        waitUntil(save::isEnabled);
        // The add-row button shows the second stop's fields.
        dialog.findViewById(R.id.addRowImageButton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.search2LinearLayout).getVisibility());
        ((EditText) dialog.findViewById(R.id.location2EditText)).setText("Lisbon");
        dialog.findViewById(R.id.search2ImageButton).performClick();
        // A finished second search disables its own search button, and that is the signal this
        // waits for.
        waitUntil(() -> !dialog.findViewById(R.id.search2ImageButton).isEnabled());
        save.performClick();
        idle(10);

        // the floating button opens the same dialog
        activity.findViewById(R.id.floatingActionButton).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // A fresh dialog opens each time, not the one already used.
        assertTrue(second != dialog);
        ((EditText) second.findViewById(R.id.location1EditText)).setText("Cairo");
        second.findViewById(R.id.search1ImageButton).performClick();
        waitUntil(second.findViewById(R.id.saveButton)::isEnabled);
        second.findViewById(R.id.saveButton).performClick();
        idle(10);

        // Rows are written in save order, and each starts with its stop count.
        assertEquals("\"2\";\"Madrid, Spain\";\"40.4167754\";\"-3.7037902\";\"Lisbon, Portugal\";\"38.7222524\";\"-9.1393366\"\n"
                + "\"1\";\"Cairo, Egypt\";\"30.0444196\";\"31.2357116\"\n", read(activity, "locations.dat"));
        String page = page(activity);
        // Each line starts at home, so Dublin's latitude comes first, then the stops: 53.3498053,
        // 40.4167754, 38.7222524.
        assertTrue(page.contains("\"latitudes\":[ 53.3498053, 40.4167754, 38.7222524 ]"));
        // The second saved path is line1, so lines are numbered from 0; this one carries an arc of
        // -0.7.
        assertTrue(page.contains("\"id\": \"line1\",\n\"arc\": -0.7,\"latitudes\":[ 53.3498053, 30.0444196 ]"));
        assertTrue(page.contains("\"title\": \"Lisbon, Portugal\""));
        assertTrue(page.contains("\"title\": \"Cairo, Egypt\""));
    }

    @Test
    public void searchesAndSavesCheckTheirInput() {
        MainActivity activity = start();
        // With no home stored, the start screen shows this snackbar.
        assertEquals("Home location needs to be set", snackbar(activity));
        assertNull(menu(activity, 1)); // no home: no dialog, the snackbar again, whose "Set" opens the home dialog
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.homeLocationEditText).isShown());

        // A blank query gets its toast at once, with no wait for a search.
        searchHome(activity, "   ");
        assertEquals("Please enter a location and try again", ShadowToast.getTextOfLatestToast());

        searchHome(activity, "Atlantis");
        // A query with no match ends in a toast that names it, once the search thread returns.
        waitUntil(() -> "Query 'Atlantis' returned no results".equals(ShadowToast.getTextOfLatestToast()));

        searchHome(activity, "Vienna");
        waitUntil(() -> MainActivity.getHomeLocation(activity) != null);
        // a pick cleared by editing the field again leaves nothing to save
        AlertDialog dialog = menu(activity, 1);
        EditText location1 = dialog.findViewById(R.id.location1EditText);
        location1.setText("Rome, Italy");
        dialog.findViewById(R.id.search1ImageButton).performClick();
        waitUntil(dialog.findViewById(R.id.saveButton)::isEnabled);
        location1.setText("Rome");
        dialog.findViewById(R.id.saveButton).performClick();
        // Save then only shows a toast, and nothing is written.
        assertEquals("Make sure the searches check out in the entered text...", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.getLocations(activity));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the search shows the connection snackbar instead of running.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        searchHome(activity, "Moscow");
        assertEquals("Internet connection required to search and add location", snackbar(activity));
    }
}
