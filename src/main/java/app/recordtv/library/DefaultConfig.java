/*
 * Reads build-time settings from the app's resources. Each static getter returns the matching
 * boolean or string resource when given a context, and a fixed fallback when the context is null.
 * No state is kept, so every call reads Resources again.
 */
package app.recordtv.library;

import android.content.Context;
import android.content.res.Resources;

public class DefaultConfig {
    public static boolean isForceUpdateEnable(Context context) {
        if (null != context) {
            Resources res = context.getResources();
            return res.getBoolean(R.bool.force_update);
        }
        return false;
    }

    public static String getDefaultCountry(Context context) {
        // The "US" default only survives a null context; with a context, the resource value
        // replaces it.
        String defaultCountry = "US";
        if (null != context) {
            Resources res = context.getResources();
            defaultCountry = res.getString(R.string.default_country);
        }
        return defaultCountry;
    }

    public static boolean getNricEnable(Context context) {
        if (null != context) {
            Resources res = context.getResources();
            return res.getBoolean(R.bool.enable_nric);
        }
        return false;
    }

    public static String getAppId(Context context) {
        if (null != context) {
            Resources res = context.getResources();
            return res.getString(R.string.api_app_id);
        }
        return "";
    }

    public static String getBaseURl(Context context) {
        if (null != context) {
            Resources res = context.getResources();
            return res.getString(R.string.base_url);
        }
        // The hard-coded base URL is returned only for a null context; the other string getters
        // fall back to an empty string.
        return "http://api.instanttv.com";
    }

    public static String getConfigURL(Context context) {
        if (null != context) {
            Resources res = context.getResources();
            return res.getString(R.string.config_url);
        }
        return "";
    }

    public static boolean enableOverflowButton(Context context) {
        if (null != context) {
            Resources res = context.getResources();
            return res.getBoolean(R.bool.enable_overflow_button);
        }
        // Unlike the other boolean getters, a null context enables the overflow button instead of
        // disabling it.
        return true;
    }
}
