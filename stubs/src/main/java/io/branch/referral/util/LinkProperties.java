// Stand-in for Branch's link properties: chainable, and kept nowhere (the stand-in links do not use it).
package io.branch.referral.util;

public class LinkProperties {
    public LinkProperties setChannel(String channel) {
        return this;
    }

    public LinkProperties setFeature(String feature) {
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        return this;
    }
}
