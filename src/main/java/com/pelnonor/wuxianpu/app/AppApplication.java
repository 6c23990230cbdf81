/*
 * Stores the application as the shared context before analytics starts, so later singletons can
 * read it on each launch.
 */
package com.pelnonor.wuxianpu.app;

import android.app.Application;

import com.pelnonor.wuxianpu.share.AnalyticsHelper;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setContext(this);
        AnalyticsHelper.initSensors(this);
    }
}
