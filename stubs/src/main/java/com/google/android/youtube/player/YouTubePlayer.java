// Stand-in for the YouTube Android Player API's player interface, with the obfuscated
// method names this app calls; the plain implementation is PlainYouTubePlayer.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    enum ErrorReason { INTERNAL_ERROR, NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }

    /** Loads a live video from its start. */
    void a(String videoId);

    /** Loads a video at the given time. */
    void a(String videoId, int startMillis);

    /** Sets the fullscreen control flags. */
    void a(int controlFlags);

    /** Sets fullscreen; reports onFullscreen(fullscreen). */
    void a(boolean fullscreen);

    /** Releases the player. */
    void a();

    /** Plays. */
    void b();

    /** Adds a fullscreen control flag. */
    void b(int controlFlag);

    /** Pauses. */
    void c();

    /** Whether it plays. */
    boolean d();

    /** The fullscreen control flags. */
    int e();

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
}
