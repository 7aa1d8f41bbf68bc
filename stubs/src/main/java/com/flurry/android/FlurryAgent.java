// Stand-in for the Flurry analytics agent: logs what it gets with android.util.Log, sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d("Flurry", "setLogEnabled " + enabled);
    }

    /**
     * The API key and context are ignored and nothing starts; Flurry's init starts its agent with
     * that key.
     */
    public static void init(Context context, String apiKey) {
        Log.d("Flurry", "init");
    }

    public static void onStartSession(Context context) {
        Log.d("Flurry", "onStartSession");
    }

    /**
     * Only logs; Flurry records the event, and times a timed one until it is ended.
     */
    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        Log.d("Flurry", "logEvent " + eventName + " " + params + (timed ? " (timed)" : ""));
    }
}
