/*
 * Drives two playback surfaces taken from a PlayerViewFragment, a YouTube player fragment and a
 * VideoView, through one process-wide instance, keeping one of the two visible at a time. The call
 * order is addPlayers first, then initYoutubePlayer; once the YouTube player initializes, the init
 * callback registers this instance for YouTube events and calls playVideo. playVideo reads
 * InstantTV's selected channel and routes it to a YouTube live id, a VideoView stream or the
 * channel's clip schedule. YouTube events update mPlaying and the loading overlay, and
 * onVideoEnded calls playNextVideo, so clips chain one after another. Errors, premium blocks and
 * fullscreen changes are passed on to registered Listener objects.
 */
package com.drarafen.library.sdk;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.ui.ChannelDetailViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

/**
 * Implements the three YouTube listener interfaces so that, once the init callback registers
 * instance(), this same object receives fullscreen, playback and state events.
 */
public class UniversalPlayer implements YouTubePlayer.OnFullscreenListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    /**
     * Created on the first call to instance() and shared by every caller after that; the
     * constructor is private, so instance() is the only way to get one.
     */
    private static UniversalPlayer mInstance = null;
    PlayerViewFragment playerFragment;
    YouTubePlayerFragment mYoutubePlayerView;
    /**
     * Null until onInitializationSuccess runs, and null again after release().
     */
    YouTubePlayer mYoutubePlayer;
    private VideoView videoPlayerView;
    ChannelDetailViewHolder mChannelDetailViewHolder;
    private int loading_drawable = 0;
    /**
     * Premium channels play only while this is true; onVideoEnded passes it unchanged to
     * playNextVideo.
     */
    private boolean isSubscribed = false;
    /**
     * Set true by onPlaying and onVideoStarted, and false by pause, stop, loading, end, errors and
     * the premium block.
     */
    public boolean mPlaying;
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Callbacks run on whatever thread fires them, in the order the listeners were added.
     */
    public interface Listener {
        public void onVideoInitialize();

        public void onVideoInitializeError();

        public void onVideoError();

        public void onPremiumPermissionRequired();

        public void onVideoSizeChanged(boolean isFullScreen);
    }

    private UniversalPlayer() {
        listeners = new ArrayList<UniversalPlayer.Listener>();
    }

    public static UniversalPlayer instance() {
        if (mInstance == null) {
            mInstance = new UniversalPlayer();
        }
        return mInstance;
    }

    /**
     * Must run before any play method, because those methods use playerFragment,
     * mYoutubePlayerView and videoPlayerView directly; the YouTube surface starts out visible.
     */
    public void addPlayers(PlayerViewFragment instanttvPlayerFragment) {
        playerFragment = instanttvPlayerFragment;
        mYoutubePlayerView = instanttvPlayerFragment.getYoutubePlayerFragment();
        videoPlayerView = instanttvPlayerFragment.getVideoView();
        mYoutubePlayerView.getView().setVisibility(View.VISIBLE);
        videoPlayerView.setVisibility(View.INVISIBLE);
    }

    /**
     * The result arrives later through mYoutubePlayerInitListener, which then starts playback on
     * its own.
     */
    public void initYoutubePlayer(String developer_key) {

        playerFragment.initialize(developer_key, mYoutubePlayerInitListener);
    }

    /**
     * stopVideo("yt") runs before the new id is handed over. Any exception, including one from a
     * player that has not been initialized yet, is printed and not rethrown.
     */
    public void playYoutubeLiveVideo(final String videoId) {
        Log.e("", "playYoutubeLiveVideo");
        mYoutubePlayerView.getView().setVisibility(View.VISIBLE);
        videoPlayerView.setVisibility(View.INVISIBLE);

        try {
            stopVideo("yt");
            mYoutubePlayer.a(videoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The start position is offset plus the clip's in point, cast to int; for example, offset 30
     * and in point 12 start the clip at 42. Exceptions are printed and not rethrown.
     */
    final void playYoutubeVideo(final ITVClip clip, final int offset) {
        Log.e("", "playYoutubeVideo");
        playerFragment.showLoading("Loading...");

        mYoutubePlayerView.getView().setVisibility(View.VISIBLE);
        videoPlayerView.setVisibility(View.INVISIBLE);


        try {
            mYoutubePlayer.c();

            Log.d("OFFSET", (int) (offset + clip.getInPoint()) + "");
            if (InstantTV.instance().getSelectedChannel().isPremium()) {
                // isSubscribed is set by setSubscribed when a channel is picked, and by
                // playNextVideo and playPreviousVideo; without it the subscribe message shows.
                if (isSubscribed) {
                    mYoutubePlayer.a(clip.getCode(), (int) (offset + clip.getInPoint()));
                } else {
                    // The block message is left in the loading overlay, and listeners are told so
                    // the host can ask for a subscription.
                    mPlaying = false;
                    playerFragment.showLoading("This channel is a premium channel. Please subscribe to view channel");
                    firePremiumPermissionRequired();
                }
            } else {
                mYoutubePlayer.a(clip.getCode(), (int) (offset + clip.getInPoint()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field initializer, so it already exists when initYoutubePlayer passes it on.
     */
    private YouTubePlayer.OnInitializedListener mYoutubePlayerInitListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // A restored player (after a configuration change) is set up like a new one, and
            // playVideo starts what the schedule plays now.
            mYoutubePlayer = player;
            // The three listeners are set before playVideo so that events from the first clip
            // already reach this instance.
            mYoutubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            mYoutubePlayer.b(8);
            mYoutubePlayer.setOnFullscreenListener(UniversalPlayer.instance());
            mYoutubePlayer.setPlaybackEventListener(UniversalPlayer.instance());
            mYoutubePlayer.setPlayerStateChangeListener(UniversalPlayer.instance());
            fireVideoInitialize();
            playVideo();
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
            // The error dialog is shown with request code -1 before listeners hear of the failure.
            errorReason.getErrorDialog(mYoutubePlayerView.getActivity(), -1).show();
            Log.e("ERROR YOUTUBE", "<" + "" + String.format("YoutubeError: %s", errorReason.toString()) + ">");
            fireVideoInitializeError();
        }
    };

    /**
     * Reports only the VideoView; YouTube playback state is kept in mPlaying.
     */
    public boolean isVideoPlayed() {
        if (videoPlayerView != null) {
            return videoPlayerView.isPlaying();
        }

        return false;
    }

    /**
     * Passing "" to stopVideo stops the VideoView. The stream URL comes from the selected channel,
     * not from a parameter.
     */
    public void playVideoStream() {
        Log.e("", "playVideoStream");
        stopVideo("");
        if (mChannelDetailViewHolder != null)
            mChannelDetailViewHolder.setView();

        mYoutubePlayerView.getView().setVisibility(View.INVISIBLE);
        videoPlayerView.setVisibility(View.VISIBLE);

        try {
            videoPlayerView.setVideoURI(Uri.parse(InstantTV.instance().getSelectedChannel().getUrl()));
            videoPlayerView.setMediaController(null);
            videoPlayerView.requestFocus();
            videoPlayerView.start();
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught here; the listeners below are still set after
            // it.
            Log.e("LOAD VIDEOVIEW ERROR", e.getMessage());
        }

        // The overlay is cleared by onPrepared, or replaced by the error handler.
        playerFragment.showLoading("Loading...");

        videoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playerFragment.dismissLoading();
            }
        });

        videoPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPlaying = false;
                playerFragment.showLoading("Loading");
                fireVideoError();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
    }

    /**
     * A case-insensitive "yt" targets the YouTube player, and any other string, "" included, stops
     * the VideoView. A null type throws NullPointerException.
     */
    public void stopVideo(String type) {
        if (type.equalsIgnoreCase("yt")) {
            if (mYoutubePlayer != null && mYoutubePlayer.d()) {
                mYoutubePlayer.c();
            }
        } else {
            if (videoPlayerView != null) {
                videoPlayerView.stopPlayback();
            }
        }
    }

    /**
     * Unlike pauseVideoYT and resumeVideoYT, the VideoView pair below calls the view directly.
     */
    public void pauseVideo() {
        videoPlayerView.pause();
    }

    public void pauseVideoYT() {
        if (mYoutubePlayer != null)
            mYoutubePlayer.c();
    }

    public void resumeVideo() {
        videoPlayerView.start();
    }

    public void resumeVideoYT() {
        if (mYoutubePlayer != null)
            mYoutubePlayer.b();
    }

    public void setSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    /**
     * Clip channels step through InstantTV's queue. A load error is only logged, so playback stops
     * until something else calls a play method.
     */
    public void playNextVideo(boolean isSubscribed) {
        Log.e("", "playNextVideo");
        this.isSubscribed = isSubscribed;
        // Stream channels have no clips to step through, so they play their stream again.
        if (InstantTV.instance().getSelectedChannel().getUrl() != null) {
            playVideo();
            return;
        }
        InstantTV.instance().loadNextClip().subscribe(new Action1<ITVClip>() {

            @Override
            public void call(ITVClip clip) {
                if (mChannelDetailViewHolder != null)
                    mChannelDetailViewHolder.setView();
                playYoutubeVideo(clip, 0);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                Log.d("Play Clip error", "Please check");
            }
        });
    }

    /**
     * ORs 4 into the value returned by e() and passes it to a(int), so bits already set stay set;
     * for example, 1 becomes 5.
     */
    public void setFullScreenLayout() {
        if (mYoutubePlayer != null) {
            int controlFlags = mYoutubePlayer.e();
            controlFlags |= 4;
            mYoutubePlayer.a(controlFlags);
            mYoutubePlayer.b(8);
        }
    }

    public void enableFullScreen(boolean fullscreen) {
        if (mYoutubePlayer != null) {
            // Passes the inverse of the fullscreen argument.
            mYoutubePlayer.a(!fullscreen);
        }
    }

    /**
     * Clearing the field makes the null-guarded calls such as pauseVideoYT skip the player
     * afterwards.
     */
    public void release() {
        if (mYoutubePlayer != null) {
            mYoutubePlayer.a();
            mYoutubePlayer = null;
        }
    }

    public void playPreviousVideo(boolean isSubscribed) {

        this.isSubscribed = isSubscribed;
        // Stream channels have no clips to step through, so they play their stream again.
        if (InstantTV.instance().getSelectedChannel().getUrl() != null) {
            playVideo();
            return;
        }
        InstantTV.instance().loadPrevClip().subscribe(new Action1<ITVClip>() {

            @Override
            public void call(ITVClip clip) {
                if (mChannelDetailViewHolder != null)
                    mChannelDetailViewHolder.setView();
                playYoutubeVideo(clip, 0);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                Log.d("Play Clip error", "Please check");
            }
        });

    }

    public void setChannelDetailViewHolder(ChannelDetailViewHolder holder) {
        this.mChannelDetailViewHolder = holder;
    }

    public void playVideo() {
        Log.e("", "playVideo");
        playerFragment.showLoading("Loading...");
        ITVChannel channel = InstantTV.instance().getSelectedChannel();
        if (channel == null) {
            Log.e("", "channel is null");
            return;
        }

        boolean isLocalSource = channel.isLocal() || channel.isPlayList() || channel.isYturl();
        // A null URL short-circuits before getYTClip, so the regex never sees null.
        boolean isLiveYt = channel.getUrl() == null || getYTClip(channel.getUrl()).equals("") ? false : true;

        // A URL with a YouTube video id plays on the YouTube player; any other stream URL of a
        // local source goes to the VideoView.
        if (isLiveYt) {
            Log.e("", "isLiveYt");
            if (mChannelDetailViewHolder != null)
                mChannelDetailViewHolder.setView();
            playYoutubeLiveVideo(getYTClip(channel.getUrl()));
        } else {
            if (isLocalSource) {
                Log.e("", "local");
                if (mChannelDetailViewHolder != null)
                    mChannelDetailViewHolder.setView();
                playVideoStream();
            } else {
                Log.e("", "not local");
                // The queued next clips are cleared so that clips from the previous channel are
                // not played after loadClips.
                if (InstantTV.instance().getNextClips().size() > 0)
                    InstantTV.instance().getNextClips().clear();

                mYoutubePlayer.c();
                InstantTV.instance().loadClips(channel).subscribe(new Action1<ArrayList<ITVClip>>() {

                    @Override
                    public void call(ArrayList<ITVClip> clips) {
                        if (mChannelDetailViewHolder != null)
                            mChannelDetailViewHolder.setView();
                        // The emitted list is not read; the clip and start offset come from
                        // InstantTV's active clip and offset.
                        playYoutubeVideo(InstantTV.instance().getActiveClip(), (int) InstantTV.instance().getActiveClipOffset());

                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // On failure the YouTube surface is only made visible; the loading overlay
                        // shown at the start of playVideo stays.
                        mYoutubePlayerView.getView().setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fireVideoSizeChange(isFullscreen);
    }

    // Extracts the video id from a YouTube watch or short link, or returns "" if none is found.
    private String getYTClip(String url) {
        String pattern = "http(?:s?):\\/\\/(?:www\\.)?youtu(?:be\\.com\\/watch\\?v=|\\.be\\/)([\\w\\-\\_]*)(&(amp;)?\u200c\u200b[\\w\\?\u200c\u200b=]*)?";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Duplicates, by equals, are skipped, so a listener added twice is called once per event.
     */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Each fire method below calls every registered listener synchronously on the caller's thread.
     */
    private void firePremiumPermissionRequired() {
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.onPremiumPermissionRequired();
            }
        }
    }

    final void fireVideoError() {
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.onVideoError();
            }
        }
    }

    final void fireVideoInitialize() {
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.onVideoInitialize();
            }
        }
    }

    final void fireVideoInitializeError() {
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.onVideoInitializeError();
            }
        }
    }

    private void fireVideoSizeChange(boolean isFullScreen) {
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.onVideoSizeChanged(isFullScreen);
            }
        }
    }

    @Override
    public void onPlaying() {
        playerFragment.dismissLoading();
        this.mPlaying = true;
    }

    @Override
    public void onPaused() {
        mPlaying = false;
        playerFragment.dismissLoading();
    }

    @Override
    public void onStopped() {
        mPlaying = false;
    }

    @Override
    public void onBuffering(boolean arg0) {
        // The flag is ignored, so both the start and the end of buffering show this text until
        // onPlaying or onPaused dismisses it.
        playerFragment.showLoading("Buffering...");
    }

    @Override
    public void onSeekTo(int arg0) {
    }

    @Override
    public void onLoading() {
        Log.d("YT EVENT", "LOADING");
        mPlaying = false;
        playerFragment.showLoading("Loading...");
    }

    @Override
    public void onLoaded(String arg0) {
        Log.d("YT EVENT", "ONLOAD");
    }

    @Override
    public void onAdStarted() {
        Log.d("YT EVENT", "AD STARTED");
    }

    @Override
    public void onVideoStarted() {
        Log.d("YT EVENT", "VIDEO STARTED");
        mPlaying = true;
    }

    @Override
    public void onVideoEnded() {
        Log.d("YT EVENT", "VIDEO END");
        mPlaying = false;
        // Chains playback: the end of each clip loads the next one with the current subscription
        // state.
        playNextVideo(isSubscribed);
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason arg0) {
        mPlaying = false;
        Log.e("YT EVENT", "YouTubePlayer.onError" + arg0.toString());
        Log.e("YT EVENT", "YouTubePlayer.onError" + arg0.name());

        // The message stays in the loading overlay until another event replaces or dismisses it.
        playerFragment.showLoading("Sorry, we are unable to play this channel. Please try again later.");
        fireVideoError();
    }
}
