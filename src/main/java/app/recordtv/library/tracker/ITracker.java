/*
 * Contract for an analytics tracker: init receives the Application, destroy ends it, and each
 * other method records one user action described by plain strings.
 */
package app.recordtv.library.tracker;

import android.app.Application;

public interface ITracker {
    void init(Application application);

    void destroy();

    void addPlaylistBehaviour(String playlist);

    void addChannelBehaviour(String country, String category);

    void shareChannelBehaviour(String source);

    void selectCountryBehaviour(String country);
    void editChannelBehaviour(String switch_on, String switch_off);
    void selectChannelBehaviour(String channel);

}
