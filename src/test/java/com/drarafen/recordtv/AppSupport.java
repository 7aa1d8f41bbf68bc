package com.drarafen.recordtv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.recordtv.library.controllers.Config;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.payement.ITVBilling;

import com.drarafen.library.models.ChannelList;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.UniversalPlayer;
import com.drarafen.library.sdk.model.ITVChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import standin.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host: the API stand-in, a fresh start of the app's singletons, the main
 * looper turned until a condition holds, and what the screens show.
 */
public final class AppSupport {

    private AppSupport() {
    }

    /**
     * Starts the API stand-in and forgets what an earlier run left in the app's singletons.
     */
    public static void freshStart() throws Exception {
        ApiServer.start();
        System.clearProperty("standin.fail");
        System.clearProperty("standin.userCountry");
        System.clearProperty("standin.config");
        setStatic(UniversalPlayer.class, "mInstance", null);
        setStatic(ITVBilling.class, "itvBilling", null);
        Config.loaded = false;
        Config.detectedCountry = "";
        UserAddChannel.loaded = false;
        UserAddChannel.channelList = new ChannelList();
        UserAddChannel.playlistChannels.clear();
        UserAddChannel.filteredChannels.clear();
        UserAddChannel.listCountry.clear();
        UserAddChannel.listLang.clear();
        UserAddChannel.listCategory.clear();
        UserAddChannel.listSelectedCountry = new ArrayList<>();
        UserAddChannel.listSelectedLang = new ArrayList<>();
        UserAddChannel.listSelectedCategory = new ArrayList<>();
        // Last: loading UserAddChannel makes the InstantTV instance, which MainActivity configures first.
        setStatic(InstantTV.class, "instance", null);
        ITVBilling.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Turns the main looper, letting the stand-in and background tasks answer, until the condition
     * holds; fails after the timeout.
     */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Turns the main looper for a while, so that answers under way arrive.
     */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Opens the app from its launcher as a returning user would: StartActivity sends on to
     * MainActivity, which loads until a channel plays.
     */
    public static MainScreen startMain(Intent intent) throws Exception {
        ActivityController<app.recordtv.library.views.MainActivity> controller =
                Robolectric.buildActivity(app.recordtv.library.views.MainActivity.class, intent).setup();
        MainScreen screen = new MainScreen(controller);
        idleUntil("a channel to play", screen::isPlaying);
        return screen;
    }

    /**
     * The names of the channels, in order.
     */
    public static List<String> names(List<ITVChannel> channels) {
        return channels.stream().map(ITVChannel::getName).collect(Collectors.toList());
    }

    /**
     * The texts of the shown TextViews under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Draws a view into a PNG (real pixels under Robolectric's native graphics).
     */
    public static void savePng(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLACK); // a dialog's transparent parts show the black player
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
