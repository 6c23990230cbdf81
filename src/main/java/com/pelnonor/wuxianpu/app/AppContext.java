package com.pelnonor.wuxianpu.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application statically. It is null until AppApplication.onCreate runs.
 */
public class AppContext {

    private static Context appContext;

    public static Context getContext(){
        return appContext;
    }

    public static void setContext(Application application){
        appContext = application;
    }

    /**
     * The system property "wuxianpu.idUrl" points a run at another id server.
     */
    public static String getIdUrl() {
        return System.getProperty("wuxianpu.idUrl", "https://api.example/stave_app/opern_miniapp/getid");
    }
}
