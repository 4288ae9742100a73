package com.syrorel.mobiapps.moviesapp;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: the movie server from stubs/, MainActivity, and waits for the
 * main looper to bring in what the background downloads fetched.
 */
class Screens {

    static MainActivity startApp() throws Exception {
        MovieServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForGrid(activity);
        return activity;
    }

    static void waitForGrid(MainActivity activity) {
        waitFor(() -> activity.findViewById(R.id.customgrid) != null
                && ((android.widget.GridView) activity.findViewById(R.id.customgrid)).getAdapter() != null);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The title of each row that the adapter shows. */
    static List<String> rowTitles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            titles.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }
}
