package com.drarafen.library.models;

import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image reference that never throws when it is built.
 */
@Keep
public class Thumbnail {

    private String title;
    private String path;

    /**
     * If "path" is missing, the exception is swallowed, path stays null and title keeps what
     * optString returned.
     */
    public Thumbnail(JSONObject thumbNailJSON) {
        try {
            this.title = thumbNailJSON.optString("title");
            this.path = thumbNailJSON.getString("path");
        } catch (JSONException ignored) {
        }
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
