/*
 * Downloads a JSON array of coming-soon movies, sorts it by the user's saved sort key and order,
 * and shows it in a grid through CustomAdapter. loadRefresh runs when the view is created: it sets
 * the column count and poster size from the saved view preference, probes connectivity, then
 * either downloads the JSON in an AsyncTask or falls back to the JSON cached in SharedPreferences.
 * Each successful load caches the raw JSON string for the next offline start. Tapping a grid item
 * opens VideoActivity with the sorted JSON and the tapped position.
 */
package com.syrorel.mobiapps.moviesapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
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

public class ListComingSoonFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private View viewInflate;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    public JSONArray sortJsonArray;
    public JSONArray jsonArray;
    int imgHeight;
    SwipeRefreshLayout swipeRefresh;
    private ImageButton btnSearch;

    /**
     * Selects the comparison mode in getComparator: text, integer, or comma-tolerant decimal.
     */
    private final int TYPE_STRING = 1;
    private final int TYPE_INT = 2;
    private final int TYPE_DOUBLE = 3;


    public interface RecyclerViewClickListener {
        public void onClick(View view, int position);
    }


    public ListComingSoonFragment() {
        // Required empty public constructor
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewInflate = inflater.inflate(R.layout.fragment_list, container, false);

        return viewInflate;
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        // The grid is looked up through the activity, and item taps come back to onItemClick.
        gridView = getActivity().findViewById(R.id.customgrid);
        gridView.setOnItemClickListener(this);

        // Loading starts each time the view is created, including when the fragment is recreated.
        loadRefresh();
    }

    /**
     * Must run after gridView is assigned, because it sets the column count before any adapter
     * exists.
     */
    public void loadRefresh() {
        // The thread policy is relaxed before isOnline, which opens a blocking socket on the
        // calling thread, here the UI thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "viewString", Context.MODE_PRIVATE);
        String viewType = sharedPref.getString("VIEW_BY", "Posters: Two Columns");

        // Any saved value containing "One" gives one column with 390 dp posters; anything else,
        // including the default "Posters: Two Columns", gives two columns with 240 dp posters.
        if (viewType.contains("One")) {
            gridView.setNumColumns(1);
            imgHeight = 390;
        } else {
            gridView.setNumColumns(2);
            imgHeight = 240;
        }

        // The probe can block for up to about 1.5 seconds of connect timeout before this branch is
        // chosen.
        if (isOnline()) {
            downloadJSON(getString(R.string.coming_soon_url));
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("SOMETHING WENT WRONG");
            alertDialog.setMessage("Could Not Refresh List From The Server. \n\nYou will only see a list of you have already downloaded. \n\nCheck your internet connection.\nSWIPE TO REFRESH");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            SharedPreferences jsonPref = getActivity().getSharedPreferences(
                    "jsonStringPref", Context.MODE_PRIVATE);
            // This reads the same key that loadIntoListView writes. When nothing has been cached
            // yet, the default text is not a JSON array of objects, so the load ends in a
            // JSONException that is caught here and leaves the grid without rows.
            String jsonString = jsonPref.getString("json", "[NO CONNECTION]");
            try {
                loadIntoListView(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showRefresh(boolean visibility) {
        swipeRefresh.setRefreshing(visibility);
        swipeRefresh.setEnabled(visibility);
    }

    /**
     * The URL is captured by the local task class; execute starts the request, and results come
     * back through onPostExecute.
     */
    private void downloadJSON(final String urlWebService) {
        class DownloadJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Runs on the UI thread. A screen the user has left takes no list, and a failed
             * download, s == null, shows the cached JSON instead.
             */
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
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
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        DownloadJSON getJSON = new DownloadJSON();
        getJSON.execute();
    }

    /**
     * Must run on the UI thread after onCreateView, because it touches viewInflate, gridView and
     * views in the activity.
     */
    public void loadIntoListView(String json) throws JSONException {

        ListView listView = viewInflate.findViewById(android.R.id.list);

        jsonArray = new JSONArray(json);
        // From here on jsonArray holds the sorted order, the same order the grid rows and
        // onItemClick positions use.
        jsonArray = getSortJSONArray(json);


        String[] title = new String[jsonArray.length()];
        String[] rating = new String[jsonArray.length()];
        String[] category = new String[jsonArray.length()];
        String[] release_date = new String[jsonArray.length()];
        String[] genre = new String[jsonArray.length()];
        String[] starring = new String[jsonArray.length()];
        String[] country = new String[jsonArray.length()];
        String[] director = new String[jsonArray.length()];
        String[] description = new String[jsonArray.length()];
        String[] run_time = new String[jsonArray.length()];
        String[] seasons_episodes = new String[jsonArray.length()];
        String[] id = new String[jsonArray.length()];
        String[] icon_link = new String[jsonArray.length()];
        String[] video_link = new String[jsonArray.length()];

        // getString throws for any missing key, so one incomplete movie object aborts the whole
        // load before the adapter is set or the JSON is cached.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            title[i] = jsonObject.getString("title");
            rating[i] = jsonObject.getString("imdb_rating");
            category[i] = jsonObject.getString("category");
            release_date[i] = jsonObject.getString("release_date");
            genre[i] = jsonObject.getString("genre");
            starring[i] = jsonObject.getString("starring");
            country[i] = jsonObject.getString("country");
            director[i] = jsonObject.getString("director");
            description[i] = jsonObject.getString("description");
            run_time[i] = jsonObject.getString("run_time");
            seasons_episodes[i] = jsonObject.getString("seasons_episodes");
            id[i] = jsonObject.getString("id");
            icon_link[i] = jsonObject.getString("icon_link");
            video_link[i] = jsonObject.getString("video_link");
        }

        FragmentActivity activity = getActivity();

        // The arrays are passed by position in CustomAdapter's parameter order, which differs from
        // the declaration order here.
        gridView.setAdapter(new CustomAdapter(activity, imgHeight, title, icon_link, rating, category,
                release_date, run_time, genre, country, starring, seasons_episodes,
                director, description));

        TextView textToolbartitle = getActivity().findViewById(R.id.textToolbartitle);
        textToolbartitle.setText("Coming Soon");

        // The JSON is cached only after parsing and adapter setup succeed, so the cache holds the
        // last string that loaded fully. The unsorted string is stored, and sorting is redone on
        // every load.
        SharedPreferences jsonPref = getActivity().getSharedPreferences(
                "jsonStringPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = jsonPref.edit();
        edit.putString("json", json);
        edit.apply();

        // The search button is shown only once a list has loaded.
        ImageButton search = getActivity().findViewById(R.id.toolbarSearch);
        if (search.getVisibility() != View.VISIBLE) {
            search.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the sort key and order from SharedPreferences, defaulting to id descending, and
     * returns a newly sorted array, also kept in sortJsonArray.
     */
    public JSONArray getSortJSONArray(String json) {

        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences sortPref = getActivity().getSharedPreferences(
                "sortingString", Context.MODE_PRIVATE);
        String tagJSON = sortPref.getString("SORTING_BY", "id");
        String sortingString = sortPref.getString("SORTING_ORDER", "descending");

        // Substring matching means any key containing "id", "upvotes" or "downvotes" is compared
        // as an integer; every other key is compared as lowercase text.
        if (tagJSON.contains("id") || tagJSON.contains("upvotes") || tagJSON.contains("downvotes")) {
            sortJsonArray = jsonListStringer.sort(jsonArray, getComparator(tagJSON, sortingString, TYPE_INT));
        } else {
            sortJsonArray = jsonListStringer.sort(jsonArray, getComparator(tagJSON, sortingString, TYPE_STRING));
        }
        return sortJsonArray;
    }

    public static class jsonListStringer {
        /**
         * Copies the elements into a list, sorts it and builds a new JSONArray, leaving the input
         * array unchanged. Collections.sort is stable, so elements the comparator calls equal keep
         * their input order.
         */
        public static JSONArray sort(JSONArray jsonArray, Comparator comparator) {
            List aList = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                aList.add(jsonArray.opt(i));
            }
            Collections.sort(aList, comparator);
            JSONArray jsonArr = new JSONArray();
            for (Object object : aList) {
                jsonArr.put(object);

            }
            return jsonArr;
        }

        public void jsonListStringer() {}
    }

    /**
     * Descending order is produced by swapping the operands. For example, integer ids 3, 7, 5
     * sorted descending come out as 7, 5, 3.
     */
    private Comparator getComparator(final String tagJSON, final String sortingOrder, final int type) {
        return new Comparator() {

            double doubleValue1, doubleValue2;
            int intValue1, intValue2;
            String string1, string2;

            @Override
            public int compare(Object lhs, Object rhs) {

                try {
                    JSONObject jsonLHS = (JSONObject) lhs;
                    JSONObject jsonRHS = (JSONObject) rhs;

                    switch (type) {
                        case (TYPE_STRING):
                            // optString falls back to "" for a missing key, so objects without the
                            // key sort as empty strings.
                            if ("ascending".equals(sortingOrder)) {
                                return jsonLHS.optString(tagJSON, "").toLowerCase()
                                        .compareTo(jsonRHS.optString(tagJSON, "").toLowerCase());
                            } else {
                                return jsonRHS.optString(tagJSON, "").toLowerCase()
                                        .compareTo(jsonLHS.optString(tagJSON, "").toLowerCase());
                            }

                        case (TYPE_DOUBLE):
                            // Commas become dots before parsing, so "7,5" compares as 7.5.
                            string1 = jsonLHS.getString(tagJSON).replace(",", ".");
                            string2 = jsonRHS.getString(tagJSON).replace(",", ".");
                            doubleValue1 = new Double(string1);
                            doubleValue2 = new Double(string2);
                            if ("ascending".equals(sortingOrder)) {
                                if (doubleValue1 > doubleValue2) return 1;
                                if (doubleValue1 < doubleValue2) return -1;
                            } else {
                                if (doubleValue1 > doubleValue2) return -1;
                                if (doubleValue1 < doubleValue2) return 1;
                            }
                            return 0;


                        // getInt also converts numeric strings such as "12"; a value it cannot
                        // convert throws into the catch below.
                        case (TYPE_INT):
                            intValue1 = jsonLHS.getInt(tagJSON);
                            intValue2 = jsonRHS.getInt(tagJSON);
                            if ("ascending".equals(sortingOrder)) {
                                if (intValue1 > intValue2) return 1;
                                if (intValue1 < intValue2) return -1;
                            } else {
                                if (intValue1 > intValue2) return -1;
                                if (intValue1 < intValue2) return 1;
                            }
                            return 0;
                    }

                    return 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 0;
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // The sorted array is passed in full, so the position indexes the same order the grid
        // shows.
        String json = jsonArray.toString();
        Log.i("HelloListView", "You clicked Item: " + id + " at position:" + position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("json", json);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the whole activity, and the superclass is still called
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports online only if a TCP connection to the configured probe host and port opens within
     * 1500 ms. Any IOException, including a timeout or refused connection, counts as offline.
     */
    public boolean isOnline() {
        try {
            Socket sock = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(getString(R.string.probe_host), getResources().getInteger(R.integer.probe_port));

            sock.connect(socketAddress, 1500);
            sock.close();

            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
