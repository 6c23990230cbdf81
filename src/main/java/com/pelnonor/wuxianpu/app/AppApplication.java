package com.pelnonor.wuxianpu.app;

import android.app.Application;

public class AppApplication extends Application {

    /**
     * This must run before anything calls AdManager.getInstance().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setContext(this);
    }
}
