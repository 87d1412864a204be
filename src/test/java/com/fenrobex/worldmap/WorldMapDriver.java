/*
 * Helpers shared by the MainActivity tests. They start the activity, advance the main looper by
 * set amounts, and write data files in the app's format. They also read back the loaded page, the
 * newest dialog and the newest snackbar. The dialog helpers compare ShadowAlertDialog's latest
 * dialog before and after an action, so a null result means the action opened no dialog.
 */
package com.fenrobex.worldmap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Drives MainActivity as a user does: menu items, dialogs, searches against the geocoding replacement. */
final class WorldMapDriver {

    private WorldMapDriver() {
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 ms lets the start-up work posted to the looper, including the page load, finish.
        idle(200);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while a search thread talks to the server. */
    static void waitUntil(BooleanSupplier condition) {
        // A wall-clock deadline of 15 s is used because the search thread runs in real time,
        // outside the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Both steps are needed: idle runs the callbacks the search thread has posted, and
            // sleep gives that thread real time to work.
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Writes a home or paths file in the app's own format (opencsv, ';'). */
    static void store(Context context, String fileName, String[]... rows) throws IOException {
        // A ';' separator with opencsv's default quoting gives rows such as "1";"Madrid,
        // Spain";..., the form the tests read back.
        CSVWriter writer = new CSVWriter(new FileWriter(new File(context.getFilesDir(), fileName)), ';');
        writer.writeAll(Arrays.asList(rows));
        writer.close();
    }

    static String page(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.mainWebView);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    static AlertDialog menu(MainActivity activity, int itemId) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(activity).clickMenuItem(itemId);
        idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Getting the same dialog as before means the item opened none, so null is returned.
        return dialog == before ? null : dialog;
    }

    /** Waits for the dialog that a search opens after the given one. */
    static AlertDialog nextDialog(AlertDialog previous) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Menu "Set home city", types the query and presses Search. */
    static void searchHome(MainActivity activity, String query) {
        AlertDialog dialog = menu(activity, 0);
        ((EditText) dialog.findViewById(R.id.homeLocationEditText)).setText(query);
        dialog.findViewById(R.id.searchButton).performClick();
    }

    /** The text of the newest snackbar on the main screen, or null. */
    static String snackbar(MainActivity activity) {
        // Idling first lets a snackbar shown just before join the view tree.
        idle(10);
        TextView found = find(activity.findViewById(R.id.rootLayout));
        return found == null ? null : found.getText().toString();
    }

    private static TextView find(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return (TextView) view;
        }
        TextView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = find(((ViewGroup) view).getChildAt(i));
                // A later child replaces an earlier match, so when there are several snackbars the
                // one added last is returned.
                found = child == null ? found : child;
            }
        }
        return found;
    }
}
