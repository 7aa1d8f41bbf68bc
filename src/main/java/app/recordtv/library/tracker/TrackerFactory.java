/*
 * Holds one process-wide ITracker in a static field. initTracker stores it only when the
 * Application is non-null, getTracker returns it, and clear destroys it and drops it.
 */
package app.recordtv.library.tracker;

import android.app.Application;

public class TrackerFactory {
    private static ITracker tracker;

    public TrackerFactory() {
    }

    public static void initTracker(ITracker newTracker, Application application) {
        if (application != null)
            tracker = newTracker;
    }

    /**
     * Throws if initTracker has never stored a tracker, or if clear has run since.
     */
    public static ITracker getTracker() {
        if (tracker == null)
            throw new RuntimeException("Tracker is null");
        return tracker;
    }

    public static void clear() {
        if (tracker != null)
            tracker.destroy();
        tracker = null;
    }

}
