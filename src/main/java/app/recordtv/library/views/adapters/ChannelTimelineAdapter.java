/*
 * Feeds a RecyclerView programme guide in which each row is one channel. The left panel shows the
 * channel's number and name. On every bind, createTimeline rebuilds the right panel into dividers
 * and labelled blocks whose widths scale with programme length. The single selected row decides
 * the left and right colours: setData and setSelection move it and refresh every row, while a tap
 * moves it and reports the position to the listener.
 */
package app.recordtv.library.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.recordtv.library.Constants;
import app.recordtv.library.R;
import app.recordtv.library.helpers.Helper;

import com.google.api.client.util.DateTime;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVTimeline;
import com.drarafen.library.sdk.ui.CustomTextView;
import com.drarafen.library.sdk.ui.CustomTextViewBold;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows a channel label on the left and, on the right, a strip of programme blocks sized
 * by duration. currentSelected is an adapter position.
 */
public class ChannelTimelineAdapter extends RecyclerView.Adapter<ChannelTimelineAdapter.ViewHolderTimeline> {

    public static class ViewHolderTimeline extends RecyclerView.ViewHolder {
        public CustomTextView mChannelName;
        public CustomTextViewBold mChannelNumber;
        public RelativeLayout mRight;
        public View mLeft;

        public ViewHolderTimeline(View v) {
            super(v);
            mLeft = v.findViewById(R.id.left);
            mRight = (RelativeLayout) v.findViewById(R.id.right);
            mChannelNumber = (CustomTextViewBold) v.findViewById(R.id.channel_number);
            mChannelName = (CustomTextView) v.findViewById(R.id.channel_name);
        }
    }

    /**
     * Starts empty so getItemCount is 0 before setData; setData then stores the caller's list
     * itself.
     */
    private List<ITVChannel> mChannels = new ArrayList<>();
    private int currentSelected = 0;
    private String[] mBgs;
    /**
     * Pixel width of each row's left panel; it stays 0 until initWidth or updateWidth is called
     * and takes effect only on the next bind.
     */
    private int mWidth;
    Context context;
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public ChannelTimelineAdapter(Context context) {
        this.context = context;
        mBgs = context.getResources().getStringArray(R.array.bgColor);
    }

    /**
     * A null list is ignored entirely. A position at or past the end keeps the previous selection,
     * but the new list is still installed and all rows are refreshed.
     */
    public void setData(List<ITVChannel> channels, int position){
        if (channels != null){
            mChannels = channels;
            if (position < mChannels.size()) {
                currentSelected = position;
            }
            notifyDataSetChanged();
        }
    }

    public void setSelection(int position) {
        if (mChannels != null && position < mChannels.size()) {
            currentSelected = position;
            notifyDataSetChanged();
        }
    }

    public ITVChannel getItemAt(int position) {
        ITVChannel channelAt = null;
        if (mChannels != null && position < mChannels.size()) {
            channelAt = mChannels.get(position);
        }
        return channelAt;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ChannelTimelineAdapter.ViewHolderTimeline onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View channelView = inflater.inflate(R.layout.timeline, parent, false);

        return new ViewHolderTimeline(channelView);
    }

