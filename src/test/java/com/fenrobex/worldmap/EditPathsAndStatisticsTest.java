/*
 * Runs the edit-paths dialog (menu item 3) and StatisticsActivity against one home and four paths,
 * which are written before each test. The edit test reads rows from the dialog's RecyclerView,
 * removes and reorders them with synthetic touches, saves, and checks the paths file and the map
 * page. The clear test walks through the confirm dialog and the empty state. The statistics tests
 * check the computed text and that the activity closes when data is missing.
 */
package com.fenrobex.worldmap;

import static com.fenrobex.worldmap.WorldMapDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditPathsAndStatisticsTest {

    /**
     * A path row is its stop count, then a name, latitude and longitude for each stop;
     * CAIRO_LISBON has 2 stops, so it has 7 fields.
     */
    private static final String[] MADRID = {"1", "Madrid, Spain", "40.4167754", "-3.7037902"};
    private static final String[] CAIRO_LISBON = {"2", "Cairo, Egypt", "30.0444196", "31.2357116", "Lisbon, Portugal", "38.7222524", "-9.1393366"};
    private static final String[] BERLIN = {"1", "Berlin, Germany", "52.5200066", "13.404954"};
    private static final String[] AUCKLAND = {"1", "Auckland, New Zealand", "-36.8484597", "174.7633315"};

    @Before
    public void storeHomeAndPaths() throws Exception {
        store(RuntimeEnvironment.getApplication(), "home.dat", new String[]{"Dublin, Ireland", "53.3498053", "-6.2603097"});
        // The stored order is Madrid, Cairo, Auckland, Berlin. The dialog sorts by first stop,
        // which makes Auckland Path 1 and Madrid Path 4.
        store(RuntimeEnvironment.getApplication(), "locations.dat", MADRID, CAIRO_LISBON, AUCKLAND, BERLIN);
    }

    /**
     * The row must be laid out for this to work, which is why the edit test asks for an h800dp
     * screen.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /** A finger on a row, moved by dx, dy: a swipe, or a drag when the finger is first held (long press). */
    private static void gesture(RecyclerView list, int position, boolean hold, float dx, float dy) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 600 ms passes the long-press timeout that ItemTouchHelper waits for before it starts a
        // drag; 10 ms leaves a plain swipe.
        idle(hold ? 600 : 10);
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps give a gradual move past the touch slop. A dx equal to the list
            // width ends the move one full width to the right.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
            idle(10);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds let the swipe-out or settle animation finish, along with the adapter call
        // that follows it.
        idle(2000);
    }

    @Test
    @Config(qualifiers = "h800dp") // room for every row
    public void editListsSortedPathsAndSavesSwipesAndDrags() {
        MainActivity activity = start();
        AlertDialog dialog = menu(activity, 3);
        RecyclerView list = (RecyclerView) shadowOf(dialog).getView();
        idle(100);
        assertEquals("Path 1\nAuckland, New Zealand", row(list, 0));
        assertEquals("Path 3\nCairo, Egypt → Lisbon, Portugal", row(list, 2));
        assertEquals("Path 4\nMadrid, Spain", row(list, 3));

        gesture(list, 0, false, list.getWidth(), 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // After Auckland is removed the rows are Berlin, Cairo, Madrid. Dragging Berlin 1.5 rows
        // down swaps it with Cairo.
        gesture(list, 0, true, 0, 1.5f * list.getChildAt(0).getHeight());
        assertTrue(row(list, 1).endsWith("\nBerlin, Germany"));
        // Saving writes the rows in their new order.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);

        List<String[]> saved = MainActivity.getLocations(activity);
        assertEquals(3, saved.size());
        // Index 4 is the second stop's name in the Cairo row.
        assertEquals("Lisbon, Portugal", saved.get(0)[4]);
        assertEquals("Berlin, Germany", saved.get(1)[1]);
        assertEquals("Madrid, Spain", saved.get(2)[1]);
        assertEquals("3 path(s) saved successfully", snackbar(activity));
        // Auckland's longitude is gone from the page, so the map was redrawn from the saved list.
        assertFalse(page(activity).contains("174.7633315"));
    }

    @Test
    public void clearAllAsksThenDeletesEveryPath() {
        MainActivity activity = start();
        AlertDialog dialog = menu(activity, 3);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the confirmation keeps all four paths.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(4, MainActivity.getLocations(activity).size());

        menu(activity, 3).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Clearing leaves no paths file, so getLocations gives null rather than an empty list.
        assertNull(MainActivity.getLocations(activity));
        assertTrue(page(activity).contains("\"lines\": [  ],"));
        assertEquals("All locations cleared", snackbar(activity));

        // no paths file: a toast, then "Add a new path" whose "Add" opens the add-path dialog
        assertNull(menu(activity, 3));
        idle(2000);
        assertEquals("There are no paths entered yet. Try adding a new path.", ShadowToast.getTextOfLatestToast());
        assertEquals("Add a new path", snackbar(activity));
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(R.id.location1EditText, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.location1EditText).getId());
    }

    @Test
    public void statisticsSumTheLegsFromHomeThroughEachPath() {
        MainActivity activity = start();
        // Menu item 7 starts StatisticsActivity, and the captured intent is used to build it.
        shadowOf(activity).clickMenuItem(7);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        String text = ((TextView) statistics.findViewById(R.id.statisticsTextView)).getText().toString();
        // each path starts again from home; about 28,717 km on a sphere
        assertTrue(text.startsWith("Distance traveled: 28,721.70 km\nNumber of cities visited: 5\nNumber of trips: 4\n"));
        // 28,721.70 km is about 0.72 of the Earth's circumference of roughly 40,000 km, printed
        // without a leading zero.
        assertTrue(text.contains("Roughly .72 trips around the Earth!"));
        // Home comes first in the list but is not in the count of 5. The stops follow in stored
        // order, not sorted.
        assertTrue(text.endsWith("\n- Dublin, Ireland\n- Madrid, Spain\n- Cairo, Egypt\n- Lisbon, Portugal\n"
                + "- Auckland, New Zealand\n- Berlin, Germany\n"));
        assertEquals(1, ((ViewGroup) statistics.findViewById(R.id.adLayout)).getChildCount());
        shadowOf(statistics).clickMenuItem(android.R.id.home);
        // The home button finishes the activity.
        assertTrue(statistics.isFinishing());
    }

    @Test
    public void statisticsCloseWithoutHomeOrPaths() {
        // Home is still stored here, so the missing paths file alone ends the activity.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "locations.dat").delete();
        assertTrue(Robolectric.buildActivity(StatisticsActivity.class).setup().get().isFinishing());
        assertEquals("There are no locations set!", ShadowToast.getTextOfLatestToast());

        // With both files gone the home message shows, so home is checked first.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "home.dat").delete();
        assertTrue(Robolectric.buildActivity(StatisticsActivity.class).setup().get().isFinishing());
        assertEquals("Home location is not set!", ShadowToast.getTextOfLatestToast());
    }
}
