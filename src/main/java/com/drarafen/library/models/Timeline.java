/*
 * Schedule slot that links a start and stop time to an Episode. It is parsed from server JSON, or
 * built empty and filled through setAsLocal or setUserAdd for channels without a schedule, which
 * leave start, stop and id null.
 */
package com.drarafen.library.models;

import android.support.annotation.Keep;
import android.util.Log;

import com.google.api.client.util.DateTime;
import com.drarafen.library.sdk.model.ITVEpisode;
import com.drarafen.library.sdk.model.ITVTimeline;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Timeline implements ITVTimeline {

    private String id;
    private DateTime start;
    private DateTime stop;
    private ITVEpisode episode;

    public Timeline() {

    }

    public Timeline(JSONObject timelineJSON) {
        try {
            this.id = timelineJSON.getString("_id");
            // The strings go to the Google API client DateTime string constructor, which expects
            // RFC 3339 text.
            this.start = new DateTime(timelineJSON.getString("start"));
            this.stop = new DateTime(timelineJSON.getString("stop"));
            // The episode is parsed last, so if it is missing, id, start and stop are already set
            // while episode stays null.
            this.episode = new Episode(timelineJSON.getJSONObject("episode"));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("INIT TIMELINE ERROR", e.getMessage());
        }
    }

    /**
     * Passes name as both name and url, so the Episode description shows the label.
     */
    public void setAsLocal(int number, String name) {
        Episode episode = new Episode();
        episode.setAsLocal(number, name, name);
        this.episode = episode;
    }

    /**
     * Unlike setAsLocal, this passes the stream url, so the Episode description holds the url.
     */
    public void setUserAdd(int number, String name, String url) {
        Episode episode = new Episode();
        episode.setAsLocal(number, name, url);
        this.episode = episode;
    }

    @Override
    public DateTime getStop() {
        return stop;
    }

    @Override
    public DateTime getStart() {
        return start;
    }

    public String getId() {
        return id;
    }

    @Override
    public ITVEpisode getEpisode() {
        return episode;
    }
}
