// Stand-in for the YouTube Android Player API's player view: a FrameLayout with one TextView
// showing, as plain text, what its player plays.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView text;
    private PlainYouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Answers with a new player bound to this view, on a later turn of the main looper. While the
     * view's player is live, a further call does nothing: the app initialises again before each
     * clip step and goes on with the player it already holds.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player != null && !player.released) return;
        final PlainYouTubePlayer bound = new PlainYouTubePlayer(this);
        player = bound;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, bound, false);
            }
        });
    }

    void show(String what) {
        text.setText(what);
    }
}
