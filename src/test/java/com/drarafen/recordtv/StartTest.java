/*
 * Robolectric tests that launch StartActivity, LostConnectionActivity, MainActivity or
 * DebugInfoActivity and check what the user sees and which activity opens next. The server's
 * behaviour is steered through the system properties standin.config and standin.fail. tearDown
 * clears standin.fail, and each test starts from AppSupport.freshStart. Several tests start the
 * main screen more than once; each time they destroy the previous controller and call freshStart
 * before setting the next properties. Network state, SIM data and installed packages are faked
 * through Robolectric shadows of the platform services.
 */
package com.drarafen.recordtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import app.recordtv.library.activities.DebugInfoActivity;
import app.recordtv.library.activities.LostConnectionActivity;
import app.recordtv.library.controllers.Config;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.StartActivity;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 2, 3, 18 and 19: the intro, no connection, the main screen loading, update prompts and
 * the debug screen, each run from the app's own start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppSupport.freshStart();
    }

    @After
    public void tearDown() {
        // Clears the failure switch so a failing path set by one test does not affect the next.
        System.clearProperty("standin.fail");
    }

    @Test
    public void job1_firstRunIntroThenWatchClearsPrefs_returningUserSkipsIntro() throws Exception {
        // These values are set first so the Watch button can be shown to reset them.
        UserData.setCategoryIndex(ctx, 5);
        UserData.setNRICNumber(ctx, "S1234567D");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = start.findViewById(R.id.pager);
        View indicator = start.findViewById(R.id.indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(indicator.isShown());
        // Reads the indicator's private mViewPager field by reflection to check it is bound to
        // this pager.
        java.lang.reflect.Field bound = indicator.getClass().getDeclaredField("mViewPager");
        bound.setAccessible(true);
        assertTrue("the circle indicator follows the pager", bound.get(indicator) == pager);
        String[] captions = {"100+ HD Channels for FREE", "Music, News, Sports 24/7", "Watch in both portrait & landscape mode",
                "Follow your favorite channels & shows", "Add & share 1000s of channels on the web"};
        for (int i = 0; i < captions.length; i++) {
            // Switches pages without smooth scrolling, so each caption is present at once.
            pager.setCurrentItem(i, false);
            assertTrue(captions[i], AppSupport.texts(start).contains(captions[i]));
        }

        start.findViewById(R.id.btnWatch).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Watch resets the category index to 2 and the NRIC to "".
        assertEquals("stored category index is cleared", 2, UserData.getCategoryIndex(ctx));
        assertEquals("stored NRIC is cleared", "", UserData.getNRICNumber(ctx));

        UserData.setAppOpenFirstTime(ctx, false);
        // Once the first-run flag is false, StartActivity goes straight to MainActivity and never
        // sets a pager adapter.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertNull("no intro for a returning user", ((ViewPager) again.findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void job2_noConnectionOpensLostConnection_recheckStaysOrOpensMain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored for the second recheck.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent lost = shadowOf(start).getNextStartedActivity();
        assertEquals(LostConnectionActivity.class.getName(), lost.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // MainActivity also checks connectivity on its own and redirects when offline.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LostConnectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        LostConnectionActivity screen = Robolectric.buildActivity(LostConnectionActivity.class, lost).setup().get();
        TextView text = screen.findViewById(R.id.textView);
        screen.findViewById(R.id.button).performClick();
        // The recheck runs asynchronously, so the test waits for the text before asserting nothing
        // started.
        AppSupport.idleUntil("the recheck", () -> "LOST CONNECTION".equals(text.getText().toString()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.button).performClick();
        AppSupport.idleUntil("MainActivity to open", () -> {
            // peek leaves the intent queued, so polling does not use it up.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        assertTrue(screen.isFinishing());
    }

    @Test
    public void job3_mainScreenLoadsConfigChannelsCategoriesAndPlays_serverFailureShowsMaintenance() throws Exception {
        MainScreen main = AppSupport.startMain(new Intent(ctx, MainActivity.class));
        assertTrue(Config.loaded);
        assertEquals(ApiServer.baseUrl() + "/local_channels.json", Config.channels_json_url);
        List<String> names = new ArrayList<>();
        for (ITVChannel channel : InstantTV.instance().getChannels()) names.add(channel.getName());
        // containsAll allows extra channels; the list is printed in the message on failure.
        assertTrue(names.toString(), names.containsAll(List.of("Local One", "Lion City News", "Drama Central", "Sports Replay")));
        assertFalse("only the country's channels", names.contains("US Evening News"));

        Spinner spinner = main.content().getView().findViewById(R.id.categories);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            categories.add(((ITVChannelCategory) spinner.getAdapter().getItem(i)).getName());
        }
        // Index 1 holds the country's name, after the empty-named entry at index 0.
        assertEquals("Singapore", categories.get(1));
        assertTrue(categories.toString(), categories.containsAll(List.of("ALL CHANNELS", "News", "Entertainment", "Music", "Sports")));
        assertEquals("ALL CHANNELS", ((ITVChannelCategory) spinner.getSelectedItem()).getName());
        RecyclerView rows = main.content().getView().findViewById(R.id.timeline);
        // The timeline shows one row per loaded channel, with no filtering under ALL CHANNELS.
        assertEquals(names.size(), rows.getAdapter().getItemCount());
        List<String> shown = AppSupport.texts(main.activity);
        // Both a channel name and an episode title appear among the screen's texts.
        assertTrue(shown.toString(), shown.contains("Lion City News") && shown.contains("Lion City News Episode 2"));
        assertEquals("Local One", InstantTV.instance().getSelectedChannel().getName());
        assertEquals("stream " + ApiServer.baseUrl() + "/streams/local1.m3u8", main.playing());
        main.controller.pause().stop().destroy();

        AppSupport.freshStart();
        // With the channel list's path named in standin.fail, the loader is expected to show the
        // maintenance text.
        System.setProperty("standin.fail", "/local_channels.json");
        MainActivity failing = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
        TextView progress = failing.findViewById(R.id.textProgres);
        AppSupport.idleUntil("the maintenance text", () -> progress.isShown() && progress.getText().toString().contains("undergoing maintenance"));
        // Without channels, the content fragment is never added.
        assertNull("no main content without channels", failing.getFragmentManager().findFragmentByTag("main_content_fragment"));

        // A channel list that cannot be reached at all shows the same text.
        AppSupport.freshStart();
        int closedPort;
        // Binds an ephemeral port and closes it at once, so nothing is listening on closedPort.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("standin.config", "{\"channels_json_url\":\"http://localhost:" + closedPort + "/local_channels.json\"}");
        MainActivity unreachable = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
        TextView text = unreachable.findViewById(R.id.textProgres);
        AppSupport.idleUntil("the maintenance text", () -> text.isShown() && text.getText().toString().contains("undergoing maintenance"));

        // A config that cannot be read is answered as an error, on which the main screen reloads.
        AppSupport.freshStart();
        // A non-numeric api_version makes the config unreadable.
        System.setProperty("standin.config", "{\"api_version\":\"two\"}");
        List<String> answers = new ArrayList<>();
        Config.load(ctx).subscribe(answers::add);
        AppSupport.idleUntil("the config answer", () -> !answers.isEmpty());
        // Config.load emits the string "error" instead of failing, and it leaves Config.loaded
        // false.
        assertEquals(List.of("error"), answers);
        assertFalse(Config.loaded);
    }

    @Test
    public void job18_updatePrompts_forcedCannotBeDismissedRecommendedCan() throws Exception {
        MainScreen main = AppSupport.startMain(new Intent(ctx, MainActivity.class));
        AlertDialog onLoad = ShadowAlertDialog.getLatestAlertDialog();
        // Either no dialog exists or its title is not "Update".
        assertTrue("the config's 0.0.0 prompts nothing", onLoad == null || !"Update".contentEquals(shadowOf(onLoad).getTitle()));

        // The served config names versions above the app's: versionCode 1 <= 1.0, forced.
        main.controller.pause().stop().destroy();
        AppSupport.freshStart();
        System.setProperty("standin.config", "{\"force_update_version\":\"1.0.0\",\"recommended_update_version\":\"2.0.0\"}");
        main = AppSupport.startMain(new Intent(ctx, MainActivity.class));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(forced).getMessage().toString().contains("required"));
        // Not cancelable and with the negative button GONE, the forced dialog offers only the
        // Update button.
        assertFalse(shadowOf(forced).isCancelable());
        forced.onBackPressed();
        assertTrue("back does not dismiss it", forced.isShowing());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so the click's work runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent targets the app's own package.
        assertEquals("market://details?id=com.drarafen.recordtv", store.getDataString());
        assertTrue("Update does not dismiss it", forced.isShowing());

        // Forced below the app's version (1 > 0.9), recommended at it (1 <= 1.0).
        main.controller.pause().stop().destroy();
        AppSupport.freshStart();
        System.setProperty("standin.config", "{\"force_update_version\":\"0.9.0\",\"recommended_update_version\":\"1.0.0\"}");
        main = AppSupport.startMain(new Intent(ctx, MainActivity.class));
        AlertDialog recommended = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be a new one that is showing.
        assertTrue(recommended != forced && recommended.isShowing());
        assertTrue(shadowOf(recommended).getMessage().toString().contains("available"));
        assertTrue(shadowOf(recommended).isCancelable());
        // The negative button, "Later", dismisses only the recommended prompt.
        recommended.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("Later dismisses it", recommended.isShowing());
    }

    @Test
    public void job19_debugInfoFromOverflowMenu_hiddenWhenConfigDisablesIt() throws Exception {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("sg");
        // An empty network country is shown as "Unknown".
        shadowOf(tm).setNetworkCountryIso("");
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The version code is shown on the debug screen as "Version : 8487000".
        gms.versionCode = 8487000;
        shadowOf(ctx.getPackageManager()).installPackage(gms);
        // A premium expiry one hour ahead, in seconds, makes the user premium.
        UserData.setPremiumExpireDateLocal(ctx, System.currentTimeMillis() / 1000 + 3600);
        MainScreen main = AppSupport.startMain(new Intent(ctx, MainActivity.class));
        // Waits until the country looked up from the IP address has been stored.
        AppSupport.idleUntil("the IP country", () -> !Config.detectedCountry.isEmpty());
        assertTrue("the stand-in config enables it", Config.debugEnableOption);

        PopupMenu menu = openOverflow(main);
        MenuItem debug = item(menu, "Debug Info");
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(debug);
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(DebugInfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(DebugInfoActivity.class, intent).setup().get();
        List<String> texts = AppSupport.texts(info);
        assertTrue(texts.toString(), texts.containsAll(List.of("SIM CARD COUNTRY : SG", "NETWORK CARD COUNTRY : Unknown",
                "IP COUNTRY : SG", "NRIC NUMBER : You are not verified",
                "USER TYPE : Congratulation! You are premium user!", "Version : 8487000")));

        // Flips the flag in place; the overflow menu reads it each time it is opened.
        Config.debugEnableOption = false;
        assertNull("no Debug Info when the config disables it", item(openOverflow(main), "Debug Info"));
        // Other menu items are still built when Debug Info is left out.
        assertTrue(item(ShadowPopupMenu.getLatestPopupMenu(), "Search") != null);
    }

    private static PopupMenu openOverflow(MainScreen main) {
        main.content().getView().findViewById(R.id.overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static MenuItem item(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) return menu.getMenu().getItem(i);
        }
        // Returns null when no item has the given title.
        return null;
    }
}
