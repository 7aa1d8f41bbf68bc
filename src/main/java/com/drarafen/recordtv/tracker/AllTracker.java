package com.drarafen.recordtv.tracker;

import android.app.Application;

import app.recordtv.library.tracker.ITracker;

/**
 * Passes every ITracker call to four trackers in a fixed order. flurryTracker holds a
 * SplunkTracker and mintTracker holds a FlurryTracker.
 */
public class AllTracker implements ITracker {

    private SplunkTracker flurryTracker = new SplunkTracker();
    private CleverTapTracker cleverTapTracker = new CleverTapTracker();
    private GoogleTracker googleTracker = new GoogleTracker();
    private FlurryTracker mintTracker = new FlurryTracker();


    @Override
    public void init(Application application) {
        // These calls run in sequence with no catch here. An exception escaping one init skips the
        // trackers after it, and GoogleTracker.init has no try block of its own.
        flurryTracker.init(application);
        cleverTapTracker.init(application);
        googleTracker.init(application);
        mintTracker.init(application);
    }

    @Override
    public void destroy() {
        // Only CleverTapTracker and GoogleTracker do anything here. Both drop their reference, so
        // later events are skipped or fail inside their own catch blocks.
        flurryTracker.destroy();
        cleverTapTracker.destroy();
        googleTracker.destroy();
        mintTracker.destroy();
    }


    @Override
    public void selectCountryBehaviour(String countryName) {
        flurryTracker.selectCountryBehaviour(countryName);
        cleverTapTracker.selectCountryBehaviour(countryName);
        googleTracker.selectCountryBehaviour(countryName);
        mintTracker.selectCountryBehaviour(countryName);
    }

    @Override
    public void selectChannelBehaviour(String channelName) {
        flurryTracker.selectChannelBehaviour(channelName);
        cleverTapTracker.selectChannelBehaviour(channelName);
        googleTracker.selectChannelBehaviour(channelName);
        mintTracker.selectChannelBehaviour(channelName);
    }

    @Override
    public void addChannelBehaviour(String channelName, String url) {
        flurryTracker.addChannelBehaviour(channelName, url);
        cleverTapTracker.addChannelBehaviour(channelName, url);
        googleTracker.addChannelBehaviour(channelName, url);
        mintTracker.addChannelBehaviour(channelName, url);
    }

    @Override
    public void editChannelBehaviour(String channelName, String url) {
        flurryTracker.editChannelBehaviour(channelName, url);
        cleverTapTracker.editChannelBehaviour(channelName, url);
        googleTracker.editChannelBehaviour(channelName, url);
        mintTracker.editChannelBehaviour(channelName, url);
    }

    @Override
    public void addPlaylistBehaviour(String playlistUrl) {
        flurryTracker.addPlaylistBehaviour(playlistUrl);
        cleverTapTracker.addPlaylistBehaviour(playlistUrl);
        googleTracker.addPlaylistBehaviour(playlistUrl);
        mintTracker.addPlaylistBehaviour(playlistUrl);
    }

    @Override
    public void shareChannelBehaviour(String channelName) {
        flurryTracker.shareChannelBehaviour(channelName);
        cleverTapTracker.shareChannelBehaviour(channelName);
        googleTracker.shareChannelBehaviour(channelName);
        mintTracker.shareChannelBehaviour(channelName);
    }
}
