/*
 * Starts Splunk MINT crash and session reporting when a Splunk key is configured, tagging the
 * session with a development environment name and DNS details from Helper. Of the event methods,
 * only addChannelBehaviour does anything. It logs through FlurryAgent with the same event name and
 * keys as FlurryTracker, while the other event methods and destroy are empty.
 */
package com.drarafen.recordtv.tracker;

import android.app.Application;

import app.recordtv.library.controllers.Config;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.tracker.ITracker;

import com.flurry.android.FlurryAgent;
import com.splunk.mint.Mint;

import java.util.HashMap;
import java.util.Map;

public class SplunkTracker implements ITracker {
  @Override
  public void init(Application application) {
    try{
      // Config here is app.recordtv.library.controllers.Config, not com.drarafen.recordtv.Config.
      // Mint starts only when the key is non-null and non-empty.
      if (Config.splunk_api_key != null && !Config.splunk_api_key.equalsIgnoreCase("") && Config.splunk_api_key.length() > 0){
        // Environment, logging and extra data are all set inside the key check, so with no key
        // Mint is never called.
        Mint.setApplicationEnvironment("Development");
        Mint.initAndStartSession(application, Config.splunk_api_key);
        Mint.enableLogging(true);
        // Helper.getDNSInfo is evaluated once here, so this value does not follow later network
        // changes.
        Mint.addExtraData("DNS INFO", Helper.getDNSInfo());
      }
    }catch (Exception e){
      // A failure during start-up is printed and not rethrown, so AllTracker still goes on to
      // initialise the other trackers.
      e.printStackTrace();
    }
  }

  @Override
  public void destroy() {

  }

  @Override
  public void selectCountryBehaviour(String countryName) {

  }

  @Override
  public void selectChannelBehaviour(String channelName) {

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

    }

  @Override
  public void addPlaylistBehaviour(String playlistUrl) {

    }

  @Override
  public void shareChannelBehaviour(String channelName) {

    }
}
