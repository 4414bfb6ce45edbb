/*
 * Covers what the splash does on a start. Errors send it to NoInternet, whose retry starts the
 * failing screen again. A version below the site's minimum ends at FailVersion, and a newer
 * version is offered from home. Later starts compare stored stamps to decide what to download
 * again, and a database upgrade keeps the sign-in and basket. The test server records each
 * request, so count() checks how often each API was called, and its settings change what the
 * splash sees.
 */
package com.torsarel.janebi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopsite.ShopServer;

public class LaunchTest extends JourneyTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens NoInternet with the error intent it was started with and presses retry; the returned
     * intent is whatever screen that retry starts.
     */
    private Intent retry(Intent error) throws Exception {
        Robolectric.buildActivity(NoInternet.class, error).setup().get().findViewById(R.id.again_try).performClick();
        return nextStarted();
    }

    /**
     * Matches by prefix, so a request with a query string also counts; "GET /api/pages?x" counts
     * under "GET /api/pages".
     */
    private long count(String request) {
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void startErrorsOpenNoInternetWhoseRetryStartsTheSenderAgain() throws Exception {
        // The key belongs to a user already deleted on the site, so the signed-in start is
        // refused.
        GC.privateKey = server.createUser("gone");
        server.deleteUser(GC.privateKey);
        splash(new Intent(Intent.ACTION_MAIN));
        Intent error = nextStarted();
        assertScreen(NoInternet.class, error);
        NoInternet deleted = Robolectric.buildActivity(NoInternet.class, error).setup().get();
        assertEquals(app.getString(R.string.account_deleted), text(deleted, R.id.error_text));
        // The refusal shows the code 401, written in Persian digits.
        assertEquals(app.getString(R.string.no_internet_error_code, "۴۰۱"), text(deleted, R.id.error_code_text));
        // Cleared so that the following starts run signed out.
        GC.privateKey = "";

        server.stop();
        splash(new Intent().putExtra("notificationUrl", site("product/104")));
        error = nextStarted();
        NoInternet offline = Robolectric.buildActivity(NoInternet.class, error).setup().get();
        assertEquals(app.getString(R.string.no_internet_connection), text(offline, R.id.error_text));
        // With the site unreachable there is no HTTP code, so the code line is hidden.
        assertEquals(View.GONE, offline.findViewById(R.id.error_code_text).getVisibility());
        Intent again = retry(error);
        assertScreen(SplashActivity.class, again);

        GC.basketSession = "demo-session";
        // BasketManage also fails on the stopped site; the retry from its NoInternet starts
        // BasketManage, not the splash.
        Robolectric.buildActivity(BasketManage.class).setup();
        assertScreen(BasketManage.class, retry(nextStarted()));

        // The site is back: the retried splash opens what the notification links to.
        server = ShopServer.start(server.port());
        // The restarted server listens on the old port, so the same site address reaches it, and
        // the retried splash intent, still holding its notification link, now opens the product.
        splash(again);
        Intent product = nextStarted();
        assertScreen(ProductPage.class, product);
        assertEquals("104", product.getStringExtra("uniqueId"));
    }

    @Test
    public void aVersionNoLongerServedOpensFailVersionWhoseButtonOpensTheStore() throws Exception {
        server.setMinVersion("99.0");
        splash(new Intent(Intent.ACTION_MAIN));
        Intent fail = nextStarted();
        assertScreen(FailVersion.class, fail);
        // Nothing opens over it.
        for (int i = 0; i < 100; i++) {
            // Both the looper's clock and real time move forward, 100 rounds of 20 ms each or
            // about two seconds, so posted callbacks and background answers get the chance to
            // start another screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        // The update button opens the store page for this package through its market URI.
        Robolectric.buildActivity(FailVersion.class, fail).setup().get().findViewById(R.id.update_button).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void anAvailableUpdateIsOfferedOnHomeAndAYesOpensTheStore() throws Exception {
        server.setLatestVersion("2.0");
        splash(new Intent(Intent.ACTION_MAIN));
        // Built from the splash's intent, the home sees the newer version and starts UpdateDialog
        // for a result.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        Intent offer = nextStarted();
        assertScreen(UpdateDialog.class, offer);
        // A result with needUpdate false starts nothing; only true opens the store.
        shadowOf(home).receiveResult(offer, Activity.RESULT_OK, new Intent().putExtra("needUpdate", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(home).receiveResult(offer, Activity.RESULT_OK, new Intent().putExtra("needUpdate", true));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        // The offered version code lives in a static GC field, which is cleared so that later
        // tests see no update.
        GC.updateVersionCode = 0;
    }

    @Test
    public void laterStartsCompareTheStoredStamps() throws Exception {
        // The info rows used below: row 13 reads "true" once the pages are saved, row 16 holds the
        // time zone and row 17 the page-update stamp.
        DBHelper db = ((AppStarter) app).appDB;
        splash(new Intent(Intent.ACTION_MAIN));
        assertScreen(MainActivity.class, nextStarted());
        waitFor("the pages to be saved", () -> "true".equals(db.getInfoData(13)));
        // Marks the stored state so that later starts show whether it was refreshed: a time zone
        // of "0" and an extra page 999 under parent "2102".
        db.updateInfo(16, "timeZone", "0");
        db.insertPage(999, "", "2102", 9, "0", "Old shelf", "Old shelf");

        // Nothing changed on the site: the stored menu, config, pages and time zone are kept.
        splash(new Intent(Intent.ACTION_MAIN));
        assertScreen(MainActivity.class, nextStarted());
        // The site has not changed, so nothing is refreshed and the marked time zone stays.
        assertEquals("0", db.getInfoData(16));

        // A new page changes the update, page and menu stamps.
        int shelf = server.addPage(10, "2102", "Covers");
        splash(new Intent(Intent.ACTION_MAIN));
        assertScreen(MainActivity.class, nextStarted());
        // Once the new page is in, the whole page set has been replaced. Page 999 is gone, the
        // time zone is the site's "3.5" again, and row 17 matches the server's page_update stamp.
        waitFor("the new pages", () -> db.getPageByID(String.valueOf(shelf)).size() == 1);
        assertTrue(db.getPageByID("999").isEmpty());
        assertEquals("3.5", db.getInfoData(16));
        assertEquals(server.stamp("page_update"), db.getInfoData(17));
        // Pages and menu were fetched only on the first and third starts, and config only on the
        // first.
        assertEquals(2, count("GET /api/pages"));
        assertEquals(2, count("GET /api/menu"));
        assertEquals(1, count("GET /api/config"));

        // A page download that fails is tried again on the next start, though its stamp is stored.
        int cases = server.addPage(10, "2102", "Cases");
        // The failed fetch is waited for by the page request count reaching 3, before the site
        // serves pages again.
        server.setPagesDown(true);
        splash(new Intent(Intent.ACTION_MAIN));
        assertScreen(MainActivity.class, nextStarted());
        waitFor("the failed page download", () -> count("GET /api/pages") == 3);
        server.setPagesDown(false);
        splash(new Intent(Intent.ACTION_MAIN));
        assertScreen(MainActivity.class, nextStarted());
        // The stamp from the failed start was stored, yet this start still fetches the pages and
        // saves the new "Cases" page.
        waitFor("the pages tried again", () -> db.getPageByID(String.valueOf(cases)).size() == 1);
    }

    @Test
    public void aNewDatabaseVersionKeepsTheSignInAndBasket() throws Exception {
        DBHelper db = ((AppStarter) app).appDB;
        splash(new Intent(Intent.ACTION_MAIN));
        assertScreen(MainActivity.class, nextStarted());
        String key = server.createUser("sara");
        // Info rows 9, 11, 12, 14, 15 and 18 hold the sign-in flag, key, nickname, basket session,
        // basket count and active address.
        db.updateInfo(9, "Signin", "1");
        db.updateInfo(11, "privatekey", key);
        db.updateInfo(12, "userNickName", "Sara");
        db.updateInfo(14, "basketSession", "demo-session");
        db.updateInfo(15, "basketCount", "3");
        db.updateInfo(18, "activeAddressId", "77");

        // What SQLiteOpenHelper runs when the app comes with a higher db_version.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals("", db.getInfoData(9));

        // The next start puts the sign-in, key, nickname, session and count back in both the rows
        // and GC. It leaves the active address empty and stores the current database version in
        // row 21.
        splash(new Intent(Intent.ACTION_MAIN));
        assertScreen(MainActivity.class, nextStarted());
        assertEquals("1", db.getInfoData(9));
        assertEquals(key, db.getInfoData(11));
        assertEquals("Sara", db.getInfoData(12));
        assertEquals("demo-session", db.getInfoData(14));
        assertEquals("3", db.getInfoData(15));
        assertEquals("", db.getInfoData(18));
        assertEquals(String.valueOf(db.getVersion()), db.getInfoData(21));
        assertTrue(GC.signIn);
        assertEquals(key, GC.privateKey);
        assertEquals(3, GC.basketCount);
    }
}
