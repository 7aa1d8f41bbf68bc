/*
 * Parses an episode response into clips and sets up the InstantTvApi's shared playback queues;
 * loadClips uses it when the episode is not cached yet. Each segment is built twice, so api.clips
 * and the cache entry hold separate objects. fillClipsUntil then splits api.clips into played and
 * upcoming clips by the time elapsed since the timeline start.
 */
package com.drarafen.library.clipcache;

import com.google.api.client.util.DateTime;
import com.drarafen.library.models.Clip;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

class ClipsLoadMapper implements Func1<String, Observable<? extends ArrayList<ITVClip>>> {
  final InstantTvApi api;
  final ITVTimeline timeline;
  final String episodeId;
  /** fillClipsUntil(currentTime, startTime) measures now minus the timeline start. */
  final DateTime currentTime;
  final DateTime startTime;

  ClipsLoadMapper(InstantTvApi api, ITVTimeline timeline, String episodeId, DateTime currentTime,
                  DateTime startTime) {
    this.api = api;
    this.timeline = timeline;
    this.episodeId = episodeId;
    this.currentTime = currentTime;
    this.startTime = startTime;
  }

  @Override
  public Observable<? extends ArrayList<ITVClip>> call(String s) {
    return parseLoadedClips(s);
  }

  public Observable<? extends ArrayList<ITVClip>> parseLoadedClips(String s) {
    JSONObject episode;
    JSONArray segmentsArray;
    try {
      // The three lists are emptied before parsing so that fillClipsUntil, which only appends,
      // starts from empty queues and clips from the previous episode do not remain.
      api.prevClips.clear();
      api.nextClips.clear();
      api.clips.clear();
      ArrayList<ITVClip> clipsCache = new ArrayList<>();
      episode = new JSONObject(s);
      segmentsArray = episode.getJSONArray("segments");
      for (int i = 0; i < segmentsArray.length(); i++) {
        JSONObject clipObjectRaw = segmentsArray.getJSONObject(i);
        if (clipObjectRaw != null) {
          Clip clipObject = new Clip(clipObjectRaw);
          clipObject.setTimeline(timeline);
          api.clips.add(clipObject);
          // This second object goes only to the cache, so removals and queue moves on api.clips
          // never touch the cached copies.
          Clip clipObjectCache = new Clip(clipObjectRaw);
          clipObjectCache.setTimeline(timeline);
          clipsCache.add(clipObjectCache);
        }
      }
      // The cache is written only when every segment parsed; a JSONException skips both this and
      // fillClipsUntil, leaving the queues empty and api.clips partly filled.
      api.clipCache.putClips(episodeId, clipsCache);
      api.fillClipsUntil(currentTime, startTime);
    } catch (JSONException ignored) {
    }
    // After fillClipsUntil, api.clips has the played clips removed, so its first element is the
    // current clip; LoadedFirstClipMapper and the other first-clip mappers rely on that.
    return Observable.just(api.clips);
  }
}
