package com.drarafen.recordtv;

import android.content.Intent;
import android.widget.Button;

import app.recordtv.library.views.StartActivity;

import com.drarafen.library.sdk.InstantTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in its host, Robolectric, against the API stand-in.
 * It opens the launcher screen, presses Watch, follows the intent to the main screen, waits until
 * a channel plays, taps the player (in portrait, then in landscape), prints what the screens show
 * and saves a PNG of each under target/screens/.
 * Not a test: surefire runs it only when asked with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        AppSupport.freshStart();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        show("intro", start.get().getWindow().getDecorView());

        ((Button) start.get().findViewById(app.recordtv.library.R.id.btnWatch)).performClick();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        System.out.println("Watch pressed: starting " + next.getComponent().getClassName());

        MainScreen main = AppSupport.startMain(next);
        AppSupport.idleFor(1000);
        show("main", main.activity.getWindow().getDecorView());
        showControls(main, "controls");
        RuntimeEnvironment.setQualifiers("+land");
        main.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppSupport.idleFor(500);
        showControls(main, "controls-land");
        System.out.println("Channels: " + InstantTV.instance().getChannels().size()
                + ", selected: " + InstantTV.instance().getSelectedChannel().getNumber()
                + " " + InstantTV.instance().getSelectedChannel().getName());
        System.out.println("Player was given: " + main.playing());
    }

    /** Taps the player so that its controls show, and saves them. */
    private static void showControls(MainScreen main, String name) throws Exception {
        android.view.View root = main.controls().getDialog().getWindow().getDecorView();
        main.controls().getView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // As the window manager does on a rotation: the dialog's window is laid out again.
        main.controls().getDialog().getWindow().setAttributes(main.controls().getDialog().getWindow().getAttributes());
        AppSupport.idleFor(300);
        show(name, root);
    }

    private static void show(String name, android.view.View view) throws Exception {
        System.out.println("== " + name + " screen: " + AppSupport.texts(view));
        File png = new File("target/screens/" + name + ".png");
        AppSupport.savePng(view, png);
        System.out.println("   saved " + png);
    }
}
