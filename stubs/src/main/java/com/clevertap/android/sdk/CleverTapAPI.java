// Stand-in for the CleverTap analytics API: one shared instance whose events are logged with
// android.util.Log and sent nowhere.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.Map;

public class CleverTapAPI {
    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();

    private CleverTapAPI() {
    }

    /**
     * Ignores the context and never throws either declared exception; CleverTap builds its
     * instance from the account meta-data in the app's manifest.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) instance = new CleverTapAPI();
        return instance;
    }

    public static class EventHandler {
        EventHandler() {
        }

        /**
         * Only writes the event name and properties to the debug log; CleverTap queues the event
         * to send to its servers.
         */
        public void push(String eventName, Map<String, Object> props) {
            Log.d("CleverTap", "event " + eventName + " " + props);
        }
    }
}
