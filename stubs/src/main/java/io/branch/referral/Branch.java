// Stand-in for the Branch referral and deep-link service: no server; a session reports the
// incoming link's query parameters, there are no referral credits, and answers come on a later
// turn of the main looper.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Branch {
    private static Branch instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String identity;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) instance = new Branch();
        return instance;
    }

    /**
     * Branch's referring params also carry its own keys, such as +clicked_branch_link and
     * +is_first_session. Here they hold only the link's query pairs, so "?id=a%20b&x" gives
     * {"id":"a b"}: a pair with no '=' is dropped and a repeated key keeps its last value.
     */
    public void initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        final JSONObject params = queryParams(data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInitFinished(params, null);
            }
        });
    }

    /** The link's key=value query pairs (URL-decoded), or an empty object without a link. */
    private static JSONObject queryParams(Uri data) {
        JSONObject params = new JSONObject();
        String query = data == null ? null : data.getEncodedQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            try {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } catch (JSONException e) {
                // an empty key: left out
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Reports changed as true on every call, though credits stay 0.
     */
    public void loadRewards(final BranchReferralStateChangedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStateChanged(true, null);
            }
        });
    }

    /** No referral server, so no credits. */
    public int getCreditsForBucket(String bucket) {
        return 0;
    }

    public void redeemRewards(String bucket, int count, final BranchReferralStateChangedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(false, new BranchError("There are no referral credits to redeem."));
                }
            }
        });
    }

    public void setIdentity(String userId) {
        identity = userId;
    }

    public boolean isUserIdentified() {
        return identity != null;
    }
}
