/*
 * Sends the app's user actions to CleverTap as named events, each with a map of properties. init
 * registers the activity lifecycle callback and then obtains the CleverTapAPI instance into a
 * field. Every event method checks isCleverTapInit, builds a fresh HashMap and pushes one event.
 * Events are dropped without error if the instance could not be obtained, after destroy, or while
 * Config.clevertap_status is false.
 */
package com.drarafen.recordtv.tracker;

import android.app.Application;

import app.recordtv.library.tracker.ITracker;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import app.recordtv.library.controllers.Config;

import java.util.HashMap;

public class CleverTapTracker implements ITracker {


    /**
     * Stays null when getInstance throws, which keeps every event method from reaching the SDK.
     */
    private CleverTapAPI cleverTapAPI = null;

    @Override
    public void init(Application application) {
        // This sits outside the try, so the callback is registered even when getInstance then
        // fails.
        ActivityLifecycleCallback.register(application);
        try {
            cleverTapAPI = CleverTapAPI.getInstance(application);
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Clearing the field makes isCleverTapInit false, so later events are skipped until init
        // runs again.
        if (cleverTapAPI != null)
            cleverTapAPI = null;
    }

    private boolean isCleverTapInit() {
        // Both conditions are read on each event, so Config.clevertap_status can turn sending off
        // and on at runtime without re-initialising.
        return (cleverTapAPI != null && Config.clevertap_status);
    }

    @Override
    public void selectCountryBehaviour(String countryName) {
        try {
            if (isCleverTapInit()) {
                HashMap<String, Object> countryView = new HashMap<>();
                // Properties are keyed by display strings; for example, selecting "India" pushes
                // "Country Selected" with {"Country Name": "India"}.
                countryView.put("Country Name", countryName);
                cleverTapAPI.event.push("Country Selected", countryView);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void selectChannelBehaviour(String channelName) {
        try {
            if (isCleverTapInit()) {
                HashMap<String, Object> channelView = new HashMap<>();
                channelView.put("Channel Name", channelName);
                cleverTapAPI.event.push("Channel Viewed", channelView);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void addChannelBehaviour(String channelName, String url) {
        try {
            if (isCleverTapInit()) {
                HashMap<String, Object> channelAdd = new HashMap<>();
                channelAdd.put("Channel Name", channelName);
                channelAdd.put("Channel URL", url);
                cleverTapAPI.event.push("Channel Added", channelAdd);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void editChannelBehaviour(String channelName, String url) {
        try {
            if (isCleverTapInit()) {
                HashMap<String, Object> channelEdit = new HashMap<>();
                channelEdit.put("Channel Name", channelName);
                channelEdit.put("Channel URL", url);
                cleverTapAPI.event.push("Channel Edited", channelEdit);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void addPlaylistBehaviour(String playlistUrl) {
        try {
            if (isCleverTapInit()) {
                HashMap<String, Object> playlistAdd = new HashMap<>();
                playlistAdd.put("Playlist URL", playlistUrl);
                cleverTapAPI.event.push("Playlist Added", playlistAdd);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void shareChannelBehaviour(String channelName) {
        try {
            if (isCleverTapInit()) {
                HashMap<String, Object> channelShare = new HashMap<>();
                channelShare.put("Channel Name", channelName);
                cleverTapAPI.event.push("Channel Shared", channelShare);
            }
        } catch (Exception e) {
        }
    }
}
