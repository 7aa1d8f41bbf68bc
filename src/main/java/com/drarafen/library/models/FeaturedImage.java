package com.drarafen.library.models;

import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image reference where path is required and title is optional.
 */
@Keep
public class FeaturedImage {
    private final String title;
    private String path;

    /**
     * A missing "path" throws to the caller instead of leaving a half-built object. A missing
     * title becomes an empty string.
     */
    FeaturedImage(JSONObject jsonObject) throws JSONException {
        this.title = jsonObject.optString("title");
        this.path = jsonObject.getString("path");
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

}
