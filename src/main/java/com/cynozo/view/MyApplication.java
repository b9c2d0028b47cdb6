package com.cynozo.view;

import android.app.Application;

/**
 * The application: holds the instance the screens reach through getInstance().
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
