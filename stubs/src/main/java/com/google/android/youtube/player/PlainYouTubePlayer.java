// Stand-in for the YouTube Android Player API's player: a plain player that plays nothing but
// shows what it would play ("YouTube video <id> from m:ss" or "... live") in its view.
package com.google.android.youtube.player;

/**
 * Loading reports onLoading, onLoaded, onVideoStarted and onPlaying at once, inside the call,
 * where the real player reports them later as the video loads. Buffering, seek and end events
 * never fire. After release only loading throws, while play and pause return quietly and flag and
 * fullscreen calls still act.
 */
class PlainYouTubePlayer implements YouTubePlayer {
    private final YouTubePlayerView view;
    private OnFullscreenListener fullscreenListener;
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;
    private int controlFlags;
    private boolean playing;
    boolean released;

    PlainYouTubePlayer(YouTubePlayerView view) {
        this.view = view;
    }

    @Override
    public void a(String videoId) {
        load(videoId, "live");
    }

    @Override
    public void a(String videoId, int startMillis) {
        int seconds = Math.max(0, startMillis) / 1000;
        load(videoId, "from " + (seconds / 60) + ":" + String.format("%02d", seconds % 60));
    }

    private void load(String videoId, String when) {
        if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        playing = false;
        view.show("YouTube video " + videoId + " " + when);
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
            stateListener.onVideoStarted();
        }
        playing = true;
        if (playbackListener != null) playbackListener.onPlaying();
    }

    @Override
    public void a(int controlFlags) {
        this.controlFlags = controlFlags;
    }

    @Override
    public void a(boolean fullscreen) {
        if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
    }

    @Override
    public void a() {
        playing = false;
        released = true;
        view.show("");
    }

    @Override
    public void b() {
        if (released) return;
        playing = true;
        if (playbackListener != null) playbackListener.onPlaying();
    }

    @Override
    public void b(int controlFlag) {
        controlFlags |= controlFlag;
    }

    @Override
    public void c() {
        if (released) return;
        playing = false;
        if (playbackListener != null) playbackListener.onPaused();
    }

    @Override
    public boolean d() {
        return playing;
    }

    @Override
    public int e() {
        return controlFlags;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        // Any style: the stand-in shows only text.
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }
}
