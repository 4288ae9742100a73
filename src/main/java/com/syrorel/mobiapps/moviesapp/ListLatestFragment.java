/*
 * Shows a grid of movie entries fetched as a JSON array from the latest_url web service, and falls
 * back to the last cached copy when a quick connectivity probe fails. After view creation,
 * loadRefresh reads the layout preference, then either launches an AsyncTask download or reloads
 * cached text, and both routes finish in loadIntoListView. That method parses and sorts the
 * entries using the saved sort key and order, fills parallel field arrays for CustomAdapter,
 * titles the toolbar "Latest Movies" and caches the raw JSON. The sorted array stays in jsonArray
 * so a tap can pass it, with its position, to VideoActivity.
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

public class ListLatestFragment extends android.support.v4.app.ListFragment implements AdapterView.OnItemClickListener{

    private ImageButton btnSearch;
    private GridView gridView;
    private View viewInflate;
    /**
     * Image height given to CustomAdapter; loadRefresh assigns it before any load begins, so the
     * adapter gets 390 in one-column mode or 240 in two-column mode.
     */
    int imgHeight;


    /**
     * jsonArray keeps the sorted entries of the latest load for onItemClick; sortJsonArray is the
     * same sorted result as kept by getSortJSONArray.
     */
    public JSONArray jsonArray, sortJsonArray;

    /**
     * Comparator modes for getComparator; getSortJSONArray picks only TYPE_STRING or TYPE_INT.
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
        // The root view is kept so loadIntoListView can later find views inside it.
        viewInflate = inflater.inflate(R.layout.fragment_list, container, false);
        return viewInflate;


    }


    public void onViewCreated(View view, Bundle savedInstanceState){
        // The grid comes from the host activity's layout rather than this fragment's view, so
        // customgrid must already be present in the activity when this runs.
        gridView = getActivity().findViewById(R.id.customgrid);
        gridView.setOnItemClickListener(this);

        // Loading is triggered here because loadRefresh needs the grid reference set just above.
        loadRefresh();
    }

    /**
     * Applies the column setting, then loads from the network or, when the probe fails, alerts the
     * user and shows the cached JSON; a repeated call redoes both steps.
     */
    public void loadRefresh(){
        // Permitting all thread operations lets isOnline open its socket on the UI thread without
        // StrictMode's network check firing; API level 9 and below skip this.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        final SharedPreferences settingsViewString = getActivity().getSharedPreferences("viewString", Context.MODE_PRIVATE);
        String currentViewString = settingsViewString.getString("VIEW_BY", "Posters: Two Columns");

        // A VIEW_BY value containing "One" gives one column with imgHeight 390; the default
        // "Posters: Two Columns" lacks it, so two columns with 240 are used.
        if(currentViewString.contains("One")) {
            gridView.setNumColumns(1);
            imgHeight = 390;
        } else {
            gridView.setNumColumns(2);
            imgHeight = 240;
        }


        // isOnline can hold the UI thread for up to 1500 ms before this branch is decided.
        if(isOnline()) {
            downloadJSON(getString(R.string.latest_url));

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

            // The cache file and key are shared with ListFragment, so offline this may show
            // whichever of the two lists was stored most recently.
            final SharedPreferences jsonStringPref = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE);
            String saveJSON = jsonStringPref.getString("json", "[NO CONNECTION]");

            // Unparseable cached text makes loadIntoListView throw before the grid changes,
            // leaving the previous adapter, if any, on screen.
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
        // Local AsyncTask: the download runs in doInBackground on a worker thread, and
        // onPostExecute hands the text to the UI thread, where view changes are allowed.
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
                        // Each line loses its break in readLine, so one is appended here; the trim
                        // afterwards removes the final one.
                        sb.append(json+"\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    //returns it to onPostExecute
                    return sb.toString().trim();


                } catch (Exception e) {
                    // Every failure, an HTTP error status from getInputStream included, returns
                    // null, and onPostExecute then loads the cached JSON in its place.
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
                    // Executes on the UI thread, which the grid, toolbar and preference updates
                    // inside require.
                    loadIntoListView(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        //creating an object of this class and calling its execute function
        //to start performing the above function of doInBackground
        DownloadJSON downloadJSON = new DownloadJSON();
        // Does not wait; the grid is populated later, from onPostExecute.
        downloadJSON.execute();



    }

    // load into listView needs json string as parameter
    public void loadIntoListView(String json) throws JSONException {

        ListView listView = viewInflate.findViewById(android.R.id.list);


        //creating json array from inputting web server data
        jsonArray= new JSONArray(json);

        //sorted json array
        jsonArray =getSortJSONArray(json);



        // From here jsonArray is the sorted array, and every field array is indexed by sorted
        // position, so the same i refers to the same movie across all of them.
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
            // A missing key in any entry makes getString throw JSONException, which stops the load
            // before the adapter is set or the JSON is cached.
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
        // Arguments follow the adapter's parameter order, not the declaration order of the arrays
        // above.
        CustomAdapter customAdapter = new CustomAdapter(c,imgHeight,titlesNameArray,iconLinkArray,imdbRatingArray,categoryArray,
                releaseDateArray,runtimeArray,genreArray,countryArray,starringArray,seasonsEpsNoArray,directorArray,descriptionArray);

        // Setting a fresh adapter replaces every cell, so reloading never adds to old rows.
        gridView.setAdapter(customAdapter);

        //Set toolbar title
        TextView textActionBar = getActivity().findViewById(R.id.textToolbartitle);
        String title = "Latest Movies";
        textActionBar.setText(title);

        //STORE JSON IN SHAREDPREF IF ABLE TO
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("jsonStringPref", Context.MODE_PRIVATE).edit();
        // The unsorted original text is saved, so each later load, online or offline, sorts again
        // with whatever preferences are current.
        editor.putString("json", json);

        editor.apply();

        //show search icon
        ImageButton btnSearchIcon = getActivity().findViewById(R.id.toolbarSearch);
        // The search button only appears once a load gets this far without a JSONException.
        if (btnSearchIcon.getVisibility() != View.VISIBLE) {
            btnSearchIcon.setVisibility(View.VISIBLE);
        }

    }// load into list view



    /**
     * Parses json again and returns a new array sorted by the saved SORTING_BY key and
     * SORTING_ORDER, also keeping it in sortJsonArray; the defaults are the id key, descending.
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

        // A tag containing "id", "upvotes" or "downvotes" is compared as an integer through
        // getInt; others, such as "title", are compared as lower-cased strings.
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
     * Returns a comparator over JSONObject entries for a single key. Ascending order applies only
     * when sortType equals "ascending" exactly, and anything else means descending. Exceptions
     * while reading values are printed and the pair is reported equal (0).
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
                        // For descending, the objects are swapped rather than the result negated:
                        // with "Zorro" and "alien", ascending gives "zorro".compareTo("alien") >
                        // 0, so alien comes first, while descending puts Zorro first. An absent
                        // key reads as an empty string.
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
                        // Ascending example: upvotes 12 and 5 give 12 > 5, so +1 is returned and 5
                        // is placed before 12.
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
     * Moves the elements into a list, orders it with the stable Collections.sort so ties keep
     * their input order, and puts them into a new JSONArray, leaving the original array untouched.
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
        // The serialized array is the sorted one behind the adapter, so position points at the
        // tapped entry within it.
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
     * Pressing Home closes the host activity; the superclass still receives the event afterwards.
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
     * Probes connectivity with a TCP connect to the movie server's host and port from res/values,
     * giving up after 1500 ms; any IOException, including a timeout, returns false. The calling
     * thread waits for the whole attempt.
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
