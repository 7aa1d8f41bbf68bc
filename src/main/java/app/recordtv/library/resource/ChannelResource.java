/*
 * Keeps a static, process-wide map from lower-cased channel names to drawable resource ids so each
 * channel can have its own loading spinner. Lookups fall back to a default loading drawable for
 * empty or unknown names.
 */
package app.recordtv.library.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import app.recordtv.library.R;

import java.util.HashMap;
import java.util.Map;

public class ChannelResource {

    /**
     * Keys are always stored lower-cased, which makes both registration and lookup
     * case-insensitive.
     */
    static private Map<String, Integer> map = new HashMap<>();

    public static Drawable getSpinnerForChannel(Context context, String channel) {
        Log.e("", "channelName " + channel);
        Drawable drawable = null;
        // A null or empty name, or one with no registered id, skips the lookup and ends at the
        // default below.
        if (!TextUtils.isEmpty(channel) && map.get(channel.toLowerCase()) != null) {
            int id = map.get(channel.toLowerCase());
            drawable = context.getResources().getDrawable(id);
        }
        Log.e("", "drawable " + drawable);
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.loading_rot);
        }
        return drawable;
    }

    public static void setSpinnerResource(String channel, int resourceid) {
        if (!TextUtils.isEmpty(channel)) {
            // A repeated name overwrites the earlier id; empty names are ignored.
            map.put(channel.toLowerCase(), resourceid);
        }
    }


    public static void clear() {
        // After clearing, every lookup returns the default spinner until names are registered
        // again.
        map.clear();
    }

}
