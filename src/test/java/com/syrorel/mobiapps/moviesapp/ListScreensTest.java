/*
 * Robolectric tests that run each list screen against the stub movie server through Screens and
 * check the rows, the taps into VideoActivity and the cached answer. Each test starts its own app
 * with Screens.startApp, opens screens from the options menu, and names a tapped movie by reading
 * the "json" array and the "position" index that the tap hands on. Downloads finish on background
 * threads, so any assertion that depends on them first goes through Screens.waitFor or
 * Screens.idle. The static helpers isPosterColor and search are reused by MobiAdBannerTest and
 * SortingRulesTest.
 */
package com.syrorel.mobiapps.moviesapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Returns the shown text of the TextView with that id inside the row; if the row has no such
     * id, findViewById gives null and the call throws, failing the test.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a grid row and returns the intent that it starts, checked to open VideoActivity. */
    static Intent tap(MainActivity activity, int position) {
        GridView grid = Screens.grid(activity);
        // The row view is built fresh by the adapter and passed to the click along with the
        // position, which also serves as the item id, so the grid's click listener sees the same
        // row the test would read.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Robolectric records started activities, and getNextStartedActivity takes the oldest one
        // off that record; if the tap started nothing it is null and the next line fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String tappedTitle(Intent intent) throws Exception {
        // The -1 default makes getJSONObject throw when "position" is missing. For example,
        // tapping row 3 on the Movies screen yields position 3, and entry 3 of the handed-on array
        // is "Deep Signal".
        return new JSONArray(intent.getStringExtra("json")).getJSONObject(intent.getIntExtra("position", -1)).getString("title");
    }

    @Test
    public void moviesRowShowsDetailsPosterAndOpensTheMovie() throws Exception {
        MainActivity activity = Screens.startApp();
        GridView grid = Screens.grid(activity);
        // Row 3 is the fourth movie in the start screen's order (Moon Market, The Paper Garden,
        // Red Horizon, Deep Signal).
        View row = grid.getAdapter().getView(3, null, grid);

        assertEquals("Deep Signal", text(row, R.id.txtTitle));
        assertEquals("Imdb: 7.6", text(row, R.id.txtRating));
        assertEquals("Category: Sci-Fi", text(row, R.id.txtCategory));
        assertEquals("Release Date: 2026-11-20", text(row, R.id.txtDate));
        assertEquals("Episodes: 2 seasons, 16 episodes", text(row, R.id.txtSeasonsEpisodes));
        ImageView poster = row.findViewById(R.id.list_images);
        // The poster downloads in the background, so waitFor idles the main looper every 20 ms,
        // for up to 10 seconds, until the image's colour shows up.
        Screens.waitFor(() -> isPosterColor(poster.getDrawable()));

        // The raw answer is cached as it came, the tap hands on the sorted one.
        String cached = activity.getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE).getString("json", "");
        // The cached array begins with the movie whose id is 1, while the grid's row 0 is Moon
        // Market, so the order the grid shows is not the order in which the answer arrived.
        assertEquals(1, new JSONArray(cached).getJSONObject(0).getInt("id"));
        Intent intent = tap(activity, 3);
        // The grid position passes through unchanged and indexes the sorted array, not the cached
        // one.
        assertEquals(3, intent.getIntExtra("position", -1));
        assertEquals("Deep Signal", tappedTitle(intent));
    }

    /** Whether the drawable is the server's poster, a solid (70, 110, 170), as RGB 565 keeps it. */
    static boolean isPosterColor(Drawable drawable) {
        // A placeholder, a non-bitmap drawable or null all count as not loaded yet, so waitFor
        // keeps polling.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is checked. Truncating a channel to 5 bits, as RGB 565 does for
        // red and blue, changes it by at most 7, so a difference below 8 still counts as a match.
        int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(color) - 70) < 8 && Math.abs(Color.green(color) - 110) < 8
                && Math.abs(Color.blue(color) - 170) < 8;
    }

    @Test
    public void latestAndComingSoonShowTheirOwnMovies() throws Exception {
        MainActivity activity = Screens.startApp();

        Screens.open(activity, R.id.menuLatest);
        assertEquals(Arrays.asList("Deep Signal", "Salt and Stone", "Office Hours", "Quiet Orbit", "Dust Riders", "Laugh Track"),
                Screens.rowTitles(Screens.grid(activity).getAdapter()));
        // Row 1 of Latest is "Salt and Stone", so the array handed on is the Latest list itself,
        // not the full one in which position 1 is The Paper Garden.
        assertEquals("Salt and Stone", tappedTitle(tap(activity, 1)));

        Screens.open(activity, R.id.menuComingSoon);
        assertEquals(Arrays.asList("Moon Market", "The Paper Garden", "Red Horizon"),
                Screens.rowTitles(Screens.grid(activity).getAdapter()));
        assertEquals("Red Horizon", tappedTitle(tap(activity, 2)));
        // Opening Coming Soon has replaced the cached answer with its own three entries.
        String cached = activity.getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE).getString("json", "");
        assertEquals(3, new JSONArray(cached).length());
    }

    @Test
    public void categoryOpensItsResultsAndAResultOpensTheMovie() throws Exception {
        MainActivity activity = Screens.startApp();
        Screens.open(activity, R.id.menuCategories);
        GridView grid = Screens.grid(activity);
        // Row 3 of the Categories grid is Sci-Fi, with a count of two and the average rating shown
        // to one decimal place.
        View row = grid.getAdapter().getView(3, null, grid);
        assertEquals("Category: Sci-Fi", text(row, R.id.txtCategory));
        assertEquals("2 Movies", text(row, R.id.txtCount));
        assertEquals("Average Imdb Rating: 7.9", text(row, R.id.txtRating));

        grid.performItemClick(row, 3, 3);
        // The click replaces the screen through a fragment transaction, which only runs when the
        // main looper is idled.
        Screens.idle();

        assertTrue(Screens.shown(activity) instanceof CategoryResultsFragment);
        assertEquals("Results for: Sci-Fi category", ((TextView) activity.findViewById(R.id.txtResults)).getText().toString());
        // The results grid holds only the Sci-Fi movies, and tapping its row 1 hands on this
        // two-entry list, not the full one.
        assertEquals(Arrays.asList("Deep Signal", "Quiet Orbit"), Screens.rowTitles(Screens.grid(activity).getAdapter()));
        assertEquals("Quiet Orbit", tappedTitle(tap(activity, 1)));
    }

    @Test
    public void videosRowEmbedsTheTrailerAndItsPlayButtonOpensTheMovie() throws Exception {
        MainActivity activity = Screens.startApp();
        Screens.open(activity, R.id.menuVideos);
        RecyclerView list = activity.findViewById(R.id.recyclerViewS);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out by hand at 480 by 2000 px; the test relies on rows 0 and 1 fitting into that space.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        View row = list.findViewHolderForAdapterPosition(1).itemView;

        assertEquals("The Paper Garden", text(row, R.id.txtTitle));
        assertEquals("Director: Claire Dubois", text(row, R.id.txtDirector));
        // getLastLoadData returns the HTML that was handed to loadData; passing the frame as the
        // assertion message prints it in full if the src attribute is missing.
        String frame = shadowOf((WebView) row.findViewById(R.id.videoWebView)).getLastLoadData().data;
        assertTrue(frame, frame.contains("src=\"https://www.youtube.com/embed/Pg6LzQ1vNeH\""));

        // Each row's spinner goes when its own trailer has loaded.
        WebView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoWebView);
        // Robolectric loads no page, so the test calls the first row's WebViewClient
        // onPageFinished itself.
        shadowOf(first).getWebViewClient().onPageFinished(first, null);
        // The spinner is looked up next to the first row's WebView, through its parent. Row 1's
        // spinner stays visible, which shows that each row's client hides only its own spinner.
        assertEquals(View.GONE, ((View) first.getParent()).findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressbar).getVisibility());

        // The play button of row 1 starts VideoActivity with that row's movie, just as a tap on a
        // grid row does.
        row.findViewById(R.id.play_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("The Paper Garden", tappedTitle(intent));
    }

    /**
     * Shared with SortingRulesTest. The first idle commits the transaction that shows the search
     * form, so that txtKeywords exists before it is filled in; the second idle shows the results
     * screen.
     */
    static void search(MainActivity activity, String keywords) {
        activity.findViewById(R.id.toolbarSearch).performClick();
        Screens.idle();
        ((TextView) activity.findViewById(R.id.txtKeywords)).setText(keywords);
        activity.findViewById(R.id.btnSearch).performClick();
        Screens.idle();
    }

    @Test
    public void searchShowsTheMoviesOfTheCategoryItNames() throws Exception {
        MainActivity activity = Screens.startApp();

        search(activity, "drama");
        assertTrue(Screens.shown(activity) instanceof CategoryResultsFragment);
        // The header repeats the keywords as they were typed, here in lower case, while the rows
        // are the movies of the Drama category.
        assertEquals("Results for: drama category", ((TextView) activity.findViewById(R.id.txtResults)).getText().toString());
        assertEquals(Arrays.asList("The Paper Garden", "Salt and Stone", "The Long Harbour"),
                Screens.rowTitles(Screens.grid(activity).getAdapter()));

        // Empty keywords list all 11 movies, and a word that names no category gives an adapter
        // with no rows rather than no adapter at all.
        search(activity, "");
        assertEquals(11, Screens.grid(activity).getAdapter().getCount());
        search(activity, "western");
        assertEquals(0, Screens.grid(activity).getAdapter().getCount());
    }

    @Test
    public void clearEmptiesTheKeywords() throws Exception {
        MainActivity activity = Screens.startApp();
        activity.findViewById(R.id.toolbarSearch).performClick();
        Screens.idle();
        TextView keywords = activity.findViewById(R.id.txtKeywords);
        keywords.setText("comedy");

        // No idle follows the click, so the keywords must already be empty when performClick
        // returns.
        activity.findViewById(R.id.btnClear).performClick();

        assertEquals("", keywords.getText().toString());
    }

    @Test
    public void savedSortAndViewSettingsShapeTheGrid() throws Exception {
        // Both settings are saved before the app starts, so the first load already reads them: the
        // sort key is title, ascending, and the view is one column of posters.
        RuntimeEnvironment.getApplication().getSharedPreferences("sortingString", Context.MODE_PRIVATE).edit()
                .putString("SORTING_BY", "title").putString("SORTING_ORDER", "ascending").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("viewString", Context.MODE_PRIVATE).edit()
                .putString("VIEW_BY", "Posters: One Column").commit();

        MainActivity activity = Screens.startApp();
        GridView grid = Screens.grid(activity);

        // Titles sort as plain text, so the two that start with "The" come under T.
        assertEquals(Arrays.asList("Deep Signal", "Dust Riders", "Iron Circuit", "Laugh Track", "Moon Market", "Office Hours",
                "Quiet Orbit", "Red Horizon", "Salt and Stone", "The Long Harbour", "The Paper Garden"),
                Screens.rowTitles(grid.getAdapter()));
        assertEquals(1, grid.getNumColumns());
        View row = grid.getAdapter().getView(0, null, grid);
        // applyDimension multiplies 390 dp by the display density, and the cast drops the
        // fraction; at density 1.5 that gives 585 px for the poster height.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 390,
                activity.getResources().getDisplayMetrics()), row.findViewById(R.id.list_images).getLayoutParams().height);
    }

    @Test
    public void pullToRefreshLoadsEachScreenAgain() throws Exception {
        MainActivity activity = Screens.startApp();
        int[] screens = {R.id.menuMovies, R.id.menuLatest, R.id.menuComingSoon, R.id.menuCategories, R.id.menuVideos};
        // These are the expected row counts for each screen in turn: Movies, Latest, Coming Soon,
        // Categories and Videos.
        int[] rows = {11, 6, 3, 4, 11};
        for (int i = 0; i < screens.length; i++) {
            Screens.open(activity, screens[i]);
            // A refresh detaches and attaches the same fragment, which builds a new root view, so
            // the wait needs a different view object as well as a loaded adapter; otherwise the
            // old, already loaded view would pass at once.
            View before = Screens.shown(activity).getView();

            Screens.pullToRefresh(activity);

            Screens.waitFor(() -> Screens.shown(activity).getView() != before && Screens.loaded(Screens.shown(activity)));
            assertEquals(rows[i], Screens.rowCount(Screens.shown(activity)));
        }
    }

    @Test
    public void leavingAScreenBeforeItsListArrivesKeepsTheAppRunning() throws Exception {
        MainActivity activity = Screens.startApp();
        int[] screens = {R.id.menuMovies, R.id.menuLatest, R.id.menuComingSoon, R.id.menuCategories, R.id.menuVideos};
        for (int screen : screens) {
            // Running the pending transactions attaches the new screen and starts its download;
            // Back then pops that screen before the download's result is handled.
            shadowOf(activity).clickMenuItem(screen);
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.onBackPressed();

            // The results of those downloads now arrive after their screen has left, and the app
            // must still show the start screen with its 11 rows.
            Screens.finishDownloads();

            assertEquals("Movies App", Screens.title(activity));
            assertEquals(11, Screens.rowCount(Screens.shown(activity)));
        }
    }

    @Test
    public void reloadFragmentBuildsTheVideosScreenAgain() throws Exception {
        MainActivity activity = Screens.startApp();
        ListVideoFragment videos = (ListVideoFragment) Screens.open(activity, R.id.menuVideos);
        View before = videos.getView();

        // ReloadFragment has to build a new view for the Videos screen, so the test waits for a
        // view object different from the old one, with its list loaded.
        videos.ReloadFragment();

        Screens.waitFor(() -> videos.getView() != before && Screens.loaded(videos));
        assertEquals(11, Screens.rowCount(videos));
    }
}
