package com.dorteren.spiderman;

import android.app.Application;

/**
 * The application. It keeps itself in a static field so that helpers without a Context can reach
 * the application context.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
