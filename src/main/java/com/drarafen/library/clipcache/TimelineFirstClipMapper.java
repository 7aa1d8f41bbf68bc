/*
 * Last step of nextClip after the queue ran out: makes the first clip of the next timeline, or of
 * the reloaded active timeline when the index wrapped, current and emits it. An empty list makes
 * get(0) throw.
 */
package com.drarafen.library.clipcache;

import com.drarafen.library.sdk.model.ITVClip;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

class TimelineFirstClipMapper implements Func1<ArrayList<ITVClip>, Observable<? extends ITVClip>> {
  final InstantTvApi api;

  TimelineFirstClipMapper(InstantTvApi api) {
    this.api = api;
  }

  @Override
  public Observable<? extends ITVClip> call(ArrayList<ITVClip> itvClips) {
    return selectFirstClip(itvClips);
  }

  public Observable<? extends ITVClip> selectFirstClip(ArrayList<ITVClip> itvClips) {
    api.setCurrentClip(itvClips.get(0));
    return Observable.just(itvClips.get(0));
  }
}
