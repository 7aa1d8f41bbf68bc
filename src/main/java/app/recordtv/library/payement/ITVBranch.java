/*
 * Wraps the Branch deep-linking SDK in one lazily created shared object. init fetches the Branch
 * instance, and every other method except redeemRewards uses it, so init must run first.
 * startSession opens a session for an incoming URI and hands the referring parameters to a
 * Listener as a Referral. loadReward and redeemRewards read and spend credits in the "Referring
 * Count" bucket. generateShortURL turns a Property into a BranchUniversalObject carrying channel
 * metadata and returns a short link through a URLGenerateListener.
 */
package app.recordtv.library.payement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.recordtv.library.controllers.Config;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.models.Referral;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class ITVBranch {

    /**
     * Created on the first getInstance call and reused afterwards, so the Branch reference and
     * session listener are shared by all callers.
     */
    static ITVBranch itvBranch;


    public static ITVBranch getInstance() {

        if (itvBranch == null) {
            itvBranch = new ITVBranch();
        }

        return itvBranch;
    }

    private ITVBranch() {

    }

    Branch branch;
    /**
     * Replaced on every startSession call; the session callback reads this field, so a newer call
     * redirects pending results.
     */
    Listener itvlistener;


    public void init(Application application) {
        branch = Branch.getAutoInstance(application);
    }


    /**
     * The result arrives asynchronously. With no error and null parameters, no listener method is
     * called.
     */
    public void startSession(final Activity activity, Uri data, Listener listener) {
        itvlistener = listener;
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                Log.e("", "startSession onInitFinished");
                // On failure the device's unique ID is set as the Branch identity before the error
                // is reported; the success path does not set an identity. Neither branch runs when
                // no listener is stored.
                if (error != null && itvlistener != null) {
                    Log.e("", "startSession itvlistener 1");
                    branch.setIdentity(Helper.getUniqueID(activity));
                    itvlistener.onError(new Exception(error.getMessage()));
                } else if (referringParams != null && itvlistener != null) {
                    Log.e("", "startSession jsonObject  " + referringParams);
                    itvlistener.onInit(new Referral(referringParams));
                }
            }
        }, data, activity);

    }


    public interface Listener {
        public void onInit(Referral referral);

        public void onError(Exception exception);
    }


    public void loadReward(final RewardListener rewardListener) {


        branch.loadRewards(new Branch.BranchReferralStateChangedListener() {
            @Override
            public void onStateChanged(boolean changed, BranchError branchError) {
                if (rewardListener != null) {

                    if (branchError != null) {
                        rewardListener.onLoadError(new Exception(branchError.getMessage()));
                    } else {
                        // The bucket name has to match the one used in redeemRewards, or loaded
                        // and redeemed credits refer to different balances.
                        int credits = branch.getCreditsForBucket("Referring Count");
                        rewardListener.onLoadSuccess(credits);
                    }
                }
            }
        });
    }

    public void redeemRewards(int referralsConverted, final RewardListener rewardListener) {

        // Uses the static Branch.getInstance() instead of the field, so this relies on Branch
        // having been initialised elsewhere, not on init.
        Branch.getInstance().redeemRewards("Referring Count", referralsConverted, new Branch.BranchReferralStateChangedListener() {
            @Override
            public void onStateChanged(boolean b, BranchError branchError) {
                if (rewardListener != null) {
                    // A false change flag is treated as a failure as well. On success the listener
                    // gets 0, not the remaining balance.
                    if (branchError != null || !b) {
                        rewardListener.onLoadError(new Exception(branchError.getMessage()));
                    } else {
                        rewardListener.onLoadSuccess(0);
                    }
                }
            }
        });
    }


    public void generateShortURL(Context context, Property property, final URLGenerateListener urlGenerateListener) {
        // Every generated link uses the same channel, feature and desktop fallback parameter; only
        // the content metadata varies with the Property.
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "http://example.com/home");
        BranchUniversalObject branchUniversalObject = createBranchUniversal(property);

        // Link creation is asynchronous; the URL or error reaches the listener later, and nothing
        // is reported if the listener is null.
        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (urlGenerateListener != null) {
                    if (error != null) {
                        urlGenerateListener.onUrlGenerateError(new Exception(error.getMessage()));
                    } else {
                        urlGenerateListener.onUrlGenerate(url);
                    }
                }
            }
        });
    }

    public interface URLGenerateListener {

        public void onUrlGenerate(String url);
        public void onUrlGenerateError(Exception exception);

    }





    /**
     * The canonical identifier is the same "open" for every link, so links are told apart only by
     * their metadata.
     */
    private BranchUniversalObject createBranchUniversal(Property property) {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("open")
                .setTitle(property.getTitle())
                .setContentDescription(property.getDescription())
                .setContentImageUrl(property.getImageUrl())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
        // Stores an epoch-millisecond deadline as text: with a configured expiry of 60 minutes and
        // a current time of 1,000,000 ms, the value is "4600000" (1,000,000 + 60 × 60,000).
        branchUniversalObject.addContentMetadata("time_stamp", "" +
                DateTime.now().plusMinutes(Config.referral_link_expiry_based_on_creation_time_in_minutes).getMillis());
        branchUniversalObject.addContentMetadata("utm_source", "in_app_sharing");
        branchUniversalObject.addContentMetadata("utm_medium", "organic_sharing");
        branchUniversalObject.addContentMetadata("utm_campaign", "no_campaign");
        // Int fields are concatenated into strings, so an unset channelNumber or categoryId is
        // sent as "0".
        branchUniversalObject.addContentMetadata("channel_number", "" + property.getChannelNumber());
        branchUniversalObject.addContentMetadata("channel_name", property.getChannelName());
        // The channel name is sent twice, as channel_name and as utm_content.
        branchUniversalObject.addContentMetadata("utm_content", property.getChannelName());
        branchUniversalObject.addContentMetadata("playlist_url", property.getPlaylistUrl());
        branchUniversalObject.addContentMetadata("channel_url", property.getChannelUrl());
        branchUniversalObject.addContentMetadata("category_id", "" + property.getCategoryId());
        branchUniversalObject.addContentMetadata("country", property.getCountry());

        return branchUniversalObject;
    }

    public interface RewardListener {
        void onLoadSuccess(int coins);

        void onLoadError(Exception branchError);
    }


    /**
     * Fluent holder for link content: each setter returns this so calls chain, and fields never
     * set stay null or 0 when read by createBranchUniversal.
     */
    public static class Property {

        private String description;
        private String title;
        private String imageUrl;
        private int channelNumber;
        private String channelName;
        private String playlistUrl;
        private String channelUrl;
        private String country;
        private int categoryId;

        public String getDescription() {
            return description;
        }

        public Property setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Property setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Property setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Property setChannelNumber(int channelNumber) {
            this.channelNumber = channelNumber;
            return this;
        }

        public Property setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Property setPlaylistUrl(String playlistUrl) {
            this.playlistUrl = playlistUrl;
            return this;
        }

        public Property setChannelUrl(String channelUrl) {
            this.channelUrl = channelUrl;
            return this;
        }

        public Property setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Property setCountry(String country) {
            this.country = country;
            return this;
        }

        public int getCategoryId() {
            return categoryId;
        }


        public String getChannelName() {
            return channelName;
        }

        public int getChannelNumber() {
            return channelNumber;
        }

        public String getChannelUrl() {
            return channelUrl;
        }

        public String getCountry() {
            return country;
        }


        public String getPlaylistUrl() {
            return playlistUrl;
        }

        /**
         * Lists all nine fields for logging; unset strings print as null.
         */
        @Override
        public String toString() {
            return "Property{" +
                    "categoryId=" + categoryId +
                    ", channelNumber=" + channelNumber +
                    ", playlistUrl='" + playlistUrl + '\'' +
                    ", channelUrl='" + channelUrl + '\'' +
                    ", country='" + country + '\'' +
                    ", channelName='" + channelName + '\'' +
                    ", title='" + title + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

}