    @Override
    public void onBindViewHolder(ViewHolderTimeline holder, final int position) {
        ITVChannel channel = mChannels.get(position);
        holder.mChannelName.setTextColor(Color.WHITE);
        holder.mChannelName.setTypeface(Helper.getTypeface(context), Typeface.NORMAL);
        holder.mChannelName.setText(channel.getName());

        // Local channels get zero-padded numbers, so 7 shows as "007"; other channels show the
        // plain number.
        if (channel.isLocal()) {
            holder.mChannelNumber.setText(String.format("%03d", channel.getNumber()));
        } else {
            holder.mChannelNumber.setText(String.valueOf(channel.getNumber()));
        }
        Typeface bold = Helper.getTypefaceBold(context);
        holder.mChannelNumber.setTypeface(bold, Typeface.BOLD);

        // The colour index is the channel number's hundreds minus one, wrapped by the palette
        // size: channel 205 with four colours gives 205 / 100 - 1 = 1, then 1 % 4 = 1, and channel
        // 1234 gives 11 % 4 = 3. Local channels take the last entry.
        if (currentSelected == position) {
            holder.mChannelNumber.setTextColor(Color.WHITE);
            if (channel.isLocal()) {
                holder.mLeft.setBackgroundColor(Constants.LeftColors.get(Constants.LeftColors.size() - 1));
            } else {
                holder.mLeft.setBackgroundColor(Constants.LeftColors.get((channel.getNumber() / 100 - 1) % Constants.LeftColors.size()));
            }
        } else {
            if (channel.isLocal()) {
                holder.mChannelNumber.setTextColor(Color.parseColor(mBgs[mBgs.length - 1]));
            } else {
                holder.mChannelNumber.setTextColor(Color.parseColor(mBgs[(channel.getNumber() / 100 - 1) % mBgs.length]));
            }
            holder.mLeft.setBackgroundColor(Constants.LeftGrey);
        }

        createTimeline(holder.mRight, channel, currentSelected == position);

        // The left panel's width comes from mWidth and its height from the header height,
        // replacing the layout params from inflation.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, Helper.getHeaderHeight(context));
        holder.mLeft.setLayoutParams(params);

        // Handles taps on both panels using the position captured at bind time. The selection
        // changes only when a listener is registered, and no rebind is requested here, so the
        // highlight colours move on the next refresh.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    currentSelected = position;
                    onItemClickListener.onItemClick(position, v);
                }
            }
        };

        holder.mLeft.setOnClickListener(onClickListener);
        holder.mRight.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    public void initWidth(int mainPanelWidth) {
        mWidth = mainPanelWidth;
    }

    public void updateWidth(int mainPanelWidth) {
        mWidth = mainPanelWidth;
    }

    /**
     * Lays out blocks left to right by hand: total is the running x offset in pixels, and each
     * divider sits at total with its label one dp further right and one dp narrower.
     */
    private void createTimeline(RelativeLayout right, ITVChannel channel, boolean isSelected) {
        float total = 0;
        ArrayList<ITVTimeline> timelines = channel.getTimelines();

        // The row may be recycled and still hold another channel's blocks, so it is cleared first.
        right.removeAllViews();

        if (timelines != null && timelines.size() > 0) {
            for (ITVTimeline timeline : timelines) {
                boolean shouldDraw = true;
                boolean isRecording = channel.isLocal();
                // entries without schedule times are drawn two hours wide
                long duration = 7200000L;

                // Local and isYturl channels skip the clock: every entry is drawn at the default
                // duration, and only local ones count as airing.
                boolean isNowPlay = channel.isLocal() || channel.isYturl();
                if (!isNowPlay) {
                    DateTime start = timeline.getStart();
                    DateTime stop = timeline.getStop();

                    long currentTime = System.currentTimeMillis();
                    // Duration is the full programme length even if it started earlier, so an
                    // airing programme is drawn at full width from the left edge. Ended programmes
                    // are skipped and take no space, and one that has started counts as airing.
                    duration = stop.getValue() - start.getValue();
                    shouldDraw = stop.getValue() > currentTime;
                    isRecording = start.getValue() < currentTime;
                }
                if (shouldDraw) {
                    // the right panel spans 9,000,000 ms
                    float itemWidth = Helper.getRightPanelWidth(context) * duration / 9E06F;

                    ImageView divider = Helper.createDivider(context, Color.parseColor("#474747"));
                    RelativeLayout.LayoutParams paramsLine = new RelativeLayout.LayoutParams(Helper.getHalfDp(context), RelativeLayout.LayoutParams.MATCH_PARENT);
                    paramsLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    paramsLine.leftMargin = (int) total;
                    divider.setLayoutParams(paramsLine);

                    CustomTextView schedule = new CustomTextView(context);
                    RelativeLayout.LayoutParams paramsLabel = new RelativeLayout.LayoutParams(
                            (int) itemWidth - Helper.getOneDp(context), RelativeLayout.LayoutParams.MATCH_PARENT);
                    paramsLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    paramsLabel.leftMargin = (int) total + Helper.getOneDp(context);
                    schedule.setPadding(Helper.getGeneralMargin(context), 0, Helper.getGeneralMargin(context), 0);
                    schedule.setLayoutParams(paramsLabel);
                    schedule.setTextColor(Color.WHITE);
                    schedule.setTypeface(Helper.getTypefaceLight(context), Typeface.NORMAL);
                    schedule.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    schedule.setText(timeline.getEpisode() == null ? "" : timeline.getEpisode().getName());
                    schedule.setEllipsize(TextUtils.TruncateAt.END);
                    schedule.setSingleLine();
                    schedule.setGravity(Gravity.START | Gravity.CENTER);

                    // On the selected row, airing blocks and isYturl blocks take the channel
                    // colour; every other block is grey.
                    if (isSelected && isRecording) {
                        if (channel.isLocal()) {
                            schedule.setBackgroundColor(Constants.RightColors.get(Constants.RightColors.size() - 1));
                        } else {
                            schedule.setBackgroundColor(Constants.RightColors.get((channel.getNumber() / 100 - 1) % Constants.RightColors.size()));
                        }
                    } else if (isNowPlay && isSelected) {
                        schedule.setBackgroundColor(Constants.RightColors.get((channel.getNumber() / 100 - 1) % Constants.RightColors.size()));
                    } else {
                        schedule.setBackgroundColor(Constants.RightGrey);
                    }
                    right.addView(divider);
                    right.addView(schedule);

                    // The first drawn block adds one extra pixel: blocks of 180 and 90 px put the
                    // second divider at 181 and its label at 181 plus one dp.
                    total += (int) total == 0 ? 1 + itemWidth : itemWidth;
                }
            }
        }
    }
}
