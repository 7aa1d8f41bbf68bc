package com.drarafen.library.sdk.model;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * A list of channels that makes user and playlist channels as it adds them.
 */
@Keep
public interface ITVChannelsList {

    ArrayList<ITVChannel> getChannels();

    ITVChannel addChannel(String name, String url, int channelNumber);

    ITVChannel addChannel(String name, String url, int channelNumber, String playlistUrl, String playlistCountry, String playListCat, String playlistLang);

    void addChannel(ITVChannel channel);

    void clear();
}
