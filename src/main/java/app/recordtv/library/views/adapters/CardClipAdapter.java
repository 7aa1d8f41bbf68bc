/*
 * RecyclerView adapter for ITVClip cards, each showing a thumbnail loaded by Glide and the clip
 * name. One constructor takes a ready list. The other takes a timeline whose clips refresh fetches
 * later.
 */
package app.recordtv.library.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.recordtv.library.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVClip;
import com.drarafen.library.sdk.model.ITVTimeline;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

public class CardClipAdapter extends RecyclerView.Adapter<CardClipAdapter.ViewHolder> {

    /**
     * Set only by the timeline constructor and read only by refresh.
     */
    private ITVTimeline timeline;
    /**
     * With the list constructor this is the caller's own list object, so YTClipActivity's
     * listClips and this field are the same list.
     */
    private ArrayList<ITVClip> listClip;
    private Activity mContext;

    public CardClipAdapter(Activity context, ArrayList<ITVClip> listClip) {
        this.mContext = context;
        this.listClip = listClip;
    }

    public CardClipAdapter(Activity context, ITVTimeline timeline) {
        this.mContext = context;
        this.timeline = timeline;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ITVClip clip = listClip.get(position);

        // Glide fits the thumbnail inside the view, fades it in, and keeps both the source image
        // and the resized image in its disk cache.
        Glide.with(mContext)
                .load(clip.getThumbnail())
                .fitCenter()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgClip);

        holder.txtClip.setText(clip.getName());
        holder.imgClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public CardClipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ytclip_layout, parent, false);
        return new CardClipAdapter.ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return listClip.size();
    }

    /**
     * Subscribes on a new thread but blocks the caller until the first emitted list arrives, then
     * swaps that list in without notifying the RecyclerView. RxJava's first() throws if the stream
     * completes with no item.
     */
    public void refresh() {
        listClip = InstantTV.instance()
                .loadClips(timeline)
                .subscribeOn(Schedulers.newThread())
                .toBlocking()
                .first();

        Log.d("List clips", "" + listClip.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtClip;
        public ImageView imgClip;

        public ViewHolder(View view) {
            super(view);
            txtClip = (TextView) view.findViewById(R.id.txtClip);
            imgClip = (ImageView) view.findViewById(R.id.imgClip);
        }
    }
}
