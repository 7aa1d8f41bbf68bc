/*
 * Lists the timelines of the channel named in the channel_name extra. When a row is tapped it
 * opens YTClipActivity with that row's position and the same channel name, so the clip screen can
 * look the timeline up again.
 */
package app.recordtv.library.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.recordtv.library.R;
import app.recordtv.library.views.adapters.CardEpisodeAdapter;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

public class YTEpisodeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CardEpisodeAdapter episodeAdapter;
    private ArrayList<ITVTimeline> listTimeline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytepisode);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter uses this list exactly as the channel returns it, so its order defines the
        // positions sent on tap.
        listTimeline = InstantTV.instance().getChannelByName(getIntent().getExtras().getString("channel_name")).getTimelines();

        episodeAdapter = new CardEpisodeAdapter(listTimeline);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(episodeAdapter);

        // Taps on rows arrive through this touch listener as a view and its adapter position.
        recyclerView.addOnItemTouchListener(new YTChannelActivity.RecyclerTouchListener(getApplicationContext(), recyclerView, new YTChannelActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent(YTEpisodeActivity.this, YTClipActivity.class);
                // The position becomes timeline_id, which YTClipActivity uses as an index into the
                // same channel's timelines.
                i.putExtra("timeline_id", position);
                i.putExtra("channel_name", getIntent().getStringExtra("channel_name"));
                startActivity(i);
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }
}
