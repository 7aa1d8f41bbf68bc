/*
 * Fragment that hosts a VideoView and a YouTube player fragment together with a loading overlay of
 * spinner, background and message. onCreateView inflates the layout and caches those views, so
 * initialize, showLoading, dismissLoading and setSpinnerDrawable depend on it having run. Callers
 * reach the players through the two getters and drive playback themselves.
 */
package com.drarafen.library.sdk;

import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.drarafen.library.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class PlayerViewFragment extends Fragment {

    private VideoView videoView;
    private LinearLayout bgMsg;
    private View rootView;
    private TextView loadingMsg;
    private ProgressBar progressMsg;
    private YouTubePlayerFragment mYoutubeFragment;

    //API Reference
    private InstantTV api;
    private String key;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_player_view, container, false);

        // ========> Lookup of the YtPlayer <============
        mYoutubeFragment = (YouTubePlayerFragment) getChildFragmentManager()
                .findFragmentById(R.id.youtube_fragment_player_view);
        // Falls back to the parent manager when the child manager does not hold the YouTube
        // fragment.
        if (mYoutubeFragment == null) {
            mYoutubeFragment = (YouTubePlayerFragment) getFragmentManager()
                    .findFragmentById(R.id.youtube_fragment_player_view);
        }

        //------> Lookup of the VideoView <------
        videoView = (VideoView) rootView.findViewById(R.id.videoView);

        //------> LoadingMessage -----
        loadingMsg = (TextView) rootView.findViewById(R.id.msgPlayer);
        progressMsg = (ProgressBar) rootView.findViewById(R.id.loadingPlayer);
        bgMsg = (LinearLayout) rootView.findViewById(R.id.backgroundPlayer);

        return rootView;

    }

    /**
     * Initialization
     * @param key Youtube Developer Key
     * @param listener Listener
     */
    public void initialize(String key, YouTubePlayer.OnInitializedListener listener){

        // If no YouTube fragment was found, the call does nothing and the listener is never
        // called.
        if (mYoutubeFragment!=null){
                mYoutubeFragment.initialize(key, listener);

        }
    }

    /***********
     * VIDEO VIEW LAYOUT
     ********************/

    public void showLoading(){

        // Shows the overlay with empty text.
        showLoading("");

    }

    public void showLoading(String message){
        // Called before onCreateView, these fields are still null and this throws
        // NullPointerException.
        progressMsg.setVisibility(View.VISIBLE);
        bgMsg.setVisibility(View.VISIBLE);
        loadingMsg.setVisibility(View.VISIBLE);
        loadingMsg.setText(message);
    }


    public void dismissLoading(){
        progressMsg.setVisibility(View.GONE);
        bgMsg.setVisibility(View.GONE);
        loadingMsg.setVisibility(View.GONE);
    }

    public void setSpinnerDrawable(Drawable drawable){

        // Keeps the old spinner's bounds so the new drawable draws in the same rectangle.
        Rect bounds = progressMsg.getIndeterminateDrawable().getBounds();
        progressMsg.setIndeterminateDrawable(drawable);
        progressMsg.getIndeterminateDrawable().setBounds(bounds);
    }



    /**
     *
     * @param url  Video URL
     * @return Video Id
     */


    private String getYTClip(String url) {

        String pattern = "http(?:s?):\\/\\/(?:www\\.)?youtu(?:be\\.com\\/watch\\?v=|\\.be\\/)([\\w\\-\\_]*)(&(amp;)?\u200c\u200b[\\w\\?\u200c\u200b=]*)?";
        // find takes the first match anywhere in url; group 1 holds the id characters, and a URL
        // with no match yields an empty string.
        Matcher m = Pattern.compile(pattern).matcher(url);

        return m.find() ? m.group(1) : "";
    }


    public VideoView getVideoView() {
        return videoView;
    }

    public YouTubePlayerFragment getYoutubePlayerFragment() {
        return mYoutubeFragment;
    }

}
