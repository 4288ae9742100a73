/*
 * Shows movie categories in a grid. When the view is created, it reads the layout preference and
 * probes the server with a socket. If the server answers, it downloads the category JSON in an
 * AsyncTask; when offline or after a failed download, it falls back to JSON cached in the
 * jsonStringPref preference. Either path ends in loadIntoListView, which sorts the array by the
 * key and order stored in sortingString, fills parallel arrays for the adapter and keeps each
 * row's category in txtSearchCategory. A tap writes that category to searchvarPref and swaps in
 * CategoryResultsFragment, which reads it back from there.
 */
package com.syrorel.mobiapps.moviesapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    /**
     * Each row's category in displayed, sorted order, so onItemClick can map a grid position to
     * its category; rebuilt on every load.
     */
    public String[] txtSearchCategory;
    /**
     * Image height handed to the adapter; loadRefresh sets it before any list is loaded.
     */
    int imgHeight;
    public JSONArray jsonArray;
    public JSONArray sortJsonArray;
    private View viewInflate;
    /**
     * Comparator modes for getComparator, whose switch matches on these values.
     */
    private final int TYPE_STRING = 1;
    private final int TYPE_INT = 2;
    private final int TYPE_DOUBLE = 3;

    SwipeRefreshLayout swipeRefresh;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    private ImageButton btnSearch;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept because loadIntoListView looks up a view inside it later,
        // after the download returns.
        viewInflate = inflater.inflate(R.layout.fragment_list, container, false);
        return viewInflate;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The grid is looked up in the activity's layout, not this fragment's view, so the hosting
        // activity must contain R.id.customgrid.
        gridView = getActivity().findViewById(R.id.customgrid);
        gridView.setOnItemClickListener(this);
        loadRefresh();
    }


    public void loadRefresh(){
        // Relaxes the main thread's StrictMode policy so the blocking socket connect in isOnline
        // can run on the UI thread without a violation.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        String viewBy = getActivity().getSharedPreferences("viewString", Context.MODE_PRIVATE).getString("VIEW_BY", "Posters: Two Columns");
        // Case-sensitive substring test: a value containing "One" gives image height 390, anything
        // else, including the default "Posters: Two Columns", gives 240.
        if (viewBy.contains("One")){
            gridView.setNumColumns(1);
            imgHeight = 390;
        }else{
            gridView.setNumColumns(1);
            imgHeight = 240;
        }
        // isOnline blocks for up to 1500 ms on the connect; a reachable server starts the
        // download, otherwise the dialog is shown and the cached list is loaded at once.
        if (isOnline()){
            downloadJSON(getString(R.string.category_url));
        }else{
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("SOMETHING WENT WRONG");
            alertDialog.setMessage("Could Not Refresh List From The Server. \n\nYou will only see a list of you have already downloaded. \n\nCheck your internet connection.\nSWIPE TO REFRESH");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            // Same cache the download fallback reads; with nothing stored the default string is
            // parsed instead, and a parse failure is only logged, leaving the grid's adapter
            // unchanged.
            SharedPreferences jsonStringPrefs = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE);
            String json = jsonStringPrefs.getString("json", "[NO CONNECTION]");
            try {
                loadIntoListView(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Click callback carrying the tapped view and its adapter position.
     */
    public static interface RecyclerViewClickListener {
        public void onClick(View view,final int position);
    }

    /**
     * true shows the spinner and enables the pull gesture; false hides it and disables the
     * gesture.
     */
    public void showRefresh(boolean doRefresh){
        swipeRefresh.setRefreshing(doRefresh);
        swipeRefresh.setEnabled(doRefresh);
    }

    /**
     * Fetches the URL off the main thread and hands the body, or null on failure, to
     * onPostExecute, which runs on the main thread and fills the grid.
     */
    private void downloadJSON(final String urlWebService) {

        class DownloadJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A screen the user has already left takes no list, and a failed download shows
                // the cached JSON.
                if (!isAdded()) {
                    return;
                }
                if (s == null) {
                    s = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE).getString("json", "[NO CONNECTION]");
                }
                try {
                    loadIntoListView(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlWebService);
                    // Any I/O error here, including an HTTP error status that makes getInputStream
                    // throw, goes to the catch and yields null.
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        // readLine drops line endings, so each line gets "\n" back; the final trim
                        // removes the last one and any surrounding whitespace.
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    // Any failure returns null, and onPostExecute then shows the cached JSON.
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        DownloadJSON getJSON = new DownloadJSON();
        getJSON.execute();
    }

    public void loadIntoListView(String json) throws JSONException {

        ListView listView = viewInflate.findViewById(android.R.id.list);
        // Parsing first makes malformed JSON throw JSONException to the caller before
        // getSortJSONArray, which would only log it; the sorted copy then replaces this array.
        jsonArray = new JSONArray(json);
        jsonArray = getSortJSONArray(json);
        // Parallel arrays: index i of each describes the same item in sorted order, so the adapter
        // and txtSearchCategory line up with grid positions.
        String[] ids = new String[jsonArray.length()];
        String[] imdbRatings = new String[jsonArray.length()];
        String[] categories = new String[jsonArray.length()];
        String[] releaseDates = new String[jsonArray.length()];
        String[] runTimes = new String[jsonArray.length()];
        txtSearchCategory = new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            // getString throws JSONException on a missing key, so one incomplete object aborts the
            // whole load before the adapter is set.
            JSONObject obj = jsonArray.getJSONObject(i);
            ids[i] = obj.getString("id");
            imdbRatings[i] = obj.getString("imdb_rating");
            categories[i] = obj.getString("category");
            releaseDates[i] = obj.getString("release_date");
            runTimes[i] = obj.getString("run_time");
            txtSearchCategory[i] = obj.getString("category");

        }
        FragmentActivity activity = getActivity();
        CustomCategoryAdapter adapter = new CustomCategoryAdapter(activity,imgHeight, ids,imdbRatings,categories,releaseDates,runTimes);
        gridView.setAdapter(adapter);
        // The toolbar title and search button belong to the activity; the button is made visible
        // once a list has loaded.
        TextView txtToolbarTitle = getActivity().findViewById(R.id.textToolbartitle);
        txtToolbarTitle.setText("Categories");

        ImageButton searchButton = getActivity().findViewById(R.id.toolbarSearch);
        if (searchButton.getVisibility() != View.VISIBLE){
            searchButton.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The sort key and order come from the sortingString preference and default to "id"
     * descending.
     */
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


        // A substring match on the key name picks numeric comparison for keys containing "id",
        // "upvotes" or "downvotes"; any other key is compared as lower-cased text.
        if (SORTING_BY.contains("id") || SORTING_BY.contains("upvotes") || SORTING_BY.contains("downvotes")){
            sortJsonArray = jsonListStringer.sort(jArr, getComparator(SORTING_BY, SORTING_ORDER, TYPE_INT));
        }else {
            sortJsonArray = jsonListStringer.sort(jArr, getComparator(SORTING_BY, SORTING_ORDER, TYPE_STRING));
        }


        return sortJsonArray;
    }

    /**
     * Builds a comparator over JSONObjects for one key. Any exception, such as a missing or
     * non-numeric value in integer mode or a failed cast, prints its trace and makes the pair
     * compare equal (0).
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
                            // Text mode treats a missing key as "" and ignores case by
                            // lower-casing both sides; e.g. ascending puts "Action" before "drama"
                            // because "action" sorts before "drama".
                            if ("ascending".equals(sortingOrder)) {
                                return valA.optString(tagJSON, "").toLowerCase().compareTo(valB.optString(tagJSON, "").toLowerCase());
                            }
                            return valB.optString(tagJSON, "").toLowerCase().compareTo(valA.optString(tagJSON, "").toLowerCase());

                        case TYPE_INT:
                            // getInt throws for a missing or non-numeric value, which the catch
                            // turns into "equal".
                            int intA = valA.getInt(tagJSON);
                            int intB = valB.getInt(tagJSON);
                            // Ascending returns early only on unequal values; equal values fall
                            // through the descending checks, which don't fire either, and reach
                            // break and 0. E.g. 3 vs 5 gives -1 ascending (3 first) and +1
                            // descending (5 first).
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
                            // Commas become dots so a value such as "7,5" parses as 7.5.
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

    /**
     * Sorts by copying the array into a List, sorting that and building a new JSONArray from it;
     * the input array keeps its order.
     */
    public static class jsonListStringer {
        public void jsonListStringer(){

        }

        public static JSONArray sort(JSONArray array, Comparator comparator)
        {
            List entries = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++){
                entries.add(array.opt(i));
            }
            // Collections.sort is stable, so items the comparator calls equal, including pairs
            // whose comparison failed, keep their input order.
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
        // The cached list from jsonStringPref is what gets passed on, together with the tapped
        // category.
        SharedPreferences jsonStringPrefs = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE);
        String json = jsonStringPrefs.getString("json", "[NO CONNECTION]");
        Log.i("HelloListView", "You clicked Item: " + id + " at position:" + position);
        // The position indexes txtSearchCategory, which is in the same sorted order as the grid.
        String searchText = txtSearchCategory[position];
        SharedPreferences searchVarString = getActivity().getSharedPreferences("searchvarPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = searchVarString.edit();
        // CategoryResultsFragment.loadRefresh reads the category back from searchvarPref, so it is
        // stored before the transaction; apply updates the in-memory value at once.
        prefsEditor.putString("searchVar", searchText);
        prefsEditor.apply();
        CategoryResultsFragment mFragment1 = new CategoryResultsFragment();

        Bundle mBundle1 = new Bundle();
        FragmentTransaction ft1 = getActivity().getSupportFragmentManager().beginTransaction();
        mBundle1.putString("json", json);
        mBundle1.putString("searchText", searchText);
        mFragment1.setArguments(mBundle1);
        // Back returns to the category grid; commitAllowingStateLoss lets the swap go through even
        // after the activity has saved its state, in which case the change is missing from that
        // saved state.
        ft1.addToBackStack(null);
        ft1.replace(R.id.content_frame, mFragment1);
        ft1.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the whole activity rather than popping the fragment back stack.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Treats the device as online when a TCP connection to the movie server's host and port from
     * res/values opens within 1500 ms; this blocks the calling thread.
     */
    public boolean isOnline() {
        try {
            int timeoutMs = 1500;
            Socket sock = new Socket();
            // InetSocketAddress resolves the host name here, and that lookup is not bounded by the
            // 1500 ms connect timeout.
            SocketAddress sockaddr = new InetSocketAddress(getString(R.string.probe_host), getResources().getInteger(R.integer.probe_port));
            sock.connect(sockaddr, timeoutMs);
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
