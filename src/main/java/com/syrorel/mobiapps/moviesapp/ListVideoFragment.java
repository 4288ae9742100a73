/*
 * Shows a list of videos read from a JSON array, fetched from a server when a socket probe
 * succeeds and otherwise taken from a copy cached in shared preferences. loadRefresh picks the
 * source, downloadJSON fetches on a background task and hands the text back on the UI thread, and
 * loadIntoListView sorts it with getSortJSONArray, getComparator and jsonListStringer.sort, builds
 * the VideoAdapter and stores the text as the new cache. The sorted array is kept in jsonArray,
 * and a click passes it as text with a position to VideoActivity, so positions follow the sorted
 * order. Loading needs viewInflate and recyclerView, so it can only run after onCreateView and
 * onViewCreated.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVideoFragment extends ListFragment implements AdapterView.OnItemClickListener {
    RecyclerView recyclerView;
    public JSONArray jsonArray;
    ImageButton playButton;
    private ImageButton btnSearch;

    /**
     * These constants pick the branch that getComparator uses to compare values; getSortJSONArray
     * only ever passes TYPE_INT or TYPE_STRING.
     */
    private final int TYPE_STRING = 1;
    private final int TYPE_INT = 2;
    private final int TYPE_DOUBLE = 3;

    /**
     * Holds the most recent sorted result, which getSortJSONArray also returns.
     */
    public JSONArray sortJsonArray;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Rebuilt on every load with one embed frame per JSON item, in the same order as the string
     * arrays handed to the adapter.
     */
    Vector<YouTubeVideos> youtubeVideos = new Vector<YouTubeVideos>();
    WebView mWebView;
    VideoAdapter videoAdapter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Root view from onCreateView; loadIntoListView finds the ListView inside it, so it must be
     * set before any load.
     */
    private View viewInflate;

    public ListVideoFragment() {}

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInflate = inflater.inflate(R.layout.fragment_list_videos, container, false);//inflating layout for fragment
        return viewInflate;
    }

    //method after fragment's layout has been created
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        FragmentActivity ac = getActivity();
        // The RecyclerView is looked up in the activity's view hierarchy rather than in the view
        // passed to this method.
        recyclerView = ac.findViewById(R.id.recyclerViewS);

        recyclerView.setHasFixedSize(true);

        //use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //add this for gridview
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1 ));
        // Runs here rather than in onCreateView because a load needs recyclerView, which is set
        // just above.
        loadRefresh();
    }

    /**
     * An online probe leads to an asynchronous download, which itself falls back to the cache on
     * failure. When offline, a dialog is shown and the cached text is loaded at once on this
     * thread. In both cases the list fills through loadIntoListView.
     */
    public void loadRefresh() {
        //Allow network access on the main thread
        // isOnline opens a socket and the cache fallback runs on the calling UI thread, so network
        // access must be allowed there first. Without this, the socket connect throws under the
        // default policy.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //Load offensive switch from Preference
        String allowOffensiveString = getActivity().getSharedPreferences("offensiveSwitch", Context.MODE_PRIVATE).getString("ALLOW_OFFENSIVE", "ON");

        //Check if online
        if(isOnline()) {
            // Returns at once; the list is filled later in onPostExecute.
            downloadJSON(getString(R.string.list_url));
        }
        else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("SOMETHING WENT WRONG");
            alertDialog.setMessage("Could Not Refresh List From The Server. \n\nYou will only see a list of you have already downloaded. \n\nCheck your internet connection.\nSWIPE TO REFRESH");

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL , "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
            // show does not block, so the cached list is loaded immediately after, behind the
            // dialog.
            alertDialog.show();

            //For Caching System Load from Preference
            String jsonStringp = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE).getString("json", "[NO CONNECTION]");
            try {
                // Cached text that does not parse throws JSONException, which is printed here, and
                // the list is left as it was.
                loadIntoListView(jsonStringp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single flag drives both the spinner and the gesture, so false also disables
     * swipe-to-refresh.
     */
    public void showRefresh(final boolean refresh) {
        swipeRefresh.setRefreshing(refresh);
        swipeRefresh.setEnabled(refresh);
    }

    private void downloadJSON(final String urlWebService) {
        // A local class so it can capture urlWebService; a new instance is made per call because
        // an AsyncTask runs only once.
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
                // A null result is how doInBackground reports a failed download.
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
                // Any failure, such as a bad URL, an HTTP error or a read error, yields null
                // instead of text, and onPostExecute then loads the cached JSON.
                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    // Each line read gets a newline appended, and trim later removes the last one,
                    // so "[{...}]\n" becomes "[{...}]".
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
                    while ((json = bufferedReader.readLine())!= null) {
                        sb.append(json+"\n");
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
     * Every object must have all fourteen keys read below, because getString throws JSONException
     * on a missing key. The throw stops the method before the adapter is set and before the cache
     * is written, so a bad payload does not replace the stored copy.
     */
    public void loadIntoListView(String json) throws JSONException {
        ListView listView = viewInflate.findViewById(android.R.id.list);
        jsonArray = new JSONArray(json);
        // The first parse rejects malformed text with JSONException. Its result is then replaced
        // by the sorted copy, which is what the loop indexes and what click positions refer to.
        jsonArray = getSortJSONArray(json);

        String[] titles = new String[jsonArray.length()];
        String[] ratings = new String[jsonArray.length()];
        String[] categories = new String[jsonArray.length()];
        String[] yearList = new String[jsonArray.length()];
        String[] genres = new String[jsonArray.length()];
        String[] starring = new String[jsonArray.length()];
        String[] country = new String[jsonArray.length()];
        String[] director = new String[jsonArray.length()];
        String[] description = new String[jsonArray.length()];
        String[] runTime = new String[jsonArray.length()];
        String[] seasonsEpisodes = new String[jsonArray.length()];
        String[] ids = new String[jsonArray.length()];
        String[] imagesLink = new String[jsonArray.length()];
        String[] videosLink = new String[jsonArray.length()];
        // Cleared so that a reload replaces the frames instead of appending to them.
        youtubeVideos.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            titles[i] = jsonObject.getString("title");
            ratings[i] = jsonObject.getString("imdb_rating");
            categories[i] = jsonObject.getString("category");

            yearList[i] = jsonObject.getString("release_date");

            genres[i] = jsonObject.getString("genre");
            starring[i] = jsonObject.getString("starring");

            country[i] = jsonObject.getString("country");
            director[i] = jsonObject.getString("director");

            description[i] = jsonObject.getString("description");
            runTime[i] = jsonObject.getString("run_time");

            seasonsEpisodes[i] = jsonObject.getString("seasons_episodes");
            ids[i] = jsonObject.getString("id");

            imagesLink[i] = jsonObject.getString("icon_link");
            videosLink[i] = jsonObject.getString("video_link");

            //Youtube Frame Link
            String videoId = jsonObject.getString("video_link").replace("https://www.youtube.com/watch?v=", "");
            // The video id is video_link with the YouTube watch-URL prefix removed, and a link in
            // any other form is put into the embed path unchanged. For example, a link ending in
            // "watch?v=abc123" gives the id "abc123" and a frame that fills its container.
            String frameVideo = "<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + videoId + "\" frameborder=\"0\" allowfullscreen></iframe>";
            youtubeVideos.add(new YouTubeVideos(frameVideo));
        }

        mWebView = getActivity().findViewById(R.id.videoWebView);
        // The arrays are parallel: index i in each one belongs to the same JSON item and the same
        // frame in youtubeVideos.
        videoAdapter = new VideoAdapter(youtubeVideos, titles, imagesLink, ratings, categories, yearList, runTime, genres, country, starring, seasonsEpisodes, director, description);
        recyclerView.setAdapter(videoAdapter);

        //Listen for on Click Recycler View Item
        videoAdapter.setOnItemClickListener(new VideoAdapter.ClickListener() {
            @Override
            public void onItemClick(int i, View view) {
                // The whole sorted array is serialized on every click, and VideoActivity receives
                // the clicked position within it.
                String editedJson = jsonArray.toString();
                Log.i("HelloListView", "You clicked Item: " + " at position:" + i);

                Intent intent = new Intent();
                intent.setClass(getContext(), VideoActivity.class);
                intent.putExtra("position", i);
                intent.putExtra("json", editedJson);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int i, View view) {

            }
        });

        TextView txtTitle = getActivity().findViewById(R.id.textToolbartitle);
        txtTitle.setText(getString(R.string.app_name));

        // We need an Editor object to make preference changes.
        SharedPreferences settings = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The raw, unsorted text is cached, so a later load from cache is sorted again with
        // whatever preferences are current then. apply writes in the background.
        editor.putString("json", json);

        // Commit the edits!
        editor.apply();

        ImageButton imgButton = getActivity().findViewById(R.id.toolbarSearch);
        if(imgButton.getVisibility() != View.VISIBLE) {
            // The toolbar search button becomes visible once a list has loaded.
            imgButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sort keys default to "id" and "descending". A key containing "id", "upvotes" or "downvotes"
     * anywhere in it is compared as an int, and any other key as a lower-cased string. For
     * example, SORTING_BY "title" with "ascending" gives alphabetical order ignoring case.
     */
    public JSONArray getSortJSONArray(String json) {
        JSONArray json_data = null;
        try {
            json_data = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences sortingPref = getActivity().getSharedPreferences("sortingString", Context.MODE_PRIVATE);
        String sortingByPref = sortingPref.getString("SORTING_BY", "id");
        String sortingOrderPref = sortingPref.getString("SORTING_ORDER", "descending");

        if (sortingByPref.contains("id") || sortingByPref.contains("upvotes") || sortingByPref.contains("downvotes") ) {
            sortJsonArray = jsonListStringer.sort(json_data, getComparator(sortingByPref, sortingOrderPref, TYPE_INT));

        }
        else {
            sortJsonArray = jsonListStringer.sort(json_data, getComparator(sortingByPref, sortingOrderPref, TYPE_STRING));

        }

        return sortJsonArray;
    }

    /**
     * Any order value other than "ascending" sorts descending. Any exception, such as a missing
     * key or a value that is not an int, is printed and the pair is treated as equal by returning
     * 0.
     */
    private Comparator getComparator(final String tagJSON, final String sortingOrder, final int type) {
        // Comparator for doing a comparison within a JSON List loaded in a JSON array
        return new Comparator() {

            @Override
            public int compare(Object a, Object b) {
                try {
                    JSONObject ja = (JSONObject) a;
                    JSONObject jb = (JSONObject) b;
                    switch(type){
                        case TYPE_STRING:
                            if("ascending".equals(sortingOrder)) {
                                // 1. String Comparison
                                String valueA = ja.optString(tagJSON, "").toLowerCase();
                                String valueB = jb.optString(tagJSON, "").toLowerCase();

                                // optString falls back to "", so items missing the key sort first
                                // in ascending order and last in descending order.
                                int result = valueA.compareTo(valueB);
                                return result;
                            } else {
                                // 1. String Comparison
                                String valueA = ja.optString(tagJSON, "").toLowerCase();
                                String valueB = jb.optString(tagJSON, "").toLowerCase();

                                //Reversing the order
                                int result = valueB.compareTo(valueA);
                                return result;
                            }

                        case TYPE_INT:
                            int intA = ja.getInt(tagJSON);
                            int intB = jb.getInt(tagJSON);
                            if("ascending".equals(sortingOrder)) {
                                // Comparing instead of subtracting keeps the sign right for every
                                // int pair. For example, with 5 and 9, ascending returns -1 and
                                // descending returns 1.
                                return (intA > intB ? 1 : (intA < intB ? -1 : 0));
                            } else  {
                                return (intA > intB ? -1 : (intA < intB ? 1 : 0));
                            }

                        case TYPE_DOUBLE:
                            String stringA = ja.getString(tagJSON);
                            // A decimal comma becomes a point before parsing, so "7,5" is read as
                            // 7.5.
                            stringA = stringA.replace(",",".");
                            String stringB = jb.getString(tagJSON);
                            stringB = stringB.replace(",",".");

                            Double aDouble = new Double(stringA);
                            Double bDouble = new Double(stringB);

                            if("ascending".equals(sortingOrder)) {
                                return (aDouble > bDouble ? 1 : (aDouble < bDouble ? -1 : 0));
                            } else  {
                                return (aDouble > bDouble ? -1 : (aDouble < bDouble ? 1 : 0));
                            }

                        default:
                            return 0;
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    /**
     * sort copies the items into a list, sorts it with Collections.sort and puts them into a new
     * JSONArray, leaving the input array unchanged. Collections.sort is stable, so items the
     * comparator calls equal keep their input order.
     */
    public static class jsonListStringer {

        public void jsonListStringer() {
        }

        public static JSONArray sort(JSONArray jsonArray, Comparator mComparator) {
            List<Object> jsonValues = new ArrayList<Object>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonValues.add(jsonArray.opt(i));
            }

            Collections.sort(jsonValues, mComparator);
            JSONArray sortedJsonArray = new JSONArray();

            for (Object jsonObject : jsonValues) {
                sortedJsonArray.put(jsonObject);
            }
            return sortedJsonArray;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Does the same hand-off as the adapter's click listener, and also passes the row id and
        // shows a toast with the position.
        String editedJson = jsonArray.toString();
        Log.i("HelloListView", "You clicked Item: " + id + " at position:" + position);

        Intent intent = new Intent();
        intent.setClass(getActivity(), VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("json", editedJson);
        intent.putExtra("id", id);
        startActivity(intent);

        Toast.makeText(getActivity(),"position " + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button closes the host activity; the superclass is still called afterwards.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries a TCP connection to the movie server's host and port from res/values and waits up to
     * 1500 ms. It blocks the calling thread for that long when there is no route. Any IOException,
     * including a timeout, counts as offline.
     */
    public boolean isOnline() {
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(getString(R.string.probe_host), getResources().getInteger(R.integer.probe_port));

            socket.connect(socketAddress, 1500);
            socket.close();

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter exists only after a load has succeeded, so this null check covers the time
        // before the first list arrives.
        if(videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaching and then attaching in one transaction destroys and recreates the fragment's view,
     * so onCreateView and onViewCreated run again and loadRefresh fetches or reads the cache anew.
     * It needs an attached activity for its fragment manager.
     */
    public void ReloadFragment() {
        FragmentTransaction ftr = getActivity().getSupportFragmentManager().beginTransaction();
        ftr.detach(this);
        ftr.attach(this);
        ftr.commit();
    }
}
