/*
 * Last step of previousClip when moving a clip back emptied prevClips: makes the first reloaded
 * clip current and emits it alone. An empty list makes get(0) throw, which surfaces as an error.
 */
package com.drarafen.library.clipcache;

import com.drarafen.library.sdk.model.ITVClip;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

class PrevRefillClipMapper implements Func1<ArrayList<ITVClip>, Observable<? extends ITVClip>> {
  final InstantTvApi api;

  PrevRefillClipMapper(InstantTvApi api) {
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
