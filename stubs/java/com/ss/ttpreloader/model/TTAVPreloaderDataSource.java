/* Stand-in for the video preloader com.ss.ttpreloader (TTAVPreloader, not served): only the members this app calls. */
package com.ss.ttpreloader.model;

/** Gives the play info url for a video id, for tasks added without a url. */
public interface TTAVPreloaderDataSource {
    String apiForFetcher(String videoId);
}
