/*
 * Logs the same user actions to Flurry Analytics through the static FlurryAgent API, so this class
 * keeps no instance state. init enables Flurry logging, initialises the agent with
 * Config.flurry_api_key and starts a session. Each event method then builds a String-to-String
 * parameter map and logs one timed event.
 */
package com.drarafen.recordtv.tracker;

import android.app.Application;

import app.recordtv.library.tracker.ITracker;

import com.flurry.android.FlurryAgent;
import app.recordtv.library.controllers.Config;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracker implements ITracker {

  @Override
  public void init(Application application) {
    try {
      FlurryAgent.setLogEnabled(true);
      FlurryAgent.init(application, Config.flurry_api_key);
      FlurryAgent.onStartSession(application);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Nothing is released here, and the session started in init is not ended by this class.
   */
  @Override
  public void destroy() {

  }

  @Override
  public void selectCountryBehaviour(String countryName) {
    try {
      Map<String, String> countryViews = new HashMap<>();
      countryViews.put("Country Name", countryName);
      // The third argument marks the event as timed in Flurry, and nothing in this class ends it.
      FlurryAgent.logEvent("Country Selected", countryViews, true);
    } catch (Exception e) {
      // Failures in the country and channel-viewed events are printed, while the remaining event
      // methods discard exceptions silently.
      e.printStackTrace();
    }
  }

  @Override
  public void selectChannelBehaviour(String channelName) {
    try {
      Map<String, String> params = new HashMap<>();
      params.put("Channel Name", channelName);
      FlurryAgent.logEvent("Channel  Viewed", params, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void addChannelBehaviour(String channelName, String url) {
    try {
      Map<String, String> channelAdds = new HashMap<>();
      channelAdds.put("Channel Name", channelName);
      channelAdds.put("Channel URL", url);
      FlurryAgent.logEvent("Channel Added", channelAdds, true);
    } catch (Exception e) {

    }
  }

  @Override
  public void editChannelBehaviour(String channelName, String url) {
    try {
      Map<String, String> channelEdit = new HashMap<>();
      channelEdit.put("Channel Name", channelName);
      channelEdit.put("Channel URL", url);
      FlurryAgent.logEvent("Channel Edited", channelEdit, true);
    } catch (Exception e) {

    }
  }

  @Override
  public void addPlaylistBehaviour(String playlistUrl) {
    try {
      Map<String, String> playlistAdds = new HashMap<>();
      playlistAdds.put("Playlist URL", playlistUrl);
      FlurryAgent.logEvent("Playlist Added", playlistAdds, true);
    } catch (Exception e) {

    }
  }

  @Override
  public void shareChannelBehaviour(String channelName) {
    try {
      Map<String, String> channelShare = new HashMap<>();
      channelShare.put("Channel Name", channelName);
      FlurryAgent.logEvent("Channel Shared", channelShare, true);
    } catch (Exception e) {

    }
  }
}
