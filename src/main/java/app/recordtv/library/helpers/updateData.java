/*
 * Refreshes the currently selected channel from its own playlist: in the background it downloads
 * the playlist, splits it into entries, and updates the channel with the fields of the first entry
 * whose ID matches the channel name. Afterwards it shows a toast on the UI thread, whether or not
 * a match was found.
 */
package app.recordtv.library.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.recordtv.library.models.UserAddChannel;

import com.drarafen.library.sdk.InstantTV;

public class updateData extends AsyncTask<String, Integer, String> {
    Context context;
    public updateData(Context context) {
        this.context = context;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);


    }

    @Override
    protected String doInBackground(String... params) {
        String url = InstantTV.instance().getSelectedChannel().getPlaylistUrl();
        StringBuffer stringBuffer =  PlaylistHelper.request(url);
        // Each piece after the first starts just after one "#EXTINF:0 " marker, and the first
        // piece is whatever precedes the first marker; for "#EXTM3U\n#EXTINF:0 a\n#EXTINF:0 b" the
        // length is 3.
        String[] splitString = stringBuffer.toString().split("#EXTINF:0 ");
        int length = splitString.length;

        for (int i = 0; i < length; i++) {
            PlaylistHelper.getChannelName(splitString[i]);
            String playlistCountry =  PlaylistHelper.getChannelCountry(splitString[i]);
            String playlistCategory =  PlaylistHelper.getChannelCategory(splitString[i]);
            String playlistLanguage =  PlaylistHelper.getChannelLanguage(splitString[i]);
            String playlistID =  PlaylistHelper.getChannelID(splitString[i]);
            String urlChannel =  PlaylistHelper.getUrlChannel(splitString[i]);

            // Entries without an ID or a stream URL are skipped; the name comparison ignores case
            // and the loop stops at the first match, so later entries with the same ID are never
            // applied.
            if (!playlistID.equals("") && !urlChannel.equals("")) {
                publishProgress(i + 1, length);
                if(playlistID.equalsIgnoreCase(InstantTV.instance().getSelectedChannel().getName())){
                    UserAddChannel.editChannel(InstantTV.instance().getSelectedChannel(), playlistID, urlChannel, url,
                            playlistCountry, playlistLanguage, playlistCategory);
                    break;
                }
            }
        }
        // The raw playlist text is passed to onPostExecute, which only shows the toast.
        return stringBuffer.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        Toast.makeText(context, "Playlist Refreshed", Toast.LENGTH_SHORT).show();
        super.onPostExecute(s);
    }
}
