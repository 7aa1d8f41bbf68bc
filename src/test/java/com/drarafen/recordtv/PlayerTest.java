/*
 * Robolectric tests that start the app, reach the main screen, tap timeline rows or player
 * controls, and then check what the player reports through MainScreen. Each test begins from
 * AppSupport.freshStart in setUp, so no state is carried between tests. Playback is advanced by
 * calling the player's callbacks directly (onVideoEnded, the VideoView error listener). The tests
 * wait on the main looper with AppSupport.idleUntil before asserting. Helpers at the top locate a
 * channel row, check the marked row, and format the text the YouTube player is expected to show.
 */
package com.drarafen.recordtv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.adapters.ChannelTimelineAdapter;
import app.recordtv.library.views.fragments.PlayPauseFragment;

import com.drarafen.library.models.ChannelList;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.UniversalPlayer;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVClip;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watching channels (scheduled, stream, live YouTube URL), the player controls and casting, on the
 * main screen as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Built once and dispatched for every tap; only ACTION_DOWN at (10, 10) is sent, with no
     * matching ACTION_UP.
     */
    private final MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);

    @Before
    public void setUp() throws Exception {
        AppSupport.freshStart();
    }

    private MainScreen start() throws Exception {
        return AppSupport.startMain(new Intent(ctx, MainActivity.class));
    }

    /** Taps the row of the named channel in the main screen's timeline. */
    static void tapRow(MainScreen main, String name) throws Exception {
        RecyclerView timeline = main.content().getView().findViewById(R.id.timeline);
        ChannelTimelineAdapter adapter = (ChannelTimelineAdapter) timeline.getAdapter();
        int position = -1;
        // Keeps the last matching index; with no match position stays -1, the holder lookup
        // returns null, and the assertion below fails naming the channel.
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemAt(i).getName().equals(name)) position = i;
        timeline.scrollToPosition(position);
        // The scroll only takes effect after a layout pass, so the looper is idled for 20 ms
        // before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder row = timeline.findViewHolderForAdapterPosition(position);
        assertTrue("row " + name + " shown", row != null && row.itemView.isShown());
        // The click goes to the row's R.id.left child, not to the row view itself.
        row.itemView.findViewById(R.id.left).performClick();
    }

    /** The timeline's row of the selected channel is the marked one (white number). */
    private static void assertMarked(MainScreen main) throws Exception {
        RecyclerView timeline = main.content().getView().findViewById(R.id.timeline);
        ChannelTimelineAdapter adapter = (ChannelTimelineAdapter) timeline.getAdapter();
        int position = 0;
        while (adapter.getItemAt(position) != InstantTV.instance().getSelectedChannel()) position++;
        timeline.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TextView number = timeline.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.channel_number);
        assertEquals(Color.WHITE, number.getCurrentTextColor());
    }

    static String at(ITVClip clip, long offset) {
        // Example: in point 60000 ms and offset 5000 ms give 65 seconds, which formats as "1:05";
        // %02d pads the seconds, so 5 becomes "05".
        long seconds = (offset + clip.getInPoint()) / 1000;
        return "YouTube video " + clip.getCode() + " from " + seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    static String message(MainScreen main) {
        // Throws NullPointerException if no player fragment is present yet.
        return ((TextView) main.player().getView().findViewById(R.id.msgPlayer)).getText().toString();
    }

    @Test
    public void job4_watchScheduledChannel() throws Exception {
        MainScreen main = start();
        tapRow(main, "Lion City News");
        // Waits for the YouTube view's text to appear before reading the active clip.
        AppSupport.idleUntil("the clip", () -> main.youTube().startsWith("YouTube video"));
        assertEquals("Lion City News", InstantTV.instance().getSelectedChannel().getName());
        // The first clip starts at the active offset into it, not at its in point.
        assertEquals(at(InstantTV.instance().getActiveClip(), InstantTV.instance().getActiveClipOffset()), main.youTube());
        assertTrue(UniversalPlayer.instance().mPlaying);

        // Each time a clip ends the next one plays from its in point, into the next episode.
        ITVChannel channel = InstantTV.instance().getSelectedChannel();
        // Takes the episode of the timeline after the active one; indexOf + 1 requires the active
        // timeline not to be the channel's last.
        String nextEpisode = channel.getTimelines().get(channel.getTimelines()
                .indexOf(InstantTV.instance().getActiveTimeline(channel)) + 1).getEpisode().getId();
        List<String> expected = new ArrayList<>();
        for (ITVClip clip : InstantTV.instance().getNextClips()) expected.add(clip.getName());
        expected.set(0, nextEpisode + " part 1"); // after the rest of this episode
        // Worked example: names [a, b, c] become [E part 1, b, c] after set, then [b, c, E part 1]
        // after rotate(-1), so the next episode's first part is expected last.
        Collections.rotate(expected, -1);
        for (String name : expected) {
            // Simulates the end of the current clip, the same callback the player gets when a
            // video finishes.
            UniversalPlayer.instance().onVideoEnded();
            // Requires both the active clip's name and the shown text, with offset 0, so each new
            // clip is shown from its in point.
            AppSupport.idleUntil("clip " + name, () -> name.equals(InstantTV.instance().getActiveClip().getName())
                    && main.youTube().equals(at(InstantTV.instance().getActiveClip(), 0)));
        }
    }

    @Test
    public void job5_watchStreamChannels() throws Exception {
        String broken = ApiServer.baseUrl() + "/streams/broken.m3u8";
        String direct = ApiServer.baseUrl() + "/streams/feed.mp4";
        UserAddChannel.addChannel(ctx, "Direct Feed", direct, 1000);
        UserAddChannel.addChannels(ctx, "SGNews24", broken, 1001, ApiServer.baseUrl() + "/playlist.m3u", "SG", "News", "English");
        UserAddChannel.channelList = new ChannelList(); // stored only, as after a restart
        MainScreen main = start();
        // With no earlier choice the selected channel is a local one, and its m3u8 stream goes to
        // the VideoView.
        assertEquals(ApiServer.baseUrl() + "/streams/local1.m3u8", main.stream());
        assertTrue(InstantTV.instance().getSelectedChannel().isLocal());

        // A local channel whose stream fails offers nothing.
        shadowOf(main.player().getVideoView()).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppSupport.idleFor(200);
        // Idles 200 ms first, so a dialog posted later would still be caught.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A stream URL that is not m3u8 plays in the VideoView too.
        tapRow(main, "Direct Feed");
        assertEquals(direct, main.stream());

        tapRow(main, "SGNews24");
        assertEquals(broken, main.stream());
        // The same error on a playlist channel opens a refresh dialog, unlike the local channel
        // above.
        shadowOf(main.player().getVideoView()).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("This playlist channel cannot be played. Refresh its playlist?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSupport.idleUntil("the refresh", () -> "Playlist Refreshed".equals(ShadowToast.getTextOfLatestToast()));
        // After the refresh the selected channel's URL is the p1.m3u8 entry from the reloaded
        // playlist.
        assertEquals(ApiServer.baseUrl() + "/streams/p1.m3u8", InstantTV.instance().getSelectedChannel().getUrl());
    }

    @Test
    public void job6_watchLiveYouTubeUrl() throws Exception {
        UserAddChannel.addChannel(ctx, "Short Link", "https://youtu.be/Short_Id-9", 1000);
        UserAddChannel.channelList = new ChannelList(); // stored only, as after a restart
        MainScreen main = start();
        tapRow(main, "SG News Live");
        AppSupport.idleUntil("the live video", () -> main.youTube().startsWith("YouTube video"));
        // Live videos show "live" in place of a start time.
        assertEquals("YouTube video LiveStream01 live", main.youTube());
        assertNull("the VideoView is hidden", main.stream());

        // A user channel with a short youtu.be link plays live too.
        tapRow(main, "Short Link");
        // The video id is taken from the youtu.be path, and the channel plays live.
        AppSupport.idleUntil("the short link", () -> main.youTube().equals("YouTube video Short_Id-9 live"));
    }

    @Test
    public void job7_playerControls() throws Exception {
        UserData.setAppUpdated(ctx, false); // a returning user whose last channel was 101
        UserData.setAppOpenFirstTime(ctx, false);
        UserData.saveChannelLastOpen(ctx, 101);
        MainScreen main = start();
        // Channel 101, stored as the last opened, is selected at start.
        AppSupport.idleUntil("the scheduled clip", () -> main.youTube().startsWith("YouTube video"));
        assertEquals("Lion City News", InstantTV.instance().getSelectedChannel().getName());
        PlayPauseFragment controls = main.controls();
        View root = controls.getView();

        // A tap while playing shows the controls for 4 s.
        root.dispatchTouchEvent(down);
        assertEquals(View.VISIBLE, controls.topBar.getVisibility());
        assertEquals(View.VISIBLE, controls.pauseBtn.getVisibility());
        // Advances the main looper's clock by 4 s so the hide timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, controls.topBar.getVisibility());

        // Pause and play.
        controls.pauseBtn.performClick();
        assertFalse(UniversalPlayer.instance().mPlaying);
        assertEquals(View.VISIBLE, controls.playBtn.getVisibility());
        root.dispatchTouchEvent(down);
        // A tap while paused leaves the top bar hidden.
        assertEquals("no controls while paused", View.GONE, controls.topBar.getVisibility());
        controls.playBtn.performClick();
        assertTrue(UniversalPlayer.instance().mPlaying);

        // Next and previous clip, each from its in point.
        ITVClip current = InstantTV.instance().getActiveClip();
        controls.nextBtn.performClick();
        AppSupport.idleUntil("the next clip", () -> !main.youTube().contains(current.getCode()));
        // The next clip starts from its in point, i.e. offset 0.
        assertEquals(at(InstantTV.instance().getActiveClip(), 0), main.youTube());
        controls.previousBtn.performClick();
        AppSupport.idleUntil("the previous clip", () -> main.youTube().equals(at(current, 0)));

        // Next channel steps from the selected scheduled channel up to the last one, Previous back to
        // the first; the timeline marks each.
        List<ITVChannel> channels = InstantTV.instance().getChannels();
        root.findViewById(R.id.nextBtn).performClick();
        // The first Next press moves from the selected channel to the live YouTube channel.
        AppSupport.idleUntil("the next channel", () -> main.youTube().equals("YouTube video LiveStream01 live"));
        // Worked count: with 8 channels, i runs 3 to 5, giving 3 presses; with the press above
        // that is 4 from index 2, reaching index 6 (size - 2). This only holds if the selected
        // scheduled channel sits at index 2.
        for (int i = 3; i < channels.size() - 2; i++) root.findViewById(R.id.nextBtn).performClick();
        assertSame(channels.get(channels.size() - 2), InstantTV.instance().getSelectedChannel());
        root.findViewById(R.id.nextBtn).performClick();
        // Two more presses from size - 2 still leave the last channel selected, so Next stops at
        // the end of the list instead of wrapping.
        root.findViewById(R.id.nextBtn).performClick();
        assertSame(channels.get(channels.size() - 1), InstantTV.instance().getSelectedChannel());
        assertMarked(main);
        AppSupport.idleUntil("the last channel", () -> main.youTube().contains(InstantTV.instance().getActiveClip().getCode()));
        // size presses from the last index reach index 0 with presses to spare, so Previous also
        // stops at the first channel.
        for (int i = 0; i < channels.size(); i++) root.findViewById(R.id.previousBtn).performClick();
        assertSame(channels.get(0), InstantTV.instance().getSelectedChannel());
        assertMarked(main);
        // The first channel is a stream channel, so the VideoView reports a URI.
        AppSupport.idleUntil("the first channel", () -> main.stream() != null);

        // Full screen and back.
        View player = main.content().getView().findViewById(R.id.player_container);
        root.findViewById(R.id.fullScreen).performClick();
        // Full screen sets the player container to MATCH_PARENT; the second press restores the
        // _170sdp dimension.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        root.findViewById(R.id.fullScreen).performClick();
        assertEquals(ctx.getResources().getDimensionPixelSize(R.dimen._170sdp), player.getLayoutParams().height);

        // Subtitles open the captioning settings.
        root.findViewById(R.id.subtitle).performClick();
        assertEquals(Settings.ACTION_CAPTIONING_SETTINGS, shadowOf(main.activity).getNextStartedActivity().getAction());

        // Back closes the app.
        controls.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.activity.isFinishing());
    }

    @Test
    public void job21_cast() throws Exception {
        // Clears CastContext's shared instance so casting state is not carried over from earlier
        // tests.
        AppSupport.setStatic(CastContext.class, "sharedInstance", null);
        MainScreen main = start();
        // With no Google Play services package installed, the cast button is hidden.
        assertEquals(View.GONE, main.controls().getView().findViewById(R.id.media_route_button).getVisibility());
        // The first activity is torn down before the second start, which uses a fresh state.
        main.controller.pause().stop().destroy();

        AppSupport.freshStart();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installs a package named com.google.android.gms, after which the cast button is shown.
        shadowOf(ctx.getPackageManager()).installPackage(gms);
        MainScreen withGms = start();
        View cast = withGms.controls().getView().findViewById(R.id.media_route_button);
        assertEquals(View.VISIBLE, cast.getVisibility());
        cast.performClick();
        // Waits for the cast session's received message in the "InstantTV Cast" log tag.
        AppSupport.idleUntil("the device's echo", () -> ShadowLog.getLogsForTag("InstantTV Cast").stream()
                .anyMatch(l -> l.msg.equals("onMessageReceived: TEST")));
    }
}
