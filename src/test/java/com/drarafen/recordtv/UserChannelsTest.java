/*
 * Drives the user-channel screens of the app under Robolectric and checks what they leave in
 * UserAddChannel's static lists, in InstantTV's selected channel and in each finished activity's
 * result. Each test starts MainActivity, opens a screen from its overflow menu or from the intent
 * the last screen started, types into EditTexts and clicks buttons. AppSupport.freshStart runs
 * before every test and again mid-test after MainActivity is destroyed, so anything checked
 * afterwards must have been saved by the app. The playlist tests fetch M3U data from ApiServer's
 * base URL and poll with idleUntil, because the load does not finish within the click. The helpers
 * fromMenu and next always build the activity from the intent started most recently, so the clicks
 * must follow the order in which the app opens its screens.
 */
package com.drarafen.recordtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import app.recordtv.library.R;
import app.recordtv.library.activities.AddChannelActivity;
import app.recordtv.library.activities.AddPlaylistActivity;
import app.recordtv.library.activities.FilterEmptyActivity;
import app.recordtv.library.activities.FilterItemActivity;
import app.recordtv.library.activities.FilterPlaylistActivity;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.MainActivity;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channels the user adds: by name and URL, from an M3U playlist, and through the playlist filters. */
@RunWith(RobolectricTestRunner.class)
public class UserChannelsTest {
    /**
     * Base URL from ApiServer; every playlist and stream path in these tests is appended to it.
     */
    private final String base = ApiServer.baseUrl();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no test sees channels added by another one.
        AppSupport.freshStart();
    }

    @Test
    public void job11_addChannelByNameAndUrl_editIt_keepItAfterRestart() throws Exception {
        MainScreen main = startMain();
        String url = "https://www.youtube.com/watch?v=AbCdEfGh123";

        AddChannelActivity add = fromMenu(main, "Add Channel", AddChannelActivity.class);
        type(add, R.id.channelName, "");
        type(add, R.id.urlChannel, url);
        click(add, R.id.addChannelBtn);
        // An empty name with a valid URL must leave the screen open and save nothing.
        assertFalse("an empty name is refused", add.isFinishing());
        assertTrue(UserAddChannel.getChannels().isEmpty());

        type(add, R.id.channelName, "My Channel");
        click(add, R.id.addChannelBtn);
        assertTrue(add.isFinishing());
        // A save finishes the screen with result code 2; the edit path below expects the same
        // code.
        assertEquals(2, shadowOf(add).getResultCode());
        assertTrue(UserData.getAppReload(add));
        ITVChannel mine = UserAddChannel.getChannels().get(0);
        assertEquals("My Channel", mine.getName());
        assertTrue(mine.isUserAdded());
        // The new channel also becomes the selected channel, which is what makes it play again
        // after the restart below.
        assertEquals(mine, InstantTV.instance().getSelectedChannel());

        AddChannelActivity again = fromMenu(main, "Add Channel", AddChannelActivity.class);
        type(again, R.id.channelName, "Same URL");
        type(again, R.id.urlChannel, url);
        click(again, R.id.addChannelBtn);
        assertTrue(again.isFinishing());
        // A second entry with a known URL still closes the screen, but the list keeps only the
        // first channel.
        assertEquals("the same URL is not added twice", 1, UserAddChannel.getChannels().size());

        // A restart: the app's statics are gone, the user channel comes back from preferences.
        main.controller.pause().stop().destroy();
        // MainActivity is destroyed first, so the restart begins from a fresh MainActivity and not
        // from the old one.
        AppSupport.freshStart();
        main = startMain();
        // After the restart the restored channel carries number 1000 and is still the selected
        // channel.
        assertEquals(1000, UserAddChannel.getChannels().get(0).getNumber());
        assertEquals("My Channel", InstantTV.instance().getSelectedChannel().getName());
        // The playing text carries the video id taken from the v= parameter of the saved URL,
        // AbCdEfGh123, so playback resumed from the saved URL.
        assertEquals("YouTube video AbCdEfGh123 live", main.playing());

        AddChannelActivity edit = fromMenu(main, "Edit Channel", AddChannelActivity.class);
        assertEquals("My Channel", typed(edit, R.id.channelName));
        assertEquals(url, typed(edit, R.id.urlChannel));
        type(edit, R.id.urlChannel, "");
        click(edit, R.id.addChannelBtn);
        // The edit screen shows the saved name and URL; an empty URL there is refused just as an
        // empty name is when adding.
        assertFalse("an empty URL is refused", edit.isFinishing());
        type(edit, R.id.channelName, "Renamed");
        type(edit, R.id.urlChannel, base + "/streams/renamed.m3u8");
        click(edit, R.id.addChannelBtn);
        assertTrue(edit.isFinishing());
        assertEquals(2, shadowOf(edit).getResultCode());
        ITVChannel edited = UserAddChannel.getChannels().get(0);
        assertEquals("Renamed", edited.getName());
        assertEquals(base + "/streams/renamed.m3u8", edited.getUrl());
    }

    @Test
    public void job12_addChannelsFromPlaylistUrl_thenRefreshOne() throws Exception {
        MainScreen main = startMain();
        AddPlaylistActivity add = fromMenu(main, "Add Playlist", AddPlaylistActivity.class);
        // Clicking with an empty URL field shows a toast and keeps the screen open.
        click(add, R.id.addPlaylistBtn);
        assertEquals("URL is Empty", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        type(add, R.id.urlInput, base + "/no-such-playlist.m3u");
        click(add, R.id.addPlaylistBtn);
        // An unknown playlist URL also closes the screen, after its toast, but adds no channel.
        AppSupport.idleUntil("the unknown playlist to fail", add::isFinishing);
        assertEquals("Playlist not found!", ShadowToast.getTextOfLatestToast());
        assertTrue(UserAddChannel.getChannels().isEmpty());

        add = fromMenu(main, "Add Playlist", AddPlaylistActivity.class);
        type(add, R.id.urlInput, base + "/playlist.m3u");
        click(add, R.id.addPlaylistBtn);
        AppSupport.idleUntil("the playlist to load", add::isFinishing);
        // A loaded playlist finishes with result code 5 and add_done set to true.
        assertEquals(5, shadowOf(add).getResultCode());
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("add_done", false));
        // Six channels, in the order the expected list gives, each keeping its playlist URL.
        assertEquals(List.of("SGNews24", "BeritaSatu", "HuayuHits", "US1News", "IramaMelayu", "SportsArena"), names());
        assertTrue(UserAddChannel.getChannels().stream().allMatch(c -> c.isPlayList() && c.getPlaylistUrl().equals(base + "/playlist.m3u")));
        ITVChannel huayu = UserAddChannel.getChannels().get(2);

        // The playlist channel went stale (its stream moved); the user refreshes it.
        UserAddChannel.editChannel(huayu, "HuayuHits", base + "/streams/old.m3u8", base + "/playlist.m3u", "", "", "");
        // Refresh Playlist is opened with this channel selected; its URL field then shows the
        // channel's playlist URL, as the next check confirms.
        InstantTV.instance().setSelectedChannel(huayu);
        AddPlaylistActivity refresh = fromMenu(main, "Refresh Playlist", AddPlaylistActivity.class);
        assertEquals(base + "/playlist.m3u", typed(refresh, R.id.urlInput));
        click(refresh, R.id.addPlaylistBtn);
        AppSupport.idleUntil("the refresh", refresh::isFinishing);
        assertEquals(5, shadowOf(refresh).getResultCode());
        // The refresh updates the same channel object in place: the new stream URL, plus the
        // country and language from the playlist.
        assertEquals(base + "/streams/p3.m3u8", huayu.getUrl());
        assertEquals("SG", huayu.getPlaylistCountry());
        assertEquals("Chinese", huayu.getPlaylistLang());

        // One plain channel more; after a restart the user has the playlist's channels and it, once each.
        AddChannelActivity plain = fromMenu(main, "Add Channel", AddChannelActivity.class);
        type(plain, R.id.channelName, "Plain");
        type(plain, R.id.urlChannel, base + "/streams/plain.m3u8");
        click(plain, R.id.addChannelBtn);
        main.controller.pause().stop().destroy();
        AppSupport.freshStart();
        startMain();
        // After the restart each channel is there once, with Plain listed ahead of the six
        // playlist channels.
        assertEquals(List.of("Plain", "SGNews24", "BeritaSatu", "HuayuHits", "US1News", "IramaMelayu", "SportsArena"), names());
    }

    @Test
    public void job13_filterPlaylistByCountryLanguageCategory_thenAddTicked() throws Exception {
        MainScreen main = startMain();
        // The load prompt is opened directly; accepting it loads the playlist and then starts the
        // filter screen.
        main.content().showPromptPlaylist(base + "/playlist.m3u", "Stand-in list");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Load the channels of Stand-in list?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until MainActivity has started its next screen, the sign that the playlist has
        // been read.
        AppSupport.idleUntil("the filter screen", () -> shadowOf(main.activity).peekNextStartedActivity() != null);
        // All six playlist channels sit in playlistChannels before any of them is added.
        assertEquals(6, UserAddChannel.playlistChannels.size());
        FilterEmptyActivity filters = next(main.activity, FilterEmptyActivity.class);
        assertTrue(AppSupport.texts(filters).contains("Please select country first"));

        click(filters, R.id.btnMoreCountry);
        FilterItemActivity countries = next(filters, FilterItemActivity.class);
        // Each country row shows its channel count; 3 + 2 + 1 covers the six channels.
        assertTrue(AppSupport.texts(countries).containsAll(List.of("Singapore", "3 chs", "Malaysia", "2 chs", "United States", "1 chs")));
        tick(countries, "Singapore");
        click(countries, R.id.btnAddChannel);
        // The ticked country is stored by its code, SG, not by its shown name.
        assertEquals(List.of("SG"), UserAddChannel.listSelectedCountry);

        filters = next(countries, FilterEmptyActivity.class);
        click(filters, R.id.btnMoreLanguage);
        FilterItemActivity languages = next(filters, FilterItemActivity.class);
        assertTrue(AppSupport.texts(languages).containsAll(List.of("Malay", "2 chs", "English", "3 chs")));
        tick(languages, "Malay");
        click(languages, R.id.btnAddChannel);

        filters = next(languages, FilterEmptyActivity.class);
        click(filters, R.id.btnMoreCategory);
        FilterItemActivity categories = next(filters, FilterItemActivity.class);
        assertTrue(AppSupport.texts(categories).containsAll(List.of("News", "3 chs", "Music", "2 chs", "Sports", "1 chs")));
        // No category is ticked, so the filters keep the prompt to select a category.
        click(categories, R.id.btnAddChannel);

        filters = next(categories, FilterEmptyActivity.class);
        List<String> tags = AppSupport.texts(filters);
        // The filter summary shows each chosen value with its count: Singapore 3, Malay 2.
        assertTrue(tags.toString(), tags.containsAll(List.of("Singapore", "3", "Malay", "2", "Please select category first")));
        click(filters, R.id.btnViewResult);
        FilterPlaylistActivity result = next(filters, FilterPlaylistActivity.class);
        // Five of the six channels remain with no category chosen; US1News is the one left out.
        assertEquals(List.of("SGNews24", "BeritaSatu", "HuayuHits", "IramaMelayu", "SportsArena"),
                AppSupport.texts(result.findViewById(R.id.listUserChannel)));

        click(result, R.id.btnAddChannel);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("You have not selected any channel, do you want to proceed it ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Adding with nothing ticked asks for confirmation; the negative button keeps the result
        // screen open.
        assertFalse(result.isFinishing());

        tick(result, "BeritaSatu");
        tick(result, "SportsArena");
        click(result, R.id.btnAddChannel);
        // Only the ticked channels are added, in list order, and the app goes back to
        // MainActivity.
        assertEquals(List.of("BeritaSatu", "SportsArena"), names());
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    private static MainScreen startMain() throws Exception {
        return AppSupport.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Opens an entry of the main screen's overflow menu and starts the screen it asks for. */
    private static <T extends Activity> T fromMenu(MainScreen main, String title, Class<T> type) {
        // Opening the overflow menu makes its PopupMenu the latest one, which ShadowPopupMenu
        // returns next.
        main.activity.findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem chosen = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // The loop keeps the last item whose title matches, so if two titles were equal the
            // later one would be chosen.
            chosen = title.equals(popup.getMenu().getItem(i).getTitle().toString()) ? popup.getMenu().getItem(i) : chosen;
        }
        assertTrue("menu has " + title, chosen != null);
        // Calls the popup's listener directly, as a real tap on the item would, and then builds
        // the screen from the intent MainActivity started.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(chosen);
        return Robolectric.buildActivity(type, shadowOf(main.activity).getNextStartedActivity()).setup().get();
    }

    private static List<String> names() {
        return UserAddChannel.getChannels().stream().map(ITVChannel::getName).collect(Collectors.toList());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the started screen is not the expected class, before that screen is built with
        // setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String typed(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Ticks the check box of the list row that shows the text. */
    private static void tick(Activity activity, String text) {
        // getChildAt returns only the rows laid out as children of the ListView, so a row scrolled
        // out of view is not searched.
        ListView list = activity.findViewById(R.id.listUserChannel);
        int row = 0;
        while (!AppSupport.texts(list.getChildAt(row)).contains(text)) {
            row++; // fails past the last row
        }
        // Clicks the row's check box instead of the row itself.
        list.getChildAt(row).findViewById(R.id.crime_list_item_solvedCheckBox).performClick();
    }
}
