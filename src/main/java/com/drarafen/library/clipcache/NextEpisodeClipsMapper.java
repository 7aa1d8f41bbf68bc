package com.drarafen.library.clipcache;

import android.util.Log;

import com.drarafen.library.models.Clip;
import com.drarafen.library.sdk.model.ITVClip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

class NextEpisodeClipsMapper implements Func1<String, Observable<? extends ArrayList<ITVClip>>> {
  final InstantTvApi api;

  NextEpisodeClipsMapper(InstantTvApi api) {
    this.api = api;
  }

  @Override
  public Observable<? extends ArrayList<ITVClip>> call(String s) {
    return parseNextEpisodeClips(s);
  }

  /**
   * Replaces clips with the next episode's segments and queues them all in nextClips (empty on
   * entry), so the first segment, which becomes currentClip, heads both as nextClip expects. Each
   * is tagged with api.activeTimeline as it stands at parse time. JSON errors are ignored.
   */
  public Observable<? extends ArrayList<ITVClip>> parseNextEpisodeClips(String s) {
    JSONObject episode;
    JSONArray segmentsArray;
    try {
      Log.e("", "----> loadClipsForNextEpisode : " + s);
      episode = new JSONObject(s);
      segmentsArray = episode.getJSONArray("segments");
      api.clips.clear();
      for (int i = 0; i < segmentsArray.length(); i++) {
        JSONObject clipObject = segmentsArray.getJSONObject(i);
        if (clipObject != null) {
          Clip clip = new Clip(clipObject);
          clip.setTimeline(api.activeTimeline);
          if (i == 0) {
            api.currentClip = clip;
          }
          api.nextClips.add(clip);
          api.clips.add(clip);
        }
      }
    } catch (JSONException e) {
    }
    Log.d("InstantTV SDK", "----Active Clip name : " + api.currentClip.getName());
    Log.d("InstantTV SDK", "----NextClips size : " + api.nextClips.size());
    Log.d("InstantTV SDK", "----Clips size : " + api.clips.size());
    return Observable.just(api.clips);
  }
}
