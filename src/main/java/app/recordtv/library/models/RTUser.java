/*
 * Tracks whether one user counts as a subscriber by combining a boolean kept in the "User"
 * preferences file with a premium end date read from a JSON info object. isSubscriber checks the
 * stored flag first and falls back to the "paid_premium_ends_at" date under the "user" key.
 * setIsSubscriber writes the flag and broadcasts a notification only when the requested value
 * differs from the computed state. A static slot holds the process-wide current user.
 */
package app.recordtv.library.models;

import android.content.Context;
import android.util.Log;

import app.recordtv.library.helpers.PreferencesValue;
import app.recordtv.library.helpers.Utils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class RTUser {

    /**
     * Shared current user; stays null until setCurrentUser is called.
     */
    private static RTUser sCurrentUser;
    private final PreferencesValue<Boolean> mIsSubscriber;
    private Context mContext;
    private JSONObject mInfo;
    public static final String SUBSCRIPTION_STATE_CHANGED_NOTIFICATION = "SubscriptionStateChanged";
    public static void setCurrentUser(final RTUser user) {
        sCurrentUser = user;
    }

    public static RTUser currentUser() {
        return sCurrentUser;
    }
    public RTUser(Context context) {
        mContext = context.getApplicationContext();
        mIsSubscriber = PreferencesValue.boolValue(
                context.getSharedPreferences("User", Context.MODE_PRIVATE), "RTRebircsbus");

    }
    public boolean isSubscriber() {
        // A stored true wins without looking at any date; a stored false or a missing key falls
        // through to the date check.
        if (mIsSubscriber.getValue(false)) {
            return true;
        }
        JSONObject user = getUserInfo();
        if (user != null) {
            String premiumEndDate = user.optString("paid_premium_ends_at", null);
            if (premiumEndDate != null) {
                try {
                    Date endDate = Utils.parseDefaultDate(premiumEndDate);
                    // Subscribed only while the end date is strictly later than now; a parse
                    // failure is logged and the method ends with false.
                    return endDate.after(new Date());
                } catch (ParseException e) {
                    Log.e("ERROR PARSING PREMIUM", e.getMessage());
                }
            }
        }
        return false;
    }

    private JSONObject getUserInfo() {
        if (mInfo != null) {
            return mInfo.optJSONObject("user");
        }
        return null;
    }

    public void setIsSubscriber(final boolean isSubscriber, Context context) {
        // Compares against the computed state, so a repeated call with the same value neither
        // writes nor broadcasts.
        if (isSubscriber != isSubscriber()) {
            mIsSubscriber.setValue(isSubscriber);
            Utils.sendBroadcastNotification(SUBSCRIPTION_STATE_CHANGED_NOTIFICATION, context);
        }
    }
}
