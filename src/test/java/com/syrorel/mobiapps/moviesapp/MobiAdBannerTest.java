/*
 * Tests for MobiAdBanner, the image view from the ads library, which uses MainActivity only as its
 * context. Each banner is created on its own and never attached to the activity's layout. The
 * tests cover loading an ad image from a link, opening the ad's link, and setting a background.
 */
package com.syrorel.mobiapps.moviesapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;

import com.ads.mobitechadslib.MobiAdBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobiAdBannerTest {

    static MobiAdBanner banner(MainActivity activity) {
        MobiAdBanner banner = new MobiAdBanner(activity);
        // Each banner gets fixed 120 by 60 layout params before use.
        banner.setLayoutParams(new ViewGroup.LayoutParams(120, 60));
        return banner;
    }

    @Test
    public void showAdPutsTheImageFromTheLinkOnTheView() throws Exception {
        MainActivity activity = Screens.startApp();
        MobiAdBanner banner = banner(activity);

        // The link points to the stub server's solid colour poster, so isPosterColor can tell when
        // the image has loaded in the background.
        banner.showAd(activity, "http://127.0.0.1:8765/poster.png");

        Screens.waitFor(() -> ListScreensTest.isPosterColor(banner.getDrawable()));
    }

    @Test
    public void viewBannerAdOpensTheLink() throws Exception {
        MainActivity activity = Screens.startApp();

        banner(activity).viewBannerAd(activity, "https://example.com/offer");

        // The link opens through a view intent that carries its Uri.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), intent.getData());
    }

    @Test
    public void setBackgroundAlsoShowsTheDrawable() throws Exception {
        MainActivity activity = Screens.startApp();
        MobiAdBanner banner = banner(activity);
        ColorDrawable red = new ColorDrawable(Color.RED);

        // The same drawable becomes the background, and a drawable is also shown on the view,
        // though possibly not at once, so the test waits for it.
        banner.setBackground(red);

        assertSame(red, banner.getBackground());
        Screens.waitFor(() -> banner.getDrawable() != null);
        assertNotNull(banner.getDrawable());
    }
}
