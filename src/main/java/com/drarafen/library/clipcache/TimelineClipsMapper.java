/*
 * Turns an episode response from loadTimelineClips into clips tagged with the given timeline,
 * delegating to InstantTvApi.parseClips, and emits the api's segmentClips list. Unlike the
 * playback mappers, it leaves the clip queues and current clip untouched.
 */
package com.drarafen.library.clipcache;

import android.util.Log;

import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

class TimelineClipsMapper implements Func1<String, Observable<? extends ArrayList<ITVClip>>> {
  final ITVTimeline timeline;
  final InstantTvApi api;

  TimelineClipsMapper(InstantTvApi api, ITVTimeline timeline) {
    this.api = api;
    this.timeline = timeline;
  }

  @Override
  public Observable<? extends ArrayList<ITVClip>> call(String s) {
    return parseClips(s);
  }

  public Observable<? extends ArrayList<ITVClip>> parseClips(String s) {
    Observable<? extends ArrayList<ITVClip>> clipsObservable = null;
    // A body of exactly "[]" skips parsing, and segmentClips is emitted as the previous parse left
    // it, not as an empty list.
    if (!s.equalsIgnoreCase("[]")) {
      try {
        api.parseClips(timeline, s);
        // This is the shared list itself, so a later parse clears and refills the list a
        // subscriber already holds. Only non-JSON runtime failures reach the catch below.
        clipsObservable = (Observable.just(api.segmentClips));
      } catch (Exception e) {
        Log.e("local channel error", e.getMessage());
        clipsObservable = (Observable.error(e));
      }
    } else {
      clipsObservable = Observable.just(api.segmentClips);
    }
    return clipsObservable;
  }
}
