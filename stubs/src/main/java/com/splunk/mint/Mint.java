// Stand-in for Splunk Mint crash reporting: logs what it gets with android.util.Log, sends nothing.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public final class Mint {
    private Mint() {
    }

    public static void setApplicationEnvironment(String environment) {
        Log.d("Mint", "environment " + environment);
    }

    public static void initAndStartSession(Application application, String apiKey) {
        Log.d("Mint", "initAndStartSession");
    }

    public static void enableLogging(boolean enabled) {
        Log.d("Mint", "enableLogging " + enabled);
    }

    public static void addExtraData(String key, String value) {
        Log.d("Mint", "extra " + key + " = " + value);
    }
}
