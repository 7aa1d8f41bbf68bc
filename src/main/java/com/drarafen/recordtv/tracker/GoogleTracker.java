/*
 * Reports user actions to Google Analytics as category/action/label event hits, through one
 * Tracker built from the R.xml.app_tracker configuration. init creates the tracker and destroy
 * drops it. The ITracker methods map each action to one or two trackEvent calls inside try blocks.
 * It also offers screen-view and non-fatal exception reporting for callers that hold a
 * GoogleTracker directly.
 */
package com.drarafen.recordtv.tracker;

import android.app.Application;
import android.content.Context;

import app.recordtv.library.tracker.ITracker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.drarafen.recordtv.R;

public class GoogleTracker implements ITracker {
    /**
     * Null before init and after destroy. In that state trackEvent throws NullPointerException,
     * which the event methods catch, but trackScreenView and trackException have no catch and need
     * init to have run first.
     */
    private Tracker tracker;

    @Override
    public void init(Application application) {
        tracker = GoogleAnalytics.getInstance(application).newTracker(R.xml.app_tracker);
    }

    @Override
    public void destroy() {
        if (tracker != null) {
            tracker = null;
        }
    }

    private void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackScreenView(Context context, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Queued local hits are dispatched right after each screen view is sent.
        GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }

    public void trackException(Context context, Exception exception) {
        if (exception != null) {
            // A null exception sends nothing; otherwise the description is built from the current
            // thread's name and the exception, and the hit is always marked non-fatal.
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(context, null)
                                    .getDescription(Thread.currentThread().getName(), exception))
                    .setFatal(false)
                    .build()
            );
        }
    }

    @Override
    public void selectCountryBehaviour(String countryName) {
        try {
            trackEvent("Country", "Selected", countryName);
        } catch (Exception e) {
        }
    }

    @Override
    public void selectChannelBehaviour(String channelName) {
        try {
            trackEvent("Channel", "Viewed", channelName);
        } catch (Exception e) {
        }
    }

    @Override
    public void addChannelBehaviour(String channelName, String url) {
        try {
            trackEvent("Channel Name", "Added", channelName);
            // Two separate hits are sent, one labelled with the name and one with the URL; if the
            // first throws, the second is skipped.
            trackEvent("Channel URL", "Added", url);
        } catch (Exception e) {

        }
    }

    @Override
    public void editChannelBehaviour(String channelName, String url) {
        try {
            // Name and URL are packed into one label; for example, channel "News" with URL "u1"
            // gives the label "name : News url : u1".
            trackEvent("Channel", "Edited", "name : " + channelName + " url : " + url);
        } catch (Exception e) {

        }
    }

    @Override
    public void addPlaylistBehaviour(String playlistUrl) {
        try {
            trackEvent("Playlist", "Added", playlistUrl);
        } catch (Exception e) {
        }
    }

    @Override
    public void shareChannelBehaviour(String channelName) {
        try {
            trackEvent("Channel", "Shared", channelName);
        } catch (Exception e) {
        }
    }
}
