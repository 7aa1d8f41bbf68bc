/*
 * Backs a checklist of channel filter values (country codes, language names or category names),
 * showing each value with a count of matching channels and a checkbox. A boolean array that runs
 * parallel to the item list holds the check state. getView seeds that array from the static
 * selection lists in UserAddChannel, and checkbox toggles write back into it. selectAll,
 * deselectAll, getSelectedCount and getChannelSelectedList read or reset the same array. The type
 * string given at construction picks the counting method, the colour and the selection list that
 * every row uses.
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
import app.recordtv.library.models.UserAddChannel;

import com.drarafen.library.sdk.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelItemAdapter extends ArrayAdapter<String> {
    Context context;
    List<String> itemLists;
    /**
     * One flag per item, indexed by list position; it is sized once from the list passed to the
     * constructor, so it lines up with itemLists only while that list keeps its size.
     */
    boolean[] checkBoxState;
    LayoutInflater inflater;
    String type; // country, lang or category

    public ChannelItemAdapter(Context context, int resourceId,
                              List<String> itemLists, String type) {
        super(context, resourceId, itemLists);
        this.context = context;
        this.itemLists = itemLists;
        inflater = LayoutInflater.from(context);
        checkBoxState = new boolean[itemLists.size()];
        this.type = type;
    }

    private class ViewHolder {
        CustomTextView itemName;
        CustomTextView itemSize;
        CheckBox checkbox;
        LinearLayout bgCheckbox;
    }

    /**
     * Rows are recycled: a reused convertView carries its ViewHolder in its tag, so the
     * findViewById lookups run only when a row is first inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.list_item_playlist, null);
            holder.itemName = (CustomTextView) convertView.findViewById(R.id.item_name);
            holder.itemSize = (CustomTextView) convertView
                    .findViewById(R.id.item_size);
            holder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.crime_list_item_solvedCheckBox);
            holder.bgCheckbox = (LinearLayout) convertView.findViewById(R.id.checkboxLin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the country branch converts the value: it is treated as a region code, and
        // getDisplayCountry turns it into the country name in the device's default language.
        if (type.equalsIgnoreCase("country")) {
            Locale loc = new Locale("", itemLists.get(position));
            holder.itemName.setText(loc.getDisplayCountry());
            holder.itemSize.setText(UserAddChannel.countChannelByCountry(itemLists
                    .get(position)) + " chs");
            holder.itemSize.setTextColor(context.getResources().getColor(R.color.green_bg));
            // Seeding here only ever sets a flag to true, so an item found in the shared selection
            // list comes up checked each time its row is bound.
            if (UserAddChannel.listSelectedCountry.contains(itemLists
                    .get(position))) {
                checkBoxState[position] = true;
            }
        } else if (type.equalsIgnoreCase("lang")){
            holder.itemName.setText(itemLists.get(position));
            holder.itemSize.setText(UserAddChannel.countChannelByLang(itemLists
                    .get(position)) + " chs");
            holder.itemSize.setTextColor(context.getResources().getColor(R.color.yellow_bg));
            if (UserAddChannel.listSelectedLang.contains(itemLists.get(position))) {
                checkBoxState[position] = true;
            }
        } else {
            holder.itemName.setText(itemLists.get(position));
            holder.itemSize.setText(UserAddChannel.countChannelByCat(itemLists.get(position))
                    + " chs");
            holder.itemSize.setTextColor(context.getResources().getColor(R.color.blue_bg));
            if (UserAddChannel.listSelectedCategory.contains(itemLists.get(position))) {
                checkBoxState[position] = true;
            }
        }
        // The listener is replaced before the setChecked call at the end, so that call and later
        // taps write into this position's flag rather than the flag of the item a recycled row
        // showed before.
        holder.checkbox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // Calling setChecked with the state the box already has returns
                            // without firing the listener again, so this does not loop.
                            holder.checkbox.setChecked(true);
                            checkBoxState[position] = true;
                        } else {
                            holder.checkbox.setChecked(false);
                            checkBoxState[position] = false;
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
     * Besides clearing every flag, this walks the shared selection list for this adapter's type.
     * It overwrites entries at indexes below the adapter's size with empty strings instead of
     * removing them, so the list keeps its length. The outer check skips the writes when all three
     * lists are empty.
     */
    public void deselectAll() {
        for (int i = 0; i < checkBoxState.length; i++) {
            checkBoxState[i] = false;
            if (UserAddChannel.listSelectedCountry.size() > 0 ||
                    UserAddChannel.listSelectedCategory.size() > 0 ||
                    UserAddChannel.listSelectedLang.size() > 0){
                if (type.equals("country")){
                    if (i < UserAddChannel.listSelectedCountry.size()) {
                        UserAddChannel.listSelectedCountry.set(i, "");
                    }
                } else if (type.equals("lang")){
                    if (i < UserAddChannel.listSelectedLang.size()) {
                        UserAddChannel.listSelectedLang.set(i, "");
                    }
                } else {
                    if (i < UserAddChannel.listSelectedCategory.size()) {
                        UserAddChannel.listSelectedCategory.set(i, "");
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts set flags when checked is true and unset ones otherwise; for flags [true, false,
     * true] it returns 2 or 1.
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
     * Collects the items whose flags are set, in list order, into a new list.
     */
    public ArrayList<String> getChannelSelectedList() {
        ArrayList<String> channelSelectedList = new ArrayList<String>();
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                channelSelectedList.add(itemLists.get(i));
            }
        }
        return channelSelectedList;
    }
}
