package com.syrorel.mobiapps.moviesapp;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: the movie server from stubs/, MainActivity and its menu, and
 * waits for the main looper to bring in what the background downloads fetched.
 */
class Screens {

    static MainActivity startApp() throws Exception {
        MovieServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> loaded(shown(activity)));
        return activity;
    }

    /** Opens a screen from the options menu and waits until its list has loaded. */
    static Fragment open(MainActivity activity, int menuId) {
        Fragment before = shown(activity);
        shadowOf(activity).clickMenuItem(menuId);
        waitFor(() -> shown(activity) != before && loaded(shown(activity)));
        return shown(activity);
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Whether the screen's grid or video list has an adapter. */
    static boolean loaded(Fragment screen) {
        View view = screen == null ? null : screen.getView();
        if (view == null) {
            return false;
        }
        View grid = view.findViewById(R.id.customgrid);
        if (grid != null) {
            return ((GridView) grid).getAdapter() != null;
        }
        return ((RecyclerView) view.findViewById(R.id.recyclerViewS)).getAdapter() != null;
    }

    /** Runs what a pull down on the screen runs. */
    static void pullToRefresh(MainActivity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    /** How many rows the screen's grid or video list holds. */
    static int rowCount(Fragment screen) {
        View grid = screen.getView().findViewById(R.id.customgrid);
        if (grid != null) {
            return ((GridView) grid).getAdapter().getCount();
        }
        return ((RecyclerView) screen.getView().findViewById(R.id.recyclerViewS)).getAdapter().getItemCount();
    }

    static GridView grid(MainActivity activity) {
        return activity.findViewById(R.id.customgrid);
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textToolbartitle)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the downloads started so far have ended, then runs what they hand back. */
    static void finishDownloads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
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
