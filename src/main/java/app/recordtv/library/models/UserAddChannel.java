/*
 * Keeps user-added channels and playlist channels in one static channel list and persists them to
 * two SharedPreferences files as lines of "^"-separated fields: three for plain channels, seven
 * for playlist channels. loadChannels reads both files into channelList once and renumbers every
 * channel from 1000. The add and remove methods change the list and then rewrite the matching
 * file. A separate playlistChannels list feeds the country, category and language lists and the
 * count methods. repopulateChannel fills filteredChannels from the selected-value lists.
 */
package app.recordtv.library.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelsList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserAddChannel {
    /**
     * Guards loadChannels; once true, later calls only log, and removeChannels does not reset it.
     */
    public static boolean loaded = false;
    /**
     * Created once when the class loads; save, savePlaylist, the edit methods and getChannels all
     * work on this one list.
     */
    public static ITVChannelsList channelList = InstantTV.instance().newChannelList();
    /**
     * Filled only through addPlaylistChannel and kept apart from channelList; the filter, count
     * and getAll methods read it.
     */
    public static ArrayList<ITVChannel> playlistChannels = new ArrayList<>();
    public static  ArrayList<ITVChannel> filteredChannels  = new ArrayList<>();
    public static ArrayList<String> listCountry = new ArrayList<>();
    public static ArrayList<String> listCategory = new ArrayList<>();
    public static ArrayList<String> listLang = new ArrayList<>();
    /**
     * The setters replace these by reference, so the caller's list is the one repopulateChannel
     * reads.
     */
    public static ArrayList<String> listSelectedCountry = new ArrayList<>();
    public static ArrayList<String> listSelectedLang = new ArrayList<>();
    public static ArrayList<String> listSelectedCategory = new ArrayList<>();

    public static void loadChannels(Context ctx) {
        //if loaded is false, proceed to load
        if(!loaded && ctx != null) {
            //loads user channels and playlist channels from preferences to channel list
            SharedPreferences uacpref = ctx.getSharedPreferences("UserAddChannel", Context.MODE_PRIVATE);
            // An empty string means nothing was saved, and the parsing block is skipped.
            String contentUAC = uacpref.getString("UserAddedChannels", "");

            SharedPreferences uappref = ctx.getSharedPreferences("UserAddedPlaylist", Context.MODE_PRIVATE);
            String contentUAP = uappref.getString("UserAddedPlaylist", "");

            if (!contentUAC.equals("")) {
                // The save methods end each line with "\r\n ", so "A^u^1\r\n B^v^2\r\n " splits
                // into "A^u^1\r", " B^v^2\r" and " ". Trimming recovers each line, and the final "
                // " trims to one empty field and is dropped.
                String[] channelStrings = contentUAC.split("\n");
                for (String s : channelStrings) {
                    // saved lines end with "\r\n ", so strip the leftover whitespace
                    String[] data = s.trim().split("\\^");
                    // Lines with any other field count are skipped. A non-numeric third field
                    // throws NumberFormatException out of the method before loaded is set.
                    if (data.length == 3) channelList.addChannel(data[0], data[1], Integer.parseInt(data[2]));
                }
            }

            if (!contentUAP.equals("")) {
                String[] channelStrings = contentUAP.split("\n");
                for (String channelString : channelStrings) {
                    // The trailing " " piece passes this check, but after trimming it has one
                    // field and fails the length test.
                    if (!channelString.equals("")) {
                        String[] data = channelString.trim().split("\\^");
                        // Field order is name, url, number, playlist url, country, category,
                        // language, which matches what savePlaylist writes.
                        if(data.length==7)channelList.addChannel(data[0], data[1], Integer.parseInt(data[2]), data[3], data[4], data[5], data[6]);
                    }
                }
            }


            //assigns each channel a number which is (incremental index + 1000)
            int number = 0;
            // Saved numbers are overwritten: the first channel becomes 1000, the second 1001, and
            // so on, in list order.
            for (ITVChannel channel : channelList.getChannels()) {
                channel.updateNumber( number + 1000);
                number++;
            }
            // Set only after both files parsed without an exception, so a failed load can be
            // retried.
            UserAddChannel.loaded = true;//flags loaded as true, after loading
            Log.d("zhi UserAddChannel", "Finish loading user channel. size: " + channelList.getChannels().size());
        } else {
            Log.d("zhi UserAddChannel", "Attempt to load user channels but loaded flag is true");
        }

    }

    /**
     * Rewrites the whole playlist file from every playlist channel now in channelList; plain
     * channels are left to save.
     */
    static void savePlaylist(Context ctx) {
        //save each playlist channel into a string i.e.
        //Channel Name^Channel_url^Channel_number^Playlist_url^Country^Category^Language
        StringBuilder sb = new StringBuilder();
        for (ITVChannel channel : channelList.getChannels()) {
            if(channel.isPlayList()) {
                //empty fields are replaced with default values
                String channelName = channel.getName();
                String channelUrl = channel.getUrl();
                // Defaults keep each field non-empty. String.split drops trailing empty fields, so
                // an empty language would leave six fields and the line would be skipped on load.
                if (channelName.equals("")) channelName = "Noname";
                if (channelUrl.equals("")) channelUrl = "No url";
                // A number of 0 is stored as 1000; loadChannels renumbers every channel anyway.
                int channelNumber = channel.getNumber(); if(channelNumber==0) channelNumber=1000;

                String playlistUrl = channel.getPlaylistUrl();
                String channelCategory = channel.getPlayListCat(); if(channelCategory.equals("")) channelCategory = "Uncategorized";
                String channelCountry = channel.getPlaylistCountry(); if(channelCountry.equals("")) channelCountry = "Unknown";
                String channelLang = channel.getPlaylistLang(); if(channelLang.equals("")) channelLang = "Unknown";


                String line = "";
                line += channelName + "^" + channelUrl + "^" + channelNumber + "^" + playlistUrl + "^" + channelCountry + "^" + channelCategory + "^" + channelLang;
                sb.append(line + "\r\n ");
            }
        }
        String saveContent = sb.toString();
        //write data to shared preference SP
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("UserAddedPlaylist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserAddedPlaylist", saveContent);
        // apply writes to disk in the background; the in-memory preference value is updated at
        // once.
        editor.apply();

    }

    /**
     * Rewrites the channel preference from the channels in channelList that are not playlist
     * channels (savePlaylist keeps those), as three fields each.
     */
    static void save(Context ctx) {
        //save each channel_name, channel_url, channel_number into a string i.e.
        //Channel Name^Channel_url^Channel_number
        StringBuilder sb = new StringBuilder();
        for (ITVChannel channel : channelList.getChannels()) {
            // Playlist channels are skipped here because savePlaylist persists them in the other
            // file.
            if (channel.isPlayList()) continue;
            //empty fields are replaced with default values
            String channelName = channel.getName();
            String channelUrl = channel.getUrl();
            if (channelName.equals("")) channelName = "Noname";
            if (channelUrl.equals("")) channelUrl = "No url";
            int channelNumber = channel.getNumber(); if(channelNumber==0) channelNumber=1000;

            String line = "";
            line += channelName + "^" + channelUrl + "^" + channelNumber;
            sb.append(line + "\r\n ");
        }
        String saveContent = sb.toString();
        //write data to shared preference SP
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("UserAddChannel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserAddedChannels", saveContent);
        editor.apply();
    }



    /**
     * Empties only the stored text; channelList in memory is left unchanged.
     */
    public static void resetPrefUAC(Context ctx) {
        //write data to shared preference SP
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("UserAddChannel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //to reset Channels saved, write a "" to "UserAddedChannels"
        editor.putString("UserAddedChannels", "");
        editor.apply();
    }
    public static void resetPrefUAP(Context ctx) {
        //write data to shared preference SP
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("UserAddedPlaylist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //to reset Playlist saved, write a "" to "UserAddedPlaylist"
        editor.putString("UserAddedPlaylist", "");
        editor.apply();
    }

    /**
     * Clears memory and both files but leaves loaded as it is, so a later loadChannels call does
     * not reload.
     */
    public static void removeChannels(Context ctx) {
        channelList.clear();
        resetPrefUAC(ctx);
        resetPrefUAP(ctx);
    }
    /**
     * Updates only channels already in channelList and saves nothing; the change reaches disk only
     * when a later save or savePlaylist call rewrites the file.
     */
    public static void editSChannel(ITVChannel channel, String name, String url) {
        if (channelList.getChannels().contains(channel)) {
            channel.update(name, url);
        }
    }

    public static void editChannel(ITVChannel channel, String name, String url, String p_url, String country,String lang, String category) {
        if (channelList.getChannels().contains(channel)) {
            channel.update(name, url, p_url, country,lang, category);
        }
    }
    /**
     * Removes the channel from the list returned by getChannels, then rewrites only the playlist
     * file.
     */
    public static void removePlaylistChannel(Context ctx, ITVChannel channel) {//i.e remove specific playlist channel
        channelList.getChannels().remove(channel);
        savePlaylist(ctx);
    }
    /**
     * Removes the channel, then rewrites only the plain-channel file.
     */
    public static void removeChannel(Context ctx, ITVChannel channel) {//i.e remove specific channel
        channelList.getChannels().remove(channel);
        save(ctx);
    }
    /**
     * Case-insensitive count over playlistChannels, not channelList; the language and country
     * counts below work the same way.
     */
    public static int countChannelByCat(String category) {
        int cc = 0;
        for (ITVChannel chan : playlistChannels) {
            if (chan.getPlayListCat().equalsIgnoreCase(category)) {
                cc++;
            }
        }
        return cc;
    }

    public static int countChannelByLang(String lang) {
        int cc = 0;
        for (ITVChannel chan : playlistChannels) {
            if (chan.getPlaylistLang().equalsIgnoreCase(lang)) {
                cc++;
            }
        }
        return cc;
    }
    public static int countChannelByCountry(String country) {
        int cc = 0;
        for (ITVChannel chan : playlistChannels) {
            if (chan.getPlaylistCountry().equalsIgnoreCase(country)) {
                cc++;
            }
        }
        return cc;
    }


    /**
     * Returns the channel that channelList creates, then rewrites the plain-channel file.
     */
    public static ITVChannel addChannel(Context ctx, String name, String url, int number) {
        ITVChannel result = channelList.addChannel(name, url, number);
        save(ctx);
        return result;
    }

    public static void addChannel(Context ctx, ITVChannel channel) {
        channelList.addChannel(channel);
        save(ctx);
    }

    /**
     * Adds a seven-field playlist channel and rewrites the playlist file; nothing is returned.
     */
    public static void addChannels(Context ctx, String name, String url, int number, String playlist_url, String country, String category, String lang) {
        channelList.addChannel(name, url, number, playlist_url, country, category, lang);
        savePlaylist(ctx);
    }
 /**
  * Appends every playlist channel's country to the retained static list, then removes duplicates
  * through a HashSet. For ["SG","MY","SG"] the result is SG and MY in no set order. Removal is
  * case-sensitive, unlike the count methods. The same static list is returned each time; getAllCat
  * and getAllLang work the same way.
  */
 public static ArrayList<String> getAllCountry() {
     for(ITVChannel channel:playlistChannels){
         listCountry.add(channel.getPlaylistCountry());
     }
     Set<String> hs = new HashSet<>();
     hs.addAll(listCountry);
     listCountry.clear();
     listCountry.addAll(hs);
     return listCountry;
    }

   public static ArrayList<String> getAllCat() {
        for(ITVChannel channel:playlistChannels){
            listCategory.add(channel.getPlayListCat());
        }
       Set<String> hs = new HashSet<>();
       hs.addAll(listCategory);
       listCategory.clear();
       listCategory.addAll(hs);
        return listCategory;
    }

    public static ArrayList<String> getAllLang() {
        for(ITVChannel channel:playlistChannels){
            listLang.add(channel.getPlaylistLang());
        }
        Set<String> hs = new HashSet<>();
        hs.addAll(listLang);
        listLang.clear();
        listLang.addAll(hs);
        return listLang;
    }

    public static void setSelectedCountry(ArrayList<String> country) {
        listSelectedCountry = country;
    }
    public static void setSelectedLang(ArrayList<String> lang) {
        listSelectedLang = lang;
    }
    public static void setListSelectedCategory(ArrayList<String> category) {
        listSelectedCategory = category;
    }
    public static void addPlaylistChannel(ITVChannel channel) {
        playlistChannels.add(channel);
    }

    public static void clearPlaylistChannel() {
        playlistChannels.clear();
    }
    public static void clearFilteredChannel() {
        filteredChannels.clear();
    }

    /**
     * A channel is kept if any one of its country, language or category is selected. With only
     * ["SG"] selected for country, every SG channel is kept whatever its language. With all three
     * selections empty, filteredChannels ends up empty.
     */
    public static void repopulateChannel(){
        UserAddChannel.clearFilteredChannel();

        for(ITVChannel channel:playlistChannels) {
            if(UserAddChannel.listSelectedCountry.contains(channel.getPlaylistCountry()) || UserAddChannel.listSelectedLang.contains(channel.getPlaylistLang()) || UserAddChannel.listSelectedCategory.contains(channel.getPlayListCat())){
                filteredChannels.add(channel);
            }
        }
    }

    /**
     * Returns channelList's list, the same one the edit and remove methods check and change.
     */
    public static ArrayList<ITVChannel> getChannels() {
        return channelList.getChannels();
    }

}
