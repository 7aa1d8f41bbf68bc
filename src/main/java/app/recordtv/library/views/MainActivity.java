/*
 * Runs the app's main screen. On create it sets up billing and the channel SDK. On each start it
 * checks the network, loads remote config and channels, attaches one MainContentFragment under the
 * tag "main_content_fragment", and opens a link session. The session's referral data and the app
 * link saved by handleIntent decide, through the defaultChannel and routingChannel overloads,
 * which channel list to load, which channel to play and which prompt to show. State is shared
 * through UserData preferences, static Config values and the InstantTV channel list; most paths
 * clear and rebuild that list before routing. The activity also handles player callbacks (premium
 * request, start, error) and billing purchase results.
 */
package app.recordtv.library.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.recordtv.library.DefaultConfig;
import app.recordtv.library.R;
import app.recordtv.library.activities.LostConnectionActivity;
import app.recordtv.library.controllers.Config;
import app.recordtv.library.helpers.ChannelFilter;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.models.RTUser;
import app.recordtv.library.models.Referral;
import app.recordtv.library.models.UserAddChannel;
import app.recordtv.library.models.UserData;
import app.recordtv.library.payement.ITVBilling;
import app.recordtv.library.payement.ITVBranch;
import app.recordtv.library.views.fragments.MainContentFragment;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.drarafen.library.sdk.InstantTV;
import com.drarafen.library.sdk.UniversalPlayer;
import com.drarafen.library.sdk.model.ITVChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.joda.time.DateTime;

import rx.functions.Action1;

/**
 * Receives player callbacks between onStart, which registers it, and onStop, which removes it.
 */
public class MainActivity extends AppCompatActivity implements UniversalPlayer.Listener {

    private static final Logger LOGGER = Logger.getLogger(MainActivity.class.getName());
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    FloatingActionButton fab;
    ProgressDialog pDialog;
    TextView textProgres;
    /**
     * Stays "" until a defaultChannel callback runs on the app's first open. It then holds the
     * carrier-detected code, or the saved first-open country when detection returns "". The
     * local-channel checks in defaultChannel and parseChannel read it, so on later opens its "sg"
     * test is false and only the other conditions can add local channels.
     */
    String carrierCountryCode = "";
    private boolean mStatusBar;
    /**
     * Full text of the last app link saved by handleIntent, or "" when the intent had no data.
     * initBranch takes the path segment after the second "/" as the link action.
     */
    private String resumedUri = "";
    /**
     * Query part of that link, or "" when there is none. initBranch reads it as the action's
     * payload: a "name&url&country" triple, a comma list of "name&url" pairs, a playlist URL or
     * Base64 text.
     */
    private String dataUri = "";
    /**
     * Timer for the delayed premium prompt. checkPremium creates a new one on each reward result;
     * the task itself or cancelSchedulePremiumViewPrompt cancels it.
     */
    Timer premiumPromptTimer;

