/*
 * Drives the main screen and the browse screens under Robolectric, each test starting from the
 * reset that setUp runs through AppSupport.freshStart. A test starts MainActivity, acts on the
 * views of its content fragment, and then checks three things: the intents it starts, the channels
 * InstantTV holds and what UserData stores. The helpers serve those steps: menu picks an overflow
 * item and hands back the started intent, timeline reads the channel names in order, and tap and
 * layout send touches and run the main looper so RecyclerView lays out. Robolectric records
 * started activities without launching them, so each next screen is built by hand from the
 * recorded intent.
 */
package com.drarafen.recordtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.recordtv.library.activities.ChangeCountryActivity;
import app.recordtv.library.activities.SearchActivity;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.YTChannelActivity;
import app.recordtv.library.views.YTClipActivity;
import app.recordtv.library.views.YTEpisodeActivity;
import app.recordtv.library.views.adapters.ChannelTimelineAdapter;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding channels: by category, by country, by name, and a channel's episodes and clips.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The application context, used for intents and UserData reads that need no activity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one begins from what freshStart prepares rather than from
     * what an earlier test left behind.
     */
    @Before
    public void setUp() throws Exception {
        AppSupport.freshStart();
    }

    /**
     * A plain MainActivity intent with no link data.
     */
    private MainScreen start() throws Exception {
        return AppSupport.startMain(new Intent(ctx, MainActivity.class));
    }

    /**
     * Advances the main looper's clock by 20 ms and runs the tasks due in that span, such as the
     * layout passes a RecyclerView posts after a scroll or a Spinner posts after a selection.
     */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Picks an item of the main screen's overflow menu; returns the screen it starts. */
    private static Intent menu(MainScreen main, String title) {
        // The overflow must be on screen or the click would prove nothing. The popup's item
        // listener is called directly for every item whose title matches exactly.
        // getNextStartedActivity removes and returns the oldest recorded intent, or null, so a
        // title with no match gives null or an older intent.
        View overflow = main.content().getView().findViewById(R.id.overflow);
        assertTrue(overflow.isShown());
        overflow.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        return shadowOf(main.activity).getNextStartedActivity();
    }

    /**
     * Names come in adapter order; a timeline with no adapter yet counts as empty, so callers can
     * poll it before the fragment fills it.
     */
    private static List<String> timeline(MainScreen main) {
        RecyclerView timeline = main.content().getView().findViewById(R.id.timeline);
        ChannelTimelineAdapter adapter = (ChannelTimelineAdapter) timeline.getAdapter();
        return IntStream.range(0, adapter == null ? 0 : adapter.getItemCount()).mapToObj(i -> adapter.getItemAt(i).getName()).collect(Collectors.toList());
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A view that is not VISIBLE gives "", so a row reads as the user sees it: a row whose
        // range is hidden yields "Singapore " and the caller's trim makes it "Singapore".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** A tap (down, up) on a RecyclerView's item. */
    private static void tap(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position that
        // is not laid out.
        list.scrollToPosition(position);
        layout();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so x and y are the item's centre in the
        // list's own coordinates, which is what its dispatchTouchEvent expects.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart and go through the list itself, so
        // whatever watches the list's touches sees a tap, not a direct click on the item view.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void job8_browseByCategory() throws Exception {
        MainScreen main = start();
        Spinner spinner = main.content().getView().findViewById(R.id.categories);
        SpinnerAdapter adapter = spinner.getAdapter();
        // Drop-down position 0 is a hidden row, so the visible rows are read from position 1 on.
        assertEquals(View.GONE, adapter.getDropDownView(0, null, spinner).getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getDropDownView(i, null, spinner);
            rows.add((text(row, R.id.channel_category_name) + " " + text(row, R.id.channel_category_range)).trim());
        }
        assertEquals(Arrays.asList("Singapore", "ALL CHANNELS", "Local 000 - 099", "News 100 - 199",
                "Entertainment 200 - 299", "Music 300 - 399", "Sports 400 - 499"), rows);
        // The country row shows the country's flag; a category's range stands right of its name.
        assertNotNull(((ImageView) adapter.getDropDownView(1, null, spinner).findViewById(R.id.imgCountry)).getDrawable());
        // A drop-down view built here has no parent to lay it out, so it is measured and laid out
        // by hand at 320 × 48 px; only then do getLeft and getRight hold real positions.
        View news = adapter.getDropDownView(4, null, spinner);
        news.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        news.layout(0, 0, 320, 48);
        assertTrue(news.findViewById(R.id.channel_category_range).getLeft() >= news.findViewById(R.id.channel_category_name).getRight());
        // With the starting selection, the timeline holds every channel InstantTV loaded.
        assertEquals(InstantTV.instance().getChannels().size(), timeline(main).size());

        // Choosing Music shows only its channels and stores the choice.
        spinner.setSelection(6);
        // Lets the selection callback and the timeline update run.
        layout();
        assertEquals(Arrays.asList("Hits Music", "Radio Live"), timeline(main));
        // Position 6 is Music: Singapore is 1, ALL CHANNELS 2, Local 3, News 4, Entertainment 5,
        // Music 6. The stored index is the spinner position, not the index in rows.
        assertEquals(6, UserData.getCategoryIndex(main.activity));

        // Tapping a channel of it plays it.
        RecyclerView timeline = main.content().getView().findViewById(R.id.timeline);
        // Clicks the left part of row 1, which is Radio Live in the filtered list.
        timeline.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.left).performClick();
        assertEquals("Radio Live", InstantTV.instance().getSelectedChannel().getName());
        assertEquals(ApiServer.baseUrl() + "/streams/radio-live.m3u8", main.stream());

        // The country row opens the country list and keeps the category.
        spinner.setSelection(1);
        // Position 1 is the country row.
        layout();
        Intent next = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(ChangeCountryActivity.class.getName(), next.getComponent().getClassName());
        // After the country screen starts, the spinner is back on 6 (Music) and the timeline still
        // shows Music.
        assertEquals(6, spinner.getSelectedItemPosition());
        assertEquals(Arrays.asList("Hits Music", "Radio Live"), timeline(main));
    }

    @Test
    public void job9_changeCountry() throws Exception {
        MainScreen main = start();
        // The returned intent is the one the main screen started for the country list.
        Intent open = menu(main, "Change Country");
        // Pauses and stops the main screen as Android does when another screen covers it, so
        // restart and resume later take the return path.
        main.controller.pause().stop();
        ActivityController<ChangeCountryActivity> cc = Robolectric.buildActivity(ChangeCountryActivity.class, open).setup();
        ListView list = cc.get().findViewById(R.id.countryListView);
        // The regions fill in asynchronously; the adapter stays null until then.
        AppSupport.idleUntil("the regions", () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Singapore", "United States", "Malaysia"), IntStream.range(0, list.getAdapter().getCount())
                .mapToObj(i -> text(list.getAdapter().getView(i, null, list), R.id.textView6)).collect(Collectors.toList()));
        // Each of the three rows carries a flag drawable.
        assertEquals("a flag each", 3, IntStream.range(0, 3).mapToObj(i -> ((ImageView) list.getAdapter().getView(i, null, list)
                .findViewById(R.id.imageView4)).getDrawable()).filter(d -> d != null).count());

        // Row 1 is United States. Picking it stores "US", sets the reload flag, sets RESULT_OK and
        // finishes the country screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals("US", UserData.getCountryLastOpen(ctx));
        assertTrue(UserData.getAppReload(ctx));
        assertEquals(Activity.RESULT_OK, shadowOf(cc.get()).getResultCode());
        assertTrue(cc.get().isFinishing());

        // Back on the main screen, it reloads with that country's channels.
        main.controller.restart().resume();
        // Waits for both the US list and playback, since the reload and the first play do not
        // happen together.
        AppSupport.idleUntil("the US channels", () -> timeline(main).contains("US Evening News") && main.isPlaying());
        assertEquals(Arrays.asList("US Evening News", "US Live Desk", "Prime Movies", "Country Radio", "US Night News"), timeline(main));
        // The first channel of the new list becomes the selected one.
        assertEquals("US Evening News", InstantTV.instance().getSelectedChannel().getName());

        // An unknown country loads no channels, and the app stays up.
        main.controller.pause().stop().destroy();
        // The main screen built next reads XX as the last-opened country.
        UserData.saveCountryLastOpen(ctx, "XX");
        AppSupport.freshStart();
        // Built directly and wrapped, then waited on only for the category spinner, because with
        // no channels nothing is selected to play.
        MainScreen xx = new MainScreen(Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup());
        AppSupport.idleUntil("the routing", () -> xx.content() != null
                && ((Spinner) xx.content().getView().findViewById(R.id.categories)).getAdapter() != null);
        // An extra 500 ms lets any late channel load land before the emptiness checks.
        AppSupport.idleFor(500);
        assertTrue(InstantTV.instance().getChannels().isEmpty());
        assertTrue(timeline(xx).isEmpty());
        assertNull(InstantTV.instance().getSelectedChannel());
        assertFalse(xx.activity.isFinishing());
    }

    @Test
    public void job10_searchChannel() throws Exception {
        MainScreen main = start();
        Intent open = menu(main, "Search");
        // Keeps the request code the main screen used for Search; the result is handed back with
        // it later.
        ShadowActivity.IntentForResult forResult = shadowOf(main.activity).getNextStartedActivityForResult();
        main.controller.pause().stop();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, open).setup();
        ListView list = search.get().findViewById(R.id.listView);
        EditText query = search.get().findViewById(R.id.editText);
        // Before any query, the list has one row per loaded channel.
        assertEquals(InstantTV.instance().getChannels().size(), list.getAdapter().getCount());
        // A row reused for a channel with nothing scheduled shows no episode.
        List<ITVChannel> all = InstantTV.instance().getChannels();
        ITVChannel ended = InstantTV.instance().getChannelByName("Sports Replay");
        // Clears the timelines of the shared channel object in place, so Sports Replay now has
        // nothing scheduled.
        ended.getTimelines().clear();
        // Builds Lion City News's row, then passes it as the reused view for Sports Replay; the
        // episode text must be cleared rather than kept from the reused row.
        View row = list.getAdapter().getView(all.indexOf(InstantTV.instance().getChannelByName("Lion City News")), null, list);
        assertEquals("", text(list.getAdapter().getView(all.indexOf(ended), row, list), R.id.txtTimeline));

        query.setText("zzz");
        AppSupport.idleUntil("no match", () -> list.getAdapter().getCount() == 0);
        // "hITS" matches Hits Music alone, so the filter ignores case.
        query.setText("hITS");
        AppSupport.idleUntil("the match", () -> list.getAdapter().getCount() == 1);
        // getItem returns the channel object itself, compared with the selection below.
        ITVChannel hits = (ITVChannel) list.getAdapter().getItem(0);
        assertEquals("Hits Music", hits.getName());

        // Picking the row sets result code 1337, finishes the search screen and selects the
        // channel.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1337, shadowOf(search.get()).getResultCode());
        assertTrue(search.get().isFinishing());
        assertEquals(hits, InstantTV.instance().getSelectedChannel());

        // The result reaches the main screen's fragment as Android delivers it, and the channel plays.
        main.controller.restart();
        // Called between restart and resume, the order in which Android hands a result to a
        // returning activity. It carries the recorded request code, 1337 and the search screen's
        // result intent.
        main.content().onActivityResult(forResult.requestCode, 1337, shadowOf(search.get()).getResultIntent());
        main.controller.resume();
        // Waits until a clip is active and the player view's text contains that clip's code.
        AppSupport.idleUntil("the picked channel", () -> InstantTV.instance().getActiveClip() != null
                && main.youTube().contains(InstantTV.instance().getActiveClip().getCode()));
        assertEquals("Hits Music", InstantTV.instance().getSelectedChannel().getName());
        // The last channel is stored by number; 301 falls in Music's 300 - 399 range.
        assertEquals(301, UserData.getChannelLastOpen(ctx));
    }

    @Test
    public void job20_browseEpisodesAndClips() throws Exception {
        MainScreen main = start();
        Intent open = menu(main, "Episodes");
        ActivityController<YTChannelActivity> channels = Robolectric.buildActivity(YTChannelActivity.class, open).setup();
        RecyclerView channelList = channels.get().findViewById(R.id.recycler_view);
        // Scheduled channels are those without a stream URL; the channel list must hold exactly
        // those.
        List<ITVChannel> scheduled = InstantTV.instance().getChannels().stream().filter(c -> c.getUrl() == null).collect(Collectors.toList());
        assertEquals("only scheduled channels", scheduled.size(), channelList.getAdapter().getItemCount());
        // Taps Lion City News at its position among the scheduled names.
        tap(channelList, AppSupport.names(scheduled).indexOf("Lion City News"));
        Intent toEpisodes = shadowOf(channels.get()).getNextStartedActivity();
        assertEquals(YTEpisodeActivity.class.getName(), toEpisodes.getComponent().getClassName());
        assertEquals("Lion City News", toEpisodes.getStringExtra("channel_name"));

        ActivityController<YTEpisodeActivity> episodes = Robolectric.buildActivity(YTEpisodeActivity.class, toEpisodes).setup();
        RecyclerView episodeList = episodes.get().findViewById(R.id.recycler_view);
        // Runs layout so the episode rows exist before they are counted and read.
        layout();
        // One episode row per timeline of the channel.
        assertEquals(InstantTV.instance().getChannelByName("Lion City News").getTimelines().size(), episodeList.getAdapter().getItemCount());
        assertTrue(AppSupport.texts(episodes.get()).contains("Lion City News Episode 1"));
        tap(episodeList, 1);
        Intent toClips = shadowOf(episodes.get()).getNextStartedActivity();
        assertEquals(YTClipActivity.class.getName(), toClips.getComponent().getClassName());
        // The second episode's row carries timeline id 1.
        assertEquals(1, toClips.getIntExtra("timeline_id", -1));

        ActivityController<YTClipActivity> clips = Robolectric.buildActivity(YTClipActivity.class, toClips).setup();
        RecyclerView clipList = clips.get().findViewById(R.id.recycler_view);
        // Clips load asynchronously; the adapter stays null until they arrive.
        AppSupport.idleUntil("the clips", () -> clipList.getAdapter() != null);
        assertEquals(6, clipList.getAdapter().getItemCount());
        layout();
        assertTrue(AppSupport.texts(clips.get()).contains("ep-sg-101-1 part 1"));
    }
}
