// Stand-in for the YouTube Android Player API's player fragment: hosts a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment {
    private YouTubePlayerView playerView;
    private String pendingKey;
    private YouTubePlayer.OnInitializedListener pendingListener;

    public YouTubePlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new YouTubePlayerView(getActivity());
        if (pendingListener != null) {
            playerView.initialize(pendingKey, pendingListener);
            pendingKey = null;
            pendingListener = null;
        }
        return playerView;
    }

    /**
     * The key is only passed on, and this stub's view never reads it, so a null or empty key is
     * accepted, unlike the YouTube API, which rejects it.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (playerView != null) {
            playerView.initialize(developerKey, listener);
        } else {
            pendingKey = developerKey;
            pendingListener = listener;
        }
    }
}
