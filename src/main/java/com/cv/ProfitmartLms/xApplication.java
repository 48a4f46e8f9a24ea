/*
 * Application subclass whose onCreate fills static fields with the instance, an AppPreference, the
 * package name and the display metrics, and initialises the Facebook SDK; static getters expose
 * these values app-wide. Before onCreate has run, the getters return null, and getContext,
 * getWidth and getHeight throw NullPointerException.
 */
package com.cv.ProfitmartLms;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.facebook.FacebookSdk;

import utils.AppPreference;

public class xApplication extends Application {

    private static xApplication sInstance;
    private static AppPreference preference;
    private static String _mPackageName;
    private static DisplayMetrics displayMetrics;

    public static AppPreference getPreference() {
        return preference;
    }

    public static xApplication getInstance() {
        return sInstance;
    }

    public static String getPackage() {
        return _mPackageName;
    }

    /**
     * Returns the application context, which outlives any single activity.
     */
    public static Context getContext() {
        return sInstance.getApplicationContext();
    }


    private void setDisplayMetrics() {
        displayMetrics = getResources().getDisplayMetrics();
    }

    public static int getWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getHeight() {
        return displayMetrics.heightPixels;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        preference = new AppPreference(this);
        _mPackageName = getPackageName();
        FacebookSdk.sdkInitialize(this);
        // Metrics are read once here, so getWidth and getHeight return the values captured at
        // startup.
        setDisplayMetrics();
    }

    public static String getOS() {
        return "android";
    }
}
