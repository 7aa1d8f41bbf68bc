/*
 * Shows the clips of one channel timeline. The channel is looked up by the name passed in the
 * intent, and the timeline by its index in that channel's list. The clip stream from
 * InstantTV.loadClips is collected into listClips while a progress dialog is up. The list and its
 * adapter are attached to the RecyclerView only once the stream completes.
 */
package app.recordtv.library.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import app.recordtv.library.R;
import app.recordtv.library.views.adapters.CardClipAdapter;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

import rx.Subscriber;

public class YTClipActivity extends YouTubeBaseActivity {

    private RecyclerView recyclerView;
    private CardClipAdapter cardClipAdapter;
    private int timeline_id;
    private String channel_name;
    private ArrayList<ITVClip> listClips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytclip);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Index into the channel's timeline list, sent by YTEpisodeActivity as the tapped row's
        // position. A missing extra gives 0, the first timeline.
        timeline_id = getIntent().getIntExtra("timeline_id", 0);
        channel_name = getIntent().getStringExtra("channel_name");
        ITVChannel channel = InstantTV.instance().getChannelByName(channel_name);
        ITVTimeline timeline = channel.getTimelines().get(timeline_id);

        InstantTV.instance().loadClips(timeline).subscribe(new Subscriber<ArrayList<ITVClip>>() {
            // Created together with the subscriber, so the indeterminate dialog appears before
            // subscribe runs.
            ProgressDialog pDialog = ProgressDialog.show(YTClipActivity.this, "Load youtube clips", "Please wait ...", true);

            @Override
            public void onCompleted() {
                pDialog.dismiss();
                pDialog.cancel();
                // Built only here, after every onNext batch has been appended, so nothing is shown
                // until the stream completes.
                cardClipAdapter = new CardClipAdapter(YTClipActivity.this, listClips);
                recyclerView.setLayoutManager(new LinearLayoutManager(YTClipActivity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(cardClipAdapter);

                Log.d("CLIPS COMPLETED", "true : " + listClips.size() + " true : " + cardClipAdapter.getItemCount());
            }

            @Override
            public void onError(Throwable e) {
                // On error the dialog is dismissed but no adapter is ever set, so the list stays
                // blank.
                e.printStackTrace();
                pDialog.dismiss();
            }

            @Override
            public void onNext(ArrayList<ITVClip> clips) {
                // onNext may fire several times, and each batch is appended to the same list.
                listClips.addAll(clips);

            }
        });
    }

}
