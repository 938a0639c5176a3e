/*
 * Installs MultiDex when the base context attaches and again in onCreate, publishes the
 * application context through a static field, then calls DatabaseHelper.hasInstance.
 */
package com.selrivio.threemenmorrisnew;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.selrivio.threemenmorrisnew.common.DatabaseHelper;

public class SelriVioApplication extends Application {

    /**
     * Stays null until onCreate assigns it, so code reading it earlier gets null.
     */
    public static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        MultiDex.install(this);
        DatabaseHelper.hasInstance();
    }
}
