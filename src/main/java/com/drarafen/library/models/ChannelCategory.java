/*
 * Groups channels under a name and a display range of one hundred channel numbers, derived from
 * the number given at creation.
 */
package com.drarafen.library.models;

import android.support.annotation.Keep;

import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;

import java.util.ArrayList;

@Keep
public class ChannelCategory implements ITVChannelCategory {
    private final String name;
    private final String number;
    private final ArrayList<ITVChannel> channels;

    public ChannelCategory(String name, int number) {
        // Integer division rounds toward zero, so 237 gives "200 - 299" and 42 gives "0 - 99".
        int fromNumber = (number / 100) * 100;
        int toNumber = fromNumber + 99;
        this.number = String.format("%d - %d", fromNumber, toNumber);
        this.name = name;
        this.channels = new ArrayList<>();
    }

    @Override
    public ArrayList<ITVChannel> getChannels() {
        return channels;
    }

    @Override
    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    /**
     * Equality depends on the name alone, so two categories with the same name but different
     * ranges or channel lists compare equal.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof ChannelCategory &&
                this.name.compareTo(((ChannelCategory) object).getName()) == 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNumber() {
        return number;
    }
}
