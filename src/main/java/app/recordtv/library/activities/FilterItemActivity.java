/*
 * Lets the user pick which countries, languages or categories to filter by, chosen by the "type"
 * extra. It lists every value from UserAddChannel in a multiple-choice ListView through
 * ChannelItemAdapter. On confirm it stores the adapter's selection into the matching
 * UserAddChannel list, then returns to FilterEmptyActivity and finishes itself.
 */
package app.recordtv.library.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.recordtv.library.R;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.views.adapters.ChannelItemAdapter;

import java.util.ArrayList;

public class FilterItemActivity extends AppCompatActivity{
    Toolbar myToolbar;
    ChannelItemAdapter chItemAdapter;
    private ArrayList<String> mItems;
    private ListView mListView;
    boolean selected=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_item);
        // The caller must supply the type extra: "country" and "lang" are matched ignoring case,
        // and any other value is handled as category.
        final String type=getIntent().getStringExtra("type");
        myToolbar=(Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // "lang" is shown as "LANGUAGE"; other types are upper-cased as given, e.g. "category"
        // becomes "CATEGORY".
        getSupportActionBar().setTitle((type.equalsIgnoreCase("lang")?"language":type).toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.BLACK);
        mListView = (ListView) findViewById(R.id.listUserChannel);
        if(type.equalsIgnoreCase("country")) {
            chItemAdapter = new ChannelItemAdapter(this,R.layout.list_item_playlist,UserAddChannel.getAllCountry(),type);
        }else if(type.equalsIgnoreCase("lang")) {
            chItemAdapter = new ChannelItemAdapter(this,R.layout.list_item_playlist,UserAddChannel.getAllLang(),type);
        }else{
            chItemAdapter = new ChannelItemAdapter(this,R.layout.list_item_playlist,UserAddChannel.getAllCat(),type);
        }
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(chItemAdapter);

        Button btnSelectAll=(Button)findViewById(R.id.btnSelectAll);
        // selected records only what this button last did, and ticking single rows does not change
        // it. Because it starts false, the first press always calls selectAll and the next one
        // deselectAll.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selected){
                    chItemAdapter.deselectAll();
                    selected=false;


                }else{
                    chItemAdapter.selectAll();
                    selected=true;

                }
            }
        });
        Button addChannels=(Button)findViewById(R.id.btnAddChannel);
        addChannels.setText("Add "+(type.equalsIgnoreCase("lang")?"language":type));
        addChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("CHECKED ITEM ", chItemAdapter.getSelectedCount(true) + " AND TRUE " + chItemAdapter.getChannelSelectedList().size());
                // The adapter's selected list goes to the setter matching type. No count check
                // happens here, so an empty selection is passed on as well.
                if(type.equalsIgnoreCase("country")) {
                    UserAddChannel.setSelectedCountry(chItemAdapter.getChannelSelectedList());
                }else if(type.equalsIgnoreCase("lang")) {
                    UserAddChannel.setSelectedLang(chItemAdapter.getChannelSelectedList());
                }else{
                    UserAddChannel.setListSelectedCategory(chItemAdapter.getChannelSelectedList());
                }
                Intent i=new Intent(FilterItemActivity.this, FilterEmptyActivity.class);
                // CLEAR_TOP returns to the FilterEmptyActivity already below in the back stack
                // instead of stacking a second copy over it, and finish removes this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });



    }
}
