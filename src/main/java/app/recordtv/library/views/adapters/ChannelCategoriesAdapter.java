/*
 * Spinner adapter over the channel categories of the last opened country, fetched once from
 * InstantTV when the adapter is built. The closed spinner shows the country flag and an arrow,
 * with ALL CHANNELS for the first two positions and the category name after that. The dropdown
 * hides row 0. It draws a row named after the current country as a flag row, and every other row
 * as a category with a colored number range. enableCountryChange can hide the flag and arrow in
 * both views.
 */
package app.recordtv.library.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.recordtv.library.R;
import app.recordtv.library.models.UserData;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannelCategory;
import com.drarafen.library.sdk.ui.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Channel categories adapter
 */
public class ChannelCategoriesAdapter extends ArrayAdapter<ITVChannelCategory> {
    /**
     * Filled in the constructor and never reloaded, so showing another country's categories takes
     * a new adapter.
     */
    private final ArrayList<ITVChannelCategory> channelCategories;
    /**
     * When false, the flag, arrow and country label are hidden the next time rows are drawn.
     */
    private boolean enableCountryChange = true;

    public ChannelCategoriesAdapter(Context context) {
        // The base ArrayAdapter gets no data; getCount and getItem below serve channelCategories
        // instead.
        super(context, R.layout.channel_category_in_list);
        channelCategories = InstantTV.instance().getChannelCategories(UserData.getCountryLastOpen(getContext()));
    }

    public void enableCountryChange(boolean state) {
        enableCountryChange = state;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rootView;
        // Row 0 is replaced by a zero-height view marked GONE, so it takes no space in the open
        // list.
        if (position == 0) {
            TextView tv = new TextView(getContext());
            tv.setHeight(0);
            tv.setVisibility(View.GONE);
            rootView = tv;
        } else {
            // convertView is ignored and every row is inflated fresh, so the visibility and layout
            // changes below never carry over to another row.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.channel_category_in_list, parent, false);
            // A Locale built from only a country code gives that country's display name in the
            // device language, which is compared with the category names below.
            Locale lc = new Locale("", UserData.getCountryLastOpen(getContext()));

            ImageView imgCountry = (ImageView) rootView.findViewById(R.id.imgCountry);
            ImageView arrow = (ImageView) rootView.findViewById(R.id.arrow);
            CustomTextView channelCategoryName = (CustomTextView) rootView.findViewById(R.id.channel_category_name);
            CustomTextView channelCategoryRange = (CustomTextView) rootView.findViewById(R.id.channel_category_range);
            CustomTextView cCountry = (CustomTextView) rootView.findViewById(R.id.ccCountry);
            // Ordinary category row: name plus colored number range, with the flag, arrow and
            // country label hidden.
            if (!channelCategories.get(position).getName().equalsIgnoreCase(lc.getDisplayCountry())) {
                channelCategoryName.setText(channelCategories.get(position).getName());
                String[] bgs = getContext().getResources().getStringArray(R.array.bgColor);
                // Position 2 never shows a range.
                if (position == 2) {
                    channelCategoryRange.setVisibility(View.GONE);
                }
                // The range "0 - 99" is shown zero-padded to match three-digit ranges.
                if (channelCategories.get(position).getNumber().equals("0 - 99")) {
                    channelCategoryRange.setText("000 - 099");
                } else {
                    channelCategoryRange.setText(channelCategories.get(position).getNumber());
                }
                // Picks the color one slot behind the position, wrapping around. With 5 colors,
                // position 1 gives index 0, position 5 gives (0 - 1 + 5) % 5 = 4, and position 0
                // would also give 4. Adding bgs.length before the last modulo keeps the index from
                // going negative.
                int colorIndex = (((position % bgs.length) - 1) + bgs.length) % bgs.length;
                channelCategoryRange.setTextColor(Color.parseColor(bgs[colorIndex]));
                cCountry.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                imgCountry.setVisibility(View.GONE);
            } else {
                // The row named after the current country shows the drawable whose resource name
                // is the lowercased country code.
                imgCountry.setImageResource(getContext().getResources().getIdentifier(UserData.getCountryLastOpen(getContext()).toLowerCase(),
                        "drawable", getContext().getPackageName()));
                imgCountry.setVisibility(View.VISIBLE);
                channelCategoryName.setText(channelCategories.get(position).getName());
                // Lays the name out between the flag and the country label, vertically centered.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.RIGHT_OF, imgCountry.getId());
                params.addRule(RelativeLayout.LEFT_OF, cCountry.getId());
                params.setMargins(5, 8, 0, 0);
                arrow.setImageResource(R.drawable.ic_arrow_drop_right_black_36dp);
                channelCategoryName.setLayoutParams(params);
                channelCategoryName.setGravity(Gravity.CENTER_VERTICAL);
                channelCategoryRange.setVisibility(View.GONE);
                channelCategoryRange.setText("  ");
                if (!enableCountryChange) {
                    imgCountry.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    cCountry.setVisibility(View.GONE);
                }
            }
        }

        return rootView;
    }

    /**
     * Draws the closed spinner's face and inflates a new view only when there is none to recycle.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.channel_category_in_list, parent, false);
        }
        ImageView imgCountry = (ImageView) rootView.findViewById(R.id.imgCountry);
        CustomTextView cCountry = (CustomTextView) rootView.findViewById(R.id.ccCountry);
        imgCountry.setImageResource(getContext().getResources().getIdentifier(UserData.getCountryLastOpen(getContext()).toLowerCase(),
                "drawable", getContext().getPackageName()));
        ImageView arrow = (ImageView) rootView.findViewById(R.id.arrow);
        // Set again on every call, because a recycled convertView may have had the arrow hidden.
        arrow.setVisibility(View.VISIBLE);
        CustomTextView channelCategoryName = (CustomTextView) rootView.findViewById(R.id.channel_category_name);
        // Positions 0 and 1 both read ALL CHANNELS, and from 2 on the category name is used. The
        // country label is hidden either way.
        if (position > 1) {
            channelCategoryName.setText(channelCategories.get(position).getName());
            cCountry.setVisibility(View.GONE);
        } else {
            channelCategoryName.setText("ALL CHANNELS");
            cCountry.setVisibility(View.GONE);
        }
        if (!enableCountryChange) {
            imgCountry.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            cCountry.setVisibility(View.GONE);
        }
        // Lays the name out between the flag and the arrow, vertically centered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, imgCountry.getId());
        params.addRule(RelativeLayout.LEFT_OF, arrow.getId());
        params.setMargins(5, 8, 0, 0);
        channelCategoryName.setLayoutParams(params);
        channelCategoryName.setGravity(Gravity.CENTER_VERTICAL);
        return rootView;
    }

    /**
     * Serves the field list, so getItem matches what the rows show.
     */
    @Override
    public ITVChannelCategory getItem(int position) {
        return channelCategories.get(position);
    }

    @Override
    public int getCount() {
        return channelCategories.size();
    }
}
