/*
 * Application base class that exposes its single instance statically, so other code can reach it.
 * It keeps an app status flag and two asset typefaces that are created on demand, with file names
 * that default to string resources. It also sends analytics through a tracker built on first use
 * from a tracking id in preferences. Screen and event tracking do nothing until that id exists.
 */
package com.torsarel.janebi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * The application: keeps the app status, the asset font names and their typefaces, and hands
 * screen views and events to the analytics tracker.
 */
public class AppTrackerStarter extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the application is created.
     */
    private static AppTrackerStarter mInstance;
    /**
     * Stays false until setAppStatus(true) is called; GC.gotoHome reads it to choose between
     * MainActivity and SplashActivity.
     */
    private boolean appStatus = false;
    private String fontName1 = "";
    private String fontName2 = "";
    public Typeface font1;
    public Typeface font2;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // font1 is loaded eagerly at startup, while font2 waits for its first getFont2 call.
        font1 = getFont1();
    }

    public static synchronized AppTrackerStarter getInstance() {
        return mInstance;
    }

    public boolean getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(boolean appStatus) {
        this.appStatus = appStatus;
    }

    public String getFontName1() {
        return fontName1;
    }

    public void setFontName1(String fontName1) {
        this.fontName1 = fontName1;
    }

    public String getFontName2() {
        return fontName2;
    }

    public void setFontName2(String fontName2) {
        this.fontName2 = fontName2;
    }

    /**
     * Creates the typeface only once. If a name was set earlier, that name is used; otherwise the
     * fontName1 string resource is used, so the name "x.ttf" loads assets/fonts/x.ttf. Because
     * onCreate already calls this, a later setFontName1 does not reload font1.
     */
    public Typeface getFont1() {
        if (font1 == null) {
            if (fontName1.isEmpty())
                fontName1 = getString(R.string.fontName1);
            font1 = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", fontName1));
        }
        return font1;
    }

    /**
     * Works like getFont1, but nothing calls it at startup, so setFontName2 still takes effect up
     * to the first call.
     */
    public Typeface getFont2() {
        if (font2 == null) {
            if (fontName2.isEmpty())
                fontName2 = getString(R.string.fontName2);
            font2 = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", fontName2));
        }
        return font2;
    }

    /**
     * The tracker for the "ga_trackingId" the splash saved from the config; null until one is saved.
     */
    private synchronized Tracker getGoogleAnalyticsTracker() {
        // A missing id leaves mTracker null and uncached, so every tracking call reads preferences
        // again until an id appears.
        if (mTracker == null) {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);
            String trackingId = sharedPref.getString("ga_trackingId", null);
            if (trackingId != null)
                mTracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
        }
        return mTracker;
    }

    public void trackScreenView(String screenName) {
        Tracker tracker = getGoogleAnalyticsTracker();
        if (tracker == null)
            return;
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        Tracker tracker = getGoogleAnalyticsTracker();
        if (tracker == null)
            return;
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
