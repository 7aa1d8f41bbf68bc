/*
 * Backs a checklist of channels, showing each channel's name with a checkbox whose surrounding
 * layout changes colour when checked. A boolean array that runs parallel to the channel list holds
 * the check state. getView and the checkbox listener write that array, and selectAll, deselectAll,
 * getSelectedCount and getChannelSelectedList read or reset it. Every flag starts false, so all
 * rows begin unchecked.
 */
package app.recordtv.library.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.recordtv.library.R;

import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class ChannelPlaylistAdapter extends ArrayAdapter<ITVChannel> {
    Context context;
    List<ITVChannel> channelList;
    /**
     * Indexed by position in channelList and sized once in the constructor.
     */
    boolean[] checkBoxState;
    LayoutInflater inflater;

    public ChannelPlaylistAdapter(Context context, int resourceId,
                                  List<ITVChannel> channelList) {
        super(context, resourceId, channelList);
        this.context = context;
        this.channelList = channelList;
        inflater = LayoutInflater.from(context);
        checkBoxState = new boolean[channelList.size()];
    }

    private class ViewHolder {
        CustomTextView channelName;
        CheckBox checkbox;
        LinearLayout bgCheckbox;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.list_filter_playlist, null);
            holder.channelName = (CustomTextView) convertView
                    .findViewById(R.id.channel_name);
            holder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.crime_list_item_solvedCheckBox);
            holder.bgCheckbox = (LinearLayout) convertView.findViewById(R.id.checkboxLin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.channelName.setText(channelList.get(position).getName());
        // The background is set from the flag on every bind, so a recycled row does not keep the
        // colour of the item it showed before.
        if (checkBoxState[position]) {
            holder.bgCheckbox.setBackgroundColor(context.getResources().getColor(R.color.bg_selected_checkbox));
        } else {
            holder.bgCheckbox.setBackgroundColor(context.getResources().getColor(R.color.bg_select_checkbox));
        }
        // Replaced before the setChecked call below, so that call and later taps update this
        // position's flag and background rather than those of a recycled row's earlier item.
        holder.checkbox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            holder.checkbox.setChecked(true);
                            checkBoxState[position] = true;
                            holder.bgCheckbox.setBackgroundColor(context.getResources().getColor(R.color.bg_selected_checkbox));
                        } else {
                            holder.checkbox.setChecked(false);
                            checkBoxState[position] = false;
                            holder.bgCheckbox.setBackgroundColor(context.getResources().getColor(R.color.bg_select_checkbox));
                        }

                    }
                });
        holder.checkbox.setChecked(checkBoxState[position]);
        return convertView;
    }

    public void selectAll() {
        for (int i = 0; i < checkBoxState.length; i++) {
            checkBoxState[i] = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the flags only; notifyDataSetChanged then rebinds the visible rows, which unchecks
     * their boxes and resets their colour.
     */
    public void deselectAll() {
        for (int i = 0; i < checkBoxState.length; i++) {
            checkBoxState[i] = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the checked count when checked is true and the unchecked count otherwise; three
     * channels with one checked give 1 or 2.
     */
    public int getSelectedCount(boolean checked) {
        int result = 0;
        int count = 0;
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                result++;
            } else {
                count++;
            }
        }
        if (!checked) {
            result = count;
        }
        return result;
    }

    /**
     * Collects the checked channels, in list order, into a new list that holds the same objects as
     * channelList.
     */
    public List<ITVChannel> getChannelSelectedList() {
        List<ITVChannel> channelSelectedList = new ArrayList<>();
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                channelSelectedList.add(channelList.get(i));
            }
        }
        return channelSelectedList;
    }
}
