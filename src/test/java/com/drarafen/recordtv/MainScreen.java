/*
 * Wraps a started MainActivity controller and reads the main screen back through its fragment
 * manager. It finds the two top-level fragments by tag and the player fragment nested inside the
 * content fragment. From the player it reads either the text shown by the YouTube fragment's first
 * child view or the URI given to a visible VideoView. isPlaying and playing are built on youTube
 * and stream, and playing prefers a stream when both report something.
 */
package com.drarafen.recordtv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.fragments.MainContentFragment;
import app.recordtv.library.views.fragments.PlayPauseFragment;

import com.drarafen.library.sdk.PlayerViewFragment;

import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a user sees it: its fragments, and what its player was given to play.
 */
public class MainScreen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    MainScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public MainContentFragment content() {
        return (MainContentFragment) activity.getFragmentManager().findFragmentByTag("main_content_fragment");
    }

    public PlayPauseFragment controls() {
        return (PlayPauseFragment) activity.getFragmentManager().findFragmentByTag("play_pause_fragment");
    }

    public PlayerViewFragment player() {
        MainContentFragment content = content();
        // Returns null, rather than failing, while no content fragment is found, so callers can
        // poll before the screen has loaded.
        return content == null ? null : (PlayerViewFragment) content.getChildFragmentManager().findFragmentById(R.id.player_view);
    }

    /**
     * What the YouTube player shows it plays, e.g. "YouTube video abc from 1:05", or "".
     */
    public String youTube() {
        PlayerViewFragment player = player();
        if (player == null || player.getYoutubePlayerFragment().getView() == null) {
            return "";
        }
        // Assumes the YouTube fragment's view is a ViewGroup whose first child is a TextView; the
        // casts fail with ClassCastException otherwise.
        View view = ((ViewGroup) player.getYoutubePlayerFragment().getView()).getChildAt(0);
        return ((TextView) view).getText().toString();
    }

    /**
     * The stream given to the VideoView, or null.
     */
    public String stream() {
        PlayerViewFragment player = player();
        VideoView video = player == null ? null : player.getVideoView();
        // A VideoView that is not VISIBLE counts as not playing, so a hidden VideoView still
        // holding an earlier URI yields null.
        return video == null || video.getVisibility() != View.VISIBLE ? null : shadowOf(video).getVideoURIString();
    }

    public boolean isPlaying() {
        return !youTube().isEmpty() || stream() != null;
    }

    public String playing() {
        // With a visible VideoView at ".../local1.m3u8" this gives "stream .../local1.m3u8";
        // otherwise the YouTube text, which may be "".
        return stream() != null ? "stream " + stream() : youTube();
    }
}
