/*
 * Shows the movies of one category. loadRefresh reads the cached movie JSON from jsonStringPref
 * and the category that CategoryFragment stored in searchvarPref. It then sets the column count
 * and image height from the viewString preference and labels the toolbar and results text.
 * loadIntoListView sorts the whole list with the same preference-driven comparator as
 * CategoryFragment, keeps only items whose category contains the search text and feeds their
 * fields to CustomAdapter. A tap opens VideoActivity with the filtered array and the tapped
 * position.
 */
package com.syrorel.mobiapps.moviesapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResultsFragment extends ListFragment implements AdapterView.OnItemClickListener {
    GridView gridView;
    public String json;
    public String searchVariable;
    /**
     * Image height passed to CustomAdapter; loadRefresh sets it before the list loads.
     */
    int imgHeight;
    public JSONArray jsonArray;
    /**
     * Items that pass the category filter, in sorted order; grid positions and the position sent
     * to VideoActivity index this array.
     */
    public JSONArray jsonSearchArray;
    public JSONArray sortJsonArray;
    private View viewInflate;
    private final int TYPE_STRING = 1;
    private final int TYPE_INT = 2;
    private final int TYPE_DOUBLE = 3;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    Fragment currFragment;
    private ImageButton btnSearch;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewInflate = inflater.inflate(R.layout.fragment_list, container, false);
        return viewInflate;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The grid comes from the activity's layout, so the host activity must contain
        // R.id.customgrid.
        gridView = getActivity().findViewById(R.id.customgrid);
        gridView.setOnItemClickListener(this);
        loadRefresh();
    }


    public void loadRefresh(){

        SharedPreferences jsonStringPrefs = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE);
        // Reads the shared cache rather than the fragment arguments; with no stored list the
        // default string is parsed, and a parse failure is only logged.
        json = jsonStringPrefs.getString("json", "[NO CONNECTION]");
        SharedPreferences searchVarString = getActivity().getSharedPreferences("searchvarPref", Context.MODE_PRIVATE);
        // The empty default keeps every item in the filter below, since any string contains "".
        searchVariable = searchVarString.getString("searchVar", "");

        String viewBy = getActivity().getSharedPreferences("viewString", Context.MODE_PRIVATE).getString("VIEW_BY", "Posters: Two Columns");
        // A value containing "One" gives one column and image height 390; anything else, including
        // the default, gives two columns and 240.
        if (viewBy.contains("One")){
            gridView.setNumColumns(1);
            imgHeight = 390;
        }else{
            gridView.setNumColumns(2);
            imgHeight = 240;
        }
        currFragment = new CategoryResultsFragment();
        TextView txtToolbarTitle = getActivity().findViewById(R.id.textToolbartitle);
        txtToolbarTitle.setText("Category Results");
        // The results label lives in the activity layout; e.g. category "Drama" reads "Results
        // for: Drama category".
        TextView txtResults = getActivity().findViewById(R.id.txtResults);
        txtResults.setText("Results for: " + searchVariable + " category");
        txtResults.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        try {
            loadIntoListView(json, searchVariable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void loadIntoListView(String json, String searchText) throws JSONException {
        // Parsing first makes malformed JSON throw to loadRefresh, which logs it; the sorted copy
        // then replaces the parsed array.
        jsonArray = new JSONArray(json);
        jsonArray = getSortJSONArray(json);
        jsonSearchArray = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // Case-insensitive substring match: search text "act" keeps "Action" and "Action,
            // Drama" but not "Comedy". Filtering after sorting keeps the sorted order.
            if (obj.getString("category").toUpperCase().contains(searchText.toUpperCase())){
                jsonSearchArray.put(obj);
            }

        }
        // Parallel arrays, index i describing the i-th filtered item; getString throws on any
        // missing key, which aborts the load before the adapter is set.
        String[] titles = new String[jsonSearchArray.length()];
        String[] imdbRatings = new String[jsonSearchArray.length()];
        String[] categories = new String[jsonSearchArray.length()];
        String[] releaseDates = new String[jsonSearchArray.length()];
        String[] genres = new String[jsonSearchArray.length()];
        String[] starrings = new String[jsonSearchArray.length()];
        String[] countries = new String[jsonSearchArray.length()];
        String[] directors = new String[jsonSearchArray.length()];
        String[] descriptions = new String[jsonSearchArray.length()];
        String[] runTimes = new String[jsonSearchArray.length()];
        String[] seasonsEpisodes = new String[jsonSearchArray.length()];
        String[] ids = new String[jsonSearchArray.length()];
        String[] iconLinks = new String[jsonSearchArray.length()];
        String[] videoLinks = new String[jsonSearchArray.length()];

        for (int i = 0; i < jsonSearchArray.length(); i++) {
            JSONObject obj = jsonSearchArray.getJSONObject(i);
            titles[i] = obj.getString("title");
            imdbRatings[i] = obj.getString("imdb_rating");
            categories[i] = obj.getString("category");
            releaseDates[i] = obj.getString("release_date");
            genres[i] = obj.getString("genre");
            starrings[i] = obj.getString("starring");
            countries[i] = obj.getString("country");
            directors[i] = obj.getString("director");
            descriptions[i] = obj.getString("description");
            runTimes[i] = obj.getString("run_time");
            seasonsEpisodes[i] = obj.getString("seasons_episodes");
            ids[i] = obj.getString("id");
            iconLinks[i] = obj.getString("icon_link");
            videoLinks[i] = obj.getString("video_link");
        }

        FragmentActivity activity = getActivity();
        CustomAdapter adapter = new CustomAdapter(activity, imgHeight, titles, iconLinks, imdbRatings, categories, releaseDates, runTimes, genres, countries, starrings, seasonsEpisodes, directors, descriptions);
        gridView.setAdapter(adapter);
    }

    public JSONArray getSortJSONArray(String json) {

        JSONArray jArr = null;

        try {
            jArr = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences sortingPrefs = getActivity().getSharedPreferences("sortingString", Context.MODE_PRIVATE);
        String SORTING_BY = sortingPrefs.getString("SORTING_BY", "id");
        String SORTING_ORDER = sortingPrefs.getString("SORTING_ORDER", "descending");


        // Keys containing "id", "upvotes" or "downvotes" sort numerically, others as lower-cased
        // text; with no stored choice the list sorts by "id" descending.
        if (SORTING_BY.contains("id") || SORTING_BY.contains("upvotes") || SORTING_BY.contains("downvotes")){
            sortJsonArray = jsonListStringer.sort(jArr, getComparator(SORTING_BY, SORTING_ORDER, TYPE_INT));
        }else {
            sortJsonArray = jsonListStringer.sort(jArr, getComparator(SORTING_BY, SORTING_ORDER, TYPE_STRING));
        }


        return sortJsonArray;
    }

    /**
     * Any exception while comparing makes the pair equal (0); text mode treats a missing key as
     * "".
     */
    private Comparator getComparator(final String tagJSON, final String sortingOrder, final int type){

        return new Comparator() {
            @Override
            public int compare(Object a, Object b) {

                try{

                    JSONObject valA = (JSONObject) a;
                    JSONObject valB = (JSONObject) b;

                    switch (type) {

                        case TYPE_STRING:
                            if ("ascending".equals(sortingOrder)) {
                                return valA.optString(tagJSON, "").toLowerCase().compareTo(valB.optString(tagJSON, "").toLowerCase());
                            }
                            return valB.optString(tagJSON, "").toLowerCase().compareTo(valA.optString(tagJSON, "").toLowerCase());

                        case TYPE_INT:
                            int intA = valA.getInt(tagJSON);
                            int intB = valB.getInt(tagJSON);
                            // Ascending returns only for unequal values; equal ones fall through
                            // the descending checks to 0. E.g. 3 vs 5 gives -1 ascending and +1
                            // descending.
                            if ("ascending".equals(sortingOrder)) {
                                if (intA > intB) {
                                    return +1;
                                } else if (intA < intB) {
                                    return -1;
                                }
                            }
                            if (intA > intB) {
                                return -1;
                            } else if (intA < intB) {
                                return +1;
                            }
                            break;

                        case TYPE_DOUBLE:
                            // Commas become dots, so "7,5" is read as 7.5.
                            String strA = valA.getString(tagJSON).replace(",", ".");
                            String strB = valB.getString(tagJSON).replace(",", ".");
                            Double dbA = new Double(strA);
                            Double dbB = new Double(strB);

                            if ("ascending".equals(sortingOrder)){
                                if (dbA > dbB) {
                                    return +1;
                                } else if (dbA < dbB) {
                                    return -1;
                                }
                            }
                            if (dbA > dbB) {
                                return -1;
                            } else if (dbA < dbB) {
                                return +1;
                            }
                            break;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    public static class jsonListStringer {
        public void jsonListStringer(){

        }

        /**
         * Builds a new sorted JSONArray through a List; Collections.sort is stable, so items that
         * compare equal keep their input order.
         */
        public static JSONArray sort(JSONArray array, Comparator comparator)
        {
            List entries = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++){
                entries.add(array.opt(i));
            }
            Collections.sort(entries, comparator);
            JSONArray result = new JSONArray();
            for (Object o : entries){
                result.put(o);
            }
            return result;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.i("HelloListView", "You clicked Item: " + id + " at position:" + position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), VideoActivity.class);
        intent.putExtra("position", position);
        // The filtered array is sent as a string so the position refers to the same items, in the
        // same order, that the grid shows.
        intent.putExtra("json", jsonSearchArray.toString());
        intent.putExtra("searchText", searchVariable);
        // id is the row id the grid reports for the tapped row.
        intent.putExtra("id", id);

        startActivity(intent);
    }

    /**
     * true shows the refresh spinner and enables the gesture; false turns both off.
     */
    public void showRefresh(boolean doRefresh){
        swipeRefresh.setRefreshing(doRefresh);
        swipeRefresh.setEnabled(doRefresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity instead of popping the back stack.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
