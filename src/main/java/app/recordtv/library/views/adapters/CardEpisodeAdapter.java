/*
 * RecyclerView adapter that shows each ITVTimeline as a card in the channel card layout, using the
 * timeline's episode name as its text.
 */
package app.recordtv.library.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.recordtv.library.R;

import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.List;

public class CardEpisodeAdapter extends RecyclerView.Adapter<CardEpisodeAdapter.ViewHolder> {

    /**
     * Used exactly as passed in, so positions here match the positions YTEpisodeActivity sends on
     * tap.
     */
    private List<ITVTimeline> listTimeline;

    public CardEpisodeAdapter(List<ITVTimeline> listTimeline) {
        this.listTimeline = listTimeline;
    }

    @Override
    public CardEpisodeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses ytchannel_layout, so the holder's fields keep the channel card's view ids.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ytchannel_layout, parent, false);

        return new CardEpisodeAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CardEpisodeAdapter.ViewHolder holder, int position) {
        ITVTimeline timeline = listTimeline.get(position);
        // A timeline without an episode shows an empty label instead of calling getName on null.
        holder.txtChannel.setText(timeline.getEpisode() == null ? "" : timeline.getEpisode().getName());
    }

    @Override
    public int getItemCount() {
        return listTimeline.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtChannel;
        /**
         * Looked up but never bound.
         */
        public ImageView imgChannel;

        public ViewHolder(View view) {
            super(view);
            txtChannel = (TextView) view.findViewById(R.id.txtChannel);
            imgChannel = (ImageView) view.findViewById(R.id.imgChannel);
        }
    }

}
