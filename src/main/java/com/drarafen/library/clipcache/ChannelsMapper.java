/*
 * Turns the body of a channel listing response into the InstantTvApi's shared channel list and
 * emits that list as a one-item Observable; loadChannelsFromCountry attaches it with switchMap. A
 * non-empty body is read as a JSON array of channel objects, which are appended to api.channels
 * and sorted. An empty body instead appends the loaded local channels when the country code is
 * "sg".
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

class ChannelsMapper implements Func1<String, Observable<? extends ArrayList<ITVChannel>>> {
  final InstantTvApi api;
  final String countryCode;

  ChannelsMapper(InstantTvApi api, String countryCode) {
    this.api = api;
    this.countryCode = countryCode;
  }

  @Override
  public Observable<? extends ArrayList<ITVChannel>> call(String s) {
    return parseChannels(s);
  }

  public Observable<? extends ArrayList<ITVChannel>> parseChannels(String channelJSON) {
    Observable<? extends ArrayList<ITVChannel>> channelsListObservable = null;

    // Entries are appended and never cleared here, so repeated loads add to what api.channels
    // already holds; the list must already exist, which loadChannels ensures before the request.
    if (!channelJSON.equalsIgnoreCase("")) {
      JSONArray channels;
      try {
        channels = new JSONArray(channelJSON);
        for (int i = 0; i < channels.length(); i++) {
          JSONObject channel = channels.getJSONObject(i);
          if (channel != null) {
            api.channels.add(new Channel(channel));
          }
        }
        // A JSONException skips the sort, but channels added before the bad entry stay and are
        // still emitted below.
        Collections.sort(api.channels);
      } catch (JSONException ignored) {
      }
      channelsListObservable = Observable.just(api.channels);
    } else {
      if (countryCode.equalsIgnoreCase("sg") && api.localChannels.size() > 0) {
        api.channels.addAll(api.localChannels);
      }
      channelsListObservable = Observable.just(api.channels);
    }
    return channelsListObservable;
  }
}
