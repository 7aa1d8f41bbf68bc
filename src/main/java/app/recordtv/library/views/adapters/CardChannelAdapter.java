/*
 * RecyclerView adapter that shows each ITVChannel of a list as a card from ytchannel_layout,
 * binding only the channel name.
 */
package app.recordtv.library.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.recordtv.library.R;

import com.drarafen.library.sdk.model.ITVChannel;

import java.util.List;

public class CardChannelAdapter extends RecyclerView.Adapter<CardChannelAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; changes made to it elsewhere show only after the adapter is
     * notified.
     */
    private List<ITVChannel> channelList;

    public CardChannelAdapter(List<ITVChannel> channelList) {
        this.channelList = channelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ytchannel_layout, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        /**
         * TODO : Add image from remote
         */
        ITVChannel channel = channelList.get(position);
        // imgChannel is looked up but not set here, so the card keeps the layout's own image.
        holder.txtChannel.setText(channel.getName());
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    /**
     * Caches the two view lookups once per inflated card, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtChannel;
        public ImageView imgChannel;

        public ViewHolder(View view) {
            super(view);
            txtChannel = (TextView) view.findViewById(R.id.txtChannel);
            imgChannel = (ImageView) view.findViewById(R.id.imgChannel);
        }
    }
}
