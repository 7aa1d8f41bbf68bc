/*
 * Custom layout that plays either a stream in a VideoView or a YouTube video in an embedded
 * YouTubePlayerView, showing one at a time. The two-argument constructor inflates both child views
 * and reads a default source from XML. A caller must first call initialize with a developer key;
 * the player handle then arrives in onInitializationSuccess and is kept for later calls. playVideo
 * routes each source by its text, and each play path first stops the other player.
 */
package com.drarafen.library.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.drarafen.library.R;

@Keep
public class PlayerView extends RelativeLayout implements YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    /**
     * Becomes null if the XML attribute is absent, since TypedArray.getString returns null then;
     * playVideo overwrites it.
     */
    private String sourceVideo = "";
    private VideoView videoView;
    private YouTubePlayerView ytPlayerView;
    private YouTubePlayer ytPlayer;
    private String dev_key;



    /**
     * Inflates nothing, so videoView and ytPlayerView stay null with this constructor; only the
     * two-argument one wires them.
     */
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Extract parameter video source from the view layout
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoViewOptions,0, 0);
        sourceVideo = a.getString(R.styleable.VideoViewOptions_videoSource);
        // Recycling hands the TypedArray back for reuse; the value was read just above.
        a.recycle();

        //Inflate the view
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the layout's views children of this view, which the index
        // lookups below rely on.
        li.inflate(R.layout.custom_player_view, this, true);

        // Child order comes from custom_player_view: index 0 must be the VideoView and index 1 the
        // YouTubePlayerView, or these casts throw ClassCastException.
        videoView = (VideoView) this.getChildAt(0);
        ytPlayerView = (YouTubePlayerView) this.getChildAt(1);

    }


    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    // START OF YouTubePlayer.OnFullscreenListener IMPLEMENTATION
    @Override
    public void onFullscreen(boolean arg0) {

    }
    // END OF YouTubePlayer.OnFullscreenListener IMPLEMENTATION

    // START OF PlaybackEventListener IMPLEMENTATION
    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onBuffering(boolean arg0) {

    }

    @Override
    public void onSeekTo(int arg0) {

    }


    // START OF PlayerStateChangeListener IMPLEMENTATION
    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String arg0) {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        Log.d("Error", errorReason.toString());

    }

    //OnInitializedListener
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // A restored player is not stored, so ytPlayer keeps whatever it held before, possibly
        // null.
        if (!wasRestored) {
            ytPlayer = player;

            ytPlayer.b(8);




        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        Log.e("YTError", errorReason.toString());

    }

    public void setSourceVideo(String sourceVideo) {
        this.sourceVideo = sourceVideo;
    }

    public String getSourceVideo() {
        return this.sourceVideo;
    }

    /**
     *
     * @param dev_key Youtube Developer Key
     */
    public void initialize(String dev_key){

        this.dev_key = dev_key;
        // Passing this as the listener routes the callback to onInitializationSuccess, which
        // stores ytPlayer.
        ytPlayerView.initialize(dev_key, this);
    }


    /**
     * With another listener this view never receives the player, so ytPlayer and dev_key stay
     * unset and playYoutubeVideo plays nothing.
     */
    public void initialize(String dev_key, YouTubePlayer.OnInitializedListener listeners){

        ytPlayerView.initialize(dev_key, listeners);
    }


    public void playVideo(String videoId, int timestamp){


        this.sourceVideo = videoId;
        android.util.Log.d("PlayerView", "Source Video : " + sourceVideo);
        if (videoId.contains(".m3u8")){

            playVideoStream();

        }
        else {
            playYoutubeVideo(timestamp);
        }
    }


    /**
     * Implementation to load youtube video
     *
     */
    public void playYoutubeVideo(int timestamp){
        // Any type other than "yt" stops the VideoView.
        stopVideo("");
        ytPlayerView.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        // Before initialization succeeds, only the visibilities change and nothing starts.
        if (this.ytPlayer != null){
            try {
                this.ytPlayer.a(sourceVideo,timestamp);
            }catch (Exception error){
                // Any failure re-runs initialization with the stored key; the requested video is
                // not replayed here, and dev_key is null if the one-argument initialize never ran.
                this.initialize(this.dev_key,this);
            }

        }
    }

    /**
     * Implementation to load video streaming
     *
     */
    public void playVideoStream(){
        // Stops the YouTube player only when one has been stored.
        stopVideo("yt");
        //Load the current stream
        ytPlayerView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        try {
            videoView.setVideoURI(Uri.parse(this.sourceVideo));
            // Null leaves the stream without on-screen playback controls.
            videoView.setMediaController(null);
            videoView.requestFocus();
            videoView.start();
        }
        catch(IllegalStateException exception){
            // Only IllegalStateException is caught; other runtime errors reach the caller.
            Log.e("LOAD VIDEOVIEW ERROR", exception.getMessage());
        }
    }

    private void stopVideo(String type){

        // Case-insensitive, so "YT" also selects the YouTube branch.
        if(type.equalsIgnoreCase("yt")){
            if (ytPlayer!=null){
                ytPlayer.c();
                ytPlayer.a();

            }
        }else {
            if (videoView != null){
                videoView.stopPlayback();
            }
        }

    }
}
