/*
 * Reads the includeRegions array from the response to loadRegions into the InstantTvApi's regions
 * list and emits that list as a one-item Observable.
 */
package com.drarafen.library.clipcache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

class RegionsMapper implements Func1<String, Observable<? extends ArrayList<java.lang.String>>> {
  final InstantTvApi api;

  RegionsMapper(InstantTvApi api) {
    this.api = api;
  }

  @Override
  public Observable<? extends ArrayList<java.lang.String>> call(String s) {
    return parseRegions(s);
  }

  public Observable<? extends ArrayList<java.lang.String>> parseRegions(String rawJSON) {
    JSONObject countries;
    JSONArray countriesArray;
    try {
      countries = new JSONObject(rawJSON);
      countriesArray = countries.getJSONArray("includeRegions");
      // A fresh list replaces regions only after the object and array are found, so a failed
      // lookup emits the old list. A bad element keeps the strings read before it.
      api.regions = new ArrayList<>();
      for (int i = 0; i < countriesArray.length(); i++) {
        String countryName = countriesArray.getString(i);
        if (countryName != null) {
          api.regions.add(countryName);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return Observable.just(api.regions);
  }
}
