// Stand-in for CleverTap's ActivityLifecycleCallback: a plain analytics stand-in that only logs.
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public final class ActivityLifecycleCallback {
    private ActivityLifecycleCallback() {
    }

    public static void register(Application application) {
        Log.d("CleverTap", "register " + application);
    }
}
