/*
 * Copies referral parameters out of a JSON object into fields when constructed, putting a default
 * in place of each missing key, and exposes them through plain getters. Channel number, position
 * and timestamp are kept as strings, not parsed.
 */
package app.recordtv.library.models;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class Referral {
    /**
     * Fields are package-private, so other classes in this package can read them directly as well
     * as through the getters.
     */
    String channelUrl;
    String channelName;
    String channelNumber;
    String position;
    String countryCode;
    String gpdate;
    String playlist_url;
    String playlist_name;
    String time_stamp;
    boolean is_first_session;

    public Referral(JSONObject referringParams) {
        channelUrl = referringParams.optString("channel_url", "");
        channelName = referringParams.optString("channel_name", "");
        // The position comes from the "category_id" key and is "0" when that key is absent.
        position = referringParams.optString("category_id", "0");
        playlist_url = referringParams.optString("playlist_url", "");
        playlist_name = referringParams.optString("playlist_name", "");
        countryCode = referringParams.optString("country", "");
        // Kept as text, with "-1" when the key is absent.
        channelNumber = referringParams.optString("channel_number", "-1");
        gpdate = referringParams.optString("gpdate", "");
        is_first_session = referringParams.optBoolean("is_first_session", false);
        // The default is the current time in epoch milliseconds as a decimal string. It is
        // computed on every construction, even when the key is present.
        time_stamp = referringParams.optString("time_stamp", String.valueOf(DateTime.now().getMillis()));
    }


    public String getTime_stamp() {
        return time_stamp;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getGpdate() {
        return gpdate;
    }

    public boolean is_first_session() {
        return is_first_session;
    }


    public String getPlaylist_name() {
        return playlist_name;
    }

    public String getPlaylist_url() {
        return playlist_url;
    }

    public String getPosition() {
        return position;
    }
}
