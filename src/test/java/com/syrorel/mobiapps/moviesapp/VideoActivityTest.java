/*
 * Robolectric tests for VideoActivity, which is started the way a grid tap starts it: a JSON array
 * in "json" and an index into it in "position". MOVIE is a one-entry array, so index 0 is valid
 * and index 3 is out of range. The tests check the detail texts, the trailer embed, the hidden
 * player when there is no network, the share chooser, closing the page, fullscreen playback and
 * rebuilding the page after recreation. The helper open builds the activity through setup and then
 * idles the main looper, so any work posted while the page starts is done before the assertions.
 */
package com.syrorel.mobiapps.moviesapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * The poster link points to the stub server, and the video link is a YouTube watch link.
     */
    static final String MOVIE = "[{\"id\": 4, \"title\": \"Dust Riders\", \"imdb_rating\": \"7.4\", \"category\": \"Action\","
            + " \"release_date\": \"2025-06-06\", \"genre\": \"Action, Western\", \"starring\": \"Marta Silva\","
            + " \"country\": \"Mexico\", \"director\": \"Luis Ortega\", \"description\": \"Two outlaws guard a well.\","
            + " \"run_time\": \"131 min\", \"seasons_episodes\": \"1\", \"icon_link\": \"http://127.0.0.1:8765/poster.png\","
            + " \"video_link\": \"https://www.youtube.com/watch?v=Dr5KjH2sWqA\"}]";

    static VideoActivity open(String json, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("json", json).putExtra("position", position);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Screens.idle();
        // Setup takes the activity through create, start and resume, and the idle then runs
        // whatever those steps posted to the main looper.
        return activity;
    }

    static String text(VideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedMovieAndItsTrailer() {
        VideoActivity activity = open(MOVIE, 0);

        assertEquals("Dust Riders", text(activity, R.id.textToolbartitle));
        assertEquals("Dust Riders", text(activity, R.id.txtTitle));
        assertEquals("Imdb: 7.4", text(activity, R.id.txtRating));
        assertEquals("Director: Luis Ortega", text(activity, R.id.txtDirector));
        assertEquals("Description: Two outlaws guard a well.", text(activity, R.id.txtPreview));
        WebView webView = activity.findViewById(R.id.webView);
        // The watch link's v parameter becomes the embed path: watch?v=Dr5KjH2sWqA loads as
        // embed/Dr5KjH2sWqA.
        assertEquals("https://www.youtube.com/embed/Dr5KjH2sWqA", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void hidesThePlayerWithoutNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page still fills in the movie's texts but hides the WebView
        // and loads no URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        VideoActivity activity = open(MOVIE, 0);

        assertEquals("Dust Riders", text(activity, R.id.txtTitle));
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(View.GONE, webView.getVisibility());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void positionOutsideTheArrayLeavesThePageEmpty() {
        // Position 3 lies beyond the one-entry array; the page opens without failing, its texts
        // stay empty and nothing is loaded.
        VideoActivity activity = open(MOVIE, 3);

        assertEquals("", text(activity, R.id.textToolbartitle));
        assertEquals("", text(activity, R.id.txtTitle));
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void shareOffersTitleLinkAndDescription() {
        VideoActivity activity = open(MOVIE, 0);

        activity.findViewById(R.id.toolbarShare).performClick();

        // The share button starts a chooser that wraps the send intent in EXTRA_INTENT; its text
        // holds the title, the watch link and the description.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Movie title: Dust Riders"));
        assertTrue(text, text.contains("https://www.youtube.com/watch?v=Dr5KjH2sWqA"));
        assertTrue(text, text.contains("Two outlaws guard a well."));
    }

    @Test
    public void toolbarBackAndBackCloseThePage() {
        VideoActivity activity = open(MOVIE, 0);
        Toolbar toolbar = activity.findViewById(R.id.details_toolbar);
        // The toolbar's back button is found as the ImageButton child that is not the share
        // button, since the test has no id to look it up by.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && child.getId() != R.id.toolbarShare) {
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());

        VideoActivity other = open(MOVIE, 0);
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void fullscreenGrowsThePlayerAndPutsItBack() {
        VideoActivity activity = open(MOVIE, 0);
        WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.webView)).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View layout = activity.findViewById(R.id.webViewLayout);
        // The decor view's child count before fullscreen, used to check that the video view is
        // added and later removed.
        int children = decor.getChildCount();
        final boolean[] hidden = {false};
        View video = new View(activity);

        // No default video poster is set before fullscreen, and one is set after it.
        assertNull(chrome.getDefaultVideoPoster());
        // The first call enters fullscreen: the player's layout grows to MATCH_PARENT and the
        // video view is added to the decor view, one more child.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
        assertEquals(children + 1, decor.getChildCount());
        assertNotNull(chrome.getDefaultVideoPoster());

        // Shown a second time, it leaves fullscreen instead.
        chrome.onShowCustomView(new View(activity), () -> { });
        // hidden was set by the first call's callback, so the second call runs the stored callback
        // from the first one, removes the video view and puts the layout back at 250 dp, which is
        // 250 px at density 1.
        assertTrue(hidden[0]);
        assertEquals(children, decor.getChildCount());
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                activity.getResources().getDisplayMetrics()), layout.getLayoutParams().height);
    }

    @Test
    public void recreatedPageShowsTheMovieAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("json", MOVIE).putExtra("position", 0);
        // The controller is kept so that the same activity can be recreated with its original
        // intent.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        Screens.idle();

        // recreate destroys the page and builds a new one. After that, the new page must fill in
        // the same texts again, and its txtURL field must hold the watch link rather than the
        // embed link.
        VideoActivity activity = controller.recreate().get();
        Screens.idle();

        assertEquals("Dust Riders", text(activity, R.id.textToolbartitle));
        assertEquals("Director: Luis Ortega", text(activity, R.id.txtDirector));
        assertEquals("https://www.youtube.com/watch?v=Dr5KjH2sWqA", activity.txtURL);
    }
}
