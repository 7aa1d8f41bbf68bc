/*
 * Parses a local channel listing into the InstantTvApi's localChannels and emits that list;
 * loadLocalChannel attaches it to its response. Each JSON object must carry name and url strings,
 * and it receives its 1-based array position as its number. ChannelsMapper later appends these
 * entries to the main list for country "sg".
 */
package com.drarafen.library.clipcache;

import com.drarafen.library.models.Channel;
import com.drarafen.library.sdk.model.ITVChannel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

class LocalChannelsMapper
        implements Func1<String, Observable<? extends ArrayList<ITVChannel>>> {
  final InstantTvApi api;

  LocalChannelsMapper(InstantTvApi api) {
    this.api = api;
  }

  @Override
  public Observable<? extends ArrayList<ITVChannel>> call(String s) {
    return parseLocalChannels(s);
  }

  public Observable<? extends ArrayList<ITVChannel>> parseLocalChannels(String s) {
    Observable<? extends ArrayList<ITVChannel>> channelsListObservable = null;
    if (!s.equalsIgnoreCase("")) {
      // Only a non-empty body clears the list; an empty body emits the previous list unchanged.
      api.localChannels.clear();
      JSONArray channels;
      try {
        channels = new JSONArray(s);
        for (int i = 0; i < channels.length(); i++) {
          JSONObject channelJSON;
          channelJSON = channels.getJSONObject(i);
          if (channelJSON != null) {
            // Example: the third array entry gets number 3, so numbers follow the array order that
            // the sort below does not keep.
            Channel channel = new Channel(channelJSON.getString("name"), channelJSON.getString("url"), i + 1);
            channel.setChannelAsLocal(channelJSON, i + 1);
            api.localChannels.add(channel);
          }
        }
        // A JSONException, such as a missing url, skips both this flag and the sort, but the
        // channels parsed before it remain and are emitted.
        api.localLoaded = true;
        Collections.sort(api.localChannels);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      channelsListObservable = Observable.just(api.localChannels);
    } else {
      channelsListObservable = Observable.just(api.localChannels);
    }
    return channelsListObservable;
  }
}
