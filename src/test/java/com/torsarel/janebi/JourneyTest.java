/*
 * Base class for tests that enter the app through the splash, deep links and notifications. It
 * clears the sign-in and basket fields of GC before and after every test. Its helpers build site
 * links, run the splash, register a browser activity for http links, and check which screen or
 * outside link an intent opens.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launches, links and the screens they open. */
public abstract class JourneyTest extends ShopTest {

    /**
     * Running both before and after each test keeps GC's static fields, which outlive a single
     * test, from carrying a sign-in or basket into the next one.
     */
    @Before
    @After
    public void signedOut() {
        GC.signIn = false;
        GC.privateKey = "";
        GC.userNickName = "";
        GC.basketSession = "";
        GC.basketCount = 0;
        GC.databaseUpdateStatus = false;
    }

    protected String site(String path) {
        return app.getString(R.string.site_address) + path;
    }

    /**
     * setup() takes the splash through create, start and resume, so its lifecycle start has
     * already run when this returns.
     */
    protected ActivityController<SplashActivity> splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    protected Intent deepLink(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** A browser for http links, so that urlChooser has a target. */
    protected void addBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // Implicit startActivity adds CATEGORY_DEFAULT, so the filter needs that category along
        // with the http scheme to match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** The link that an outside-app chooser was opened for. */
    protected static String chosenLink(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    protected static void assertScreen(Class<?> screen, Intent started) {
        // Compares the class name of the intent's explicit component; an implicit intent has no
        // component, so it fails here with a NullPointerException.
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
