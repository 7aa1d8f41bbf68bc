// Stand-in for Google Cast's SessionManager: no cast device is here, so there is no session
// until the cast button starts one with the stand-in device (see CastButtonFactory).
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<Entry<?>> entries = new ArrayList<Entry<?>>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        removeSessionManagerListener(listener, sessionClass);
        entries.add(new Entry<T>(listener, sessionClass));
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).listener == listener) entries.remove(i);
        }
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Starts a session with the stand-in device, unless one is already running. */
    void startStandInSession() {
        // Nothing here ever ends a session, so once one starts, getCurrentCastSession keeps
        // returning it. In Google Cast, a session ends when the device disconnects, and listeners
        // then get onSessionEnding and onSessionEnded.
        if (currentSession != null) return;
        String sessionId = "stand-in-session-" + (++sessionCount);
        CastSession session = new CastSession(sessionId);
        for (Entry<?> entry : new ArrayList<Entry<?>>(entries)) entry.starting(session);
        currentSession = session;
        for (Entry<?> entry : new ArrayList<Entry<?>>(entries)) entry.started(session, sessionId);
    }

    private static class Entry<T> {
        final SessionManagerListener<T> listener;
        final Class<T> sessionClass;

        Entry(SessionManagerListener<T> listener, Class<T> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }

        void starting(CastSession session) {
            if (sessionClass.isInstance(session)) listener.onSessionStarting(sessionClass.cast(session));
        }

        void started(CastSession session, String sessionId) {
            if (sessionClass.isInstance(session)) listener.onSessionStarted(sessionClass.cast(session), sessionId);
        }
    }
}
