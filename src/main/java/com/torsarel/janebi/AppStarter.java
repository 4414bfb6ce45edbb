/*
 * Builds the session-wide setup when the process starts: it opens the database and publishes it as
 * GC.db, copies the JSON timeout and the default category view type from resources into GC, and
 * records the screen width in pixels and in dp. It also reads the installed version name and
 * registers the in-app messaging click listener.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.torsarel.janebi.fiebase.InAppMessagingClickListener;
import com.torsarel.janebi.items.ShippingInfoItem;

/**
 * Sets up the shared state every screen restores in initialVaribales, and keeps what the splash
 * loads for the session: database, config and menu XML, shop info and the phone page.
 */
public class AppStarter extends AppTrackerStarter {

    /**
     * Set once in onCreate, so getAppContext returns null if it is called before the application
     * is created.
     */
    private static Context appContext;
    public DBHelper appDB;
    public boolean needGetDeviceModel = false;
    public String categoryViewStatus = "";
    public String phonePageId = "";
    public ShippingInfoItem shippingInfoItem = new ShippingInfoItem();
    public String dynamicMenuXml = null;
    public String dynamicConfigXml = null;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        // Must run first: the parent sets the shared instance and loads font1 before any of the
        // setup below.
        super.onCreate();
        appContext = getApplicationContext();

        appDB = new DBHelper(this);
        GC.db = appDB;
        GC.jsonGetTimeOut = getResources().getInteger(R.integer.json_get_timeout);
        GC.categoryViewStatus = getResources().getInteger(R.integer.category_product_type_default);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        GC.screenWidth = metrics.widthPixels;
        GC.screenWidthInDIP = GC.pxToDp(GC.screenWidth);
        // If the version lookup fails, GC.appVersion keeps whatever value it held before.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            GC.appVersion = info.versionName;
        } catch (Exception e) {
        }

        FirebaseInAppMessaging.getInstance().addClickListener(new InAppMessagingClickListener());
    }
}
