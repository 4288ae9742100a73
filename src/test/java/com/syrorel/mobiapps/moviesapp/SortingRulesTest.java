package com.syrorel.mobiapps.moviesapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SortingRulesTest {

    static final String ITEMS = "[{\"id\": 3, \"title\": \"beta\", \"video_id\": \"zz\"},"
            + " {\"id\": 12, \"title\": \"Alpha\", \"video_id\": \"aa\"}, {\"id\": 5, \"video_id\": \"mm\"},"
            + " {\"id\": 7, \"title\": \"gamma\", \"video_id\": \"bb\"}]";

    /** The ids of ITEMS as the screen's getSortJSONArray orders them under the saved settings. */
    static List<Integer> sort(Fragment screen, String by, String order) throws Exception {
        SharedPreferences.Editor settings = screen.getActivity()
                .getSharedPreferences("sortingString", Context.MODE_PRIVATE).edit().clear();
        if (by != null) {
            settings.putString("SORTING_BY", by).putString("SORTING_ORDER", order);
        }
        settings.commit();
        JSONArray sorted = (JSONArray) screen.getClass().getMethod("getSortJSONArray", String.class).invoke(screen, ITEMS);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < sorted.length(); i++) {
            ids.add(sorted.getJSONObject(i).getInt("id"));
        }
        return ids;
    }

    static void assertSortRules(Fragment screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        // Ids compare as numbers, highest first unless the order is "ascending".
        assertEquals(name, Arrays.asList(12, 7, 5, 3), sort(screen, null, null));
        assertEquals(name, Arrays.asList(3, 5, 7, 12), sort(screen, "id", "ascending"));
        // Other keys compare as lower-cased text; a missing one counts as empty.
        assertEquals(name, Arrays.asList(5, 12, 3, 7), sort(screen, "title", "ascending"));
        assertEquals(name, Arrays.asList(7, 3, 12, 5), sort(screen, "title", "descending"));
        // Any key holding "id" compares as a number; where that can't be read, entries stay as they came.
        assertEquals(name, Arrays.asList(3, 12, 5, 7), sort(screen, "video_id", "ascending"));
    }

    @Test
    public void everyScreenSortsBySavedKeyAndOrder() throws Exception {
        MainActivity activity = Screens.startApp();
        assertSortRules(Screens.shown(activity));
        for (int menuId : new int[] {R.id.menuLatest, R.id.menuComingSoon, R.id.menuCategories, R.id.menuVideos}) {
            assertSortRules(Screens.open(activity, menuId));
        }
        ListScreensTest.search(activity, "");
        assertSortRules(Screens.shown(activity));
    }
}
