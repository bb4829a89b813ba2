package com.galletix.teachmeanatomy;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;

/**
 * The application: keeps the application context for code without one, and opens Realm so that
 * every Realm.getDefaultInstance() works.
 */
public class TeachMeAnatomy extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Realm.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
