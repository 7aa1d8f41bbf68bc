/*
 * Read-only episode data: a number, string id, name, description and a long duration.
 */
package com.drarafen.library.sdk.model;

import android.support.annotation.Keep;

/**
 * The episode a timeline broadcasts.
 */
@Keep
public interface ITVEpisode {

    int getNumber();

    String getDescription();

    String getId();

    long getDuration();

    String getName();
}
