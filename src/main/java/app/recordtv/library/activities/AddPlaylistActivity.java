/*
 * Imports channels from a playlist URL, or refreshes the selected channel from one when started
 * with the editPlaylist extra. A click validates the URL, then starts one of two AsyncTasks held
 * in fields so back can cancel it. Both tasks download the text through PlaylistHelper, split it
 * at each "#EXTINF:0 " marker and parse every piece, publishing "parsing i/n" progress into
 * progressTxt on the UI thread. When the text contains "m3u8" they finish with result code 5 and
 * an add_done extra; otherwise they show a toast and finish without setting a result.
 */
package app.recordtv.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.recordtv.library.R;
import app.recordtv.library.helpers.ChannelFilter;
import app.recordtv.library.helpers.PlaylistHelper;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;
import app.recordtv.library.tracker.TrackerFactory;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;

import java.util.ArrayList;
import java.util.List;

public class AddPlaylistActivity extends AppCompatActivity implements View.OnClickListener {
    EditText urlInput;
    Button addPlaylistBtn;
    /**
     * The running import task, kept so onBackPressed can cancel it; null until the first click in
     * add mode.
     */
    ReadData readData;
    /**
     * The running refresh task, kept for the same reason; only created in editPlaylist mode.
     */
    UpdateData updateData;
    TextView progressTxt;
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_playlist);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Add Channel From Playlist");
        myToolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPlaylistActivity.this.finish();
            }
        });

        urlInput = (EditText) findViewById(R.id.urlInput);
        addPlaylistBtn = (Button) findViewById(R.id.addPlaylistBtn);

        if (getIntent().getBooleanExtra("editPlaylist", false)) {
            addPlaylistBtn.setText("REFRESH PLAYLIST");

            // A selected channel without a playlist URL leaves the field blank, so the user has to
            // type one.
            if (InstantTV.instance().getSelectedChannel().getPlaylistUrl() != null) {
                urlInput.setText(InstantTV.instance().getSelectedChannel().getPlaylistUrl());
            } else {
                urlInput.setText("");
            }

        }
        addPlaylistBtn.setOnClickListener(this);
        progressTxt = (TextView) findViewById(R.id.progressTxt);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE);

        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    dismissKeyboard();
                }
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Only one task is cancelled; because the mode comes from the intent, only one of the two
        // fields is ever set.
        if (updateData != null) {
            updateData.cancel(true);
        } else if (readData != null) {
            readData.cancel(true);
        }

        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        UserData.setAppReload(this, false);
        finish();

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
        // The spinner is shown before the empty check; an empty URL hides it again with a toast.
        progressBar.setVisibility(View.VISIBLE);
        dismissKeyboard();

        String playlistURL = urlInput.getText().toString();
        if (playlistURL.isEmpty()) {
            Toast.makeText(this, "URL is Empty", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        } else {
            // The editPlaylist extra is read again at click time; only the add path reports the
            // URL to the tracker.
            if (getIntent().getBooleanExtra("editPlaylist", false)) {
                updateData = new UpdateData();
                updateData.execute(playlistURL);
            } else {
                TrackerFactory.getTracker().addPlaylistBehaviour(playlistURL);
                readData = new ReadData();
                readData.execute(playlistURL);
            }
        }

    }

    protected void dismissKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private class ReadData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values are the 1-based piece index and the total number of pieces, e.g. the fifth of
            // 12 pieces shows "parsing 5/12".
            progressTxt.setText("parsing " + values[0] + "/" + values[1]);
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];

            StringBuffer buffer = PlaylistHelper.request(url);
            // Each element after the first begins just after an "#EXTINF:0 " marker; the first
            // element is whatever text precedes the first marker.
            String[] content = buffer.toString().split("#EXTINF:0 ");

            for (int i = 0, until = content.length; i < until; i++) {

                PlaylistHelper.getChannelName(content[i]);
                String country = PlaylistHelper.getChannelCountry(content[i]);
                String category = PlaylistHelper.getChannelCategory(content[i]);
                String language = PlaylistHelper.getChannelLanguage(content[i]);
                String channelID = PlaylistHelper.getChannelID(content[i]);
                String urlChannel = PlaylistHelper.getUrlChannel(content[i]);

                // Pieces lacking an ID or stream URL are skipped without publishing progress, so
                // the counter can jump, e.g. from 2/12 to 4/12.
                if (!channelID.equals("") && !urlChannel.equals("")) {

                    publishProgress(i + 1, until);

                    // The user channel list is read again for every piece, and a channel is added
                    // only when ChannelFilter accepts none of its entries for this URL.
                    ArrayList<ITVChannel> userChannels = UserAddChannel.getChannels();
                    List<ITVChannel> filteredList = Lists.newArrayList(
                            Collections2.filter(userChannels, new ChannelFilter(urlChannel)));

                    if (filteredList.size() == 0) {
                        // The playlist URL, country, category and language are stored with the
                        // channel; its id is the user channel count plus 1000.
                        UserAddChannel.addChannels(AddPlaylistActivity.this, channelID, urlChannel, UserAddChannel.getChannels().size() + 1000, url, country, category, language);
                    }
                }
            }

            // The raw text, not a parse result, goes to onPostExecute, which judges success only
            // by whether it contains "m3u8".
            return buffer.toString();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s.contains("m3u8")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("add_done", true);
                setResult(5, resultIntent);

                UserData.setAppReload(AddPlaylistActivity.this, true);
                finish();
            } else {
                Toast.makeText(AddPlaylistActivity.this, "Playlist not found!", Toast.LENGTH_SHORT).show();
                // Without "m3u8" the reload flag is cleared and the screen closes without
                // setResult, so the caller gets the default cancelled result.
                UserData.setAppReload(AddPlaylistActivity.this, false);
                finish();
            }
        }
    }

    private class UpdateData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressTxt.setText("parsing " + values[0] + "/" + values[1]);
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];

            StringBuffer buffer = PlaylistHelper.request(url);
            String[] content = buffer.toString().split("#EXTINF:0 ");

            for (int i = 0, until = content.length; i < until; i++) {

                PlaylistHelper.getChannelName(content[i]);
                String country = PlaylistHelper.getChannelCountry(content[i]);
                String category = PlaylistHelper.getChannelCategory(content[i]);
                String language = PlaylistHelper.getChannelLanguage(content[i]);
                String channelID = PlaylistHelper.getChannelID(content[i]);
                String urlChannel = PlaylistHelper.getUrlChannel(content[i]);

                if (!channelID.equals("") && !urlChannel.equals("")) {

                    publishProgress(i + 1, until);

                    // Only the first piece whose ID matches the selected channel's name, ignoring
                    // case, is applied; the loop stops there, so progress may never reach the
                    // total.
                    if (channelID.equalsIgnoreCase(InstantTV.instance().getSelectedChannel().getName())) {
                        // The argument order here is country, language, category, unlike
                        // addChannels in ReadData.
                        UserAddChannel.editChannel(InstantTV.instance().getSelectedChannel(), channelID, urlChannel, url, country, language, category);
                        break;
                    }
                }
            }

            return buffer.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s.contains("m3u8")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("add_done", true);
                setResult(5, resultIntent);

                // Unlike ReadData, the refresh leaves the reload flag untouched on both outcomes.
                finish();
            } else {
                // The toast uses the application context, so it still shows after finish() closes
                // this activity.
                Toast.makeText(getApplicationContext(), "Playlist not found!",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
