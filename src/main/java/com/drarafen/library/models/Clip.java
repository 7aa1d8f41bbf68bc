/*
 * Video clip model parsed from JSON in one of two layouts, with accessors for the fields the
 * player needs. The timeline field is not read from JSON; the caller attaches it later through
 * setTimeline to link a live broadcast to its show.
 */
package com.drarafen.library.models;

import android.support.annotation.Keep;
import android.util.Log;

import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVTimeline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Clip implements ITVClip {

    private String id;
    private String author;
    private String name;
    private long duration;
    private boolean liveBroadcast;
    private String provider;
    /**
     * Starts as an empty string so a parse failure before "code" still leaves a non-null code.
     */
    private String code = "";
    private long inPoint;
    private long outPoint;
    private String thumbnail;
    private JSONArray tags;

    public ITVTimeline timeline;//The timeline of the tv show which the live broadcast belongs


    /**
     * Flat layout, where every field sits on the object itself. Each key is required: the first
     * missing one throws, fields read before it keep their values, and the rest keep their
     * defaults. Thumbnail is never set by this constructor.
     */
    public Clip(JSONObject clipsObject, int numberIn) {
        try {

            this.id = clipsObject.getString("_id");

            this.author = clipsObject.getString("author");
            this.name = clipsObject.getString("name");
            // The ints read for duration, inPoint and outPoint are widened into long fields.
            this.duration = clipsObject.getInt("duration");

            this.liveBroadcast = clipsObject.getBoolean("liveBroadcast");
            this.provider = clipsObject.getString("provider");
            this.code = clipsObject.getString("code");
            this.inPoint = clipsObject.getInt("inPoint");
            this.outPoint = clipsObject.getInt("outPoint");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nested layout: _id, inPoint and outPoint come from the outer object, while the other fields
     * come from its "clip" sub-object, and the author name comes from a further "author" object.
     * Any missing key stops parsing at that point and leaves the later fields at their defaults.
     */
    public Clip(JSONObject object) {

        try {
            this.id = object.getString("_id");
            this.author = object.getJSONObject("clip").getJSONObject("author").getString("name");
            this.name = object.getJSONObject("clip").getString("name");
            this.duration = object.getJSONObject("clip").getInt("duration");
            this.liveBroadcast = object.getJSONObject("clip").getBoolean("liveBroadcast");
            this.provider = object.getJSONObject("clip").getString("provider");
            this.code = object.getJSONObject("clip").getString("code");
            this.inPoint = object.getInt("inPoint");
            this.outPoint = object.getInt("outPoint");
            this.thumbnail = object.getJSONObject("clip").getString("thumbnail");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ERROR WHEN PARSING CLIP", e.getMessage());
        }

    }

    public String getId() {
        return id;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public boolean isLiveBroadcast() {
        return liveBroadcast;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public JSONArray getTags() {
        return tags;
    }

    @Override
    public ITVTimeline getTimeline() {
        return this.timeline;
    }

    public void setTimeline(ITVTimeline timeline) {
        this.timeline = timeline;
    }
}
