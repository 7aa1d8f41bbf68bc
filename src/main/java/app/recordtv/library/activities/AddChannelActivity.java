/*
 * Screen for adding a user channel, or for editing the selected one when started with the
 * editChannel extra. The name and URL fields feed the button handler, which records the attempt
 * with the tracker, then either edits the SDK's selected channel or adds a new channel unless one
 * already matches the URL. Both paths set the app-reload flag in UserData and finish with result
 * code 2, while back clears the flag and returns RESULT_CANCELED. Losing focus on either field
 * hides the soft keyboard.
 */
package app.recordtv.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.recordtv.library.R;
import app.recordtv.library.helpers.ChannelFilter;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;
import app.recordtv.library.tracker.TrackerFactory;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;

import java.util.ArrayList;
import java.util.List;

public class AddChannelActivity extends AppCompatActivity {
    Button addChannelBtn;
    /**
     * Result code handed back on a successful add or edit; it differs from RESULT_OK (-1), so a
     * caller has to compare against 2.
     */
    private static int ADD_CHANNEL_RESULT_CODE = 2;
    EditText channelNameEdittext,urlChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Add New Channel");
        myToolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddChannelActivity.this.finish();
            }
        });

        channelNameEdittext = (EditText) findViewById(R.id.channelName);
        urlChannel = (EditText) findViewById(R.id.urlChannel);
        addChannelBtn = (Button)findViewById(R.id.addChannelBtn);

        // Edit mode relies on the SDK already having a selected channel; its name and URL prefill
        // the fields.
        if(getIntent().getBooleanExtra("editChannel", false)){
            channelNameEdittext.setText(InstantTV.instance().getSelectedChannel().getName());
            urlChannel.setText(InstantTV.instance().getSelectedChannel().getUrl());
            addChannelBtn.setText("Edit Channel");
        }

        addChannelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getBooleanExtra("editChannel", false)) {
                    String channelName = channelNameEdittext.getText().toString();
                    String channelUrl = urlChannel.getText().toString();
                    // The attempt is tracked before validation, so empty submissions are recorded
                    // too.
                    TrackerFactory.getTracker().editChannelBehaviour(channelName,channelUrl);

                    // With either field empty nothing is saved and the screen stays open without
                    // any message.
                    if (!channelName.equals("") && !channelUrl.equals("")) {
                        UserAddChannel.editSChannel(InstantTV.instance().getSelectedChannel(), channelName, channelUrl);

                        Intent intent = new Intent();
                        UserData.setAppReload(AddChannelActivity.this, true);
                        intent.putExtra("editChannel", true);
                        setResult(ADD_CHANNEL_RESULT_CODE, intent);
                        finish();
                    }
                } else {
                    String channelName = channelNameEdittext.getText().toString();
                    String channelUrl = urlChannel.getText().toString();
                    TrackerFactory.getTracker().addChannelBehaviour(channelName,channelUrl);

                    if (!channelName.equals("") && !channelUrl.equals("")) {

                        ArrayList<ITVChannel> userChannels = UserAddChannel.getChannels();
                        // Keeps the existing user channels that ChannelFilter accepts for the
                        // entered URL; a new channel is added only when none are accepted.
                        List<ITVChannel> filteredList = Lists.newArrayList(
                                Collections2.filter(userChannels, new ChannelFilter(channelUrl)));

                        if (filteredList.size() == 0) {
                            // The new channel's id is the user channel count plus 1000, so with 3
                            // user channels it gets 1003.
                            ITVChannel channel = UserAddChannel.addChannel(AddChannelActivity.this, channelName, channelUrl, UserAddChannel.getChannels().size() + 1000);
                            InstantTV.instance().setSelectedChannel(channel);
                            UserData.setLastChannelIndex(AddChannelActivity.this, InstantTV.instance().getChannels().size());
                        }

                        // A duplicate URL also reaches this point: nothing is added, but the add
                        // status, reload flag and result code 2 are set just as for a successful
                        // add.
                        Intent intent = new Intent();
                        UserData.saveAddChannelStatus(AddChannelActivity.this, true);
                        UserData.setAppReload(AddChannelActivity.this, true);
                        setResult(ADD_CHANNEL_RESULT_CODE, intent);
                        finish();
                    }
                }
            }
        });

        urlChannel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    dismissKeyboard(urlChannel);
                }
            }
        });

        channelNameEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    dismissKeyboard(channelNameEdittext);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The reload flag is reset to false so a cancelled screen does not request a reload.
        UserData.setAppReload(this, false);
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();

        super.onBackPressed();
    }

    /**
     * Any exception from the input method service is swallowed, so failing to hide the keyboard
     * never interrupts the focus handlers.
     */
    protected void dismissKeyboard(EditText e) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(e.getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

}
