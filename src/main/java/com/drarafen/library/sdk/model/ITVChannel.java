/*
 * Abstract model of a channel: subclasses supply its identity, stream and playlist details and its
 * list of timelines, and they also supply the compareTo that the raw Comparable needs, which sets
 * the order a sorted list of channels takes.
 */
package com.drarafen.library.sdk.model;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * A channel as the SDK's callers see it. Channels sort by their natural order, so lists of them can
 * be sorted directly.
 */
@Keep
public abstract class ITVChannel implements Comparable {

    public abstract String getName();

    public abstract int getNumber();

    public abstract String getUrl();

    public abstract String getCountryCode();

    public abstract String getCategory();

    public abstract boolean isPremium();

    public abstract boolean isLocal();

    public abstract boolean isYturl();

    public abstract boolean isPlayList();

    public abstract boolean isUserAdded();

    public abstract String getPlaylistUrl();

    public abstract String getPlayListCat();

    public abstract String getPlaylistCountry();

    public abstract String getPlaylistLang();

    public abstract ArrayList<ITVTimeline> getTimelines();

    public abstract void updateNumber(int newNumber);

    public abstract void update(String name, String url);

    /**
     * Takes playlistLang before playListCat, the reverse of ITVChannelsList.addChannel, so values
     * passed from one to the other must be swapped.
     */
    public abstract void update(String name, String url, String playlistUrl, String playlistCountry, String playlistLang, String playListCat);
}
