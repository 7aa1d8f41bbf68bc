/*
 * Keeps an ordered list of channels. The addChannel overloads build user-added or playlist Channel
 * objects, append them and return them so the caller can use the new entry.
 */
package com.drarafen.library.models;

import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelsList;

import java.util.ArrayList;

public class ChannelList implements ITVChannelsList {
    private ArrayList<ITVChannel> channels;

    public ChannelList() {
        channels = new ArrayList<>();
    }

    @Override
    public ArrayList<ITVChannel> getChannels() {
        // The backing list itself is returned, so changes the caller makes show up here and clear
        // empties it for every holder.
        return channels;
    }

    @Override
    public ITVChannel addChannel(String name, String url, int channelNumber) {
        Channel channel = new Channel(name, url, channelNumber);
        channels.add(channel);
        return channel;
    }

    @Override
    public ITVChannel addChannel(String name, String url, int channelNumber, String playlistUrl, String playlistCountry, String playListCat, String playlistLang) {
        Channel channel = new Channel(name, url, channelNumber, playlistUrl, playlistCountry, playListCat, playlistLang);
        channels.add(channel);
        return channel;
    }

    @Override
    public void addChannel(ITVChannel channel) {
        channels.add(channel);
    }

    @Override
    public void clear() {
        channels.clear();
    }
}
