/*
 * Runs the main screen: a player area, a category spinner, a timeline of the category's channels
 * and the selected channel's details, plus dialogs and an overflow menu that lead to other
 * screens. The selected category lives in categoryIndex and is mirrored into InstantTV's channel
 * category and the spinner, while InstantTV's selected channel drives the player and the timeline
 * marker. onCreateView must run before any public method, since they use rootView and spinner, and
 * showCategory only draws once setCategories has set the spinner adapter and setTimeline has built
 * the timeline adapter. isFullScreen and the orientation together decide the player's size.
 */
package app.recordtv.library.views.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import app.recordtv.library.DefaultConfig;
import app.recordtv.library.DeveloperKey;
import app.recordtv.library.R;
import app.recordtv.library.activities.AddChannelActivity;
import app.recordtv.library.activities.AddPlaylistActivity;
import app.recordtv.library.activities.ChangeCountryActivity;
import app.recordtv.library.activities.DebugInfoActivity;
import app.recordtv.library.activities.FilterEmptyActivity;
import app.recordtv.library.activities.SearchActivity;
import app.recordtv.library.controllers.Config;
import app.recordtv.library.helpers.NRICVerifier;
import app.recordtv.library.helpers.PlaylistHelper;
import app.recordtv.library.helpers.updateData;
import app.recordtv.library.models.RTUser;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;
import app.recordtv.library.payement.ITVBranch;
import app.recordtv.library.resource.ChannelResource;
import app.recordtv.library.tracker.TrackerFactory;
import app.recordtv.library.views.MainActivity;
import app.recordtv.library.views.YTChannelActivity;
import app.recordtv.library.views.adapters.ChannelCategoriesAdapter;
import app.recordtv.library.views.adapters.ChannelTimelineAdapter;

import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.PlayerViewFragment;
import com.drarafen.library.sdk.UniversalPlayer;
import com.drarafen.library.sdk.model.ITVChannel;
import com.drarafen.library.sdk.model.ITVChannelCategory;
import com.drarafen.library.sdk.model.ITVChannelsList;
import com.drarafen.library.sdk.ui.ChannelDetailViewHolder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The main screen: the player on top with the PlayPauseFragment over it, then the category spinner,
 * the channel timeline and the selected channel's details. MainActivity adds it with the tag
 * "main_content_fragment" and routes channels into it.
 */
public class MainContentFragment extends Fragment {
    /**
     * SearchActivity answers this result code when a channel was picked.
     */
    public static final int SEARCH_RESULT_CODE = 1337;
    /**
     * COUNTRY_ROW doubles as the request code for ChangeCountryActivity; ALL_CHANNELS is both the
     * start value and the fallback of validCategory.
     */
    private static final int ALL_CHANNELS = 2;
    private static final int COUNTRY_ROW = 1;

