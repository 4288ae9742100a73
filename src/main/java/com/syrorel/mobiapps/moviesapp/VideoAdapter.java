/*
 * Binds a list of videos to RecyclerView rows, each with an embedded WebView player and detail
 * texts. The player HTML comes from the YouTubeVideos list, and the texts come from parallel
 * string arrays indexed by the same row position. Every array must therefore be at least as long
 * as the list, whose size sets the row count. Each VideoViewHolder routes play-button clicks to
 * one ClickListener held in a static field. WebViews pause when their row leaves the window and
 * resume when it returns.
 */
package com.syrorel.mobiapps.moviesapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private static LayoutInflater inflater = null;
    ProgressBar progressBar;
    Context context;
    /**
     * Set to the most recently inflated row in onCreateViewHolder, and read by VideoViewHolder's
     * field initialiser and constructor, so each holder must be built right after its row is
     * inflated.
     */
    public View view;
    /**
     * Overwritten by every new holder, so it refers to the WebView of the last holder created.
     */
    public WebView videoWebItem;
    List<YouTubeVideos> youtubeVideoList;
    public VideoViewHolder holderX;
    /**
     * Static, so setOnItemClickListener on any VideoAdapter replaces the listener used by the
     * holders of every adapter.
     */
    private static ClickListener clickListener;
    String[] arrTitle;
    String[] arrImages;
    String[] arrRating;
    String[] arrCategory;
    String[] arrDate;
    String[] arrRuntime;
    String[] arrGenre;
    String[] arrCountry;
    String[] arrStarring;
    String[] arrSeasonEpisode;
    String[] arrDirector;
    String[] arrDescription;

    //========interface================
    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    public VideoAdapter(){}

    /**
     * Arrays are kept by reference, so later changes the caller makes to them show on the next
     * bind.
     */
    public VideoAdapter(List<YouTubeVideos> movieList,
                        String[] ar_title,
                        String[] ar_images,
                        String[] ar_rating,
                        String[] ar_category,
                        String[] ar_dates,
                        String[] ar_runtime,
                        String[] ar_genre,
                        String[] ar_country,
                        String[] ar_starring,
                        String[] ar_seasonepisode,
                        String[] ar_director,
                        String[] ar_description){
        this.youtubeVideoList = movieList;
        this.arrTitle = ar_title;
        this.arrImages = ar_images;
        this.arrRating = ar_rating;
        this.arrCategory = ar_category;
        this.arrDate = ar_dates;
        this.arrRuntime = ar_runtime;
        this.arrGenre = ar_genre;
        this.arrCountry = ar_country;
        this.arrStarring = ar_starring;
        this.arrSeasonEpisode = ar_seasonepisode;
        this.arrDirector = ar_director;
        this.arrDescription = ar_description;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.view_listitem_video, viewGroup, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int i)
    {
        WebView wv = videoViewHolder.itemView.findViewById(R.id.videoWebView);
        wv.getSettings();
        // A fully transparent background lets the row show through until the page draws.
        wv.setBackgroundColor(0x00000000);

        // loadData renders the string itself as HTML in UTF-8, so the value from getVideoUrl is
        // used as page markup rather than fetched as an address.
        videoViewHolder.videoWeb.loadData(youtubeVideoList.get(i).getVideoUrl(), "text/html", "utf-8");

        // Every array uses the same row index: row 3 reads arrTitle[3] and
        // youtubeVideoList.get(3).
        videoViewHolder.text_title.setText(arrTitle[i]);
        videoViewHolder.text_rating.setText("Imdb: "+arrRating[i]);
        videoViewHolder.text_category.setText("Category: "+arrCategory[i]);
        videoViewHolder.text_date.setText("Release Date: "+arrDate[i]);
        videoViewHolder.text_runtime.setText("Running Time: "+arrRuntime[i]);
        videoViewHolder.text_genre.setText("Genre: "+arrGenre[i]);
        videoViewHolder.text_director.setText("Director: "+arrDirector[i]);
        videoViewHolder.text_country.setText("Country: "+arrCountry[i]);
        videoViewHolder.text_starring.setText("Starring: "+arrStarring[i]);
        videoViewHolder.text_seasonepisode.setText("Episodes: "+arrSeasonEpisode[i]);
        videoViewHolder.text_preview.setText("Description: "+arrDescription[i]);

    }

    @Override
    public int getItemCount() {

        // The row count comes from the list alone; the arrays are not checked against it.
        return youtubeVideoList.size();
    }


    public void setOnItemClickListener(ClickListener clickListener) {
        VideoAdapter.clickListener = clickListener;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        TextView text_title;
        TextView text_rating;
        TextView text_category;
        TextView text_date;
        TextView text_runtime;
        TextView text_genre;
        TextView text_director;
        TextView text_country;
        TextView text_starring;
        TextView text_seasonepisode;
        TextView text_preview;
        ImageView img_poster;

        WebView videoWeb;
        /**
         * Field initialisers run after super(viewItem) and before the constructor body, so this
         * reads the adapter's view field, which is viewItem when the holder is created from
         * onCreateViewHolder.
         */
        ImageButton playButton = view.findViewById(R.id.play_button);

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) for a row removed but not
            // yet laid out; the listener receives that value as it is.
            clickListener.onItemClick(getAdapterPosition(), view);
        }
        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public VideoViewHolder(View viewItem) {
            super(viewItem);
            playButton.setOnClickListener(this);
            playButton.setOnLongClickListener(this);

            // progressBar is a single adapter field, so each new holder overwrites it. Browser_home
            // hides the spinner beside the WebView that finished instead.
            progressBar = view.findViewById(R.id.progressbar);
            progressBar.setVisibility(View.VISIBLE);

            text_title = view.findViewById(R.id.txtTitle);
            text_rating = view.findViewById(R.id.txtRating);
            text_category = view.findViewById(R.id.txtCategory);
            text_date = view.findViewById(R.id.txtDate);
            text_runtime = view.findViewById(R.id.txtRuntime);
            text_genre = view.findViewById(R.id.txtGenre);
            text_director = view.findViewById(R.id.txtDirector);
            text_country = view.findViewById(R.id.txtCountry);
            text_starring = view.findViewById(R.id.txtStarring);
            text_seasonepisode = view.findViewById(R.id.txtSeasonsEpisodes);
            text_preview = view.findViewById(R.id.txtPreview);

            //----------------webView--------------------------------
            videoWeb = viewItem.findViewById(R.id.videoWebView);
            videoWebItem = viewItem.findViewById(R.id.videoWebView);
            // Only this client hides the row's spinner. It is set through videoWebItem, which at
            // this point is the same WebView as videoWeb.
            videoWebItem.setWebViewClient(new Browser_home());

            videoWeb.setWebChromeClient(new WebChromeClient());

            videoWeb.getSettings().setJavaScriptEnabled(true);

            videoWeb.setWebChromeClient(new WebChromeClient()
            {

            });
        }
    }

    class Browser_home extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ((View) view.getParent()).findViewById(R.id.progressbar).setVisibility(View.GONE);
            super.onPageFinished(view, url);

        }
    }

    @Override
    public void onViewDetachedFromWindow(VideoViewHolder video) {
        super.onViewDetachedFromWindow(video);
        // Pauses the WebView's media while its row is off screen; onViewAttachedToWindow resumes
        // it when the row is shown again, including after the row has been recycled.
        video.videoWeb.onPause();
    }
    @Override
    public void onViewAttachedToWindow(VideoAdapter.VideoViewHolder video) {
        super.onViewAttachedToWindow(video);
        video.videoWeb.onResume();
    }

}
