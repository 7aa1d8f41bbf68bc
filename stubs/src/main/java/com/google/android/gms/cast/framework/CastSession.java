// Stand-in for Google Cast's CastSession: connected to a plain stand-in device that echoes each
// message sent on a namespace back to that namespace's callback (posted on the main looper).
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession {
    private final String sessionId;
    /**
     * Always the same fixed device; a real CastSession reports the receiver device the user chose.
     */
    private final CastDevice device = new CastDevice("Stand-in cast device");
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<String, Cast.MessageReceivedCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    CastSession(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Nothing checks that a session is connected; registering on a namespace again replaces the
     * earlier callback.
     */
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        callbacks.remove(namespace);
    }

    /**
     * Nothing leaves the app: the message is posted back to this session's own callback for the
     * namespace, looked up when the post runs, so a callback removed by then gets nothing. The
     * real sendMessage sends to the receiver app and returns a PendingResult.
     */
    public void sendMessage(final String namespace, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Cast.MessageReceivedCallback callback = callbacks.get(namespace);
                if (callback != null) callback.onMessageReceived(device, namespace, message);
            }
        });
    }

    @Override
    public String toString() {
        return "CastSession " + sessionId + " with " + device;
    }
}
