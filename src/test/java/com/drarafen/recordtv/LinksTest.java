package com.drarafen.recordtv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.recordtv.library.R;
import app.recordtv.library.controllers.Config;
import app.recordtv.library.models.RTUser;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.fragments.PlayPauseFragment;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.UniversalPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links into the main screen (deep links, shared links, premium grants) and what they open. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * Every stream and playlist URL in the links is built on this base.
     */
    private final String base = ApiServer.baseUrl();
    /**
     * The screen now open; null until the first coldStart, which then skips the teardown.
     */
    private MainScreen main;

    @Before
    public void setUp() throws Exception {
        AppSupport.freshStart();
    }

    @Test
    public void job14_linksOpenAndAddChannels() throws Exception {
        String myTv = base + "/streams/mytv.m3u8";
        // The openChannel query is positional, name&url&country split on '&', not key=value pairs.
        main = coldStart("recordtv://openChannel?My TV&" + myTv + "&MY");
        // For a stream channel, main.playing() reads "stream " followed by its URL.
        AppSupport.idleUntil("the link's channel", () -> ("stream " + myTv).equals(main.playing()));
        assertEquals("My TV", InstantTV.instance().getSelectedChannel().getName());
        assertEquals("MY", UserData.getCountryLastOpen(main.activity));
        // The link's country MY also loads its own channels.
        assertTrue(AppSupport.names(InstantTV.instance().getChannels()).contains("Berita Malaysia"));
        assertEquals("My TV has been added to your channels.", alertMessage());

        // Two channels, one of them already there.
        main = coldStart("recordtv://addChannels?A1&" + base + "/streams/a1.m3u8,Again&" + myTv);
        // addChannels takes comma-separated name&url entries. "Again" reuses My TV's URL and is
        // refused with a toast, while A1 is added. The wait covers both the refusal and A1
        // reaching the channel list.
        AppSupport.idleUntil("the second add", () -> "Cant add channel, you already have it.".equals(ShadowToast.getTextOfLatestToast())
                && InstantTV.instance().getChannels().contains(UserAddChannel.getChannels().get(1)));
        assertEquals(List.of("My TV", "A1"), AppSupport.names(UserAddChannel.getChannels()));
        // The added channel gets number 1001.
        assertEquals(1001, UserAddChannel.getChannels().get(1).getNumber());
        assertEquals("A1 has been added to your channels.", alertMessage());
        // User channels are added beside the country's channels, not in place of them.
        assertTrue("a country's channels stay", InstantTV.instance().getChannels().stream().anyMatch(c -> !c.isUserAdded()));

        // This form uses key=value parameters, with the name percent-encoded.
        main = coldStart("recordtv://open?channel_name=Berita%20Langsung&country=MY");
        AppSupport.idleUntil("the named channel", () -> "YouTube video LiveStream03 live".equals(main.youTube()));
        assertEquals("Berita Langsung", InstantTV.instance().getSelectedChannel().getName());

        // An openChannel link without its parts opens a channel, and one with a name alone opens that channel.
        main = coldStart("recordtv://openChannel");
        // With no query at all, some channel still plays.
        AppSupport.idleUntil("a channel", main::isPlaying);
        main = coldStart("recordtv://openChannel?Drama Central");
        AppSupport.idleUntil("the named channel", () -> InstantTV.instance().getSelectedChannel() != null
                && "Drama Central".equals(InstantTV.instance().getSelectedChannel().getName()));

        // On a first open without user channels, a link's channel is added even when its country has none.
        UserData.setAppOpenFirstTime(main.activity, true);
        // Removes the user channels so the start below is a first open without any.
        UserAddChannel.removeChannels(main.activity);
        String jpTv = base + "/streams/jptv.m3u8";
        main = coldStart("recordtv://openChannel?JP TV&" + jpTv + "&JP");
        // JP has no country channels, so playback here can only come from the link's own channel.
        AppSupport.idleUntil("the JP channel", () -> ("stream " + jpTv).equals(main.playing()));
        assertEquals("JP", UserData.getCountryLastOpen(main.activity));
    }

    @Test
    public void job14_linksPromptForPlaylistExpiryPurchaseAndShare() throws Exception {
        String playlist = base + "/playlist.m3u";
        main = coldStart("recordtv://addPlaylist?" + playlist);
        // An addPlaylist link asks first instead of loading the playlist.
        AppSupport.idleUntil("the playlist prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Load the channels of " + playlist + "?", alertMessage());

        // The time stamp is in milliseconds, two hours (7,200,000 ms) before now, and the link is
        // refused as expired.
        main = coldStart("recordtv://open?time_stamp=" + (System.currentTimeMillis() - 2 * 3600 * 1000L));
        AppSupport.idleUntil("the expiry prompt", () -> "This link has expired.".equals(alertMessage()));

        main = coldStart("recordtv://subscribe-in-app");
        // Billing answers with a failure here, so the user does not become a subscriber.
        AppSupport.idleUntil("billing to answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertFalse(RTUser.currentUser().isSubscriber());

        main = coldStart("recordtv://share_current_channel");
        String text = sharedText();
        // With no channel picked after a fresh start, the shared link names the channel playing,
        // Local One, with the space form-encoded as '+'.
        assertTrue(text, text.contains("recordtv://open?") && text.contains("channel_name=Local+One"));
    }

    @Test
    public void job15_shareCurrentChannel_linkOpensIt() throws Exception {
        // A normal start with no link.
        main = AppSupport.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((View) find(main.activity.findViewById(R.id.timeline), "Lion City News").getParent()).performClick(); // the row's left part
        assertEquals("Lion City News", InstantTV.instance().getSelectedChannel().getName());

        // Calls the fragment's share directly instead of going through a menu.
        main.content().share();
        String text = sharedText();
        assertTrue(text, text.startsWith("Watch Lion City News: recordtv://open?") && text.contains("channel_name=Lion+City+News"));
        // Keeps everything from the scheme on, the link alone.
        String link = text.substring(text.indexOf("recordtv://"));

        // Opening the shared link in a cold start must lead back to the same channel.
        main = coldStart(link);
        AppSupport.idleUntil("the shared channel", () -> main.youTube().startsWith("YouTube video ")
                && "Lion City News".equals(InstantTV.instance().getSelectedChannel().getName()));
    }

    @Test
    public void job16_premiumPromptDialogSubscriptionAndGrantByLink() throws Exception {
        // Stops after create and start so the 2 s shrink delay is set after the remote config is
        // read, but before the screen reads it on resume.
        ActivityController<MainActivity> controller = startUntilConfigRead();
        Config.shrink_landscape_after_load_in_seconds = 2;
        main = resume(controller);
        PlayPauseFragment controls = main.controls();
        // Full screen hides the channel panel.
        controls.getView().findViewById(R.id.fullScreen).performClick();
        assertEquals(View.GONE, main.activity.findViewById(R.id.channel_panel).getVisibility());

        assertEquals("not before the delay", null, find(controls.getView(), "GO PREMIUM"));
        long shown = System.currentTimeMillis();
        AppSupport.idleUntil("the premium banner", () -> find(controls.getView(), "GO PREMIUM") != null);
        // Under 12000 ms shows the 2 s setting was applied, not the 15 s one.
        assertTrue("after the configured 2 s, not the default 15 s", System.currentTimeMillis() - shown < 12000);
        assertEquals("the player shrinks", View.VISIBLE, main.activity.findViewById(R.id.channel_panel).getVisibility());
        find(controls.getView(), "GO PREMIUM").performClick();
        // The premium dialog is read from a static field on PlayPauseFragment.
        Dialog ads = PlayPauseFragment.dialogAds;
        assertTrue(ads.isShowing());
        AppSupport.idleFor(300); // the referral count arrives
        // Reads every text under the dialog's root view.
        assertTrue(AppSupport.texts(ads.findViewById(R.id.referNumberFriend).getRootView())
                .containsAll(List.of("Refer to 5 friends to be a premium user!", "0/5 Friends Referred")));

        // The dialog's subscribe button goes through the same billing, which fails here.
        ads.findViewById(R.id.subcribeBtn).performClick();
        AppSupport.idleUntil("billing to answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertFalse(RTUser.currentUser().isSubscriber());

        // Unpaid, a picked premium channel is not played: the subscription message shows.
        String before = main.youTube();
        ads.dismiss();
        PlayerTest.tapRow(main, "Premiere Plus");
        AppSupport.idleUntil("the message", () -> PlayerTest.message(main).contains("premium"));
        assertEquals("This channel is a premium channel. Please subscribe to view channel", PlayerTest.message(main));
        // The player does not start, and its view keeps its earlier content.
        assertFalse(UniversalPlayer.instance().mPlaying);
        assertEquals(before, main.youTube());
        PlayerTest.tapRow(main, "Lion City News"); // the channel that the next start opens

        // In seconds: now plus 7 × 24 × 3600 = 604,800 s.
        long until = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        // The grant_premium query is Base64 of the decimal seconds string; NO_WRAP keeps any
        // newline out of the URI.
        main = coldStart("recordtv://grant_premium?" + Base64.encodeToString(String.valueOf(until).getBytes(), Base64.NO_WRAP));
        // The stored expiry is 0 until the link is handled.
        AppSupport.idleUntil("the premium grant", () -> UserData.getPremiumExpireDateLocal(main.activity) != 0);
        assertEquals(until, UserData.getPremiumExpireDateLocal(main.activity));
        assertTrue(alertMessage(), alertMessage().startsWith("You are a premium user until "));
        // With premium, the picked premium channel plays its clip from its offset.
        PlayerTest.tapRow(main, "Premiere Plus");
        // The premium channel's clip must play at the offset InstantTV reports for it.
        AppSupport.idleUntil("the premium clip", () -> InstantTV.instance().getActiveClip() != null
                && main.youTube().equals(PlayerTest.at(InstantTV.instance().getActiveClip(), InstantTV.instance().getActiveClipOffset())));
        assertEquals("Premiere Plus", InstantTV.instance().getSelectedChannel().getName());

        // The link reaches a user whose country has no channels: the app stays up and grants it.
        UserData.saveCountryLastOpen(main.activity, "XX");
        main.controller.pause().stop().destroy();
        AppSupport.freshStart();
        // One hour later than the first grant, so the wait below can tell the new grant from the
        // old.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("recordtv://grant_premium?"
                + Base64.encodeToString(String.valueOf(until + 3600).getBytes(), Base64.NO_WRAP)));
        // Built directly and waited on only for the grant, because with no channels for XX nothing
        // plays.
        MainActivity xx = Robolectric.buildActivity(MainActivity.class, link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        AppSupport.idleUntil("the second grant", () -> UserData.getPremiumExpireDateLocal(xx) == until + 3600);
    }

    @Test
    public void job17_nricUnlocksSingaporeLocalChannels() throws Exception {
        // Makes country detection report MY, which Config.detectedCountry shows below.
        System.setProperty("standin.userCountry", "MY");
        ActivityController<MainActivity> controller = startUntilConfigRead();
        // Polls with Thread.sleep, for at most 500 × 20 ms = 10 s, because the looper would not
        // run the detection.
        for (int i = 0; i < 500 && !"MY".equals(Config.detectedCountry); i++) {
            Thread.sleep(20); // detection runs in the background; the main screen waits unrouted
        }
        assertEquals("MY", Config.detectedCountry);
        main = resume(controller);
        // Although MY was detected, the last-opened country is SG.
        assertEquals("SG", UserData.getCountryLastOpen(main.activity));

        AlertDialog nric = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter your NRIC to watch Singapore's local channels.", shadowOf(nric).getMessage().toString());
        ((EditText) shadowOf(nric).getView()).setText("S1234567A");
        // A malformed number is refused with a toast; nothing is stored as verified and the screen
        // stays open.
        nric.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSupport.idleFor(100);
        assertEquals("Invalid NRIC", ShadowToast.getTextOfLatestToast());
        assertFalse(UserData.getNRICVerified(main.activity));
        assertFalse(main.activity.isFinishing());

        // Opened again, the app asks again.
        main.controller.pause().stop().destroy();
        main = AppSupport.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits for a new dialog object, not the first prompt again.
        AppSupport.idleUntil("the NRIC prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != nric);
        assertFalse("no local channels without an NRIC", AppSupport.names(InstantTV.instance().getChannels()).contains("Local One"));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(again).getView()).setText("s1234567d");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSupport.idleFor(100);
        // The number is stored in upper case: "s1234567d" becomes "S1234567D".
        assertEquals("S1234567D", UserData.getNRICNumber(main.activity));
        // Accepting finishes the screen and starts MainActivity again.
        assertTrue(main.activity.isFinishing());

        Intent restart = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        main.controller.pause().stop().destroy();
        // Starting with the recorded restart intent is what loads the local channels.
        main = AppSupport.startMain(restart);
        AppSupport.idleUntil("the local channels", () -> AppSupport.names(InstantTV.instance().getChannels()).contains("Local One"));
    }

    /** The text of the share sheet that the main screen opened. */
    private String sharedText() throws Exception {
        // The share may be posted, so this waits; peekNextStartedActivity leaves the intent queued
        // for the next line.
        AppSupport.idleUntil("the share sheet", () -> shadowOf(main.activity).peekNextStartedActivity() != null);
        // The share is a chooser wrapping an ACTION_SEND intent, whose EXTRA_TEXT holds the text.
        Intent chooser = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Starts the main screen until the remote config is read, before it loads and routes channels. */
    private static ActivityController<MainActivity> startUntilConfigRead() throws Exception {
        // Only create and start run; postCreate, resume and visible are left to resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).create().start();
        AppSupport.idleUntil("the remote config", () -> Config.loaded);
        return controller;
    }

    private static MainScreen resume(ActivityController<MainActivity> controller) throws Exception {
        // Finishes the lifecycle, then waits until something plays, as callers expect a running
        // screen.
        MainScreen screen = new MainScreen(controller.postCreate(null).resume().visible());
        AppSupport.idleUntil("a channel to play", screen::isPlaying);
        return screen;
    }

    /** A cold start of the app from a link: the earlier screen is gone and the statics are fresh. */
    private MainScreen coldStart(String link) throws Exception {
        // The first call has nothing to destroy; setUp has already reset the app.
        if (main != null) {
            main.controller.pause().stop().destroy();
            AppSupport.freshStart();
        }
        // The link is the intent's data; setClass aims it at MainActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return AppSupport.startMain(intent);
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or no message, so conditions polled by idleUntil
        // can call it before any dialog exists.
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The first view under the view, shown or not, whose text starts with the prefix. */
    private static View find(View view, String prefix) {
        // Depth-first: the view itself is tested first, then each child in order, and the loop
        // stops at the first match.
        View found = view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), prefix);
        }
        return found;
    }
}
