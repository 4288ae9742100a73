package com.syrorel.mobiapps.moviesapp;

/**
 * One row of the Videos screen: the iframe HTML that VideoAdapter loads into the row's WebView.
 */
public class YouTubeVideos {

    String videoUrl;

    public YouTubeVideos(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
