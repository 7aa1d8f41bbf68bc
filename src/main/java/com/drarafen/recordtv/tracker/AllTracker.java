/*
 * Fans each tracking call out to four analytics backends, so callers hold one ITracker instead of
 * four. Every method passes the same arguments to each delegate in the same order: Splunk,
 * CleverTap, Google, then Flurry. Each delegate keeps its own state and decides for itself whether
 * an event is sent. Init must therefore run before events reach backends that need a client
 * instance, and destroy releases those instances.
 */
package com.drarafen.recordtv.tracker;

import android.app.Application;

import app.recordtv.library.tracker.ITracker;

/**
 * Passes every ITracker call to four trackers in a fixed order.
 */
public class AllTracker implements ITracker {

    /**
     * The four delegates are created with this object and never replaced, so each one sees the
     * full init, event and destroy sequence issued through this class.
     */
    private SplunkTracker splunkTracker = new SplunkTracker();
    private CleverTapTracker cleverTapTracker = new CleverTapTracker();
    private GoogleTracker googleTracker = new GoogleTracker();
    private FlurryTracker flurryTracker = new FlurryTracker();


    @Override
    public void init(Application application) {
        // Calls run one after another on the caller's thread, so an exception escaping one
        // delegate skips the ones after it; for example, an uncaught failure in GoogleTracker.init
        // leaves FlurryTracker uninitialised.
        splunkTracker.init(application);
        cleverTapTracker.init(application);
        googleTracker.init(application);
        flurryTracker.init(application);
    }

    @Override
    public void destroy() {
        splunkTracker.destroy();
        cleverTapTracker.destroy();
        googleTracker.destroy();
        flurryTracker.destroy();
    }


    @Override
    public void selectCountryBehaviour(String countryName) {
        splunkTracker.selectCountryBehaviour(countryName);
        cleverTapTracker.selectCountryBehaviour(countryName);
        googleTracker.selectCountryBehaviour(countryName);
        flurryTracker.selectCountryBehaviour(countryName);
    }

    @Override
    public void selectChannelBehaviour(String channelName) {
        splunkTracker.selectChannelBehaviour(channelName);
        cleverTapTracker.selectChannelBehaviour(channelName);
        googleTracker.selectChannelBehaviour(channelName);
        flurryTracker.selectChannelBehaviour(channelName);
    }

    @Override
    public void addChannelBehaviour(String channelName, String url) {
        splunkTracker.addChannelBehaviour(channelName, url);
        cleverTapTracker.addChannelBehaviour(channelName, url);
        googleTracker.addChannelBehaviour(channelName, url);
        flurryTracker.addChannelBehaviour(channelName, url);
    }

    @Override
    public void editChannelBehaviour(String channelName, String url) {
        splunkTracker.editChannelBehaviour(channelName, url);
        cleverTapTracker.editChannelBehaviour(channelName, url);
        googleTracker.editChannelBehaviour(channelName, url);
        flurryTracker.editChannelBehaviour(channelName, url);
    }

    @Override
    public void addPlaylistBehaviour(String playlistUrl) {
        splunkTracker.addPlaylistBehaviour(playlistUrl);
        cleverTapTracker.addPlaylistBehaviour(playlistUrl);
        googleTracker.addPlaylistBehaviour(playlistUrl);
        flurryTracker.addPlaylistBehaviour(playlistUrl);
    }

    @Override
    public void shareChannelBehaviour(String channelName) {
        splunkTracker.shareChannelBehaviour(channelName);
        cleverTapTracker.shareChannelBehaviour(channelName);
        googleTracker.shareChannelBehaviour(channelName);
        flurryTracker.shareChannelBehaviour(channelName);
    }
}
