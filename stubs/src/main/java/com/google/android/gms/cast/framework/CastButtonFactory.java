// Stand-in for Google Cast's CastButtonFactory: a click on the bound button starts a session
// with the stand-in device through the shared CastContext's SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastContext.getSharedInstance(context).getSessionManager().startStandInSession();
            }
        });
    }
}
