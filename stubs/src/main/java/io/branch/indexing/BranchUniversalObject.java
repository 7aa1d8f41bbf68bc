// Stand-in for Branch's universal object: its "short URL" is a link in the app's own deep-link
// scheme (manifest meta-data "branch_uri_scheme"): "<scheme>://open?" + its metadata as
// URL-encoded key=value pairs, so opening the link brings the shared content.
package io.branch.indexing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    private final Map<String, String> metadata = new LinkedHashMap<String, String>();

    // Only the metadata goes into a link; the content fields are not kept.
    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 final Branch.BranchLinkCreateListener listener) {
        String scheme = uriScheme(context);
        final String link;
        final BranchError error;
        if (scheme == null) {
            link = null;
            error = new BranchError("No branch_uri_scheme meta-data in the app's manifest.");
        } else {
            StringBuilder sb = new StringBuilder(scheme).append("://open?");
            boolean first = true;
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                if (!first) sb.append('&');
                sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                first = false;
            }
            link = sb.toString();
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLinkCreate(link, error);
            }
        });
    }

    private static String uriScheme(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("branch_uri_scheme");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
