package com.drarafen.library.sdk.ui;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.TextView;

import com.drarafen.library.R;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVTimeline;

/**
 * Fills the details panel with the selected channel's number and name, the episode of its active
 * timeline and the clip playing now, all read from InstantTV.
 */
@Keep
public class ChannelDetailViewHolder {
    private final TextView number;
    private final TextView channelName;
    private final TextView episode;
    private final TextView clip;

    public ChannelDetailViewHolder(Activity activity, View root, View detail) {
        number = (TextView) detail.findViewById(R.id.number);
        channelName = (TextView) detail.findViewById(R.id.channelNameBottom);
        episode = (TextView) detail.findViewById(R.id.episodeValue);
        clip = (TextView) detail.findViewById(R.id.videoValue);
    }

    public void setView() {
        ITVChannel channel = InstantTV.instance().getSelectedChannel();
        if (channel == null) {
            return;
        }
        number.setText("CH. " + channel.getNumber());
        channelName.setText(channel.getName());
        // Stream channels have no schedule, so their timeline has no times and no clip plays.
        String episodeName = "";
        String clipName = "";
        ITVClip activeClip = InstantTV.instance().getActiveClip();
        if (activeClip != null && channel.getTimelines() != null
                && channel.getTimelines().contains(activeClip.getTimeline())) {
            episodeName = activeClip.getTimeline().getEpisode().getName();
            clipName = activeClip.getName();
        } else if (channel.getTimelines() != null && !channel.getTimelines().isEmpty()) {
            ITVTimeline timeline = channel.getTimelines().get(0);
            episodeName = timeline.getEpisode() == null ? "" : timeline.getEpisode().getName();
        }
        episode.setText(episodeName);
        clip.setText(clipName);
    }
}
