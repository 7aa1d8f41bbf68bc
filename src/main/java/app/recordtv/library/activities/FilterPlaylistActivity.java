/*
 * Lists channels for the user to add to their playlist. With the filtered extra and a non-empty
 * UserAddChannel.filteredChannels it shows that list; otherwise it shows
 * UserAddChannel.playlistChannels, in a multiple-choice ListView backed by ChannelPlaylistAdapter.
 * Confirming with channels ticked adds each one and opens MainActivity. Confirming with none
 * ticked, or pressing back, first asks; on yes it clears both static channel lists and opens
 * MainActivity.
 */
package app.recordtv.library.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.recordtv.library.R;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.adapters.ChannelPlaylistAdapter;

import com.drarafen.library.sdk.model.ITVChannel;

import java.util.ArrayList;

public class FilterPlaylistActivity extends AppCompatActivity{
    Toolbar myToolbar;
    ChannelPlaylistAdapter chPlayAdapter;
    private ArrayList<ITVChannel> mChannels;
    private ListView mListView;
    boolean selected=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_playlist);
        myToolbar=(Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Add Channel (s)");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.BLACK);
        mListView = (ListView) findViewById(R.id.listUserChannel);
        // An empty filtered result falls back to the full playlist list, so a filter that matches
        // nothing still shows every channel rather than an empty screen.
        if(getIntent().getBooleanExtra("filtered",false)) {
            if(UserAddChannel.filteredChannels.size()>0) {
                mChannels=UserAddChannel.filteredChannels;
            }else {
                mChannels=UserAddChannel.playlistChannels;
            }
        }else{
            mChannels=UserAddChannel.playlistChannels;
        }
        chPlayAdapter = new ChannelPlaylistAdapter(this,R.layout.list_filter_playlist,mChannels);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(chPlayAdapter);

        Button btnSelectAll=(Button)findViewById(R.id.btnSelectAll);
        // Like the item picker, selected reflects only this button's last action, so presses
        // alternate between selectAll and deselectAll starting with selectAll.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selected){
                    chPlayAdapter.deselectAll();
                    selected=false;


                }else{
                    chPlayAdapter.selectAll();
                    selected=true;

                }
            }
        });
        Button addChannels=(Button)findViewById(R.id.btnAddChannel);
        addChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("CHECKED ITEM ", chPlayAdapter.getSelectedCount(true) + " AND TRUE " + chPlayAdapter.getChannelSelectedList().size());
                // Each ticked channel is passed to UserAddChannel.addChannel with this activity as
                // context. Unlike the empty-selection path, neither channel list is cleared here
                // before MainActivity opens.
                if(chPlayAdapter.getSelectedCount(true)>0) {
                    for (ITVChannel ch : chPlayAdapter.getChannelSelectedList()) {
                        UserAddChannel.addChannel(FilterPlaylistActivity.this, ch);
                    }
                    Intent i=new Intent(FilterPlaylistActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }else {
                    // With nothing ticked the user must confirm leaving. Yes clears the filtered
                    // and playlist channel lists and goes to MainActivity; no only closes the
                    // dialog and keeps this list open with its state intact.
                    new AlertDialog.Builder(FilterPlaylistActivity.this)
                            .setTitle("Add Channel")
                            .setMessage("You have not selected any channel, do you want to proceed it ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UserAddChannel.clearFilteredChannel();
                                    UserAddChannel.clearPlaylistChannel();
                                    Intent i=new Intent(FilterPlaylistActivity.this,MainActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.icon_launcher)
                            .show();
                }


            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist_menu, menu);
        return true;
    }

    /**
     * Adds no handling of its own; every menu item, including the home arrow enabled above, goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never just pops this screen; it shows the same prompt as confirming with no
        // selection, even when rows are ticked. Yes clears both channel lists and opens
        // MainActivity, while no leaves the user here.
        new AlertDialog.Builder(this)
                .setTitle("Add Channel")
                .setMessage("You have not selected any channel, do you want to proceed it ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UserAddChannel.clearFilteredChannel();
                        UserAddChannel.clearPlaylistChannel();
                        Intent i=new Intent(FilterPlaylistActivity.this,MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.icon_launcher)
                .show();
    }
}
