/*
 * Shows a searchable list of channels taken from the SDK singleton, narrows it as the user types,
 * and hands the chosen channel back to the calling screen. onCreate builds a SearchableAdapter
 * over the channel list, routes every text change in the EditText into the adapter's Filter, and
 * attaches the adapter to the ListView. The Filter replaces the adapter's visible list with the
 * channels whose names match and then refreshes the rows. A tap saves the channel number as the
 * last one opened, makes the channel the SDK's selected channel and finishes with
 * SEARCH_RESULT_CODE. The result Intent carries no extras, so the choice reaches the caller only
 * through that saved number and the SDK selection.
 */
package app.recordtv.library.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.recordtv.library.Constants;
import app.recordtv.library.R;
import app.recordtv.library.models.UserData;
import app.recordtv.library.views.fragments.MainContentFragment;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.ui.CustomTextView;
import com.drarafen.library.sdk.ui.CustomTextViewBold;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    private ListView lv;
    EditText searchText;
    SearchableAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        lv = (ListView) findViewById(R.id.listView);
        // When the SDK returns no list, adapter stays null and the text watcher below skips
        // filtering.
        ArrayList<ITVChannel> iTvChannels = InstantTV.instance().getChannels();
        if (iTvChannels != null) {
            adapter = new SearchableAdapter(this, iTvChannels);
        }
        searchText = (EditText) findViewById(R.id.editText);


        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                if (adapter != null) {
                    // Filter runs performFiltering on a worker thread and publishResults on the UI
                    // thread, so the rows update shortly after the keystroke, not within this
                    // call.
                    adapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The adapter serves its current filtered list, so pos indexes the visible rows
                // rather than the full channel list.
                final ITVChannel channel = (ITVChannel) parent.getAdapter().getItem(pos);
                // The number is saved and the SDK selection set before finish(), because the empty
                // result Intent gives the caller no other way to learn the choice.
                UserData.saveChannelLastOpen(SearchActivity.this,channel.getNumber());
                InstantTV.instance().setSelectedChannel(channel);
                Intent nextScreen = new Intent();
                setResult(MainContentFragment.SEARCH_RESULT_CODE, nextScreen);
                finish();
            }
        });

        // The keyboard is requested at once so the user can start typing without tapping the
        // field.
        showKeyboard(searchText);

    }

    /**
     * Hides the input method for the field's window; any exception is ignored.
     */
    protected void dismissKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
        }

    }

    /**
     * SHOW_IMPLICIT is a request the system may decline; a failure here is only printed.
     */
    protected void showKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps two lists: mAllChannels is the full source that every filter pass searches, and
     * mChannels is what the rows show. Both start as the same list instance. Filtering then
     * replaces mChannels with a new list, or with the full list again when the text is empty.
     */
    class SearchableAdapter extends BaseAdapter implements Filterable {
        /**
         * Colour strings are read once for each adapter and passed to Color.parseColor; the last
         * entry is kept for local channels.
         */
        private final String[] mBgs = getResources().getStringArray(R.array.bgColor);
        private ArrayList<ITVChannel> mChannels;
        private ArrayList<ITVChannel> mAllChannels;
        private Activity context;
        private LayoutInflater inflater;

        public SearchableAdapter(Activity context,
                                 ArrayList<ITVChannel> channels) {
            super();
            this.context = context;
            this.mChannels = channels;
            this.mAllChannels = channels;
            inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Builds the filter now, so every later getFilter() call returns this same instance.
            getFilter();
        }

        @Override
        public int getCount() {
            // Counts the filtered list, so the ListView shows only the matches.
            return mChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and looks up child views only when no recycled row is given; the lookups
            // are cached in the row's tag.
            if (view == null) {

                holder = new ViewHolder();

                view = inflater
                        .inflate(R.layout.list_item_search, null, false);
                holder.channelName = (CustomTextView) view.findViewById(R.id.channel_name);
                holder.channelNumber = (CustomTextViewBold) view.findViewById(R.id.channel_number);
                holder.channelTimeline = (RelativeLayout) view.findViewById(R.id.right);
                holder.leftLayout = (LinearLayout) view.findViewById(R.id.left);
                holder.textTimeline = (CustomTextView) view.findViewById(R.id.txtTimeline);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every field is set on each call, because a recycled row still holds the previous
            // channel's values.
            holder.channelName.setText(mChannels.get(position).getName());
            holder.channelName.setTextColor(Color.parseColor("#ffffff"));

            // Example for a non-local channel numbered 250: 250 / 100 = 2, minus 1 gives 1, so
            // entry 1 % mBgs.length is used. Numbers 100–199 share entry 0, 200–299 entry 1, and
            // so on, wrapping after the array's length.
            if (mChannels.get(position).isLocal()) {
                holder.channelNumber.setTextColor(Color.parseColor(mBgs[mBgs.length - 1]));
            } else {
                holder.channelNumber.setTextColor(Color.parseColor(mBgs[(mChannels.get(position).getNumber() / 100 - 1) % mBgs.length]));
            }

            holder.channelNumber.setText(mChannels.get(position).getNumber() + "");
            holder.channelTimeline.setBackgroundColor(Constants.RightGrey);
            holder.leftLayout.setBackgroundColor(Constants.LeftGrey);
            // Shows the episode name of the first timeline entry. The else branch clears the text
            // left over from a recycled row.
            if (mChannels.get(position).getTimelines() != null && mChannels.get(position).getTimelines().size() > 0) {
                holder.textTimeline.setText(mChannels.get(position).getTimelines().get(0).getEpisode().getName());
            } else {
                holder.textTimeline.setText("");
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            // Created lazily once and shared, so all text changes go through one Filter.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class ViewHolder {
            CustomTextView channelName;
            CustomTextViewBold channelNumber;
            RelativeLayout channelTimeline;
            LinearLayout leftLayout;
            CustomTextView textTimeline;
        }

        private ValueFilter valueFilter;

        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // Matching ignores case and looks for a substring: typing "news" keeps "World
                // News". A null or empty constraint returns the full list itself, not a copy.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<ITVChannel> filterList = new ArrayList<>();
                    // Always scans mAllChannels, not the current result, so deleting characters
                    // widens the matches again.
                    for (int i = 0; i < mAllChannels.size(); i++) {
                        if ((mAllChannels.get(i).getName().toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {
                            filterList.add(mAllChannels.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mAllChannels.size();
                    results.values = mAllChannels;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Swaps in the new list before notifying, so getCount and getView read the
                // matching rows.
                mChannels = (ArrayList<ITVChannel>) results.values;
                notifyDataSetChanged();
            }

        }

    }
}
