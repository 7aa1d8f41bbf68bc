/*
 * Shows the InstantTV channels that have no stream URL as cards in a vertical RecyclerView, and
 * opens YTEpisodeActivity for a tapped card, passing the channel's name. Taps reach the activity
 * through RecyclerTouchListener, which watches touches on the list without consuming them and
 * reports tap or long-press positions through ClickListener.
 */
package app.recordtv.library.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.recordtv.library.R;
import app.recordtv.library.views.adapters.CardChannelAdapter;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;

import java.util.ArrayList;

/**
 * Lists InstantTV's scheduled channels as cards; a tap opens the channel's episodes.
 */
public class YTChannelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytepisode);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final ArrayList<ITVChannel> channels = new ArrayList<>();
        // A null list from InstantTV leaves the list empty, so the screen shows no cards. The
        // filtered list is the adapter's data, so positions reported by the touch listener index
        // it directly.
        if (InstantTV.instance().getChannels() != null) {
            for (ITVChannel channel : InstantTV.instance().getChannels()) {
                // Only a scheduled channel (no stream URL) has episodes.
                if (channel.getUrl() == null) channels.add(channel);
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CardChannelAdapter(channels));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent(YTChannelActivity.this, YTEpisodeActivity.class);
                // YTEpisodeActivity is told which channel to show by name only, under the
                // "channel_name" extra.
                i.putExtra("channel_name", channels.get(position).getName());
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns taps and long presses on a RecyclerView's items into ClickListener calls with the
     * item's position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;
        private final ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // The detector turns raw events into gestures: a single tap is confirmed through the
            // return value of onTouchEvent, while a long press arrives through the onLongPress
            // callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true for the
                    // finger-up of a tap, which onInterceptTouchEvent reads as a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The child is looked up at the press point; a press between items finds none
                    // and is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every intercepted event goes into the detector, so it sees the whole gesture; the
            // click fires only on the up event of a single tap over an item.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Never intercepting leaves scrolling and the item views' own touch handling to
            // RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
