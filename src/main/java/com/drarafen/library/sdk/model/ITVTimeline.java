package com.drarafen.library.sdk.model;

import android.support.annotation.Keep;

import com.google.api.client.util.DateTime;

/**
 * One slot of a channel's schedule and its episode.
 */
@Keep
public interface ITVTimeline {

    DateTime getStart();

    DateTime getStop();

    ITVEpisode getEpisode();
}
