package com.syrorel.mobiapps.moviesapp;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test: the movie server from stubs/ and the app under
 * Robolectric. It prints the title bar and the title of each row of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Screens.startApp();
        System.out.println(Screens.title(activity));
        for (String title : Screens.rowTitles(Screens.grid(activity).getAdapter())) {
            System.out.println("  " + title);
        }
    }
}
