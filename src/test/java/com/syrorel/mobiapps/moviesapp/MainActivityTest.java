/*
 * Robolectric tests for the frame around the screens: the start screen, the options menu with the
 * title each screen puts in the toolbar, the back stack, and the search button. Each test starts
 * from Screens.startApp, which starts the stub server and waits for the first list to load.
 */
package com.syrorel.mobiapps.moviesapp;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheServersMoviesUnderTheAppName() throws Exception {
        MainActivity activity = Screens.startApp();

        assertEquals("Movies App", Screens.title(activity));
        assertTrue(Screens.shown(activity) instanceof ListFragment);
        // These are all 11 movies the server knows, in the order the start screen shows them when
        // no sort setting is saved.
        assertEquals(Arrays.asList("Moon Market", "The Paper Garden", "Red Horizon", "Deep Signal", "Salt and Stone",
                "Office Hours", "Quiet Orbit", "Dust Riders", "Laugh Track", "Iron Circuit", "The Long Harbour"),
                Screens.rowTitles(Screens.grid(activity).getAdapter()));
        // The search button stays visible in the toolbar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarSearch).getVisibility());
    }

    @Test
    public void menuOpensEachScreenUnderItsTitleAndBackReturns() throws Exception {
        MainActivity activity = Screens.startApp();

        assertTrue(Screens.open(activity, R.id.menuLatest) instanceof ListLatestFragment);
        assertEquals("Latest Movies", Screens.title(activity));
        assertTrue(Screens.open(activity, R.id.menuComingSoon) instanceof ListComingSoonFragment);
        assertEquals("Coming Soon", Screens.title(activity));
        assertTrue(Screens.open(activity, R.id.menuCategories) instanceof CategoryFragment);
        assertEquals("Categories", Screens.title(activity));
        // Videos sets no title of its own and shows the app name, as Movies does.
        assertTrue(Screens.open(activity, R.id.menuVideos) instanceof ListVideoFragment);
        assertEquals("Movies App", Screens.title(activity));
        assertTrue(Screens.open(activity, R.id.menuMovies) instanceof ListFragment);
        assertEquals("Movies App", Screens.title(activity));

        // Each menu choice was added to the back stack, so Back pops only the last one, Movies,
        // and brings back Videos rather than the start screen; the idle runs the pop.
        activity.onBackPressed();
        Screens.idle();
        assertTrue(Screens.shown(activity) instanceof ListVideoFragment);
    }

    @Test
    public void searchButtonOpensTheSearchForm() throws Exception {
        MainActivity activity = Screens.startApp();

        activity.findViewById(R.id.toolbarSearch).performClick();
        Screens.idle();

        assertTrue(Screens.shown(activity) instanceof SearchFragment);
        assertTrue(activity.findViewById(R.id.txtKeywords) instanceof TextView);
    }
}
