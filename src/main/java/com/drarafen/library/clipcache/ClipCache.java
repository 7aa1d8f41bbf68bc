package com.drarafen.library.clipcache;

import android.support.v4.util.LruCache;

import com.drarafen.library.sdk.model.ITVClip;

import java.util.ArrayList;

public class ClipCache {
    private LruCache<String, Entry> cache = new LruCache<String, Entry>(1024);
    final long expiryMillis = 60 * 60 * 1000;

    public ClipCache() {
        cache = new LruCache<String, Entry>(1024);
    }

    /**
     * Put an ArrayList into the cache
     *
     * @param channelUrl
     * @param clipsList
     */
    public void putClips(String channelUrl, ArrayList<ITVClip> clipsList) {
        // The insertion time is stored, not an expiry time; getClips adds expiryMillis when it
        // reads.
        long storedAt = System.currentTimeMillis();
        // Replaces any entry for the same URL. The LruCache holds at most 1024 channels and drops
        // the least recently used one beyond that.
        cache.put(channelUrl, new Entry(storedAt, clipsList));
    }

    /**
     * Get an ArrayList of clips for a specific channel
     *
     * @param channelUrl
     * @return the cached clips, or null if missing or expired
     */
    public ArrayList<ITVClip> getClips(String channelUrl) {
        long currentTimestamp = System.currentTimeMillis();
        ArrayList<ITVClip> clipsList = null;
        Entry entry = cache.get(channelUrl);
        if (entry != null) {
            long expires = entry.getTimestamp() + expiryMillis;

            // An entry is fresh for under one hour. Stored at t, a read at t + 3,600,000 ms is
            // already expired.
            if (expires > currentTimestamp) {
                clipsList = entry.getClips();
            } else {
                // Expired entries are only removed when read, so the next call for this URL also
                // returns null.
                cache.remove(channelUrl);
            }
        }
        return clipsList;
    }

    // Holds the ArrayList and the timestamp it was stored at
    class Entry {
        long timestamp = 0;
        ArrayList<ITVClip> clips;

        public Entry(long timestamp, ArrayList<ITVClip> clips) {
            this.timestamp = timestamp;
            this.clips = clips;
        }

        public ArrayList<ITVClip> getClips() {
            return clips;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
