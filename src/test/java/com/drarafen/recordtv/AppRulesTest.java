/*
 * Robolectric tests for the app library's rules: NRIC checking, stored user channels, playlist
 * filters, M3U attribute parsing, referral defaults, stored preferences and the subscriber flag.
 * Each test starts from AppSupport.freshStart, which clears the static lists and singletons so
 * that one test's state does not leak into the next. Tests that store data do so through the
 * application context.
 */
package com.drarafen.recordtv;

import android.content.Context;
import android.content.Intent;

import app.recordtv.library.helpers.NRICVerifier;
import app.recordtv.library.helpers.PlaylistHelper;
import app.recordtv.library.models.RTUser;
import app.recordtv.library.models.Referral;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;

import com.drarafen.library.models.ChannelList;
import com.drarafen.library.sdk.model.ITVChannel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app library's rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    private Context context;

    /**
     * Must run before each test, because the UserAddChannel lists are static and would otherwise
     * keep channels and selections from earlier tests.
     */
    @Before
    public void setUp() throws Exception {
        AppSupport.freshStart();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void nricCheckLettersFollowTheirPrefix() {
        // S1234567D passes but T1234567D fails, so the check letter depends on the prefix. Six or
        // eight digits and the prefix A also fail.
        for (String valid : new String[]{"S1234567D", "T1234567J", "F1234567N", "G1234567X"}) {
            assertTrue(valid, NRICVerifier.IsNRICValid(valid));
        }
        for (String wrong : new String[]{"S1234567A", "T1234567D", "S123456D", "S12345678D", "A1234567D"}) {
            assertFalse(wrong, NRICVerifier.IsNRICValid(wrong));
        }
    }

    @Test
    public void userChannelsSurviveARestartRenumbered() {
        UserAddChannel.addChannel(context, "Mine", "http://host/mine.m3u8", 1500);
        UserAddChannel.addChannels(context, "P1", "http://host/p1.m3u8", 1501, "http://host/list.m3u", "SG", "News", "English");

        // Clearing the loaded flag and the in-memory list makes loadChannels read back what was
        // stored, as happens after a restart.
        UserAddChannel.loaded = false;
        UserAddChannel.channelList = new ChannelList();
        UserAddChannel.loadChannels(context);

        List<ITVChannel> channels = UserAddChannel.getChannels();
        ITVChannel mine = channels.get(0);
        assertEquals("Mine", mine.getName());
        // Saved as 1500, the first user channel comes back as 1000, so numbers are reassigned on
        // load.
        assertEquals(1000, mine.getNumber());
        assertFalse(mine.isPlayList());
        // The playlist channel comes back last, with its playlist URL, country, category and
        // language kept.
        ITVChannel playlist = channels.get(channels.size() - 1);
        assertEquals("P1", playlist.getName());
        assertTrue(playlist.isPlayList());
        assertEquals(Arrays.asList("http://host/list.m3u", "SG", "News", "English"), Arrays.asList(playlist.getPlaylistUrl(),
                playlist.getPlaylistCountry(), playlist.getPlayListCat(), playlist.getPlaylistLang()));
    }

    @Test
    public void playlistFiltersCountAndKeepAnyMatch() {
        ChannelList list = new ChannelList();
        UserAddChannel.addPlaylistChannel(list.addChannel("a", "u1", 1, "p", "SG", "News", "English"));
        UserAddChannel.addPlaylistChannel(list.addChannel("b", "u2", 2, "p", "SG", "Music", "Malay"));
        UserAddChannel.addPlaylistChannel(list.addChannel("c", "u3", 3, "p", "MY", "news", "Malay"));

        // Countries and languages are collected without duplicates: SG and MY, English and Malay.
        assertEquals(new HashSet<>(Arrays.asList("SG", "MY")), new HashSet<>(UserAddChannel.getAllCountry()));
        assertEquals(2, UserAddChannel.getAllLang().size());
        // Counts ignore case: sg matches both SG channels, and NEWS matches both News and news.
        assertEquals(2, UserAddChannel.countChannelByCountry("sg"));
        assertEquals(2, UserAddChannel.countChannelByCat("NEWS"));
        assertEquals(2, UserAddChannel.countChannelByLang("Malay"));

        // Country MY matches c and category Music matches b, so the filtered list holds 2: a
        // channel that passes any selected filter is kept.
        UserAddChannel.setSelectedCountry(new ArrayList<>(Arrays.asList("MY")));
        UserAddChannel.setListSelectedCategory(new ArrayList<>(Arrays.asList("Music")));
        UserAddChannel.repopulateChannel();
        assertEquals(2, UserAddChannel.filteredChannels.size());

        // With nothing selected, the filtered list is empty rather than holding everything.
        UserAddChannel.setSelectedCountry(new ArrayList<String>());
        UserAddChannel.setListSelectedCategory(new ArrayList<String>());
        UserAddChannel.repopulateChannel();
        assertTrue(UserAddChannel.filteredChannels.isEmpty());
    }

    @Test
    public void playlistEntriesAreReadFromTheirAttributes() {
        // Each value comes from its tvg- or group-title attribute, and the URL is the line after
        // the entry header.
        String entry = "tvg-id=\"News1\" tvg-name=\"News One\" tvg-country=\"SG\" tvg-language=\"English\" group-title=\"News\",News One\n"
                + "http://host/news.m3u8\n";
        assertEquals(Arrays.asList("News1", "News One", "SG", "English", "News", "http://host/news.m3u8"),
                Arrays.asList(PlaylistHelper.getChannelID(entry), PlaylistHelper.getChannelName(entry), PlaylistHelper.getChannelCountry(entry),
                        PlaylistHelper.getChannelLanguage(entry), PlaylistHelper.getChannelCategory(entry), PlaylistHelper.getUrlChannel(entry)));
        // A missing attribute or a missing URL line gives an empty string, not null.
        assertEquals("", PlaylistHelper.getChannelID("#EXTM3U\n"));
        assertEquals("", PlaylistHelper.getUrlChannel("tvg-id=\"x\",X\n"));
    }

    @Test
    public void referralDefaultsMeanNoLinkAndNow() {
        long before = System.currentTimeMillis();
        // From empty JSON, the position defaults to 0, the channel number to -1 and the rest to
        // empty strings. The timestamp is the clock at construction.
        Referral referral = new Referral(new JSONObject());
        assertEquals(Arrays.asList("", "", "0", "-1", "", ""), Arrays.asList(referral.getChannelUrl(), referral.getChannelName(),
                referral.getPosition(), referral.getChannelNumber(), referral.getGpdate(), referral.getPlaylist_url()));
        assertFalse(referral.is_first_session());
        assertTrue(Long.parseLong(referral.getTime_stamp()) >= before);
    }

    @Test
    public void userDataDefaultsAndClearing() {
        // Defaults before anything is stored: category index 2, last channel 120, country SG,
        // first open and reload true, NRIC not verified.
        assertEquals(2, UserData.getCategoryIndex(context));
        assertEquals(120, UserData.getChannelLastOpen(context));
        assertEquals("SG", UserData.getCountryLastOpen(context));
        assertTrue(UserData.getAppOpenFirstTime(context));
        assertTrue(UserData.getAppReload(context));
        assertFalse(UserData.getNRICVerified(context));

        UserData.saveCountryLastOpen(context, "us");
        UserData.setNRICNumber(context, "S1234567D");
        UserData.setCategoryIndex(context, 4);
        UserData.setAppOpenFirstTime(context, false);
        // The country was stored upper-cased and survives clearPrefData, while the category index
        // and first-open flag return to their defaults and NRIC stays unverified.
        UserData.clearPrefData(context);
        assertEquals("US", UserData.getCountryLastOpen(context));
        assertFalse(UserData.getNRICVerified(context));
        assertEquals(2, UserData.getCategoryIndex(context));
        assertTrue(UserData.getAppOpenFirstTime(context));
    }

    @Test
    public void subscriberStateIsStoredAndAnnouncedOnChange() {
        RTUser user = new RTUser(context);
        assertFalse(user.isSubscriber());
        // The flag is stored, so a new RTUser built on the same context reads it back, and the
        // change is broadcast.
        user.setIsSubscriber(true, context);
        assertTrue(new RTUser(context).isSubscriber());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(RTUser.SUBSCRIPTION_STATE_CHANGED_NOTIFICATION, sent.get(sent.size() - 1).getAction());
        // Setting the same value again must send no further broadcast.
        user.setIsSubscriber(true, context);
        assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
