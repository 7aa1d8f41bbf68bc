package com.drarafen.library.sdk;

import android.support.annotation.Keep;
import android.util.Log;

import com.google.api.client.util.DateTime;
import com.drarafen.library.clipcache.InstantTvApi;
import com.drarafen.library.models.ChannelList;
import com.drarafen.library.models.Timeline;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;
import com.drarafen.library.sdk.model.ITVChannelsList;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVEpisode;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

import rx.Observable;

/**
 * Process-wide entry point: every call delegates to one shared InstantTvApi client.
 */
@Keep
public class InstantTV{
    private InstantTvApi client;
    /**
     * Created lazily by instance() and never replaced afterwards.
     */
    private static InstantTV instance;
    private static String api_url="";
    private static String app_id="";

    /**
     * @return An instance to the API element
     */
    public static InstantTV instance(){
        // The client is built from api_url and app_id as they stand at the first call. Call
        // configure before that; later configure calls do not reach the existing client.
        if (instance == null)
            instance = new InstantTV(api_url,app_id);

        return instance;
    }

    /**
     * Configure InstantTV instance
     * */
    public static void configure(String api_url, String app_id){
        // Only stores the values. After the instance exists, use setAPIUrl to change the root URL.
        InstantTV.api_url = api_url;
        InstantTV.app_id = app_id;

    }


    /**
     * Private, so instance() is the only way to obtain an object.
     */
    private InstantTV(String api_url,String app_id){
        client = new InstantTvApi();
        client.initialize(api_url,app_id);
    }

    /**
     *
     * @param json_url url to download list of channel
     * @return
     */
    public Observable<ArrayList<ITVChannel>> loadLocalChannels(String json_url){
        return client.loadLocalChannel(json_url);
    }

    /**
     *
     * @param  countryCode country to download list of youtube channel
     */
    public Observable<ArrayList<ITVChannel>> loadYTChannels(String countryCode){
        return client.loadYTChannel(countryCode);
    }

    public Observable<String> loadYTJSON(String countryCode){
        return client.getChannelsJSON(countryCode);
    }

    /**
     * Loads the clips of the given channel
     * @param selectedChannel Selected channel
     */
    public Observable<ArrayList<ITVClip>> loadClips(ITVChannel selectedChannel){
        return client.loadClips(selectedChannel);
    }

    /**
     * Loads the clips of the given timeline
     * @param timeline Selected timeline
     */
    public Observable<ArrayList<ITVClip>> loadClips(ITVTimeline timeline){
        // The argument must be a Timeline; any other ITVTimeline implementation throws
        // ClassCastException here.
        return client.loadTimelineClips((Timeline) timeline);
    }

    /**
     * Extract channel category by the selected country
     * @param lastCountryOpened
     * @return ArrayList
     */
    public ArrayList<ITVChannelCategory> loadChannelCategory(String lastCountryOpened) {
        // Same client call as getChannelCategories; the two methods return the same result.
        return client.getChannelCategories(lastCountryOpened);
    }

    /**
     *
     * @return     The selected channel
     */
    public ITVChannel getSelectedChannel() {
        return client.getSelectedChannel();
    }

    /**
     * @param selectedChannel Set the selected channel
     */
    public void setSelectedChannel(ITVChannel selectedChannel) {
        // Logs the channel selected before this call, because the new value is set on the next
        // line.
        Log.d("Instant TV"," #########4 setSelectedChannel : " + InstantTV.instance().getSelectedChannel());
        client.setSelectedChannel(selectedChannel);
    }


    /**
     * Loads the lists of available countries.
     * @return Observable<ArrayList<String>>
     */
    public Observable<ArrayList<String>> loadCountries(){
        return client.loadRegions();
    }

    /**
     *
     * @return The current list of available countries
     */
    public ArrayList<String> getCountries() {
        return client.getRegions();
    }


    /**
     *
     * @return offset of the active clip
     */
    public long getActiveClipOffset(){
        // The value is whatever the client reports as the remaining duration.
        return client.getRemainingDuration();
    }


    /**
     *
     * @return ITVClip
     */
    public ITVClip getActiveClip(){
        return client.getCurrentClip();
    }

    /**
     *
     * @return The active timeline
     */
    public ITVTimeline getActiveTimeline(ITVChannel selectedChannel){
        return client.getActiveTimeline(selectedChannel);
    }

    /**
     * @param activeTimeline
     * @return  The episode in broadcast for the given timeline
     */
    public ITVEpisode getActiveEpisode(Timeline activeTimeline) {
        // Takes the concrete Timeline type, while the client interface method accepts any
        // ITVTimeline.
        return client.getActiveEpisode(activeTimeline);
    }

    /**
     * @return  The selected category on the video library
     */
    public ITVChannelCategory getChannelCategory(){
        return client.getSelectedCategory();
    }

    /**
     * @param countryCode country code
     * @return ArrayList<ITVChannelCategory>
     */
    public ArrayList<ITVChannelCategory> getChannelCategories(String countryCode){
        return client.getChannelCategories(countryCode);
    }

    /**
     * Select the given category by index.
     * @param position the category index to use
     */
    public void setChannelCategory(int position){
        client.selectCategory(position);
    }

    /**
     * @param cat category
     * @return  The given category index in the category list
     */
    public int getCategoryIndex(ITVChannelCategory cat) {
        return client.indexOfCategory(cat);
    }

    /**
     * @param name an channel name
     * @return The channel information for the given name
     */
    public ITVChannel getChannelByName(String name){
        return client.findChannelByName(name);
    }

    /**
     * @return  APIURL
     */
    public String getAPIUrl(){
        return client.getApiRootUrl();
    }

    public void setAPIUrl(String api_url) {
        client.setApiRootUrl(api_url);
    }


    /**
     *
     * @return  If local channel is loaded
     */
    public boolean isLocalChannelLoaded(){
        return client.isLocalLoaded();
    }

    /**
     *
     * @return  local channel
     */
    public ArrayList<ITVChannel> getLocalChannels() {
        return client.getLocalChannels();
    }

    public DateTime getStartTime() {
        return client.getStartTime();
    }
    /**
     * Maps to the client's stop time.
     */
    public DateTime getEndTIme() {
        return client.getStopTime();
    }

    public ArrayList<ITVChannel> getChannels() {
        return client.getChannels();
    }

    public ArrayList<ITVClip> getNextClips() {
        return client.getNextClips();
    }

    public Observable<ITVClip> loadNextClip() {
        return client.nextClip();
    }
    public Observable<ITVClip> loadPrevClip() {
        return client.previousClip();
    }

    /**
     * Returns the shared client itself, not a copy. State changed through it is seen by every
     * InstantTV caller.
     */
    public InstantTVInterface getInterface() {
        return  client;
    }

    public String getAppId() {
        return client.getAppId();
    }

    /**
     *
     * @return  the new list of channels
     */
    public ITVChannelsList newChannelList() {
            // A new, empty ChannelList on every call. It is not registered with the client.
            return new ChannelList();
    }
}
