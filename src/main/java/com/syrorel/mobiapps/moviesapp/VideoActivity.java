/*
 * Shows one video entry from a JSON array passed in the launching Intent: the "position" and
 * "json" extras pick the item. loadWebsite fills the detail TextViews and the share link, then
 * loads the YouTube embed page into a WebView when a network is present. MyChrome moves the
 * WebView's fullscreen video into the window's decor view and back, and Browser_home hides the
 * spinner when a page finishes. AdMob banner and interstitial ads load in onCreate, and
 * showAdWithDelay runs on back navigation and on share. WebView history is saved and restored
 * across recreation, and the texts are refilled from the parsed array.
 */
package com.syrorel.mobiapps.moviesapp;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity {
    ProgressBar progressBar;
    private Toolbar toolbar;
    private AdView mAdView;
    /**
     * Index into jsonArray of the item to show; it is 0 when the Intent carries no "position"
     * extra.
     */
    public int position;
    public String json;
    /**
     * Parsed from json in onCreate and read by loadWebsite; it stays null when json cannot be
     * parsed.
     */
    public JSONArray jsonArray;
    /**
     * Set by loadWebsite to the item's video_link and used in the share text, so it is null until
     * loadWebsite has run.
     */
    public String txtURL;
    WebView mWebView;
    private ImageButton btnShare;
    private InterstitialAd mInterstitialAd;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        progressBar = findViewById(R.id.progressbar);
        mWebView = findViewById(R.id.webView);

        //---------------ADS MOB INIT--------------------------------------------------
        MobileAds.initialize(this, getString(R.string.adMob_AppID));

        //----------------AD INTERSTITIAL-------------------
        //Create the InterstitialAd object.
        mInterstitialAd = new InterstitialAd(this);
        //Set the ad unit ID using the setAdUnitId() method.
        mInterstitialAd.setAdUnitId(getString(R.string.adMob_interstitial));
        //Request the first interstitial ad.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        showAds();

        // The default action bar is hidden; details_toolbar supplies the back arrow instead.
        getSupportActionBar().hide();
        toolbar = findViewById(R.id.details_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportActionBar().hide();
                // showAdWithDelay only queues its check, so the check runs after this click
                // handler has returned and finish() has been requested.
                showAdWithDelay();
                finish();
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new Browser_home());
        mWebView.setWebChromeClient(new MyChrome());

        WebSettings webSettings = mWebView.getSettings();

        // this will enable the javascript.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        //get extra - position, json string
        Intent intent = getIntent();
        position = intent.getIntExtra ( "position" , 0 );
        json = intent.getStringExtra("json");

        //parse the json string into an array
        try {
            // A JSONException leaves jsonArray null; the stack trace is printed and onCreate
            // carries on.
            jsonArray = new JSONArray(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Load the content only on a fresh start; a restored WebView state is handled in onRestoreInstanceState()
        if(savedInstanceState == null)
        {
            // Posting runs loadWebsite on a later pass of the main thread, after onCreate has
            // returned.
            mWebView.post(new Runnable()
            {
                @Override
                public void run () {
                    try
                    {
                        loadWebsite(json);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        //=============================SHARE=======================================================
        btnShare = findViewById(R.id.toolbarShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdWithDelay();

                TextView txtTitle = findViewById(R.id.txtTitle);
                TextView txtPreview = findViewById(R.id.txtPreview);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                // The title and description are read back from the TextViews that loadWebsite
                // filled, and the link comes from txtURL.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,txtTitle.getText().toString());
                sendIntent.putExtra(Intent.EXTRA_TITLE,txtPreview.getText().toString());
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this movie. \n\nMovie title: "+ txtTitle.getText().toString() +"\n\n On this link: "+txtURL+"\n\n"+txtPreview.getText().toString()+"\n\nFor more movies like this, download our Movies AppFlix apk on Google PlayStore: "+getString(R.string.share_URL));
                // createChooser shows the app picker on every share instead of reusing a default
                // app.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
    }


    /**
     * Android calls this only for configuration changes the activity declares it handles; the
     * override adds nothing to the default.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the WebView back/forward state so that onRestoreInstanceState can restore it.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView's back/forward list and current page from the bundle written in
        // onSaveInstanceState.
        mWebView.restoreState(savedInstanceState);
        // The detail texts and the share link are not saved, so they are filled again.
        try {
            loadWebsite(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the detail screen for the item at position in jsonArray and loads its video. Every key
     * read below must be present, because getString throws JSONException for a missing key, and
     * position must be inside the array.
     */
    private void loadWebsite(String json) throws JSONException {

        String[] arrTitle;
        String[] arrRating;
        String[] arrCategory;
        String[] arrDate;
        String[] arrGenre;
        String[] arrStarring;
        String[] arrCountry;
        String[] arrDirector;
        String[] arrDescription;
        String[] arrRuntime;
        String[] arrSeasonEpisode;
        String[] arrId;
        String[] arrIcon;
        String[] arrVideoLink;

        // Each array is sized to the whole JSON array, but only the slot at position is written
        // and read.
        arrTitle = new String[jsonArray.length()];
        arrRating = new String[jsonArray.length()];
        arrCategory = new String[jsonArray.length()];
        arrDate = new String[jsonArray.length()];
        arrGenre = new String[jsonArray.length()];
        arrStarring = new String[jsonArray.length()];
        arrCountry = new String[jsonArray.length()];
        arrDirector = new String[jsonArray.length()];
        arrDescription = new String[jsonArray.length()];
        arrRuntime = new String[jsonArray.length()];
        arrSeasonEpisode = new String[jsonArray.length()];
        arrId = new String[jsonArray.length()];
        arrIcon = new String[jsonArray.length()];
        arrVideoLink = new String[jsonArray.length()];

        // Example: with a three-item array, position 2 picks the last object and position 3 throws
        // JSONException.
        JSONObject jsonVideosObj = jsonArray.getJSONObject(position);

        arrTitle[position] = jsonVideosObj.getString("title");
        arrRating[position] = jsonVideosObj.getString("imdb_rating");
        arrCategory[position] = jsonVideosObj.getString("category");
        arrDate[position] = jsonVideosObj.getString("release_date");
        arrGenre[position] = jsonVideosObj.getString("genre");
        arrStarring[position] = jsonVideosObj.getString("starring");
        arrCountry[position] = jsonVideosObj.getString("country");
        arrDirector[position] = jsonVideosObj.getString("director");
        arrDescription[position] = jsonVideosObj.getString("description");
        arrRuntime[position] = jsonVideosObj.getString("run_time");
        arrSeasonEpisode[position] = jsonVideosObj.getString("seasons_episodes");
        arrId[position] = jsonVideosObj.getString("id");
        arrIcon[position] = jsonVideosObj.getString("icon_link");
        arrVideoLink[position] = jsonVideosObj.getString("video_link");

        //------------------------new text field details-----------------------------------------------

        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView txtRating = findViewById(R.id.txtRating);
        TextView txtCategory = findViewById(R.id.txtCategory);
        TextView txtDate = findViewById(R.id.txtDate);
        TextView txtRuntime = findViewById(R.id.txtRuntime);
        TextView txtGenre = findViewById(R.id.txtGenre);
        TextView txtDirector = findViewById(R.id.txtDirector);
        TextView txtCountry = findViewById(R.id.txtCountry);
        TextView txtStarring = findViewById(R.id.txtStarring);
        TextView txtSeasonsEpisodes = findViewById(R.id.txtSeasonsEpisodes);
        TextView txtPreview = findViewById(R.id.txtPreview);
        TextView textToolbarTitle = findViewById(R.id.textToolbartitle);

        txtTitle.setText(arrTitle[position]);
        txtRating.setText("Imdb: "+arrRating[position]);
        txtCategory.setText("Category: "+arrCategory[position]);
        txtDate.setText("Release Date: "+arrDate[position]);
        txtRuntime.setText("Running Time: "+arrRuntime[position]);
        txtGenre.setText("Genre: "+arrGenre[position]);
        txtDirector.setText("Director: "+arrDirector[position]);
        txtCountry.setText("Country: "+arrCountry[position]);
        txtStarring.setText("Starring: "+arrStarring[position]);
        txtSeasonsEpisodes.setText("Episodes: "+arrSeasonEpisode[position]);
        txtPreview.setText("Description: "+arrDescription[position]);

        textToolbarTitle.setText(arrTitle[position]);

        //get the video id from the youtube link
        String videoURL_source =  jsonVideosObj.getString("video_link");
        // Strips the watch-page prefix to leave the video id: a link ending "?v=abc123" becomes
        // "abc123". A link in any other form passes through unchanged, and the embed address below
        // is then built from the whole string.
        String videoURL_id = videoURL_source.replace("https://www.youtube.com/watch?v=","");

        txtURL = videoURL_source;

        //-----------------check of phone internet connectivity--------------------
        ConnectivityManager cm = (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the check below treats
        // that as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            //have internet
            String embeddedFrame = "https://www.youtube.com/embed/"+videoURL_id;
            // The id is appended to the embed-page prefix, so "abc123" loads the embed page for
            // that id.
            mWebView.loadUrl(embeddedFrame);

        }else   //no internet
        {
            // onPageFinished does not fire without a network, so the progress bar is hidden here.
            mWebView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }


    class Browser_home extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, including later navigations inside the WebView; once
            // the bar is hidden, it stays hidden.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);

        }
    }

    /**
     * Switches the WebView's video into a fullscreen overlay and back. onShowCustomView saves the
     * system UI flags, the requested orientation and the callback before covering the window, and
     * onHideCustomView restores them from the same fields, so the two calls must alternate.
     */
    public class MyChrome extends WebChromeClient{

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome(){}

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // Returns null while no fullscreen view is showing, which leaves the WebView's default
            // poster in place. During fullscreen it decodes the video_poster drawable.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        @Override
        public void onHideCustomView()
        {
            //UIX
            RelativeLayout layout = findViewById(R.id.webViewLayout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            //Convert 250dp to pixels
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
            // Changes the layout's existing LayoutParams object in place, taking the player area
            // back from the MATCH_PARENT set in onShowCustomView to 250dp.
            params.height = pixel;

            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            // Tells the WebView that the fullscreen view is gone so it can return to inline
            // display.
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View pView, CustomViewCallback pViewCallback)
        {
            // A show request while a view is already up is handled as a hide, so no fullscreen
            // view remains and pView is not shown.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }

            //UIX
            RelativeLayout layout = findViewById(R.id.webViewLayout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            this.mCustomView = pView;
            // Saved before the flags and orientation change, so onHideCustomView can put them
            // back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = pViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Hides the status and navigation bars. IMMERSIVE keeps them hidden until the user
            // swipes in from an edge, and the LAYOUT flags let content draw where the bars were.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    //-------------------ADS MOB AD BANNER-------------------------------------
    public void showAds() {
        // The banner loads once, from onCreate.
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    //---------------AD INTERSTITIAL-----------------------
    private void showAdWithDelay() {
        // A Handler created on the main thread posts back to it; with a delay of 0, the check runs
        // on a later pass of the loop rather than inside the caller.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if interstitial ad has loaded
                if (mInterstitialAd.isLoaded())
                {
                    // The ad shows only while the activity is resumed; a loaded ad that misses
                    // this window stays loaded for the next call.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    {
                        //Show the ad if it's ready. Otherwise load the ad again
                        mInterstitialAd.show();
                        Log.d("TAG", "The interstitial WAS loaded yet.");
                    }
                }
                else
                {
                    // No ad is ready, so a new load is requested for later calls and nothing is
                    // shown now.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null)
        {
            // Stops playback and page scripts while the activity is in the background; pauseTimers
            // acts on every WebView in the process, and onResume undoes both.
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null)
        {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The ad check is queued before the activity closes; super.onBackPressed already finishes
        // the activity, and finish() asks again.
        showAdWithDelay();
        super.onBackPressed();
        finish();
    }
}
