/*
 * Channel model for the TV list. It is built from a server JSON object, from a user-entered name
 * and stream URL, or from a playlist entry, and can later be turned into a local stream by either
 * setChannelAsLocal overload. The non-JSON constructors, and each setChannelAsLocal overload that
 * completes, replace timelines with a single synthetic Timeline whose Episode carries the channel
 * number and a label. Code that reads timelines therefore gets one entry even when no schedule
 * exists. Channels sort by number through compareTo and are matched by stream URL in equals.
 */
package com.drarafen.library.models;

import android.support.annotation.Keep;
import android.util.Log;

import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Channel extends ITVChannel implements Comparable {

    private String id;
    private String countryCode;
    private String category;
    private boolean chatEnabled;
    private String chatRoomId;
    private boolean featured;
    private boolean premium;
    private FeaturedImage featuredImage;
    private String hash;
    private String name;
    public int number;
    private boolean onDemand;
    private String onDemandDescription;
    private String slug;
    private String summary;
    private Thumbnail thumbnail;
    private String visibility;
    /**
     * Set to true only by setChannelAsLocal(String), which the JSON constructor calls when a
     * non-empty "uri" is present.
     */
    private boolean yturl = false;
    private ArrayList<ITVTimeline> timelines;
    /**
     * True for user-added, playlist and device-local channels. The plain JSON constructor leaves
     * it false, including when a "uri" is present.
     */
    private boolean local = false;
    private String url;
    public boolean userAdded = false;
    private String playlistUrl;
    private String playListCat;
    private String playlistCountry;
    private String playlistLang;
    /**
     * Records how the channel was built. isPlayList does not read this flag; it checks whether
     * playlistUrl is null.
     */
    public boolean isPlaylist = false;

    public Channel() {

    }

    /**
     * User-added stream. The summary repeats the name, and the one Episode gets the name as its
     * name and the url as its description.
     */
    public Channel(String name, String url, int number) {
        this.number = number;
        this.category = "User Added";
        this.name = name;
        this.url = url;
        this.summary = name;
        this.local = true;
        this.userAdded = true;
        this.isPlaylist = false;
        Timeline timeline = new Timeline();
        timeline.setUserAdd(number, name, url);
        this.timelines = new ArrayList<>();
        timelines.add(timeline);
    }

    /**
     * The category argument is stored in playListCat, while category itself stays "User Added" so
     * the channel groups with the other entries the user added.
     */
    public Channel(String name, String url, int number, String playlistUrl, String country, String category, String language) {
        this.number = number;
        this.category = "User Added";
        this.name = name;
        this.url = url;
        this.summary = name;
        this.playlistUrl = playlistUrl;
        this.playlistCountry = country;
        this.playListCat = category;
        this.playlistLang = language;
        this.local = true;
        this.userAdded = true;
        this.isPlaylist = true;
        Timeline timeline = new Timeline();
        // The timeline label joins the three playlist fields, so "FR", "News" and "French" give
        // "FR - News - French". The Episode description gets url.
        timeline.setUserAdd(number, country+" - "+category+" - "+language, url);
        this.timelines = new ArrayList<>();
        timelines.add(timeline);
    }

    /**
     * "country" is read with getString, so it is the one required key here. If it is missing, the
     * catch runs with only id assigned, and every later field keeps its default, including a null
     * name and null timelines.
     */
    public Channel(JSONObject input) {
        Log.e("", "input: " + input);

        try {
            this.id = input.optString("_id");
            this.countryCode = input.getString("country");
            this.category = input.optString("category");
            this.chatEnabled = input.optBoolean("chatEnabled");

            this.featured = input.optBoolean("featured");
            this.premium = input.optBoolean("premium", false);
            this.hash = input.optString("hash");
            this.name = input.optString("name");
            this.number = input.optInt("number");
            this.onDemand = input.optBoolean("onDemand");
            this.onDemandDescription = input.optString("onDemandDescription");
            this.slug = input.optString("slug");
            this.summary = input.optString("summary");
            if (this.id != null) {
                this.id = this.number + "";
            }
            this.visibility = input.optString("visibility");

            // Without a "timelines" key the list stays null unless the "uri" branch below fills
            // it.
            if (input.has("timelines"))
                this.timelines = getDataFromJSONArray(input.optJSONArray("timelines"));

            // A non-empty uri makes this a direct stream and discards any parsed timelines in
            // favour of one synthetic entry.
            if (input.has("uri") && !input.optString("uri").equalsIgnoreCase(""))
                setChannelAsLocal(input.optString("uri", ""));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Channel error", e.getMessage());
        }
    }

    /**
     * Reads the current number and summary for the timeline label, so the caller must set them
     * first, as the JSON constructor does. The local flag is not changed here.
     */
    public void setChannelAsLocal(String url) {
        this.url = url;
        this.yturl = true;
        Timeline timeline = new Timeline();
        timeline.setAsLocal(number, summary);
        this.timelines = new ArrayList<>();
        timelines.add(timeline);
    }


    /**
     * Builds a device-local channel from a JSON object with "name" and "url". A "(Rec+Play)"
     * marker is removed from the name and the timeline is labelled "Rec & Play" instead. For
     * example, "Cam (Rec+Play)" gives the name "Cam " with its trailing space kept. If either key
     * is missing, number and category are already changed but timelines is left as it was.
     */
    public void setChannelAsLocal(JSONObject object, int number) {
        this.number = number;
        this.category = "Local";
        try {
            this.name = object.getString("name");
            String timelineLabel = name;
            if (name.contains("(Rec+Play)")) {
                timelineLabel = "Rec & Play";
                this.name = name.replace("(Rec+Play)", "");
            }
            this.url = object.getString("url");
            this.summary = name;
            this.local = true;
            this.userAdded = false;
            Timeline timeline = new Timeline();
            timeline.setAsLocal(number, timelineLabel);
            this.timelines = new ArrayList<>();
            timelines.add(timeline);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("SET CHANNEL LOCAL ERROR", e.getMessage());
        }
    }


    @Override
    public boolean isYturl() {
        return yturl;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public boolean isFeatured() {
        return featured;
    }

    @Override
    public boolean isPremium() {
        return premium;
    }

    public FeaturedImage getFeaturedImage() {
        return featuredImage;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNumber() {
        return number;
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public String getOnDemandDescription() {
        return onDemandDescription;
    }

    public String getSlug() {
        return slug;
    }

    public String getSummary() {
        return summary;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public String getVisibility() {
        return visibility;
    }


    @Override
    public String getPlaylistUrl() {
        return playlistUrl;
    }


    /**
     * Argument order is name, url, playlistUrl, country, lang, cat, which differs from the
     * playlist constructor. Only the fields change; the timeline label built at construction stays
     * as it was.
     */
    @Override
    public void update(String name, String url, String playlistUrl, String playlistCountry, String playlistLang, String playListCat) {
        setName(name);
        setUrl(url);
        setPlaylistUrl(playlistUrl);
        setPlayListCat(playListCat);
        setPlaylistLang(playlistLang);
        setPlaylistCountry(playlistCountry);
    }

    public void setPlaylistUrl(String playlistUrl) {
        this.playlistUrl = playlistUrl;
    }

    @Override
    public String getPlayListCat() {
        return playListCat;
    }

    public void setPlayListCat(String playListCat) {
        this.playListCat = playListCat;
    }

    @Override
    public String getPlaylistCountry() {
        return playlistCountry;
    }

    public void setPlaylistCountry(String playlistCountry) {
        this.playlistCountry = playlistCountry;
    }

    @Override
    public String getPlaylistLang() {
        return playlistLang;
    }

    public void setPlaylistLang(String playlistLang) {
        this.playlistLang = playlistLang;
    }


    @Override
    public ArrayList<ITVTimeline> getTimelines() {
        return timelines;
    }

    /**
     * Parses timeline objects in array order. If one element is not a JSON object, getJSONObject
     * throws, the loop stops, and the entries parsed so far are returned. With three elements and
     * a bad second one, the result holds one Timeline.
     */
    private ArrayList<ITVTimeline> getDataFromJSONArray(JSONArray timelinesArray) {
        ArrayList<ITVTimeline> timelines = new ArrayList<>();
        try {
            for (int i = 0; i < timelinesArray.length(); i++) {
                JSONObject current = timelinesArray.getJSONObject(i);
                if (current != null) {
                    timelines.add(new Timeline(current));
                }
            }
        } catch (JSONException e) {
            Log.e("Timeline channel error", e.getMessage());
        }
        return timelines;
    }

    /**
     * Orders ascending by channel number, so channel 5 against 12 gives a negative result. A null
     * or a non-Channel argument always returns 1.
     */
    @Override
    public int compareTo(Object another) {
        if (another == null || !(another instanceof Channel))
            return 1;

        Channel ch = (Channel) another;

        return Integer.valueOf(this.getNumber()).compareTo(ch.getNumber());

    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof Channel) {
            String otherUrl = ((Channel) object).url;
            // Identity is the stream URL. Channels without a URL are equal only with the same id.
            return this.url == null ? otherUrl == null && this.id != null && this.id.equals(((Channel) object).id) : this.url.equals(otherUrl);
        }
        return false;
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    /**
     * Any non-null playlistUrl counts, including one set later through update.
     */
    @Override
    public boolean isPlayList() {
        return this.playlistUrl != null;
    }

    @Override
    public boolean isUserAdded() {
        return this.userAdded;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Only the field changes; the synthetic Episode keeps the number it was built with.
     */
    @Override
    public void updateNumber(int newNumber) {
        this.number = newNumber;
    }

    //In case we just add the name and the url
    @Override
    public void update(String name, String url) {
        // Leaves summary, playlist fields and the timeline label untouched.
        setName(name);
        setUrl(url);
    }
}