    private View rootView;
    private Spinner spinner;
    private ChannelTimelineAdapter timelineAdapter;
    private PlayPauseFragment playPauseFragment;
    /**
     * Kept at 2 or above: validCategory and the spinner listener both refuse the country row and
     * the hidden row.
     */
    private int categoryIndex = ALL_CHANNELS;
    /**
     * Set only by fullScreen and leaveFullScreen; onConfigurationChanged reads it so a rotation
     * does not undo full screen.
     */
    private boolean isFullScreen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_content, container, false);
        spinner = (Spinner) rootView.findViewById(R.id.categories);
        View overflow = rootView.findViewById(R.id.overflow);
        // The overflow menu can be reached only when DefaultConfig allows it; the listener is
        // attached either way.
        overflow.setVisibility(DefaultConfig.enableOverflowButton(getActivity()) ? View.VISIBLE : View.GONE);
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        // A new view starts sized by orientation alone, so landscape gives the full-screen player.
        setPlayerSize(isLandscape());
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In full-screen mode the player stays full whatever the new orientation; otherwise
        // landscape fills the screen and portrait shrinks the player.
        setPlayerSize(isFullScreen || isLandscape());
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The player is _170sdp high, the height of the PlayPauseFragment strip, or fills the screen
     * with the channel panel hidden.
     */
    private void setPlayerSize(boolean full) {
        View player = rootView.findViewById(R.id.player_container);
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen._170sdp);
        player.setLayoutParams(params);
        rootView.findViewById(R.id.channel_panel).setVisibility(full ? View.GONE : View.VISIBLE);
    }

    public void setCategories() {
        setCategories(ALL_CHANNELS);
    }

    /**
     * Position 0 is hidden and position 1 is the country row, so anything below 2 shows ALL
     * CHANNELS.
     */
    public void setCategories(int index) {
        // A new adapter is built on every call, so validCategory below checks the index against
        // the fresh category count. The adapter must be set first, since a null adapter makes
        // every index fall back to 2.
        ChannelCategoriesAdapter adapter = new ChannelCategoriesAdapter(getActivity());
        spinner.setAdapter(adapter);
        categoryIndex = validCategory(index);
        InstantTV.instance().setChannelCategory(categoryIndex);
        // If the spinner later reports this same position to the listener, the position !=
        // categoryIndex test makes it a no-op.
        spinner.setSelection(categoryIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == COUNTRY_ROW) {
                    // The country row is never kept selected: the spinner snaps back to the
                    // current category before the country screen opens.
                    spinner.setSelection(categoryIndex);
                    // The result arrives in onActivityResult, which looks only at the result code,
                    // so a country change does nothing there unless that code is
                    // SEARCH_RESULT_CODE.
                    startActivityForResult(new Intent(getActivity(), ChangeCountryActivity.class), COUNTRY_ROW);
                } else if (position > COUNTRY_ROW && position != categoryIndex) {
                    categoryIndex = position;
                    InstantTV.instance().setChannelCategory(position);
                    // The choice is kept in InstantTV and saved through UserData before the
                    // timeline is redrawn.
                    UserData.setCategoryIndex(getActivity(), position);
                    showCategory();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private int validCategory(int index) {
        // Example: with 6 categories, 4 stays 4, while 0, 1, 6 or a missing adapter all give 2.
        return index > COUNTRY_ROW && spinner.getAdapter() != null && index < spinner.getAdapter().getCount() ? index : ALL_CHANNELS;
    }

    /**
     * Selects the first channel.
     */
    public void setChannels() {
        ArrayList<ITVChannel> channels = InstantTV.instance().getChannels();
        // With no channels loaded, nothing is selected and the screen keeps its state.
        if (channels != null && !channels.isEmpty()) {
            setChannels(channels.get(0), categoryIndex);
        }
    }

    public void setChannels(ITVChannel channel, int categoryIndex) {
        // A null channel falls back to the first loaded channel, using the current categoryIndex
        // instead of the one passed.
        if (channel == null) {
            setChannels();
            return;
        }
        InstantTV.instance().setSelectedChannel(channel);
        // The player plays a premium channel while the local premium date is ahead, or for a subscriber.
        UniversalPlayer.instance().setSubscribed(System.currentTimeMillis() / 1000 < UserData.getPremiumExpireDateLocal(getActivity()) || RTUser.currentUser().isSubscriber());
        // The channel number is saved as the last opened one, and the selection is reported to the
        // tracker before the category view changes.
        UserData.saveChannelLastOpen(getActivity(), channel.getNumber());
        TrackerFactory.getTracker().selectChannelBehaviour(channel.getName());
        // The passed index is validated against the spinner's current adapter, so a caller with a
        // stale or country-row index gets ALL_CHANNELS.
        this.categoryIndex = validCategory(categoryIndex);
        InstantTV.instance().setChannelCategory(this.categoryIndex);
        // The spinner is moved only when it shows another position; the listener then ignores the
        // resulting event because categoryIndex already equals it.
        if (spinner.getSelectedItemPosition() != this.categoryIndex) {
            spinner.setSelection(this.categoryIndex);
        }
        showCategory();
        // The controls refresh only once PlayPauseFragment has a view; before initVideoPlayer
        // shows it, this step is skipped.
        if (playPauseFragment != null && playPauseFragment.getView() != null) {
            playPauseFragment.setView();
        }
    }

    /**
     * Shows the channels of the chosen category in the timeline, the selected one marked.
     */
    private void showCategory() {
        // Called from several paths before both adapters exist; until setCategories and
        // setTimeline have run, this does nothing.
        if (timelineAdapter == null || spinner.getAdapter() == null) {
            return;
        }
        // Spinner items are ITVChannelCategory objects, indexed by the same position as the
        // spinner.
        ITVChannelCategory category = (ITVChannelCategory) spinner.getAdapter().getItem(categoryIndex);
        // indexOf gives -1 when the selected channel is not in this category, e.g. after switching
        // to a category that lacks it; the adapter receives that -1 as the marked position.
        timelineAdapter.setData(category.getChannels(), category.getChannels().indexOf(InstantTV.instance().getSelectedChannel()));
    }

    public void setTimeline() {
        // The adapter and its click listener are built once; later calls only redraw the current
        // category.
        if (timelineAdapter == null) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.timeline);
            timelineAdapter = new ChannelTimelineAdapter(getActivity());
            timelineAdapter.initWidth(getResources().getDimensionPixelSize(R.dimen._90sdp));
            timelineAdapter.setOnItemClickListener(new ChannelTimelineAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    ITVChannel channel = timelineAdapter.getItemAt(position);
                    if (channel != null) {
                        // The selection comes first so that playVideo runs with the tapped channel
                        // already set in InstantTV.
                        setChannels(channel, categoryIndex);
                        UniversalPlayer.instance().playVideo();
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(timelineAdapter);
        }
        showCategory();
    }

    /**
     * Hands the player to UniversalPlayer, which plays the selected channel once the YouTube player
     * is ready, and shows the controls over it.
     */
    public void initVideoPlayer() {
        // The player fragment is a child of this fragment; UniversalPlayer gets it before the
        // YouTube player is initialized below.
        PlayerViewFragment player = (PlayerViewFragment) getChildFragmentManager().findFragmentById(R.id.player_view);
        UniversalPlayer.instance().addPlayers(player);
        UniversalPlayer.instance().setChannelDetailViewHolder(new ChannelDetailViewHolder(getActivity(), rootView, rootView.findViewById(R.id.details)));
        ITVChannel channel = InstantTV.instance().getSelectedChannel();
        // With no selected channel, the spinner drawable is looked up for an empty name.
        player.setSpinnerDrawable(ChannelResource.getSpinnerForChannel(getActivity(), channel == null ? "" : channel.getName()));
        UniversalPlayer.instance().initYoutubePlayer(DeveloperKey.DEVELOPER_KEY);
        // The controls fragment is first looked up by tag in the activity's fragment manager, so
        // calling this again, e.g. after a search result, reuses it instead of showing a second
        // one.
        if (playPauseFragment == null) {
            playPauseFragment = (PlayPauseFragment) getFragmentManager().findFragmentByTag("play_pause_fragment");
        }
        if (playPauseFragment == null) {
            playPauseFragment = new PlayPauseFragment();
            playPauseFragment.show(getFragmentManager(), "play_pause_fragment");
        }
        ((MainActivity) getActivity()).checkPremium();
    }

    /**
     * Enters full screen, or leaves it when the player already fills the screen.
     */
    public void fullScreen() {
        if (isFullScreen) {
            leaveFullScreen();
            return;
        }
        isFullScreen = true;
        setPlayerSize(true);
        if (playPauseFragment != null) {
            playPauseFragment.fullScreen();
        }
    }

    private void leaveFullScreen() {
        isFullScreen = false;
        // Leaving full screen restores the size the orientation gives, so in landscape the player
        // stays full size.
        setPlayerSize(isLandscape());
        if (playPauseFragment != null) {
            playPauseFragment.notFullScreen();
        }
    }

    /**
     * Shrinks the player and shows the premium banner.
     */
    public void reducePlayerView() {
        // Full screen is always left first, so the banner is added with isFullScreen cleared and
        // the controls told they are no longer full screen.
        leaveFullScreen();
        if (playPauseFragment != null) {
            playPauseFragment.addViewAds();
        }
    }

    /**
     * Closes the category drop-down if it is still open.
     */
    public void closeSpinner() {
        try {
            // mPopup is a private Spinner field reached by reflection, and isShowing and dismiss
            // are looked up on its runtime class. Any failure, such as a missing field or a null
            // popup, is swallowed and the call does nothing.
            java.lang.reflect.Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            Object spinnerPopup = popup.get(spinner);
            if ((Boolean) spinnerPopup.getClass().getMethod("isShowing").invoke(spinnerPopup)) {
                spinnerPopup.getClass().getMethod("dismiss").invoke(spinnerPopup);
            }
        } catch (Exception e) {
        }
    }

    public void showAds(boolean b) {
        if (playPauseFragment != null) {
            playPauseFragment.showAds(b);
        }
    }

    public void showAlert(String channelName) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Channel added")
                .setMessage(channelName + " has been added to your channels.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showAlertRefreshPlaylist() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Channel unavailable")
                .setMessage("This playlist channel cannot be played. Refresh its playlist?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // updateData runs with the activity as its context, and the dialog closes
                        // on the tap regardless.
                        new updateData(getActivity()).execute();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public void showPromptPlaylist(final String url, String name) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Add Playlist")
                .setMessage("Load the channels of " + (name.equals("") ? url : name) + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task captures the activity, not this fragment.
                        new LoadPlaylist(getActivity()).execute(url);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Reads a playlist's entries into UserAddChannel.playlistChannels, then opens the filters.
     */
    private static class LoadPlaylist extends AsyncTask<String, Void, ArrayList<ITVChannel>> {
        /**
         * Used after the download for the toast and to start FilterEmptyActivity on the main
         * thread.
         */
        private final Context context;

        LoadPlaylist(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<ITVChannel> doInBackground(String... params) {
            ITVChannelsList list = InstantTV.instance().newChannelList();
            // A failed request yields an empty buffer and so one empty piece, which ends in the
            // toast. The text before the first marker, such as a header, becomes its own piece and
            // is dropped below when it lacks a tvg-id or a URL.
            String[] entries = PlaylistHelper.request(params[0]).toString().split("#EXTINF:0 ");
            for (String entry : entries) {
                String channelID = PlaylistHelper.getChannelID(entry);
                String urlChannel = PlaylistHelper.getUrlChannel(entry);
                // Only entries with both a tvg-id and a URL line are kept.
                if (!channelID.equals("") && !urlChannel.equals("")) {
                    // Numbers start at 1000 and follow the count of kept entries, so the first
                    // kept entry is 1000 and the third is 1002. The playlist URL goes with each
                    // channel.
                    list.addChannel(channelID, urlChannel, list.getChannels().size() + 1000, params[0],
                            PlaylistHelper.getChannelCountry(entry), PlaylistHelper.getChannelCategory(entry),
                            PlaylistHelper.getChannelLanguage(entry));
                }
            }
            return list.getChannels();
        }

        @Override
        protected void onPostExecute(ArrayList<ITVChannel> channels) {
            // When nothing is found, UserAddChannel's earlier playlist channels are left
            // untouched.
            if (channels.isEmpty()) {
                Toast.makeText(context, "Playlist not found!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The list is cleared first so the filter screen sees only this playlist's channels.
            UserAddChannel.clearPlaylistChannel();
            for (ITVChannel channel : channels) {
                UserAddChannel.addPlaylistChannel(channel);
            }
            context.startActivity(new Intent(context, FilterEmptyActivity.class));
        }
    }

    public void showTimestampAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Link expired")
                .setMessage("This link has expired.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * @param expireSeconds the premium expiry in epoch seconds
     */
    public void showGrantPremiumFixed(long expireSeconds) {
        // The expiry is saved before the dialog, so it takes effect even if the dialog is never
        // confirmed; setChannels compares it with the clock in seconds.
        UserData.setPremiumExpireDateLocal(getActivity(), expireSeconds);
        new AlertDialog.Builder(getActivity())
                .setTitle("Premium")
                .setMessage("You are a premium user until " + DateFormat.getDateTimeInstance().format(new Date(expireSeconds * 1000L)) + ".")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A valid NRIC is stored and the main screen reloads, now with Singapore's local channels.
     */
    public void showInputNRICDialog() {
        final EditText input = new EditText(getActivity());
        input.setHint("S1234567D");
        new AlertDialog.Builder(getActivity())
                .setTitle("NRIC")
                .setMessage("Enter your NRIC to watch Singapore's local channels.")
                .setView(input)
                .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed and upper-cased before checking, so " s1234567d "
                        // is checked as "S1234567D".
                        String nric = input.getText().toString().trim().toUpperCase();
                        if (NRICVerifier.IsNRICValid(nric)) {
                            UserData.setNRICNumber(getActivity(), nric);
                            // The reload flag and a fresh MainActivity replace this activity, so
                            // the channel list is loaded again.
                            UserData.setAppReload(getActivity(), true);
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), "Invalid NRIC", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void share() {
        final ITVChannel channel = InstantTV.instance().getSelectedChannel();
        // With no channel selected, nothing is shared or tracked.
        if (channel == null) {
            return;
        }
        // The link carries what is needed to reopen the channel: its number, name, playlist and
        // stream URLs, the current category and the last opened country.
        ITVBranch.Property property = new ITVBranch.Property()
                .setTitle(channel.getName())
                .setDescription("Watch " + channel.getName())
                .setChannelNumber(channel.getNumber())
                .setChannelName(channel.getName())
                .setPlaylistUrl(channel.getPlaylistUrl())
                .setChannelUrl(channel.getUrl())
                .setCategoryId(categoryIndex)
                .setCountry(UserData.getCountryLastOpen(getActivity()));
        // The URL arrives asynchronously; on success the system share chooser opens with the text,
        // and on error the exception's message is toasted.
        ITVBranch.getInstance().generateShortURL(getActivity(), property, new ITVBranch.URLGenerateListener() {
            @Override
            public void onUrlGenerate(String url) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "Watch " + channel.getName() + ": " + url);
                startActivity(Intent.createChooser(send, "Share channel"));
            }

            @Override
            public void onUrlGenerateError(Exception exception) {
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The share is tracked as soon as the request is made, before the URL exists or fails.
        TrackerFactory.getTracker().shareChannelBehaviour(channel.getName());
    }

    /**
     * The screens that nothing else opens. Those that change channels set the reload flag, which
     * MainActivity.onStart handles.
     */
    private void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        final Menu menu = popup.getMenu();
        // Each item carries its target intent, and items added by title alone get item id 0, so
        // every screen opened here uses request code 0.
        menu.add("Add Channel").setIntent(new Intent(getActivity(), AddChannelActivity.class));
        menu.add("Add Playlist").setIntent(new Intent(getActivity(), AddPlaylistActivity.class));
        menu.add("Change Country").setIntent(new Intent(getActivity(), ChangeCountryActivity.class));
        menu.add("Search").setIntent(new Intent(getActivity(), SearchActivity.class));
        menu.add("Episodes").setIntent(new Intent(getActivity(), YTChannelActivity.class));
        // Debug Info is listed only when Config.debugEnableOption is on.
        if (Config.debugEnableOption) {
            menu.add("Debug Info").setIntent(new Intent(getActivity(), DebugInfoActivity.class));
        }
        ITVChannel channel = InstantTV.instance().getSelectedChannel();
        // User-added channels get one extra entry: a playlist channel opens AddPlaylistActivity in
        // edit mode, and any other channel opens AddChannelActivity in edit mode.
        if (channel != null && channel.isUserAdded()) {
            if (channel.isPlayList()) {
                menu.add("Refresh Playlist").setIntent(new Intent(getActivity(), AddPlaylistActivity.class).putExtra("editPlaylist", true));
            } else {
                menu.add("Edit Channel").setIntent(new Intent(getActivity(), AddChannelActivity.class).putExtra("editChannel", true));
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each screen is started for a result so onActivityResult sees what it returns.
                startActivityForResult(item.getIntent(), item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code matters, whatever screen answered. On SEARCH_RESULT_CODE, the
        // channel InstantTV now holds as selected is shown in the current category and the player
        // is set up again.
        if (resultCode == SEARCH_RESULT_CODE) {
            setChannels(InstantTV.instance().getSelectedChannel(), categoryIndex);
            initVideoPlayer();
        }
    }
}
