package com.drarafen.library.sdk.model;

import android.support.annotation.Keep;

import com.drarafen.library.models.Channel;

import java.util.ArrayList;

/**
 * A named group of channels with its number range.
 */
@Keep
public interface ITVChannelCategory {

    ArrayList<ITVChannel> getChannels();

    void addChannel(Channel channel);

    String getName();

    String getNumber();
}
