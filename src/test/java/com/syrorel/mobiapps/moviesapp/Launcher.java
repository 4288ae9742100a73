package com.syrorel.mobiapps.moviesapp;

import android.widget.GridView;
import android.widget.TextView;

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
        System.out.println(((TextView) activity.findViewById(R.id.textToolbartitle)).getText());
        for (String title : Screens.rowTitles(((GridView) activity.findViewById(R.id.customgrid)).getAdapter())) {
            System.out.println("  " + title);
        }
    }
}
