package com.drarafen.library.models;

import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Series details from JSON. The no-argument constructor leaves every field null.
 */
@Keep
public class Series {

    private String id;
    private String name;
    private String summary;
    private String description;

    public Series() {

    }

    /**
     * _id and name are required; if either is missing, parsing stops there and summary and
     * description stay null.
     */
    public Series(JSONObject seriesJSON) {
        try {
            this.id = seriesJSON.getString("_id");
            this.name = seriesJSON.getString("name");
            this.summary = seriesJSON.optString("summary");
            this.description = seriesJSON.optString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSummary() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

}
