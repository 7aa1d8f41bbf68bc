/*
 * Episode model, filled either from server JSON or by setAsLocal for synthetic timelines that
 * describe a user or local channel. Only name is required in the JSON; the other keys fall back to
 * optString, optInt or optLong defaults.
 */
package com.drarafen.library.models;

import android.support.annotation.Keep;
import android.util.Log;

import com.google.api.client.util.DateTime;
import com.drarafen.library.sdk.model.ITVEpisode;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Episode implements ITVEpisode {

    private String id;
    private String name;
    private String description;
    private int number;
    private long duration;
    private String genre;
    private String subGenre;
    private DateTime firstAired;
    private Series series;
    private Thumbnail thumbnail;
    private boolean liveBroadcast;

    public Episode() {
    }

    public Episode(JSONObject episodeJSON) {
        try {
            // Passing null as the fallback makes a missing "_id" detectable below.
            this.id = episodeJSON.optString("_id", null);
            this.name = episodeJSON.getString("name");
            this.description = episodeJSON.optString("description");
            this.number = episodeJSON.optInt("number");
            this.duration = episodeJSON.optLong("duration");
            this.genre = episodeJSON.optString("genre");
            this.subGenre = episodeJSON.optString("subGenre");
            // A missing id falls back to the episode number as text, so number 7 gives id "7", or
            // "0" when number is also absent.
            if (this.id == null) {
                this.id = number + "";
            }
            // Always an empty Series, since the JSON is not read for series data.
            this.series = new Series();
            this.liveBroadcast = episodeJSON.optBoolean("liveBroadcast");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("EPISODE JSON ERROR", e.getMessage());
        }
    }

    /**
     * Description is assigned twice and ends up holding url. Timeline.setAsLocal passes the name
     * as url, so for local channels the description equals the name.
     */
    public void setAsLocal(int number, String name, String url) {
        this.number = number;
        this.description = name;
        this.name = name;
        this.description = url;
        this.series = new Series();
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public String getSubGenre() {
        return subGenre;
    }

    @Override
    public String getName() {
        return name;
    }

    public DateTime getFirstAired() {
        return firstAired;
    }

    public Series getSeries() {
        return series;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public boolean isLiveBroadcast() {
        return liveBroadcast;
    }
}
