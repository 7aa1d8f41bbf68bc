/*
 * Maps channel names to drawable resource ids in one process-wide static map; getResourceId falls
 * back to the loading_rot drawable for unmapped names.
 */
package app.recordtv.library;

import java.util.HashMap;
import java.util.Map;

public class ProgressManager {
    private static Map<String, Integer> map = new HashMap<>();

    public static int getResourceId(String channelName){
        return map.get(channelName) != null ? map.get(channelName) : R.drawable.loading_rot;
    }

    public static void setResource(String channelName, int resourceId){
        map.put(channelName, resourceId);
    }
}
