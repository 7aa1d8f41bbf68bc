/*
 * Robolectric tests for the SDK's clip queue, clip cache, channel parsing and category building.
 * Each test builds its own InstantTvApi or ClipCache, sets package-visible fields directly and
 * checks the results against numbers traced by hand. Clips start at an in point of zero, so each
 * clip lasts exactly the duration it is given.
 */
package com.drarafen.library.clipcache;

import com.drarafen.library.models.Channel;
import com.drarafen.library.models.ChannelCategory;
import com.drarafen.library.models.Clip;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;
import com.drarafen.library.sdk.model.ITVClip;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.api.client.util.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's rules that the watching and browsing jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * The out point equals the duration, so the clip spans 0 to duration ms, and the name also
     * serves as the _id.
     */
    private static Clip clip(String name, long duration) throws Exception {
        return new Clip(new JSONObject().put("_id", name).put("inPoint", 0).put("outPoint", duration)
                .put("clip", new JSONObject().put("author", new JSONObject().put("name", "a")).put("name", name)
                        .put("duration", duration).put("liveBroadcast", false).put("provider", "youtube")
                        .put("code", "code-" + name).put("thumbnail", "t")));
    }

    private static InstantTvApi apiWithClips(long... durations) throws Exception {
        InstantTvApi api = new InstantTvApi();
        for (int i = 0; i < durations.length; i++) {
            api.clips.add(clip("c" + i, durations[i]));
        }
        return api;
    }

    private static List<String> names(List<ITVClip> clips) {
        List<String> names = new ArrayList<>();
        for (ITVClip clip : clips) {
            names.add(clip.getName());
        }
        return names;
    }

    private static ITVClip first(rx.Observable<ITVClip> clip) {
        return clip.toBlocking().first();
    }

    @Test
    public void fillClipsUntilMakesTheClipPlayingNowCurrent() throws Exception {
        // The first argument is the moment and the second is the start. With three 100 ms clips,
        // 1250 − 1000 = 250 ms in passes c0 (0–100) and c1 (100–200) and lands inside c2
        // (200–300), leaving 50 ms. Played clips go to prevClips, and the current clip stays at
        // the head of nextClips.
        InstantTvApi api = apiWithClips(100, 100, 100);
        api.fillClipsUntil(new DateTime(1250), new DateTime(1000));
        assertEquals("c2", api.getCurrentClip().getName());
        assertEquals(50, api.getRemainingDuration());
        assertEquals(Arrays.asList("c0", "c1"), names(api.prevClips));
        assertEquals(Arrays.asList("c2"), names(api.nextClips));

        // A moment exactly at a clip's end still belongs to that clip.
        InstantTvApi edge = apiWithClips(100, 100);
        // 100 ms after the start is exactly the end of c0, so c0 is still current and nothing has
        // moved to prevClips.
        edge.fillClipsUntil(new DateTime(100), new DateTime(0));
        assertEquals("c0", edge.getCurrentClip().getName());
        assertEquals(Arrays.asList("c0", "c1"), names(edge.nextClips));
        assertTrue(edge.prevClips.isEmpty());
    }

    @Test
    public void nextAndPreviousClipStepThroughTheEpisode() throws Exception {
        InstantTvApi api = apiWithClips(100, 100, 100, 100);
        // 150 ms in makes c1 current, with prevClips [c0] and nextClips [c1, c2, c3].
        api.fillClipsUntil(new DateTime(150), new DateTime(0));

        // Each nextClip emits the clip after the current one and makes it current, so two calls
        // give c2 and then c3.
        assertEquals("c2", first(api.nextClip()).getName());
        assertEquals("c2", api.getCurrentClip().getName());
        assertEquals("c3", first(api.nextClip()).getName());

        // From c3, previousClip returns c2 and restores the queues as they were when c2 was
        // current.
        assertEquals("c2", first(api.previousClip()).getName());
        assertEquals("c2", api.getCurrentClip().getName());
        assertEquals(Arrays.asList("c0", "c1"), names(api.prevClips));
        assertEquals(Arrays.asList("c2", "c3"), names(api.nextClips));
    }

    @Test
    public void selectingAnotherChannelForgetsTheClipQueues() throws Exception {
        InstantTvApi api = apiWithClips(100, 100, 100);
        api.fillClipsUntil(new DateTime(150), new DateTime(0));
        api.setSelectedChannel(new Channel("a", "http://a", 1));
        assertTrue(api.nextClips.isEmpty());
        assertTrue(api.prevClips.isEmpty());
    }

    @Test
    public void clipCacheEntriesExpireAfterAnHour() throws Exception {
        ClipCache cache = new ClipCache();
        ArrayList<ITVClip> clips = new ArrayList<>(Collections.singletonList((ITVClip) clip("c0", 100)));
        cache.putClips("ep-1", clips);
        assertEquals(clips, cache.getClips("ep-1"));
        assertNull(cache.getClips("ep-2"));

        // The LruCache is private, so reflection reaches the entry to age it without waiting.
        Field field = ClipCache.class.getDeclaredField("cache");
        field.setAccessible(true);
        ClipCache.Entry entry = ((android.support.v4.util.LruCache<String, ClipCache.Entry>) field.get(cache)).get("ep-1");
        // An age of exactly expiryMillis already counts as expired.
        entry.timestamp = System.currentTimeMillis() - cache.expiryMillis;
        assertNull(cache.getClips("ep-1"));
        // Refreshing the held entry does not bring it back, because the expired read has already
        // removed it from the cache.
        entry.timestamp = System.currentTimeMillis();
        assertNull("an expired entry is dropped", cache.getClips("ep-1"));
    }

    @Test
    public void channelsParseFromTheApiAndSortByNumber() throws Exception {
        Channel scheduled = new Channel(new JSONObject("{\"_id\":\"x\",\"country\":\"SG\",\"category\":\"News\",\"premium\":true,"
                + "\"name\":\"News\",\"number\":205,\"timelines\":[{\"_id\":\"t\",\"start\":\"2026-12-17T10:00:00.000Z\","
                + "\"stop\":\"2026-12-17T10:30:00.000Z\",\"episode\":{\"_id\":\"ep\",\"name\":\"Ep\"}}]}"));
        // getId gives the channel number as text, not the _id value.
        assertEquals("205", scheduled.getId());
        assertTrue(scheduled.isPremium());
        assertEquals("ep", scheduled.getTimelines().get(0).getEpisode().getId());
        // Start and stop are parsed from ISO timestamps: 10:00 to 10:30 is 1,800,000 ms.
        assertEquals(1800000, scheduled.getTimelines().get(0).getStop().getValue() - scheduled.getTimelines().get(0).getStart().getValue());
        assertNull(scheduled.getUrl());

        Channel stream = new Channel(new JSONObject("{\"country\":\"SG\",\"name\":\"Live\",\"number\":102,\"summary\":\"Live now\","
                + "\"uri\":\"http://host/live.m3u8\"}"));
        // A uri marks the channel with isYturl, and its summary becomes the episode name of a
        // single timeline.
        assertTrue(stream.isYturl());
        assertEquals("http://host/live.m3u8", stream.getUrl());
        assertEquals("Live now", stream.getTimelines().get(0).getEpisode().getName());

        // Without a country field the channel is left without a name.
        Channel noCountry = new Channel(new JSONObject("{\"name\":\"X\",\"number\":5}"));
        assertNull(noCountry.getName());

        ArrayList<ITVChannel> list = new ArrayList<>(Arrays.asList((ITVChannel) scheduled, stream, new Channel("u", "http://u", 1000)));
        // The natural order is by number, ascending: 102, 205, then the user channel at 1000.
        Collections.sort(list);
        assertEquals(Arrays.asList(102, 205, 1000), Arrays.asList(list.get(0).getNumber(), list.get(1).getNumber(), list.get(2).getNumber()));
        // Equality rests on the URL alone: a different name and number still match, but a
        // different URL does not.
        assertEquals(new Channel("other name", "http://host/live.m3u8", 7), stream);
        assertNotEquals(new Channel("Live", "http://elsewhere", 102), stream);
    }

    @Test
    public void categoriesAreBuiltFromTheChannels() throws Exception {
        // The number is the hundreds band of the one given, so 257 falls in 200 - 299. Categories
        // are equal by name, whatever their numbers.
        assertEquals("200 - 299", new ChannelCategory("A", 257).getNumber());
        assertEquals(new ChannelCategory("News", 101), new ChannelCategory("News", 999));

        InstantTvApi api = new InstantTvApi();
        api.channels = new ArrayList<>();
        api.channels.add(new Channel(new JSONObject("{\"country\":\"SG\",\"category\":\"News\",\"name\":\"N1\",\"number\":101}")));
        api.channels.add(new Channel(new JSONObject("{\"country\":\"SG\",\"category\":\"News\",\"name\":\"N2\",\"number\":102}")));
        api.channels.add(new Channel(new JSONObject("{\"country\":\"SG\",\"category\":\"Music\",\"name\":\"M1\",\"number\":301}")));
        // Expected order: an unnamed entry, the country name for SG, ALL CHANNELS holding every
        // channel, then each category in order of first appearance.
        ArrayList<ITVChannelCategory> categories = api.getChannelCategories("SG");

        assertEquals(Arrays.asList("", "Singapore", "ALL CHANNELS", "News", "Music"), Arrays.asList(categories.get(0).getName(),
                categories.get(1).getName(), categories.get(2).getName(), categories.get(3).getName(), categories.get(4).getName()));
        assertEquals(3, categories.get(2).getChannels().size());
        assertEquals(2, categories.get(3).getChannels().size());
        assertEquals("300 - 399", categories.get(4).getNumber());
        // A lookup by category name alone finds Music at index 4, and a channel name matches
        // regardless of case.
        assertEquals(4, api.indexOfCategory(new ChannelCategory("Music", 0)));
        assertNotNull(api.findChannelByName("m1"));
    }
}
