package com.drarafen.library.sdk.model;

import android.support.annotation.Keep;

/**
 * One clip of an episode; durations and in points are in milliseconds.
 */
@Keep
public interface ITVClip {

    String getAuthor();

    String getName();

    long getDuration();

    String getCode();

    long getInPoint();

    String getThumbnail();

    ITVTimeline getTimeline();
}
