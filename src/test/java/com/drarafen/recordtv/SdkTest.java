/*
 * Robolectric tests of usage tracking and of the SDK classes InstantTV and PlayerView. The
 * tracking test drives the main screen, menu activities and premium dialog, and then checks the
 * log lines each tracker writes. This relies on ShadowLog capturing the trackers' output and on
 * Google Analytics running in dry-run mode. The SDK tests call InstantTV's loaders and block on
 * each Observable through await, which idles the looper until a value arrives. The player test
 * builds PlayerView from an attribute set and inspects its two children. following models clip
 * order, with six parts per episode.
 */
package com.drarafen.recordtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import app.recordtv.library.DefaultConfig;
import app.recordtv.library.activities.AddPlaylistActivity;
import app.recordtv.library.activities.ChangeCountryActivity;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.MainActivity;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.PlayerView;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVTimeline;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 22 (usage tracking through AllTracker, driven from the app's screens) and job 23 (the SDK:
 * InstantTV calls and the PlayerView widget).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppSupport.freshStart();
    }

    @Test
    public void job22_countryChannelPlaylistAndShareEventsReachTheAnalytics() throws Exception {
        // Google Analytics logs the hits that it would send, and sends none.
        GoogleAnalytics.getInstance(ctx).setDryRun(true);
        // Lets ShadowLog record verbose GAv4 lines, where the dry-run hits are written.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        MainScreen main = AppSupport.startMain(new Intent(ctx, MainActivity.class));
        // The first Google hit records the Local One channel, which is selected at start.
        AppSupport.idleUntil("the Google hit", () -> ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(l -> l.msg.contains("ea=Viewed, ec=Channel, el=Local One,")));
        // logged matches a prefix, so extra fields after the event text are allowed.
        assertTrue(logged("Flurry", "logEvent Channel  Viewed {Channel Name=Local One}"));
        assertTrue(logged("CleverTap", "event Channel Viewed {Channel Name=Local One}"));

        RecyclerView timeline = main.content().getView().findViewById(R.id.timeline);
        // Clicks the row at adapter position 2 directly, which is expected to be Lion City News.
        timeline.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.left).performClick();
        assertTrue(logged("Flurry", "logEvent Channel  Viewed {Channel Name=Lion City News}"));
        assertTrue(logged("CleverTap", "event Channel Viewed {Channel Name=Lion City News}"));

        Activity country = openFromMenu(main, "Change Country", ChangeCountryActivity.class);
        ListView list = country.findViewById(R.id.countryListView);
        // Waits until the adapter is set and three country rows have been laid out.
        AppSupport.idleUntil("the countries", () -> list.getAdapter() != null && list.getChildCount() == 3);
        // Position 1 is the second country, US.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(logged("Flurry", "logEvent Country Selected {Country Name=US}"));
        assertTrue(logged("CleverTap", "event Country Selected {Country Name=US}"));
        assertEquals("US", UserData.getCountryLastOpen(ctx));

        Activity playlist = openFromMenu(main, "Add Playlist", AddPlaylistActivity.class);
        playlist.findViewById(R.id.addPlaylistBtn).performClick();
        assertEquals("URL is Empty", ShadowToast.getTextOfLatestToast());
        // An empty URL shows a toast and stops before any tracking event.
        assertFalse("an empty URL is not tracked", logged("Flurry", "logEvent Playlist Added"));
        String url = ApiServer.baseUrl() + "/playlist.m3u";
        ((EditText) playlist.findViewById(R.id.urlInput)).setText(url);
        playlist.findViewById(R.id.addPlaylistBtn).performClick();
        assertTrue(logged("Flurry", "logEvent Playlist Added {Playlist URL=" + url + "}"));
        assertTrue(logged("CleverTap", "event Playlist Added {Playlist URL=" + url + "}"));
        // The activity finishes after the import.
        AppSupport.idleUntil("the playlist import", playlist::isFinishing);

        main.controls().showAds(false); // the premium dialog, whose refer button shares the channel
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.referBtn).performClick();
        // Idles 300 ms so the share's tracking has been logged.
        AppSupport.idleFor(300);
        assertTrue(logged("Flurry", "logEvent Channel Shared {Channel Name=Lion City News}"));
        assertTrue(logged("CleverTap", "event Channel Shared {Channel Name=Lion City News}"));
    }

    @Test
    public void job23_instantTvLoadsCountriesChannelsCategoriesAndClips() throws Exception {
        InstantTV.configure(DefaultConfig.getBaseURl(ctx), DefaultConfig.getAppId(ctx));
        InstantTV sdk = InstantTV.instance();
        // The order matters: SG, US, MY.
        assertEquals(List.of("SG", "US", "MY"), await(sdk.loadCountries()));
        List<ITVChannel> local = await(sdk.loadLocalChannels(ApiServer.baseUrl() + "/local_channels.json"));
        assertEquals("Local One", local.get(0).getName());
        // Loading local channels also sets the SDK's local-loaded flag.
        assertTrue(local.get(0).isLocal() && sdk.isLocalChannelLoaded());
        assertTrue("an unknown country has no channels", await(sdk.loadYTChannels("ZZ")).isEmpty());
        List<ITVChannel> us = await(sdk.loadYTChannels("US"));
        assertEquals(5, us.size());
        // The lookup ignores case: the lowercase name finds "US Evening News".
        ITVChannel news = sdk.getChannelByName("us evening news");
        assertEquals(101, news.getNumber());
        assertNull(sdk.getChannelByName("No Such Channel"));
        List<String> categories = new ArrayList<>();
        List<ITVChannelCategory> all = sdk.getChannelCategories("US");
        for (ITVChannelCategory category : all) categories.add(category.getName());
        // For a country the list begins with an empty-named entry, then the country's name and ALL
        // CHANNELS, followed by the genre categories.
        assertEquals(List.of("", "United States", "ALL CHANNELS", "News", "Entertainment", "Music"), categories);
        // A channel numbered after another category's still goes into its own.
        assertEquals(List.of("US Evening News", "US Live Desk", "US Night News"), AppSupport.names(all.get(3).getChannels()));
        assertEquals(List.of("Country Radio"), AppSupport.names(all.get(5).getChannels()));
        ITVChannel ended = sdk.getChannelByName("country radio");
        // Clearing the timelines leaves the channel with nothing scheduled, so getActiveTimeline
        // returns null.
        ended.getTimelines().clear();
        assertNull("nothing scheduled now", sdk.getActiveTimeline(ended));

        sdk.setSelectedChannel(news);
        // Loading clips for the selected channel makes the first returned clip the active one.
        ITVClip now = await(sdk.loadClips(news)).get(0);
        assertEquals(now, sdk.getActiveClip());
        String episode = sdk.getActiveTimeline(news).getEpisode().getId();
        // Clip names follow "<episode id> part <k>", and codes are 11 characters long.
        assertTrue(now.getName().startsWith(episode + " part ") && now.getCode().length() == 11);
        // The offset into the active clip lies between 0 and its duration.
        assertTrue(sdk.getActiveClipOffset() >= 0 && sdk.getActiveClipOffset() <= now.getDuration());
        ITVTimeline second = news.getTimelines().get(1);
        List<ITVClip> later = await(sdk.loadClips(second));
        // A timeline holds six clips, parts 1 to 6, each linked back to the same timeline object.
        assertEquals(6, later.size());
        assertEquals("ep-us-101-1 part 1", later.get(0).getName());
        assertTrue(later.get(5).getTimeline() == second);

        // Six steps from any clip of the half hour cross into the next episode exactly once.
        ITVClip clip = now;
        for (int i = 0; i < 6; i++) {
            // Each loadNextClip also moves the SDK's active clip forward.
            ITVClip next = await(sdk.loadNextClip());
            assertEquals("after " + clip.getName(), following(clip.getName()), next.getName());
            assertEquals(next, sdk.getActiveClip());
            clip = next;
        }
        ITVClip back = await(sdk.loadPrevClip());
        // One step back returns the clip before the last one reached, so following applied to it
        // gives that last clip.
        assertEquals(clip.getName(), following(back.getName()));
    }

    @Test
    public void job23_playerViewPlaysItsVideoSource_m3u8InVideoView_youTubeIdAfterInitialize() throws Exception {
        // A plain Activity hosts the views, so no app screen is involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String stream = ApiServer.baseUrl() + "/streams/p1.m3u8";
        PlayerView streamView = new PlayerView(host, source(stream));
        streamView.playVideo(streamView.getSourceVideo(), 0);
        // Child 0 is the VideoView and child 1 is the YouTube container; only the one for the
        // source type is visible.
        VideoView video = (VideoView) streamView.getChildAt(0);
        assertEquals(stream, shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, streamView.getChildAt(1).getVisibility());

        PlayerView ytView = new PlayerView(host, source("dQw4w9WgXcQ"));
        TextView shown = (TextView) ((android.view.ViewGroup) ytView.getChildAt(1)).getChildAt(0);
        ytView.playVideo(ytView.getSourceVideo(), 65000);
        // Before initialize, playVideo leaves the YouTube text empty.
        assertEquals("nothing plays before initialize", "", shown.getText().toString());
        ytView.initialize("test-key");
        // Runs pending main-looper work from initialize before playing.
        shadowOf(Looper.getMainLooper()).idle();
        ytView.playVideo(ytView.getSourceVideo(), 65000);
        // 65000 ms with this clip gives "1:05".
        assertEquals("YouTube video dQw4w9WgXcQ from 1:05", shown.getText().toString());
        assertEquals(View.VISIBLE, ytView.getChildAt(1).getVisibility());
        assertEquals(View.GONE, ytView.getChildAt(0).getVisibility());
    }

    private static AttributeSet source(String value) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.videoSource, value).build();
    }

    /** The clip after "ep-C-E part K": the next part, or the next episode's first part after part 6. */
    private static String following(String name) {
        // Example: "ep-us-101-1 part 6" splits into "ep-us-101-1" and "6". Since 6 is not below 6,
        // the number after the last dash is incremented, giving "ep-us-101-2 part 1".
        String[] parts = name.split(" part ");
        int k = Integer.parseInt(parts[1]);
        if (k < 6) return parts[0] + " part " + (k + 1);
        int dash = parts[0].lastIndexOf('-');
        return parts[0].substring(0, dash + 1) + (Integer.parseInt(parts[0].substring(dash + 1)) + 1) + " part 1";
    }

    private static <T> T await(Observable<T> observable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // The subscriber overwrites the reference on every value, so whichever value is latest
        // when idleUntil returns is used. A null value would never satisfy the wait.
        observable.subscribe(result::set);
        AppSupport.idleUntil("an answer from the stand-in", () -> result.get() != null);
        return result.get();
    }

    private static Activity openFromMenu(MainScreen main, String title, Class<? extends Activity> screen) {
        main.content().getView().findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            // Every item whose title matches is clicked through the popup's click listener.
            if (title.contentEquals(item.getTitle())) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the target screen from the very intent MainActivity started, and then checks the
        // component name.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }
}