    /**
     * The order of steps matters. Billing and the SDK are configured before the layout is set. The
     * intent's link is saved before onStart reads it. The current user is set before
     * purchaseListener can mark that user as a subscriber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ITVBilling.getInstance().createActivity(this);
        InstantTV.configure(DefaultConfig.getBaseURl(this), DefaultConfig.getAppId(this));
        // Looks up StrictMode and ThreadPolicy.LAX by reflection and installs that policy for the
        // current thread, which turns off StrictMode's thread checks. Any exception in the lookup
        // or the call is ignored and startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                Class<?> strictModeClass = Class.forName("android.os.StrictMode", true, Thread.currentThread().getContextClassLoader());
                Class<?> threadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy", true, Thread.currentThread().getContextClassLoader());
                Field laxField = threadPolicyClass.getField("LAX");
                Method setThreadPolicyMethod = strictModeClass.getMethod("setThreadPolicy", threadPolicyClass);
                setThreadPolicyMethod.invoke(strictModeClass, laxField.get(null));
            } catch (Exception e) {
            }
        }
        hideStatusbar();
        setContentView(R.layout.activity_main);
        // Saves the launch link into resumedUri and dataUri, which initBranch reads later from
        // onStart.
        handleIntent(getIntent());
        RTUser user = new RTUser(this);
        RTUser.setCurrentUser(user);
        textProgres = (TextView) findViewById(R.id.textProgres);
        // Checkout starts with purchaseListener before the inventory loads. onActivityResult and
        // onDestroy forward to the same billing instance.
        ITVBilling.getInstance().startCheckoutActivity(purchaseListener);
        ITVBilling.getInstance().loadActivityInventory();
        // After an app update, clears saved preferences except the first-time flag and records the
        // current version code. It then resets the update flag so this block runs once per update.
        if (UserData.getAppUpdated(this)) {
            UserData.clearPrefDataKeepFirstTime(this);
            UserData.setFirstInstallVersionCode(this, Helper.getVersionCode(MainActivity.this));
            UserData.setAppUpdated(this, false);
        }
    }

    /**
     * There are three cases. With no network, it opens LostConnectionActivity and finishes. If
     * config is not loaded, it waits for Config.load and then loads channels. If config is already
     * loaded, it reuses or re-adds the fragment. In every case the player listener is added at the
     * end; onStop removes it.
     */
    @Override
    protected void onStart() {
        Log.e("", "onStart ");
        // The shield covers the screen during a reload until onVideoInitialize hides it.
        if (UserData.getAppReload(this)) {
            showShield(true);
        }

        if (!Helper.isInternetAvailable(MainActivity.this)) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Intent i = new Intent(MainActivity.this.getApplicationContext(), LostConnectionActivity.class);
                    MainActivity.this.startActivity(i);
                    MainActivity.this.finish();
                }
            });
        } else {
            if (!Config.loaded) {
                Log.e("", "onStart not loaded");
                // Config.load emits a status string. Only "done" continues; any other value
                // recreates the activity, so onStart runs again with a new instance.
                Config.load(this).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.e("", "onStart  call " + s);
                        if (s.equalsIgnoreCase("done")) {
                            if (MainActivity.this.getResources().getBoolean(R.bool.force_update)) {
                                initAppUpdate();
                            }

                            // When local channels are already loaded, this path adds no fragment
                            // and starts no session; it only logs.
                            if (!InstantTV.instance().isLocalChannelLoaded()) {
                                Log.e("", "onStart loadLocalChannels");
                                InstantTV.instance().loadLocalChannels(Config.channels_json_url)
                                        .subscribe(new Action1<ArrayList<ITVChannel>>() {
                                            @Override
                                            public void call(ArrayList<ITVChannel> channels) {
                                                // A null or empty list is treated as a server
                                                // failure. The progress text then shows a
                                                // maintenance message instead of adding the
                                                // fragment.
                                                if (channels != null && channels.size() > 0) {
                                                    MainContentFragment mainContentFragment = new MainContentFragment();
                                                    // commitAllowingStateLoss lets the add go through
                                                    // even if this callback arrives after the activity's
                                                    // state was saved.
                                                    getFragmentManager().beginTransaction()
                                                            .add(R.id.main_content, mainContentFragment, "main_content_fragment")
                                                            .commitAllowingStateLoss();

                                                    Log.e("", "onStart  initBranch ");
                                                    // With false, onInit takes the defaultChannel paths,
                                                    // which load a country's channel list before routing
                                                    // to the fresh fragment.
                                                    initBranch(false);
                                                } else {
                                                    TextView txtError = (TextView) findViewById(R.id.textProgres);
                                                    txtError.setVisibility(View.VISIBLE);
                                                    txtError.setText("Our server is currently undergoing maintenance or having other difficulties. " +
                                                            "Please try again later. For support, email support@company.example");
                                                }
                                            }
                                        });
                            } else {
                                Log.e("", "else loadLocalChannels");

                            }

                        } else {
                            Log.e("", "onStart  recreateActivity ");
                            recreateActivity();
                        }

                    }
                });

            } else {
                Log.e("", "onStart  loaded");
                // A pending reload always re-adds the fragment and reloads channels. Otherwise the
                // next steps depend on whether the fragment is still attached.
                if (UserData.getAppReload(this)) {
                    MainContentFragment mainContentFragment = new MainContentFragment();
                    getFragmentManager().beginTransaction()
                            .add(R.id.main_content, mainContentFragment, "main_content_fragment")
                            .commitAllowingStateLoss();
                    Log.e("", "onStart  init branch 1 ");
                    initBranch(false);
                } else {
                    // The fragment is still attached, so initBranch(true) routes against the
                    // channel list InstantTV already holds instead of reloading it.
                    if (getFragmentManager().findFragmentByTag("main_content_fragment") != null) {
                        Log.e("", "onStart  init branch 2 ");
                        initBranch(true);
                    } else {
                        Log.e("", "onStart  init branch 3 ");
                        MainContentFragment mainContentFragment = new MainContentFragment();
                        getFragmentManager().beginTransaction()
                                .add(R.id.main_content, mainContentFragment, "main_content_fragment")
                                .commitAllowingStateLoss();
                        initBranch(false);
                    }
                }
            }
        }
        // Registered after all the branches and before super.onStart; onStop removes it.
        UniversalPlayer.instance().addListener(this);
        super.onStart();
    }


    @Override
    protected void onResume() {
        // Clears the reload flag on every resume except while the app is still on its first open.
        // routingChannel also clears it on the paths that route without a channel name.
        super.onResume();
        if (!UserData.getAppOpenFirstTime(this))
            UserData.setAppReload(this, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Removes the listener and releases the shared player each time the activity stops.
        // onStart registers the listener again.
        UniversalPlayer.instance().removeListener(this);
        UniversalPlayer.instance().release();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Billing cleanup here matches startCheckoutActivity in onCreate. The player is released
        // again in case onStop did not run after the last start.
        ITVBilling.getInstance().onCheckoutDestroy();
        UniversalPlayer.instance().release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so billing can finish a checkout flow started from this activity.
        ITVBilling.getInstance().onCheckoutActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares the installed version code with the first three characters of each config version
     * string, parsed as a double. Example: force_ver_update "2.1.5" gives 2.1, and version code 2
     * forces an update. With version code 3 and force 2.1, a rec_ver_update of "3.0.0" gives 3.0,
     * which recommends an update. A string shorter than three characters throws
     * StringIndexOutOfBoundsException; non-numeric text throws NumberFormatException.
     */
    public void initAppUpdate() {
        if (Helper.getVersionCode(this) <= Double.valueOf(Config.force_ver_update.substring(0, 3))) {
            Helper.forceUpdateApp(this);
        } else if (Helper.getVersionCode(this) <= Double.valueOf(Config.rec_ver_update.substring(0, 3))) {
            Helper.recUpdateApp(this);
        }
    }

    /**
     * Premium holds while the local expiry, in seconds, is still ahead or the user is a
     * subscriber. Example: with expiry 1500 and now 1000 premium holds. With now 2000 and no
     * subscription it does not, so referral rewards are loaded.
     */
    public void checkPremium() {
        long tsLong = System.currentTimeMillis() / 1000;
        boolean hasPremium = !(tsLong >= UserData.getPremiumExpireDateLocal(this) && !RTUser.currentUser().isSubscriber());
        if (!hasPremium) {
            // Loads referral credit. Enough credits redeem a free period. Both the success and the
            // error path schedule the premium prompt.
            ITVBranch.getInstance().loadReward(new ITVBranch.RewardListener() {
                @Override
                public void onLoadSuccess(int credits) {
                    if (credits >= Config.number_of_referrals_for_free_premium_offer)
                        redeemReferrals();

                    premiumPromptTimer = new Timer();
                    // Converts seconds to milliseconds: 20 becomes 20000. The cast to long before
                    // multiplying keeps the product in long arithmetic.
                    premiumPromptTimer.schedule(new ShowPremiumView(), (long) Config.shrink_landscape_after_load_in_seconds * 1000L);

                }

                @Override
                public void onLoadError(Exception e) {
                    premiumPromptTimer = new Timer();
                    premiumPromptTimer.schedule(new ShowPremiumView(), (long) Config.shrink_landscape_after_load_in_seconds * 1000L);
                }
            });
        }
    }

    /**
     * Runs once on the Timer's own thread and posts to the UI thread, where fragment calls must
     * happen. It shrinks the player through reducePlayerView if the fragment exists, then cancels
     * the timer so its thread ends. Exceptions from posting are swallowed.
     */
    public class ShowPremiumView extends TimerTask {
        public void run() {
            try {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MainContentFragment mainContent = (MainContentFragment) MainActivity.this.getFragmentManager().findFragmentByTag("main_content_fragment");
                        if (mainContent != null)
                            mainContent.reducePlayerView();
                        premiumPromptTimer.cancel();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void redeemReferrals() {
        // Spends the configured credit count. On success it sets the local premium expiry to now
        // plus the offer's days in seconds. Example: 7 days gives now + 7*24*3600 = now + 604800.
        // On error the stack trace is printed and the expiry stays as it was.
        ITVBranch.getInstance().redeemRewards(Config.number_of_referrals_for_free_premium_offer, new ITVBranch.RewardListener() {
            @Override
            public void onLoadSuccess(int credits) {
                long tsLong = System.currentTimeMillis() / 1000;
                long timeStamp = tsLong + (Config.number_of_days_corresponding_to_free_premium_offer * 24 * 3600);
                UserData.setPremiumExpireDateLocal(MainActivity.this, timeStamp);
            }

            @Override
            public void onLoadError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onPremiumPermissionRequired() {
        // When the player needs premium, the billing purchase flow opens; its result arrives in
        // purchaseListener.
        ITVBilling.getInstance().purchase();
    }

    @Override
    public void onVideoInitialize() {
        // Hides the loading shield that onStart shows during a reload.
        showShield(false);

    }

    @Override
    public void onVideoInitializeError() {

    }

    @Override
    public void onVideoSizeChanged(boolean isFullScreen) {

    }

    @Override
    public void onVideoError() {
        // Only playlist channels get the refresh prompt. This assumes a selected channel and the
        // fragment both exist.
        if (InstantTV.instance().getSelectedChannel().isPlayList()) {
            MainContentFragment mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
            mainContentFragment.showAlertRefreshPlaylist();
        }
    }

    /**
     * Null when checkPremium never scheduled a prompt. purge drops cancelled tasks from the queue,
     * and cancel stops the timer thread.
     */
    public void cancelSchedulePremiumViewPrompt() {
        if (premiumPromptTimer != null) {
            premiumPromptTimer.purge();
            premiumPromptTimer.cancel();
        }
    }

    // Marks the user as subscriber when the premium subscription is bought
    ITVBilling.PurchaseListener purchaseListener = new ITVBilling.PurchaseListener() {
        @Override
        public void onInventoryLoaded() {

        }

        @Override
        public void onPurchaseSuccess(String productId) {
            // Matches the premium subscription product id without regard to case; any other
            // product id changes nothing.
            if (productId.equalsIgnoreCase("com.drarafen.subscription_premium")) {
                RTUser.currentUser().setIsSubscriber(true, getApplicationContext());
            }
        }

        @Override
        public void onPurchaseError(@NonNull Exception error) {
            // Falls back to generic text when the exception has no message.
            Toast.makeText(MainActivity.this, error.getMessage() != null ? error.getMessage() : "Purchase failed", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starts a link session with the intent's data and routes on the result. With empty true, the
     * fragment already existed, and several paths route against the list InstantTV already holds.
     * With empty false, every path goes through defaultChannel or parseChannel, which reload the
     * list first. If the session fails, onError loads channels as for a start without a link.
     */
    private void initBranch(final boolean empty) {
        Log.e("", "MainActivity.initBranch() empty:" + empty);
        ITVBranch.getInstance().startSession(MainActivity.this, getIntent().getData(), new ITVBranch.Listener() {
            @Override
            public void onInit(Referral referral) {
                Log.d("Instant TV", " dataUri: " + dataUri);
                // User-added channels are loaded once, before any routing reads UserAddChannel.
                if (!UserAddChannel.loaded) {
                    UserAddChannel.loadChannels(MainActivity.this);
                }
                // Taken before any reload. In empty mode the routing calls use this list for the
                // last-channel search and the fallback channel.
                ArrayList<ITVChannel> channels = InstantTV.instance().getChannels();

                String channelUrl = referral.getChannelUrl();
                String channelName = referral.getChannelName();
                referral.getPosition();
                String playlist_url = referral.getPlaylist_url();
                String playlist_name = referral.getPlaylist_name();
                String countryCode = referral.getCountryCode();
                String channelNumber = referral.getChannelNumber();
                String gpdate = referral.getGpdate();
                boolean is_first_session = referral.is_first_session();
                String time_stamp = referral.getTime_stamp();
                String dl_action = "";
                Log.d("MainActivity", "DL Action : " + resumedUri);
                String act[] = resumedUri.split("/");
                if (act.length > 2) {
                    dl_action = act[2].split("\\?")[0];
                }

                Log.d("MainActivity", "DL Action : " + dl_action);

                // In empty mode the gpdate check, the link-action check and the timestamp check
                // run one after another, not as alternatives. One session can therefore route more
                // than once, for example a grant-premium prompt followed by timestamp routing.
                if (empty) {
                    if (!gpdate.equalsIgnoreCase("")) {
                        // gpdate is Base64 text of a decimal number; for example, text that
                        // decodes to "123" becomes 123. Text that does not decode to digits throws
                        // NumberFormatException.
                        long premiumDate = Long.parseLong(new String(Base64.decode(gpdate, Base64.DEFAULT)));
                        Log.d("Instant TV", " RC 1 ");
                        routingChannel(channels, channelName, playlist_url, "grantpremium_prompt", premiumDate);
                    }
                    if (!dl_action.equals("")) {
                        if (dl_action.equalsIgnoreCase("subscribe-in-app")) {
                            Log.d("Instant TV", " RC 2 ");
                            routingChannel(channels, channelName, "", "buy_premium");
                        } else if (dl_action.equalsIgnoreCase("openChannel")) {
                            Log.d("Instant TV", " dataUri ===  " + dataUri);
                            // Appending "&&" and splitting with limit -1 keeps trailing empty
                            // fields, so at least three entries always exist. Example: "A&B&sg"
                            // gives "A", "B", "sg", "", "", and "" gives "", "", "". Entry 0 is
                            // the name, 1 the URL and 2 the country.
                            String[] dataChannel = (dataUri + "&&").split("&", -1);
                            // With a URL, the channel is added by URL using the link's country.
                            // With only a country, that country's channels are reloaded and the
                            // name is played. With neither, defaultChannel gets the name as
                            // param[1].
                            if (!dataChannel[1].equalsIgnoreCase("")) {
                                Log.d("Instant TV", " RC 3 ");
                                parseChannel(dataChannel[0], dataChannel[1], "", dataChannel[2]);
                            } else if (!dataChannel[2].equalsIgnoreCase("")) {

                                Log.d("Instant TV", " RC 4 ");
                                final String linkCountryCode = dataChannel[2];
                                final String linkChannelName = dataChannel[0];
                                // Clearing first relies on loadYTChannels refilling this same
                                // list, since the callback appends user and local channels to
                                // getChannels().
                                if (InstantTV.instance().getChannels() != null)
                                    InstantTV.instance().getChannels().clear();

                                InstantTV.instance().loadYTChannels(linkCountryCode).subscribe(new Action1<ArrayList<ITVChannel>>() {
                                    @Override
                                    public void call(ArrayList<ITVChannel> channels) {
                                        Log.d("Instant TV", " RC 5 ");
                                        // User channels are appended after the loaded ones. On
                                        // first open, the first channel's country, or "sg" for an
                                        // empty list, is saved as both first and last country.
                                        // Local channels go to the front only when the last
                                        // country is "sg" and one of four conditions holds. The
                                        // same sequence repeats in the other loadYTChannels
                                        // callbacks in this listener.
                                        if (UserAddChannel.getChannels().size() > 0)
                                            InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());

                                        if (UserData.getAppOpenFirstTime(MainActivity.this)) {
                                            UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                            UserData.saveCountryLastOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                        }

                                        // countryCode here is the referral's country, not the
                                        // country from the link.
                                        if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg")
                                                && (countryCode.equalsIgnoreCase("sg")
                                                || UserData.getNRICVerified(MainActivity.this)
                                                || Config.country_default.equalsIgnoreCase("sg")
                                                || Config.detectedCountry.equalsIgnoreCase("sg"))) {
                                            // Inserting at index 0 places local channels ahead of
                                            // the loaded and user channels.
                                            InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                                        }
                                        Log.d("Instant TV", " RC 6 ");
                                        routingChannel(channels, linkChannelName, "", "");
                                    }
                                });
                            } else {
                                Log.d("Instant TV", " RC 7 ");
                                defaultChannel("", new String[]{"", dataChannel[0]});
                            }

                        } else if (dl_action.equalsIgnoreCase("grant_premium")) {
                            Log.d("Instant TV", " RC 8 ");
                            // For grant_premium, the whole query string is the Base64 text.
                            long premiumDate = Long.parseLong(new String(Base64.decode(dataUri, Base64.DEFAULT)));
                            routingChannel(channels, channelName, playlist_url, "grantpremium_prompt", premiumDate);
                        } else if (dl_action.equalsIgnoreCase("share_current_channel")) {
                            Log.d("Instant TV", " RC 9 ");
                            ((MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment")).share();
                        } else if (dl_action.equalsIgnoreCase("addChannels")) {
                            // Example: "A&u1,B&u2" gives "A&u1" and "B&u2". Each splits into a
                            // name and a URL and is added; entries without "&" are skipped. Each
                            // parseChannel call shows its own progress dialog and reloads the
                            // list.
                            String[] listOfChannels = dataUri.split(",");
                            for (String channelEntry : listOfChannels) {
                                String detailChannel[] = channelEntry.split("&");
                                if (detailChannel.length > 1) parseChannel(detailChannel[0], detailChannel[1], "", "");
                            }
                            Log.d("Instant TV", " RC 10 ");
                        } else if (dl_action.equalsIgnoreCase("addPlaylist")) {
                            Log.d("Instant TV", " RC 11 ");
                            // The query string is passed as the playlist URL shown in the prompt.
                            routingChannel(channels, channelName, dataUri, "playlist_prompt");
                        }
                    }

                    // A referral counts as recent when its time in milliseconds is later than one
                    // hour ago. Example: with now 10,000,000 the cutoff is 6,400,000, so a stamp
                    // of 7,000,000 is recent and 5,000,000 gets the timestamp prompt. time_stamp
                    // must be a decimal long or parsing throws.
                    if (DateTime.now().minusHours(1).getMillis() < Long.parseLong(time_stamp)) {
                        Log.d("Instant TV", " RC 19 ");
                        // A recent referral prefers a playlist, then a channel URL, then a
                        // country, and otherwise routes by the referral's channel name.
                        if (!playlist_url.equals("")) {
                            routingChannel(channels, channelName, playlist_url, "playlist_prompt");
                        } else if (!channelUrl.equals("")) {
                            parseChannel(channelName, channelUrl, channelNumber, countryCode);
                        } else if (!countryCode.equals("")) {
                            if (InstantTV.instance().getChannels() != null)
                                InstantTV.instance().getChannels().clear();
                            InstantTV.instance().loadYTChannels(countryCode).subscribe(new Action1<ArrayList<ITVChannel>>() {
                                @Override
                                public void call(ArrayList<ITVChannel> channels) {
                                    if (UserAddChannel.getChannels().size() > 0)
                                        InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());


                                    if (UserData.getAppOpenFirstTime(MainActivity.this)) {
                                        UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                        UserData.saveCountryLastOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                    }

                                    if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg")
                                            && (countryCode.equalsIgnoreCase("sg")
                                            || UserData.getNRICVerified(MainActivity.this)
                                            || Config.country_default.equalsIgnoreCase("sg")
                                            || Config.detectedCountry.equalsIgnoreCase("sg"))) {
                                        InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                                    }
                                    routingChannel(channels, channelName, "", "");
                                }
                            });
                        } else {
                            Log.d("Instant TV", " RC 20 ");
                            routingChannel(channels, channelName, "", "");
                        }
                    } else {
                        Log.d("Instant TV", " RC 21 ");
                        routingChannel(channels, channelName, "", "timestamp_prompt");
                    }
                } else {
                    // For a freshly added fragment the checks form one if-else chain. A gpdate
                    // wins first, then a known link action, then a recent referral; otherwise the
                    // timestamp prompt is shown.
                    Log.d("Instant TV", "  dl_action 0 " + countryCode);
                    Log.d("Instant TV", " RC 22 ");
                    if (!gpdate.equalsIgnoreCase("")) {
                        Log.d("Instant TV", "  dl_action - 1 ");
                        long premiumDate = Long.parseLong(new String(Base64.decode(gpdate, Base64.DEFAULT)));
                        defaultChannel("grantpremium_prompt", null, premiumDate);
                    } else if (dl_action.matches("(?i)subscribe-in-app|openChannel|grant_premium|share_current_channel|addChannels|addPlaylist")) {
                        Log.d("Instant TV", "  dl_action 1 ");
                        if (dl_action.equalsIgnoreCase("subscribe-in-app")) {
                            Log.d("Instant TV", "  dl_action 2 ");
                            defaultChannel("buy_premium", null);
                        } else if (dl_action.equalsIgnoreCase("openChannel")) {
                            Log.d("Instant TV", "  dl_action 3 ");
                            final String[] dataChannel = (dataUri + "&&").split("&", -1);
                            if (!dataChannel[1].equalsIgnoreCase("")) {
                                Log.d("Instant TV", "  dl_action 3 ");
                                parseChannel(dataChannel[0], dataChannel[1], "", dataChannel[2]);
                            } else if (!dataChannel[2].equalsIgnoreCase("")) {
                                Log.d("Instant TV", "  dl_action 4 ");
                                final String linkCountryCode = dataChannel[2];
                                final String linkChannelName = dataChannel[0];
                                if (InstantTV.instance().getChannels() != null)
                                    InstantTV.instance().getChannels().clear();
                                InstantTV.instance().loadYTChannels(linkCountryCode).subscribe(new Action1<ArrayList<ITVChannel>>() {
                                    @Override
                                    public void call(ArrayList<ITVChannel> channels) {
                                        Log.d("Instant TV", "  dl_action 4 ");
                                        if (UserAddChannel.getChannels().size() > 0)
                                            InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());

                                        if (UserData.getAppOpenFirstTime(MainActivity.this)) {
                                            UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                            UserData.saveCountryLastOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                        }

                                        if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg")
                                                && (countryCode.equalsIgnoreCase("sg")
                                                || UserData.getNRICVerified(MainActivity.this)
                                                || Config.country_default.equalsIgnoreCase("sg")
                                                || Config.detectedCountry.equalsIgnoreCase("sg"))) {
                                            InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                                        }
                                        routingChannel(channels, linkChannelName, "", "");
                                    }
                                });
                            } else {
                                Log.d("Instant TV", "  dl_action - 11 ");
                                // param[0] is the playlist URL, left empty, and param[1] is the
                                // channel name from the link.
                                defaultChannel("", new String[]{"", dataChannel[0]});
                            }

                        } else if (dl_action.equalsIgnoreCase("grant_premium")) {
                            Log.d("Instant TV", "  dl_action - 12 ");
                            long premiumDate = Long.parseLong(new String(Base64.decode(dataUri, Base64.DEFAULT)));
                            defaultChannel("grantpremium_prompt", null, premiumDate);
                        } else if (dl_action.equalsIgnoreCase("share_current_channel")) {
                            Log.d("Instant TV", "  dl_action - 13 ");
                            // share_cchannel is handled only by the four-argument routingChannel,
                            // which shares the current channel after routing.
                            defaultChannel("share_cchannel", null);
                        } else if (dl_action.equalsIgnoreCase("addChannels")) {
                            Log.d("Instant TV", "  dl_action - 13 ");
                            String[] listOfChannels = dataUri.split(",");
                            for (String channelEntry : listOfChannels) {
                                String detailChannel[] = channelEntry.split("&");
                                if (detailChannel.length > 1) parseChannel(detailChannel[0], detailChannel[1], "", "");
                            }
                        } else if (dl_action.equalsIgnoreCase("addPlaylist")) {
                            Log.d("Instant TV", "  dl_action - 14 ");
                            // param[0] is the playlist URL and the name is empty. Routing
                            // therefore picks the channel by the last-open logic and then shows
                            // the playlist prompt.
                            defaultChannel("playlist_prompt", new String[]{dataUri, ""});
                        }
                    } else if (DateTime.now().minusHours(1).getMillis() < Long.parseLong(time_stamp)) {
                        Log.d("Instant TV", "  dl_action - 10 ");
                        if (!playlist_url.equals("")) {
                            Log.d("Instant TV", "  dl_action - 16 ");
                            defaultChannel("playlist_prompt", new String[]{playlist_url, channelName});
                        } else if (!channelUrl.equals("")) {
                            Log.d("Instant TV", "  dl_action - 17 ");
                            parseChannel(channelName, channelUrl, channelNumber, countryCode);
                        } else if (!countryCode.equals("")) {
                            Log.d("Instant TV", "  dl_action - 18 ");
                            if (InstantTV.instance().getChannels() != null)
                                InstantTV.instance().getChannels().clear();
                            InstantTV.instance().loadYTChannels(countryCode).subscribe(new Action1<ArrayList<ITVChannel>>() {
                                @Override
                                public void call(ArrayList<ITVChannel> channels) {
                                    if (UserAddChannel.getChannels().size() > 0)
                                        InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());

                                    if (UserData.getAppOpenFirstTime(MainActivity.this)) {
                                        UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                        UserData.saveCountryLastOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                                    }
                                    if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg")
                                            && (countryCode.equalsIgnoreCase("sg")
                                            || UserData.getNRICVerified(MainActivity.this)
                                            || Config.country_default.equalsIgnoreCase("sg")
                                            || Config.detectedCountry.equalsIgnoreCase("sg"))) {
                                        InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                                    }
                                    routingChannel(channels, channelName, "", "");
                                }
                            });
                        } else {
                            Log.d("Instant TV", "  dl_action - 190 ");
                            // A recent referral with no playlist, URL or country loads the default
                            // list with no prompt.
                            defaultChannel("", null);
                        }
                    } else {
                        Log.d("Instant TV", "  dl_action - 200 ");
                        // A stale referral still loads channels, then shows the timestamp alert.
                        defaultChannel("timestamp_prompt", null);
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                Log.d("MyApp: ", "" + exception.getMessage());
                if (!UserAddChannel.loaded) {
                    UserAddChannel.loadChannels(MainActivity.this);
                }
                // Without a session the channels load as for a start without a link.
                if (getFragmentManager().findFragmentByTag("main_content_fragment") == null) {
                    MainContentFragment mainContentFragment = new MainContentFragment();
                    getFragmentManager().beginTransaction()
                            .add(R.id.main_content, mainContentFragment, "main_content_fragment")
                            .commitAllowingStateLoss();
                }
                defaultChannel("", null);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent().getData() in initBranch return the new link instead of the
        // launch one. handleIntent refreshes resumedUri and dataUri from it.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Clears the SDK list, picks a country, loads that country's channels, and adds user and local
     * channels. It then routes with param as {playlist URL, channel name}, or with no name when
     * param is null. On first open ccFirst is used in upper case; on later opens the saved last
     * country is used.
     */
    private void defaultChannel(final String type, final String[] param) {
        Log.d("Instant TV", " --load  defaultChannel");
        if (InstantTV.instance().getChannels() != null)
            InstantTV.instance().getChannels().clear();
        String ccFirst = DefaultConfig.getDefaultCountry(this);

        // With no configured default and SIM detection on, the carrier code is kept only when it
        // is "sg"; otherwise it falls back to the configured default, which is "" in this branch.
        // Example: carrier "sg" loads "SG" on first open, while carrier "us" loads "".
        if ((DefaultConfig.getDefaultCountry(this)).equalsIgnoreCase("") && Config.sim_detect_algo) {
            ccFirst = Helper.detectUsingCarrier(this);
            Log.d("Instant TV", " --load  detectUsingCarrier  " + ccFirst);
            if (!ccFirst.equalsIgnoreCase("sg"))
                ccFirst = DefaultConfig.getDefaultCountry(this);
        }

        Log.d("Instant TV", " --load  ccFirst " + ccFirst);
        InstantTV.instance().loadYTChannels(UserData.getAppOpenFirstTime(this) ? ccFirst.toUpperCase() : UserData.getCountryLastOpen(this)).subscribe(new Action1<ArrayList<ITVChannel>>() {
            @Override
            public void call(ArrayList<ITVChannel> channels) {
                Log.d("Instant TV", " --loadYTChannels " + channels.size());
                if (UserAddChannel.getChannels().size() > 0)
                    InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());

                if (UserData.getAppOpenFirstTime(MainActivity.this)) {

                    Log.d("Instant TV", " --loadYTChannels first time");
                    UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                    // Set only on first open: the carrier code, or the saved first-open country
                    // when detection returns "". Detection runs twice here.
                    carrierCountryCode = !Helper.detectUsingCarrier(MainActivity.this).equals("") ? Helper.detectUsingCarrier(MainActivity.this) : UserData.getCountryFirstOpen(MainActivity.this);
                    UserData.saveCountryLastOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                }

                if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg")
                        && (carrierCountryCode.equalsIgnoreCase("sg")
                        || UserData.getNRICVerified(MainActivity.this)
                        || Config.country_default.equalsIgnoreCase("sg")
                        || Config.detectedCountry.equalsIgnoreCase("sg"))) {
                    Log.d("Instant TV", " --loadYTChannels local");
                    InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                }

                if (param != null) {
                    Log.d("Instant TV", " --routing param[1]" + param[1] + ": param[0] " + param[0] + " type " + type);
                    routingChannel(channels, param[1], param[0], type);
                } else {
                    Log.d("Instant TV", " --routing 2 type" + type);
                    routingChannel(channels, "", "", type);
                }
            }
        });
    }

    /**
     * Same loading as the other overload, with an extra premium date. When param is null and
     * premiumDate is above 0, it routes with the grant-premium prompt; otherwise it routes with
     * type. Its country choice has the same effect as the other overload, since it assigns ""
     * directly where the other falls back to the empty default.
     */
    private void defaultChannel(final String type, final String[] param, final long premiumDate) {
        Log.d("Instant TV", " --load  defaultChanne 2l");
        if (InstantTV.instance().getChannels() != null) {
            InstantTV.instance().getChannels().clear();
        }

        String ccFirst;
        if (DefaultConfig.getDefaultCountry(this).equalsIgnoreCase("") && Config.sim_detect_algo) {
            ccFirst = Helper.detectUsingCarrier(this);
            if (!ccFirst.equalsIgnoreCase("sg"))
                ccFirst = "";
        } else {
            ccFirst = DefaultConfig.getDefaultCountry(this);
        }

        InstantTV.instance().loadYTChannels(UserData.getAppOpenFirstTime(this) ? ccFirst.toUpperCase() : UserData.getCountryLastOpen(this)).subscribe(new Action1<ArrayList<ITVChannel>>() {
            @Override
            public void call(ArrayList<ITVChannel> channels) {
                Log.d("Instant TV", " channels size " + channels.size());
                if (UserAddChannel.getChannels().size() > 0)
                    InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());

                if (UserData.getAppOpenFirstTime(MainActivity.this)) {
                    UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                    carrierCountryCode = !Helper.detectUsingCarrier(MainActivity.this).equals("") ? Helper.detectUsingCarrier(MainActivity.this) : UserData.getCountryFirstOpen(MainActivity.this);
                    UserData.saveCountryLastOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                }

                if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg")
                        && (carrierCountryCode.equalsIgnoreCase("sg")
                        || UserData.getNRICVerified(MainActivity.this)
                        || Config.country_default.equalsIgnoreCase("sg")
                        || Config.detectedCountry.equalsIgnoreCase("sg"))) {
                    InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                }

                if (param != null) {
                    Log.d("Instant TV", " loadYTChannels 1");
                    routingChannel(channels, param[1], param[0], type);
                } else {
                    if (premiumDate > 0) {
                        Log.d("Instant TV", " loadYTChannels 2 ");
                        routingChannel(channels, "", "", "grantpremium_prompt", premiumDate);
                    } else {
                        Log.d("Instant TV", " loadYTChannels 3 ");
                        routingChannel(channels, "", "", type);
                    }
                }
            }
        });
    }

    /**
     * Picks the channel to play, then shows the prompt named by type, using fixedDate for
     * grantpremium_prompt. A name found by getChannelByName is played. An unknown name falls back
     * to the first list entry, which throws on an empty list. With no name, first open uses the
     * fragment's defaults and later opens look for the last channel number. Unlike the
     * four-argument overload, buy_premium calls showAds(false) here instead of opening a purchase.
     */
    private void routingChannel(ArrayList<ITVChannel> channels, String channelName,
                                String playlist_url, String type, long fixedDate) {
        MainContentFragment mainContentFragment;
        Log.d("Instant TV", " routingChannel : ");

        if (!channelName.equals("")) {
            Log.d("Instant TV", " routingChannel 1 ");
            mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
            mainContentFragment.setCategories(UserData.getCategoryIndex(this));
            ITVChannel channel = InstantTV.instance().getChannelByName(channelName);
            Log.d("Instant TV", " channel  " + channel);
            if (channel != null) {
                Log.d("Instant TV", " setChannels  " + channel);
                mainContentFragment.setChannels(channel, UserData.getCategoryIndex(this));
            } else {
                Log.d("Instant TV", " setChannels  " + channel);
                mainContentFragment.setChannels(channels.get(0), UserData.getCategoryIndex(this));
            }
            mainContentFragment.setTimeline();
            mainContentFragment.initVideoPlayer();
        } else {
            Log.d("Instant TV", " routingChannel 2 ");
            boolean isFirstTime = UserData.getAppOpenFirstTime(this);
            if (isFirstTime) {
                Log.d("Instant TV", " routingChannel 2 - 1");
                // The first-open flag is cleared here, so later loads use the saved last country
                // instead of ccFirst.
                UserData.setAppOpenFirstTime(this, false);
                mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
                mainContentFragment.setCategories();
                mainContentFragment.setTimeline();
                mainContentFragment.setChannels();
                mainContentFragment.initVideoPlayer();
            } else {
                Log.d("Instant TV", " routingChannel 2 - 2");
                boolean found = false;

                int channelNumberLast = UserData.getChannelLastOpen(this);
                // Every channel whose number equals the saved one runs the setup. When the
                // add-channel status is set, the newest user channel is shown instead and the
                // status is cleared.
                for (ITVChannel channel : channels) {
                    if (channel.getNumber() == channelNumberLast) {
                        mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
                        mainContentFragment.setCategories(UserData.getCategoryIndex(this));
                        if (UserData.getAddChannelStatus(this)) {
                            // The last element of the user list is the most recently added
                            // channel.
                            mainContentFragment.setChannels(UserAddChannel.getChannels().get(UserAddChannel.getChannels().size() - 1), UserData.getCategoryIndex(this));
                            UserData.saveAddChannelStatus(this, false);
                        } else
                            mainContentFragment.setChannels(channel, UserData.getCategoryIndex(this));

                        mainContentFragment.setTimeline();
                        mainContentFragment.initVideoPlayer();
                        found = true;
                    }
                }
                // With no match, the first channel is shown with category index 0, or the
                // fragment's defaults when the list is empty.
                if (!found) {
                    Log.d("Instant TV", " routingChannel found");
                    mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
                    mainContentFragment.setCategories(UserData.getCategoryIndex(this));
                    if (channels.size() > 0) {
                        mainContentFragment.setChannels(channels.get(0), 0);
                    } else {
                        mainContentFragment.setChannels();
                    }
                    mainContentFragment.setTimeline();
                    mainContentFragment.initVideoPlayer();
                }

            }
            // The reload flag is cleared only on the path without a channel name.
            UserData.setAppReload(this, false);
        }

        // Looked up again so the prompt step works whichever branch ran above.
        mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
        if (type.equalsIgnoreCase("playlist_prompt")) {
            mainContentFragment.showPromptPlaylist(playlist_url, channelName);
        } else if (type.equalsIgnoreCase("timestamp_prompt")) {
            mainContentFragment.showTimestampAlert();
        } else if (type.equalsIgnoreCase("grantpremium_prompt")) {
            mainContentFragment.showGrantPremiumFixed(fixedDate);
        } else if (type.equalsIgnoreCase("buy_premium")) {
            mainContentFragment.showAds(false);
        }

        Log.d("Instant TV", " ------ R " + DefaultConfig.getNricEnable(MainActivity.this));
        // The NRIC dialog opens only when the feature is enabled, the user is not verified, the
        // last country is "sg" and the detected country is not "sg".
        if (DefaultConfig.getNricEnable(MainActivity.this) && !UserData.getNRICVerified(this) &&
                UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg") && !Config.detectedCountry.equalsIgnoreCase("sg")) {
            mainContentFragment.showInputNRICDialog();
        }
    }

    /**
     * Same channel choice as the five-argument overload, with no premium date. Here buy_premium
     * opens the billing purchase flow, share_cchannel shares the current channel, and
     * grantpremium_prompt shows nothing.
     */
    private void routingChannel(ArrayList<ITVChannel> channels, String channelName,
                                String playlist_url, String type) {
        MainContentFragment mainContentFragment;
        Log.d("Instant TV", " RoutingChannel 1 ");
        if (!channelName.equals("")) {
            Log.d("Instant TV", " RoutingChannel 2 ");
            mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
            mainContentFragment.setCategories(UserData.getCategoryIndex(this));
            ITVChannel channel = InstantTV.instance().getChannelByName(channelName);
            if (channel != null) {
                mainContentFragment.setChannels(channel, UserData.getCategoryIndex(this));
            } else {
                mainContentFragment.setChannels(channels.get(0), UserData.getCategoryIndex(this));
            }
            mainContentFragment.setTimeline();
            mainContentFragment.initVideoPlayer();
        } else {
            Log.d("Instant TV", " RoutingChannel 3 ");
            boolean isFirstTime = UserData.getAppOpenFirstTime(this);
            if (isFirstTime) {
                UserData.setAppOpenFirstTime(this, false);
                mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
                mainContentFragment.setCategories();
                mainContentFragment.setTimeline();
                mainContentFragment.setChannels();
                mainContentFragment.initVideoPlayer();
                Log.d("Instant TV", " RoutingChannel 4 ");
            } else {
                Log.d("Instant TV", " RoutingChannel 5 ");
                boolean found = false;

                int channelNumberLast = UserData.getChannelLastOpen(this);
                for (ITVChannel channel : channels) {
                    if (channel.getNumber() == channelNumberLast) {
                        mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
                        mainContentFragment.setCategories(UserData.getCategoryIndex(this));
                        if (UserData.getAddChannelStatus(this)) {
                            mainContentFragment.setChannels(UserAddChannel.getChannels().get(UserAddChannel.getChannels().size() - 1), UserData.getCategoryIndex(this));
                            UserData.saveAddChannelStatus(this, false);
                        } else
                            mainContentFragment.setChannels(channel, UserData.getCategoryIndex(this));

                        mainContentFragment.setTimeline();
                        mainContentFragment.initVideoPlayer();
                        found = true;
                    }
                }
                if (!found) {
                    Log.d("Instant TV", " RoutingChannel 6 ");
                    mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
                    mainContentFragment.setCategories(UserData.getCategoryIndex(this));
                    if (channels.size() > 0) {
                        Log.d("Instant TV", " RoutingChannel  channels.get(0): " + channels.get(0));
                        mainContentFragment.setChannels(channels.get(0), 0);
                    } else {
                        Log.d("Instant TV", " RoutingChannel  channels.setChannels ");
                        mainContentFragment.setChannels();
                    }
                    mainContentFragment.setTimeline();
                    mainContentFragment.initVideoPlayer();
                }

            }
            UserData.setAppReload(this, false);
        }


        mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
        if (type.equalsIgnoreCase("playlist_prompt")) {
            mainContentFragment.showPromptPlaylist(playlist_url, channelName);
        } else if (type.equalsIgnoreCase("timestamp_prompt")) {
            mainContentFragment.showTimestampAlert();
        } else if (type.equalsIgnoreCase("buy_premium")) {
            ITVBilling.getInstance().purchase();
        } else if (type.equalsIgnoreCase("share_cchannel")) {
            mainContentFragment.share();
        }

        Log.d("Instant TV", " RoutingChannel 7 ");
        Log.d("Instant TV", " ------ !UserData.getNRICVerified(MainActivity.this)  " + !UserData.getNRICVerified(this));
        Log.d("Instant TV", " ------ Last open  " + UserData.getCountryLastOpen(this));
        Log.d("Instant TV", " ------ detected Country" + Config.detectedCountry.equalsIgnoreCase("sg"));
        Log.d("Instant TV", " ------ R " + DefaultConfig.getNricEnable(MainActivity.this));
        if (DefaultConfig.getNricEnable(MainActivity.this) && !UserData.getNRICVerified(this)
                && UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg") && !Config.detectedCountry.equalsIgnoreCase("sg")) {

            mainContentFragment.showInputNRICDialog();
        }
    }

    private void parseChannel(String channelName, String channelUrl, String channelNumber, String linkCountry) {
        // Country comes from the link if given; otherwise it is the default country on first open
        // and the saved last country later. Example: "" on a later open with last country "SG"
        // loads "SG".
        final String country = !linkCountry.equals("") ? linkCountry
                : UserData.getAppOpenFirstTime(this) ? DefaultConfig.getDefaultCountry(this) : UserData.getCountryLastOpen(this);
        final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        dialog.setMessage("Adding channel ...");
        // The dialog is dismissed in either loadYTChannels callback, after routing.
        dialog.show();


        ArrayList<ITVChannel> userChannels = UserAddChannel.getChannels();
        // Keeps the user channels that ChannelFilter accepts for this URL. An empty result means
        // the channel is new and gets added.
        List<ITVChannel> filteredList =
                Lists.newArrayList(Collections2.filter(userChannels,
                        new ChannelFilter(channelUrl)));

        if (filteredList.size() == 0) {
            // Numbers user channels from 1000 up: with two user channels the new one gets 1002.
            UserAddChannel.addChannel(this, channelName, channelUrl, UserAddChannel.getChannels().size() + 1000);
            if (InstantTV.instance().getChannels() != null)
                InstantTV.instance().getChannels().clear();
            InstantTV.instance().loadYTChannels(country.equals("") ? "" : country).subscribe(new Action1<ArrayList<ITVChannel>>() {
                @Override
                public void call(ArrayList<ITVChannel> channels) {
                    if (UserAddChannel.getChannels().size() > 0)
                        InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());

                    if (UserData.getAppOpenFirstTime(MainActivity.this)) {
                        UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                        // Unlike defaultChannel, the last country saved here is the chosen
                        // country, not the first loaded channel's.
                        UserData.saveCountryLastOpen(MainActivity.this, country);
                    }

                    if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg")
                            && (carrierCountryCode.equalsIgnoreCase("sg")
                            || UserData.getNRICVerified(MainActivity.this)
                            || Config.country_default.equalsIgnoreCase("sg")
                            || Config.detectedCountry.equalsIgnoreCase("sg"))) {
                        InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                    }

                    MainContentFragment mainContentFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
                    mainContentFragment.setCategories(UserData.getCategoryIndex(MainActivity.this));
                    mainContentFragment.setChannels(InstantTV.instance().getChannelByName(channelName), UserData.getCategoryIndex(MainActivity.this));
                    mainContentFragment.setTimeline();
                    mainContentFragment.initVideoPlayer();
                    // Plays the channel by its name after the reload and shows an alert naming it.
                    mainContentFragment.showAlert(channelName);
                    dialog.dismiss();
                }
            });

        } else {
            // For an existing channel, a toast is shown, the list is reloaded and routing uses no
            // name, so the last-open channel logic applies.
            Toast.makeText(this, "Cant add channel, you already have it.", Toast.LENGTH_SHORT).show();
            if (InstantTV.instance().getChannels() != null)
                InstantTV.instance().getChannels().clear();
            InstantTV.instance().loadYTChannels(country.equals("") ? "" : country).subscribe(new Action1<ArrayList<ITVChannel>>() {
                @Override
                public void call(ArrayList<ITVChannel> channels) {
                    if (UserAddChannel.getChannels().size() > 0)
                        InstantTV.instance().getChannels().addAll(UserAddChannel.getChannels());

                    if (UserData.getAppOpenFirstTime(MainActivity.this)) {
                        UserData.saveCountryFirstOpen(MainActivity.this, channels.size() > 0 ? channels.get(0).getCountryCode() : "sg");
                        UserData.saveCountryLastOpen(MainActivity.this, country);
                    }
                    // The local-channel test is split into four cases here. Only the first uses
                    // the chosen country itself, requiring both it and the carrier code to be
                    // "sg".
                    if (country.equalsIgnoreCase("sg") && carrierCountryCode.equalsIgnoreCase("sg")) {
                        InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                    } else if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg") && UserData.getNRICVerified(MainActivity.this)) {
                        InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());

                    } else if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg") && Config.country_default.equalsIgnoreCase("sg")) {
                        InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());

                    } else if (UserData.getCountryLastOpen(MainActivity.this).equalsIgnoreCase("sg") && Config.detectedCountry.equalsIgnoreCase("sg")) {
                        InstantTV.instance().getChannels().addAll(0, InstantTV.instance().getLocalChannels());
                    }
                    routingChannel(channels, "", "", "");
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Clears mStatusBar. These flags are not sticky, so Android shows the bars again on user
     * interaction until this runs again.
     */
    public void hideStatusbar() {
        mStatusBar = false;
        // Hide the navigation bar and the status bar.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fragment is absent until channels load, hence the null check. On regaining focus,
        // the fragment's spinner is closed.
        MainContentFragment fragment = (MainContentFragment) getFragmentManager().findFragmentByTag("main_content_fragment");
        if (fragment != null) {
            if (hasFocus) {
                fragment.closeSpinner();
            }
        }
    }


    /**
     * From API 11, recreate rebuilds the activity in place. Older versions finish it and start the
     * same intent. The overridePendingTransition(0, 0) calls around finish and start suppress the
     * transition animation.
     */
    private void recreateActivity() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MainActivity.this.recreate();
        } else {
            final Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }


    /**
     * With no data, both fields reset to "" so an old link is not acted on again. Uri.getQuery
     * returns the decoded query, so percent-escapes in the payload arrive decoded, and a null
     * query becomes "".
     */
    private void handleIntent(Intent i) {
        Uri uri = i.getData();
        if (uri == null) {
            resumedUri = "";
            dataUri = "";
        } else {
            resumedUri = uri.toString();
            dataUri = uri.getQuery() != null ? uri.getQuery() : "";
        }
    }

    /**
     * INVISIBLE hides the shield but keeps its layout space. The layout must contain
     * loading_shield or this call throws.
     */
    public void showShield(boolean show) {
        View shield = findViewById(R.id.loading_shield);
        shield.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

}
