/*
 * Holds the client state for browsing channels and stepping through clips. Requests are built from
 * apiRootUrl and appId and sent through HttpHelper, and each response Observable is passed to a
 * mapper class that parses it and writes back into this object's package-visible lists. Channels
 * feed category grouping. A selected channel's active timeline names the episode whose clips come
 * from ClipCache or a fetch. fillClipsUntil splits those clips into prevClips and nextClips around
 * currentClip, and nextClip and previousClip move clips between the two queues, reloading when one
 * runs out.
 */
package com.drarafen.library.clipcache;

import android.util.Log;

import com.google.api.client.util.DateTime;
import com.drarafen.library.models.Channel;
import com.drarafen.library.models.ChannelCategory;
import com.drarafen.library.models.Clip;
import com.drarafen.library.sdk.Constants;
import com.drarafen.library.sdk.InstantTVInterface;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVEpisode;
import com.drarafen.library.sdk.model.ITVTimeline;
import app.recordtv.library.helpers.HttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class InstantTvApi implements InstantTVInterface {


  private String apiRootUrl = "";
  private String appId = "";

  /**
   * Clip being played; in the nextClip and previousClip flows it is the head of nextClips, since
   * fillClipsUntil queues the current clip first.
   */
  ITVClip currentClip;
  private DateTime stopTime;
  /**
   * Request window from getChannelsJSON, along with stopTime; both stay null until that runs.
   */
  private DateTime startTime;
  private Channel selectedChannel;
  /**
   * Set by fillClipsUntil to the elapsed time minus the durations of the clips skipped before the
   * current one.
   */
  private long remainingDuration = 0;
  /**
   * Filled by LocalChannelsMapper; ChannelsMapper appends these to channels for country code "sg".
   */
  ArrayList<ITVChannel> localChannels = new ArrayList<>();
  /**
   * Null until loadChannels creates it, so findChannelByName needs that call first.
   */
  ArrayList<ITVChannel> channels;
  private ArrayList<ITVChannelCategory> categories = new ArrayList<>();
  ArrayList<ITVClip> clips = new ArrayList<>();
  ArrayList<ITVClip> nextClips = new ArrayList<>();
  ArrayList<ITVClip> prevClips = new ArrayList<>();
  /**
   * Reused by parseClips, which clears and refills it; TimelineClipsMapper emits this same list
   * object.
   */
  ArrayList<ITVClip> segmentClips = new ArrayList<>();
  ArrayList<String> regions = new ArrayList<>();
  ITVTimeline activeTimeline;
  boolean localLoaded = false;
  private ITVChannelCategory selectedCategory;
  /**
   * Index of the selected channel's timeline whose episode is queued next; recomputed from the
   * active timeline on each loadNextTimelineClips call.
   */
  private int timelineIndex = 0;


  ClipCache clipCache;

  public InstantTvApi() {
    clipCache = new ClipCache();
  }

  @Override public void initialize(String apiRootUrl) {
    this.apiRootUrl = apiRootUrl;
  }

  @Override public void initialize(String apiRootUrl, String appId) {
    this.apiRootUrl = apiRootUrl;
    this.appId = appId;
  }

  public Observable<ArrayList<String>> loadRegions() {
    HttpHelper getRegionsRequest = new HttpHelper();
    // The channels endpoint is queried with country=LIST, and RegionsMapper reads an
    // includeRegions array from the reply into regions.
    String url = apiRootUrl + "/channels?country=LIST" + "&app=" + appId;
    Observable<String> response = getRegionsRequest.get(url);
    return response.switchMap(new RegionsMapper(this));
  }

  public ArrayList<String> getRegions() {
    return regions;
  }

  public boolean isLocalLoaded() {
    return localLoaded;
  }

  @Override public Observable<ArrayList<ITVChannel>> loadLocalChannel(String url) {
    HttpHelper localChannelRequest = new HttpHelper();
    Observable<String> response = localChannelRequest.get(url);
    return response.switchMap(new LocalChannelsMapper(this));
  }

  public DateTime getStopTime() {
    return stopTime;
  }

  public DateTime getStartTime() {
    return startTime;
  }

  @Override public Observable<ArrayList<ITVChannel>> loadYTChannel(String countryCode) {
    Log.e("", "API.loadYTChannel() " + countryCode);
    return loadChannels(countryCode);
  }

  public Observable<ArrayList<ITVChannel>> loadChannels(final String countryCode) {

    // The list is created once and kept across calls; ChannelsMapper appends without clearing, so
    // loading twice duplicates entries.
    if (channels == null) {
      channels = new ArrayList<>();
    }
    return loadChannelsFromCountry(countryCode);
  }

  public Observable<ArrayList<ITVChannel>> loadChannelsFromCountry(String countryCode) {
    Observable<String> channelsJSON = getChannelsJSON(countryCode);
    return channelsJSON.switchMap(new ChannelsMapper(this, countryCode));
  }

  @Override public Observable<String> getChannelsJSON(String countryCode) {
    Calendar calendar = new GregorianCalendar();
    long nowTime = System.currentTimeMillis();
    calendar.setTimeInMillis(nowTime);
    // Example: at 10:47:20 the minute is 47, so 17 minutes are taken off, giving 10:30:20; at
    // 10:12:05 the result is 10:00:05; at minute 30 the else branch removes 30 minutes, giving
    // 10:00.
    int minute = calendar.get(Calendar.MINUTE);
    // Move the start back to the current half hour (seconds are kept)
    if (minute > 30) {
      startTime = new DateTime(nowTime - (minute - 30) * 60000, 0);
    } else {
      startTime = new DateTime(nowTime - minute * 60000, 0);
    }
    // The window fields are kept as a side effect for getStartTime and getStopTime; the stop is
    // the start's millisecond value plus Constants.RETREIVING_DURATION.
    stopTime = new DateTime(startTime.getValue() + Constants.RETREIVING_DURATION, 0);
    // Both bounds go into the query as DateTime strings with a zero offset; the body is not parsed
    // here.
    String url = String.format((apiRootUrl + "/channels?country=%s" + "&app=%s" + "&start=%s" + "&stop=%s").trim(), countryCode, appId,
            startTime.toString(), stopTime.toString());
    HttpHelper getChannelsRequest = new HttpHelper();
    Observable<String> response = getChannelsRequest.get(url);
    Log.d("InstantTV SDK", "attempt to getYoutubeChannel raw from url: " + url);
    return response;
  }

  /**
   * Returns the first case-insensitive name match, or null when none matches.
   */
  public ITVChannel findChannelByName(String channelName) {
    for (ITVChannel channel : channels) {
      if (channel.getName().equalsIgnoreCase(channelName)) {
        return channel;
      }
    }
    return null;
  }

  /**
   * Rebuilds categories on each call. Three fixed entries come first: one with an empty name, one
   * named by Locale's display name for the country code prevCountry, and ALL CHANNELS at index 2,
   * which receives every channel. Each channel then joins a category keyed by its category text
   * and number, where contains and indexOf use ChannelCategory's equality. A NullPointerException,
   * such as from channels still being null, ends grouping silently and returns what was built.
   */
  @Override public ArrayList<ITVChannelCategory> getChannelCategories(String prevCountry) {

    if (categories != null && !categories.isEmpty()) {
      categories.clear();
    }
    categories.add(new ChannelCategory("", -1));
    categories.add(new ChannelCategory(new Locale("", prevCountry).getDisplayCountry(), -1));
    categories.add(new ChannelCategory("ALL CHANNELS", -1));
    try {
      if (categories != null) {

        for (ITVChannel channel : channels) {
          String category = (channel.getCategory() != null) ? channel.getCategory() : "";
          // Example: a channel with a null category and number 0 is grouped under an empty name
          // with number 2.
          int number = channel.getNumber() > 0 ? channel.getNumber() : 2;
          ChannelCategory cat = new ChannelCategory(category, number);
          if (!categories.contains(cat)) {
            categories.add(cat);
          }
          // The Channel casts require every entry to be a Channel; a ClassCastException is not
          // caught here.
          categories.get(categories.indexOf(cat)).addChannel((Channel) channel);
          categories.get(2).addChannel((Channel) channel);
        }
      }
    } catch (NullPointerException e) {
    }

    return categories;
  }

  /**
   * An out-of-range position throws inside the try and leaves selectedCategory unchanged; the else
   * branch's get(0) on an empty list ends the same way.
   */
  public void selectCategory(int position) {
    try {
      if (categories.size() > 0) {
        selectedCategory = categories.get(position);
      } else {
        selectedCategory = categories.get(0);
      }
    } catch (IndexOutOfBoundsException e) {
    }
  }

  public ITVChannelCategory getSelectedCategory() {
    return selectedCategory;
  }

  public int indexOfCategory(ITVChannelCategory currentCategory) {
    return categories.indexOf(currentCategory);
  }

  /**
   * The head of nextClips is the current clip. Advancing moves it to prevClips and makes the new
   * head current. Example: nextClips [A, B] becomes prevClips [A] and nextClips [B], and B is
   * emitted.
   */
  public Observable<ITVClip> nextClip() {
    if (nextClips.size() > 0) {
      prevClips.add(nextClips.get(0));
      nextClips.remove(0);
      Log.d("InstantTV SDK", "Next clip size :" + nextClips.size());

      // The last queued clip was just consumed, so the selected channel's next timeline is
      // fetched; NextEpisodeClipsMapper queues its segments and TimelineFirstClipMapper makes the
      // first one current.
      if (nextClips.size() == 0) {
        //next clips end
        return loadNextTimelineClips(selectedChannel).switchMap(new TimelineFirstClipMapper(this));
      } else {
        Log.d("InstantTV SDK", "Next clip : " + nextClips.get(0).getName());
        setCurrentClip(nextClips.get(0));
        return Observable.just(nextClips.get(0));
      }
    } else {
      // With nothing queued, clips are reloaded for the current time and the first of them becomes
      // current.
      return loadClips(getSelectedChannel()).switchMap(new LoadedFirstClipMapper(this));
    }
  }

  /**
   * Moves the last played clip back to the front of nextClips and makes it current. Example:
   * prevClips [A, B] and nextClips [C] become prevClips [A] and nextClips [B, C], and B is
   * emitted.
   */
  public Observable<ITVClip> previousClip() {
    if (prevClips.size() > 0) {
      Log.d("InstantTV SDK", "Prev clips size : " + prevClips.size());
      nextClips.add(0, prevClips.get(prevClips.size() - 1));
      prevClips.remove(prevClips.get(prevClips.size() - 1));

      // loadClips clears and rebuilds both queues from the current time, so the clip just moved
      // back is discarded; the emitted clip is whatever fillClipsUntil puts first.
      if (prevClips.size() == 0) {
        //prev clips end
        return loadClips(getSelectedChannel()).switchMap(new PrevRefillClipMapper(this));
      } else {
        Log.d("InstantTV SDK", "Prev Clip : " + prevClips.get(0).getName());
        setCurrentClip(nextClips.get(0));
      }

    } else if (prevClips.size() == 0) {

      // Reached only when prevClips was already empty; the queues are rebuilt from the current
      // time in the same way.
      return loadClips(getSelectedChannel()).switchMap(new PrevFallbackClipMapper(this));
    }
    // Reached only from the middle branch, where the new head of nextClips is the clip just made
    // current.
    return Observable.just(nextClips.get(0));
  }

  /**
   * Walks clips from the front, moving each clip that ends before the elapsed time into prevClips.
   * It stops at the first clip whose running end reaches that time, makes it currentClip, and
   * appends it and the rest to nextClips. Both queues are appended to, so callers clear them
   * first.
   */
  void fillClipsUntil(DateTime currentTime, DateTime startTime) {

    // Elapsed milliseconds since the timeline start.
    long delta = currentTime.getValue() - startTime.getValue();
    long sum = 0;

    while (!clips.isEmpty()) {

      ITVClip c = clips.get(0);
      // Example: durations 100, 200 and 300 with delta 250. The first clip ends at 100, before
      // 250, so it goes to prevClips. The second ends at 300, which reaches 250, so it becomes
      // current, nextClips receives it and the third clip, and remainingDuration is 150.
      if (sum + c.getDuration() >= delta) {
        currentClip = c;
        break;
      } else {
        prevClips.add(c);
        sum += c.getDuration();
        clips.remove(0);
      }
    }
    // If every clip ends before delta, clips is empty here, nothing is queued and currentClip
    // keeps its old value.
    nextClips.addAll(clips);
    remainingDuration = delta - sum;
  }

  private Observable<ArrayList<ITVClip>> loadNextTimelineClips(ITVChannel selectedChannel) {
    Observable<ArrayList<ITVClip>> clipsObservable = null;
    activeTimeline = getActiveTimeline(selectedChannel);
    // When no timeline is active, indexOf(null) gives -1, so the check below selects the first
    // timeline.
    timelineIndex = selectedChannel.getTimelines().indexOf(activeTimeline);

    // A later timeline exists, so its episode is fetched directly, bypassing ClipCache.
    if (timelineIndex + 1 < selectedChannel.getTimelines().size()) {
      ITVEpisode episode = selectedChannel.getTimelines().get(++timelineIndex).getEpisode();
      String url = String.format(apiRootUrl + "/episodes/%s", episode.getId());
      HttpHelper loadClipsRequest = new HttpHelper();
      Observable<String> clipsRawObservable = loadClipsRequest.get(url);
      clipsObservable = clipsRawObservable.switchMap(new NextEpisodeClipsMapper(this));
    } else {
      // Past the last timeline the index wraps to 0, and the clips of the active timeline are
      // reloaded instead.
      timelineIndex = 0;
      clipsObservable = loadClips(selectedChannel);
    }
    return clipsObservable;
  }

  /**
   * The channel needs a timeline covering the current time; otherwise getActiveTimeline returns
   * null and reading its episode throws a NullPointerException. Cached clips are queued at once,
   * and uncached ones are fetched and queued by ClipsLoadMapper.
   */
  @Override public Observable<ArrayList<ITVClip>> loadClips(ITVChannel selectedChannel) {
    activeTimeline = getActiveTimeline(selectedChannel);
    Observable<ArrayList<ITVClip>> clipsObservable = null;
    // Captured at call time and passed to the mapper, so the queue position is measured from the
    // request rather than from when the response arrives.
    DateTime currentTime = new DateTime(System.currentTimeMillis(), 0);
    ITVEpisode activeEpisode = getActiveEpisode(activeTimeline);
    DateTime startTime = activeTimeline.getStart();
    String activeEpisodeId = activeEpisode.getId();
    if (clipCache.getClips(activeEpisodeId) != null) {
      Log.e("", " Getting clip from cache: ");
      prevClips.clear();
      nextClips.clear();
      clips.clear();
      ArrayList<ITVClip> clipsFromCache = clipCache.getClips(activeEpisodeId);
      for (int i = 0; i < clipsFromCache.size(); i++) {
        Clip clip = (Clip) clipsFromCache.get(i);
        // The cached objects themselves are re-tagged with the current timeline, since the cache
        // is keyed by episode id alone.
        clip.setTimeline(activeTimeline);
        clips.add(clip);
      }
      fillClipsUntil(currentTime, startTime);
      clipsObservable = Observable.just(clips);
    } else {
      final String url = String.format(apiRootUrl + "/episodes/%s", activeEpisode.getId());
      HttpHelper loadClipsRequest = new HttpHelper();
      Observable<String> clipsRawObservable = loadClipsRequest.get(url);
      clipsObservable = clipsRawObservable.switchMap(
              new ClipsLoadMapper(this, activeTimeline, activeEpisodeId, currentTime, startTime));
    }
    return clipsObservable;
  }

  public long getRemainingDuration() {
    return remainingDuration;
  }

  /**
   * Fetches the given timeline's episode and parses it into segmentClips; the playback queues and
   * currentClip are not touched.
   */
  public Observable<ArrayList<ITVClip>> loadTimelineClips(ITVTimeline nextTimeline) {
    Observable<String> clipRawObservable = loadEpisodeRaw(nextTimeline.getEpisode());
    return clipRawObservable.switchMap(new TimelineClipsMapper(this, nextTimeline));
  }

  private Observable<String> loadEpisodeRaw(ITVEpisode episode) {
    String requestUrl = String.format(apiRootUrl + "/episodes/%s", episode.getId());
    HttpHelper episodeRequest = new HttpHelper();
    Observable<String> episodeResponse = episodeRequest.get(requestUrl);
    Log.d("kai ClipsController", "attempt to loadClips from url: " + requestUrl);
    return episodeResponse;
  }

  void parseClips(ITVTimeline timeline, String clipsRaw) {
    Log.d("kai ClipsController", "Obtained raw load clips: " + clipsRaw);
    // Cleared first, so a JSONException partway leaves only the segments parsed before it.
    segmentClips.clear();
    JSONObject segments;
    JSONArray segmentsArray;
    try {
      segments = new JSONObject(clipsRaw);
      segmentsArray = segments.getJSONArray("segments");
      for (int i = 0; i < segmentsArray.length(); i++) {
        JSONObject clipObject = segmentsArray.getJSONObject(i);
        if (clipObject != null) {
          Clip clip = new Clip(clipObject);
          clip.setTimeline(timeline);
          segmentClips.add(clip);
        }
      }
    } catch (JSONException e) {
      // The error is printed, not rethrown, so TimelineClipsMapper's catch never sees JSON
      // failures.
      e.printStackTrace();
    }
  }

  /**
   * Picks the first timeline whose start is strictly before now and whose stop is strictly after,
   * skipping timelines without both bounds. A timeline stopping at exactly the current millisecond
   * is not active. Returns null when none matches.
   */
  @Override public ITVTimeline getActiveTimeline(ITVChannel channel) {
    ITVTimeline activeTimeline = null;
    ArrayList<ITVTimeline> list = channel.getTimelines();
    DateTime currentTime = new DateTime(System.currentTimeMillis(), 0);
    for (int i = 0; i < list.size(); i++) {
      ITVTimeline timeline = list.get(i);
      DateTime startTime = timeline.getStart();
      DateTime stopTime = timeline.getStop();
      if (currentTime != null && stopTime != null
              && startTime != null
              && startTime.getValue() < currentTime.getValue()
              && stopTime.getValue() > currentTime.getValue()) {
        activeTimeline = timeline;
        break;
      }
    }
    // Also stored in the field, so every call overwrites activeTimeline, including with null.
    this.activeTimeline = activeTimeline;
    Log.d("Active Timeline", "-----act : " + (activeTimeline != null ? activeTimeline.getEpisode().getName() : null));
    return activeTimeline;
  }

  @Override public ITVEpisode getActiveEpisode(ITVTimeline timeline) {
    return timeline.getEpisode();
  }

  /**
   * Channels are compared by reference, and only a different channel clears the queues; clips and
   * currentClip are left as they were.
   */
  public void setSelectedChannel(ITVChannel channel) {
    // The clip queues belong to the selected channel.
    if (channel != selectedChannel) {
      nextClips.clear();
      prevClips.clear();
    }
    // The cast requires a Channel, and null is accepted.
    this.selectedChannel = (Channel) channel;
  }

  public Channel getSelectedChannel() {
    return selectedChannel;
  }

  public ITVClip getCurrentClip() {
    return currentClip;
  }

  public void setCurrentClip(ITVClip clip) {
    this.currentClip = clip;
  }

  public String getApiRootUrl() {
    return apiRootUrl;
  }

  public void setApiRootUrl(String apiRootUrl) {
    this.apiRootUrl = apiRootUrl;
  }

  public ArrayList<ITVChannel> getChannels() {
    return channels;
  }

  public ArrayList<ITVChannel> getLocalChannels() {
    return localChannels;
  }

  public ArrayList<ITVClip> getNextClips() {
    return nextClips;
  }

  public String getAppId() {
    return appId;
  }
}
