package com.drarafen.recordtv;

import android.app.Application;

import app.recordtv.library.payement.ITVBilling;
import app.recordtv.library.payement.ITVBranch;
import app.recordtv.library.tracker.TrackerFactory;

import com.drarafen.recordtv.tracker.AllTracker;

/**
 * Starts billing, the referral service and usage tracking before any screen needs them.
 */
public class RecordTVApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ITVBilling.getInstance().init(this);
        ITVBranch.getInstance().init(this);
        TrackerFactory.initTracker(new AllTracker(), this);
        TrackerFactory.getTracker().init(this);
    }
}
