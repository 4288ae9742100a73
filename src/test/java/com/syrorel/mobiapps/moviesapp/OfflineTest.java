/*
 * Tests for a server that is down or failing, which MovieServer.stop and a replacement HttpServer
 * on MovieServer.PORT bring about. The expected result is an alert titled "SOMETHING WENT WRONG"
 * together with the last cached movie list, or no list at all if nothing was cached. The After
 * method stops any replacement server and restarts MovieServer, so the next test finds it running.
 */
package com.syrorel.mobiapps.moviesapp;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /**
     * This server answers every request with status 500; only the server-error test sets it.
     */
    private HttpServer failing;

    @After
    public void restartServer() throws Exception {
        if (failing != null) {
            failing.stop(0);
        }
        MovieServer.start();
    }

    static void assertAlertShown() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // alertTitle is the title view of the appcompat alert dialog's layout.
        assertEquals("SOMETHING WENT WRONG",
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void serverDownShowsTheAlertAndTheCachedList() throws Exception {
        MainActivity activity = Screens.startApp();
        MovieServer.stop();

        // The first load cached all 11 movies, so when the refresh fails, the grid keeps showing
        // them.
        Screens.pullToRefresh(activity);
        Screens.idle();

        assertAlertShown();
        assertEquals(11, Screens.grid(activity).getAdapter().getCount());
    }

    @Test
    public void serverDownWithNothingCachedLeavesTheScreenEmpty() {
        MovieServer.stop();

        // The app starts without Screens.startApp, so no answer was ever cached and the grid never
        // gets an adapter.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();

        assertAlertShown();
        assertNull(Screens.grid(activity).getAdapter());
    }

    @Test
    public void serverErrorShowsTheCachedListOnEveryScreen() throws Exception {
        MainActivity activity = Screens.startApp();
        MovieServer.stop();
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", MovieServer.PORT), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();

        int[] screens = {R.id.menuMovies, R.id.menuLatest, R.id.menuComingSoon, R.id.menuCategories, R.id.menuVideos};
        for (int screen : screens) {
            Screens.open(activity, screen);
            // Every screen falls back to the cached 11-row Movies answer, even the screens that
            // normally show fewer rows.
            assertEquals(11, Screens.rowCount(Screens.shown(activity)));
        }
    }
}
