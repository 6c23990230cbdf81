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

    public static String getIdUrl() {
        return "https://api.example/stave_app/opern_miniapp/getid";
    }
}
