/*
 * Declares the operations the SDK facade calls on its backing client: initialization, asynchronous
 * loading of local or YouTube channel lists, clips and channel JSON, and synchronous lookups of
 * categories, timelines and episodes.
 */
package com.drarafen.library.sdk;

import android.support.annotation.Keep;

import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVEpisode;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

import rx.Observable;

@Keep
public interface InstantTVInterface {

    void initialize(String api_url);
    /**
     * The InstantTV constructor calls this two-argument form with the values given earlier to
     * configure.
     */
    void initialize(String api_url, String app_id);
    Observable<ArrayList<ITVChannel>> loadLocalChannel(String json_url);
    Observable<ArrayList<ITVChannel>> loadYTChannel(String countryCode);
    Observable<ArrayList<ITVClip>> loadClips(ITVChannel selectedChannel);
    ArrayList<ITVChannelCategory> getChannelCategories(String region);
    ITVTimeline getActiveTimeline(ITVChannel selectedChannel);
    ITVEpisode getActiveEpisode(ITVTimeline timeline);
    Observable<String> getChannelsJSON(String countryCode);




}
