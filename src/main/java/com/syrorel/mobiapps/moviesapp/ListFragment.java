/*
 * Shows a grid of movie entries fetched as a JSON array from the list_url web service, and falls
 * back to the last cached copy when a quick connectivity probe fails. Once the view exists,
 * loadRefresh picks the column count and image height from saved preferences. It then either
 * starts an AsyncTask download or reloads the cached JSON, and both paths end in loadIntoListView.
 * That method parses the text, sorts it through getSortJSONArray, getComparator and
 * jsonListStringer.sort, splits the fields into parallel arrays for CustomAdapter, and caches the
 * raw JSON. The sorted array is kept in jsonArray so onItemClick can hand it, with the tapped
 * position, to VideoActivity.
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

public class ListFragment extends android.support.v4.app.ListFragment implements AdapterView.OnItemClickListener{

    private ImageButton btnSearch;
    private GridView gridView;
    private View viewInflate;
    /**
     * Poster height handed to CustomAdapter; loadRefresh sets it before any load starts, so the
     * adapter built later sees 390 for one column or 240 for two.
     */
    int imgHeight;


    /**
     * jsonArray holds the sorted entries from the most recent load and is what onItemClick
     * serializes; sortJsonArray is the same sorted result as stored by getSortJSONArray.
     */
    public JSONArray jsonArray, sortJsonArray;

    /**
     * Comparator modes for getComparator; getSortJSONArray chooses only between TYPE_STRING and
     * TYPE_INT.
     */
    private final int TYPE_STRING = 1;
    private final int TYPE_INT = 2;
    private final int TYPE_DOUBLE = 3;

    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView.LayoutManager mLayoutManager;

    public interface RecyclerViewClickListener {
        void onClick(View v, final int position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field so loadIntoListView can look up views inside it
        // later.
        viewInflate = inflater.inflate(R.layout.fragment_list, container, false);
        return viewInflate;


    }


    public void onViewCreated(View view, Bundle savedInstanceState){
        // The grid is looked up on the host activity, not on this fragment's own view, so the
        // activity layout must already contain customgrid when this runs.
        gridView = getActivity().findViewById(R.id.customgrid);
        gridView.setOnItemClickListener(this);

        // Loading starts here rather than in onCreateView because loadRefresh configures the grid
        // reference that is only set on the line above.
        loadRefresh();
    }

    /**
     * Sets up the grid layout, then refreshes from the network or, if the probe fails, shows an
     * alert and reloads the cached JSON; calling it again redoes both steps.
     */
    public void loadRefresh(){
        // Relaxing the thread policy lets isOnline, which runs on the calling UI thread, open a
        // socket without StrictMode's network-on-main-thread check firing; the guard skips this on
        // API level 9 and below.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        final SharedPreferences settingsViewString = getActivity().getSharedPreferences("viewString", Context.MODE_PRIVATE);
        String currentViewString = settingsViewString.getString("VIEW_BY", "Posters: Two Columns");

        // Any saved VIEW_BY text containing "One" selects a single column; the default "Posters:
        // Two Columns" does not, so it yields 2 columns and imgHeight 240.
        if(currentViewString.contains("One")) {
            gridView.setNumColumns(1);
            imgHeight = 390;
        } else {
            gridView.setNumColumns(2);
            imgHeight = 240;
        }


        // isOnline blocks for up to 1500 ms before this branch is chosen.
        if(isOnline()) {
            downloadJSON(getString(R.string.list_url));

        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    getActivity()).create();

            alertDialog.setTitle("SOMETHING WENT WRONG");

            alertDialog.setMessage("Could Not Refresh List From The Server. \n\n" +
                    "You will only see a list of you have already downloaded. \n\n" +
                    "Check your internet connection.\n" +
                    "SWIPE TO REFRESH");

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();

            // Reads the raw JSON last stored by loadIntoListView under this file and key;
            // ListLatestFragment writes the same file and key, so the cache holds whichever list
            // loaded last.
            final SharedPreferences jsonStringPref = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE);
            String saveJSON = jsonStringPref.getString("json", "[NO CONNECTION]");

            // A cache that is not a parseable JSON array makes loadIntoListView throw before it
            // touches the grid, so whatever adapter was set before stays in place.
            try {
                loadIntoListView(saveJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }


    public void showRefresh(boolean show) {
        swipeRefresh.setRefreshing(show);
        swipeRefresh.setEnabled(show);
    }

    //Downloading json from the web service
    private void downloadJSON(final String urlWebService) {
        // Local AsyncTask: doInBackground performs the HTTP read off the UI thread, and
        // onPostExecute delivers the text back on the UI thread, where touching views is allowed.
        class DownloadJSON extends AsyncTask<Void, Void, String> {

            //is done first without passing any data ('Void')
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            //below function is performed in background after onPreExecute
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlWebService);
                    //opening connection an read the response
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;

                    //continuous reading from bufferReader till it is no longer equal to null
                    while((json = bufferedReader.readLine())!= null){
                        // readLine strips line breaks, so they are put back here, and the final
                        // trim drops the trailing one.
                        sb.append(json+"\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    //returns it to onPostExecute
                    return sb.toString().trim();


                } catch (Exception e) {
                    // Any failure, including an HTTP error status thrown from getInputStream,
                    // yields null, and onPostExecute then shows the cached JSON instead.
                    return null;
                }
            }

            //on getting result above, the ans to our query is displayed by below function
            //onPostExecute
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A screen the user has already left takes no list.
                if (!isAdded()) {
                    return;
                }
                if (s == null) {
                    s = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE).getString("json", "[NO CONNECTION]");
                }

                try {
                    // Runs on the UI thread, so the adapter, toolbar and preference updates inside
                    // loadIntoListView are permitted here.
                    loadIntoListView(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        //creating an object of this class and calling its execute function
        //to start performing the above function of doInBackground
        DownloadJSON downloadJSON = new DownloadJSON();
        // Returns at once; the grid is filled later, when onPostExecute runs.
        downloadJSON.execute();



    }

    // load into listView needs json string as parameter
    public void loadIntoListView(String json) throws JSONException {

        ListView listView = viewInflate.findViewById(android.R.id.list);


        //creating json array from inputting web server data
        jsonArray= new JSONArray(json);

        //sorted json array
        jsonArray =getSortJSONArray(json);



        // jsonArray now holds the sorted entries, and each array below is indexed by that sorted
        // position, so index i in every array describes the same movie.
        String[] titlesNameArray = new String[jsonArray.length()];
        String[] imdbRatingArray = new String[jsonArray.length()];
        String[] categoryArray= new String[jsonArray.length()];
        String[] releaseDateArray= new String[jsonArray.length()];
        String[] genreArray= new String[jsonArray.length()];
        String[] starringArray= new String[jsonArray.length()];
        String[] countryArray= new String[jsonArray.length()];
        String[] directorArray= new String[jsonArray.length()];
        String[] descriptionArray= new String[jsonArray.length()];
        String[] runtimeArray= new String[jsonArray.length()];
        String[] seasonsEpsNoArray= new String[jsonArray.length()];
        String[] idArray = new String[jsonArray.length()];
        String[] iconLinkArray= new String[jsonArray.length()];
        String[] videoLinkArray= new String[jsonArray.length()];
        //below adds data into arrays
        for(int i=0; i<jsonArray.length();i++){
            // getString throws JSONException if any of these keys is missing from any entry, which
            // aborts the whole load: no adapter is set and nothing is cached.
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            titlesNameArray[i] = jsonObject.getString("title");
            imdbRatingArray[i]= jsonObject.getString("imdb_rating");
            categoryArray[i] = jsonObject.getString("category");
            releaseDateArray[i] = jsonObject.getString("release_date");
            genreArray[i] = jsonObject.getString("genre");
            starringArray[i] = jsonObject.getString("starring");
            countryArray[i] = jsonObject.getString("country");
            directorArray[i] = jsonObject.getString("director");
            descriptionArray[i] = jsonObject.getString("description");
            runtimeArray[i] = jsonObject.getString("run_time");
            seasonsEpsNoArray[i] = jsonObject.getString("seasons_episodes");
            idArray[i] = jsonObject.getString("id");
            iconLinkArray[i] = jsonObject.getString("icon_link");
            videoLinkArray[i] = jsonObject.getString("video_link");


        }

        FragmentActivity c = getActivity();
        // The adapter receives the arrays in its own parameter order, which differs from the
        // declaration order above.
        CustomAdapter customAdapter = new CustomAdapter(c,imgHeight,titlesNameArray,iconLinkArray,imdbRatingArray,categoryArray,
                releaseDateArray,runtimeArray,genreArray,countryArray,starringArray,seasonsEpsNoArray,directorArray,descriptionArray);

        // Replacing the adapter rebuilds the whole grid, so a refresh never appends to old rows.
        gridView.setAdapter(customAdapter);

        //Set toolbar title
        TextView textActionBar = getActivity().findViewById(R.id.textToolbartitle);
        String title = getString(R.string.app_name);
        textActionBar.setText(title);

        //STORE JSON IN SHAREDPREF IF ABLE TO
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE).edit();
        // The raw, unsorted text is cached; sorting is reapplied from the current preferences on
        // every load, including offline reloads.
        editor.putString("json", json);

        editor.apply();

        //show search icon
        ImageButton btnSearchIcon = getActivity().findViewById(R.id.toolbarSearch);
        // The search button is revealed only after a successful load, since any earlier
        // JSONException skips this step.
        if (btnSearchIcon.getVisibility() != View.VISIBLE) {
            btnSearchIcon.setVisibility(View.VISIBLE);
        }

    }// load into list view



    /**
     * Reparses json and returns a new array ordered by the saved SORTING_BY key and SORTING_ORDER,
     * also storing it in sortJsonArray; with no saved settings it sorts by the id key, descending.
     */
    public JSONArray getSortJSONArray(String json){
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //reading shared preferences for sorting method
        final SharedPreferences settingsSortingString = getActivity().getSharedPreferences("sortingString", Context.MODE_PRIVATE);
        String sortingTag = settingsSortingString.getString("SORTING_BY", "id");
        String sortingType = settingsSortingString.getString("SORTING_ORDER", "descending");

        int dataType;

        // Tags containing "id", "upvotes" or "downvotes" compare as integers via getInt; any other
        // tag, for example "title" or "release_date", compares as lower-cased text.
        if (sortingTag.contains("id") || sortingTag.contains("upvotes") || sortingTag.contains("downvotes")) {
            dataType = TYPE_INT;
            sortJsonArray = jsonListStringer.sort(jsonArray, getComparator(sortingTag, sortingType, dataType));
        } else {
            dataType = TYPE_STRING;
            sortJsonArray = jsonListStringer.sort(jsonArray, getComparator(sortingTag, sortingType, dataType));
        }

        return sortJsonArray;
    }

    /**
     * Builds a comparator over JSONObject entries for one key. Only the exact string "ascending"
     * sorts ascending, and any other sortType sorts descending. An exception while reading a
     * value, such as a missing key in integer mode, is printed and the pair counts as equal (0).
     */
    private Comparator getComparator(final String tagJSON, String sortType, final int type) {

        //lambda expression, sorting json values into ascending or descending order
        Comparator c = (o1, o2) -> {
            try {
                JSONObject jsonObject1 = (JSONObject) o1;
                JSONObject jsonObject2 = (JSONObject) o2;
                int valInt1;
                int valInt2;
                double valDouble1;
                double valDouble2;
                String valString1;
                String valString2;
                switch (type){
                    case TYPE_STRING:
                        // Descending swaps the operands instead of negating: for titles "Alien"
                        // and "batman" the else branch computes "batman".compareTo("alien") > 0,
                        // so Alien sorts after batman. A missing key compares as the empty string,
                        // which comes first when ascending.
                        if("ascending".equals(sortType)) {
                            valString1 = jsonObject1.optString(tagJSON, "").toLowerCase();
                            valString2 = jsonObject2.optString(tagJSON, "").toLowerCase();
                            return valString1.compareTo(valString2);

                        } else {
                            valString1 = jsonObject2.optString(tagJSON, "").toLowerCase();
                            valString2 = jsonObject1.optString(tagJSON, "").toLowerCase();
                            return valString1.compareTo(valString2);
                        }
                    case TYPE_INT:
                        // Integer example, descending: ids 3 and 7 give 3 < 7, so +1 is returned
                        // and 7 comes before 3.
                        valInt1 = jsonObject1.getInt(tagJSON);
                        valInt2 = jsonObject2.getInt(tagJSON);
                        if("ascending".equals(sortType)) {
                            if(valInt1 > valInt2) {
                                return +1;
                            } else if(valInt1 < valInt2) {
                                return -1;
                            }
                        } else {
                            if(valInt1 > valInt2) {
                                return -1;
                            } else if(valInt1 < valInt2) {
                                return +1;
                            }
                        }
                    case TYPE_DOUBLE:
                        String value1 = jsonObject1.getString(tagJSON).replace(",", ".");
                        String value2 = jsonObject2.getString(tagJSON).replace(",", ".");
                        valDouble1 = new Double(value1);
                        valDouble2 = new Double(value2);
                        if("ascending".equals(sortType)) {
                            if(valDouble1 > valDouble2) {
                                return +1;
                            } else if(valDouble1 < valDouble2) {
                                return -1;
                            }
                        } else {
                            if(valDouble1 > valDouble2) {
                                return -1;
                            } else if(valDouble1 < valDouble2) {
                                return +1;
                            }
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        };

        return c;
    }

    /**
     * Copies the elements into a list, sorts it with Collections.sort, which is stable so equal
     * entries keep their input order, and builds a new JSONArray; the input array is not modified.
     */
    public static class jsonListStringer {
        public static JSONArray sort(JSONArray jsonArray, Comparator comparator) {


            List list = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.opt(i));
            }

            Collections.sort(list, comparator);

            JSONArray sortedJSON = new JSONArray();
            for (Object item : list){
                sortedJSON.put(item);
            }


            return sortedJSON;
        }

        public void jsonListStringer() {}
    }

    @Override
    public void onItemClick(AdapterView< ?> parent, View view, int position, long id){
        // jsonArray is the sorted array the adapter was built from, so position indexes the same
        // entry within the string sent to VideoActivity.
        String chosenJsonArray = jsonArray.toString();
        Log.i("HelloListView", "You clicked Item: " + id + " at position:" + position);
        //pass data of items based on position to next activity

        Intent intent = new Intent();
        intent.setClass(getActivity(), VideoActivity.class);

        intent.putExtra("position",position);
        intent.putExtra("json", chosenJsonArray);
        intent.putExtra("id",id);
        startActivity(intent);




    }

    /**
     * Home finishes the host activity, and the event is still passed to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Reports connectivity by opening a TCP connection to the movie server's host and port from
     * res/values with a 1500 ms timeout; any IOException, timeout included, means offline. It
     * blocks the calling thread for up to that timeout.
     */
    public boolean isOnline() {
        try {
            Socket sock = new Socket();
            SocketAddress sockaddr = new InetSocketAddress(getString(R.string.probe_host), getResources().getInteger(R.integer.probe_port));

            sock.connect(sockaddr, 1500);
            sock.close();

            return true;
        } catch (IOException e) {
            return false;
        }

    }


}
