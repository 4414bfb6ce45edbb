/*
 * Robolectric tests of Firebase token handling and in-app message clicks against a local
 * ShopServer. The token tests refresh the token through MyFirebaseInstanceIDService, then check
 * the "ah_firebase" preferences and the devices the server registered. The click tests deliver a
 * click carrying an action url and check which activity, chooser or toast follows.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.torsarel.janebi.fiebase.MyFirebaseInstanceIDService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FirebaseTest extends ShopTest {

    @Test
    public void refreshedTokenIsStoredRegisteredAndSentWithTheSiteInfo() throws Exception {
        // An empty private key is what the registration is expected to carry as private_key.
        GC.privateKey = "";
        FirebaseInstanceId.getInstance().setToken("token-a1");
        // The refresh stores the token under regId and registers it with the server. Registration
        // finishes asynchronously, hence the wait that follows.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        assertEquals("token-a1", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        waitFor("the device to be registered", () -> !server.devices().isEmpty());
        // The registration must send exactly these three fields.
        assertEquals(Map.of("reg_id", "token-a1", "device_model", Build.MODEL, "private_key", ""), server.devices().get(0));

        coldStart();
        // After a cold start the info request must carry the stored token as reg_id.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/info?") && r.contains("&reg_id=token-a1")));
    }

    @Test
    public void tokenIsNeitherStoredNorSentWhenTheSiteTurnsNotificationsOff() throws Exception {
        GC.privateKey = "";
        // The site's config turns notifications off, and the cold start that follows saves that
        // config.
        server.setConfig("firebase_notification", "false");
        coldStart();
        // A process that the splash has not loaded reads the config it saved.
        ((AppStarter) app).dynamicConfigXml = null;

        FirebaseInstanceId.getInstance().setToken("token-b2");
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The fixed sleep gives any background registration time to reach the server before the
        // test asserts that none did.
        Thread.sleep(500);
        assertNull(app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        assertTrue(server.devices().isEmpty());
    }

    @Test
    public void inAppClickOnASiteLinkOpensTheScreenTheSiteNames() throws Exception {
        // A site product link opens ProductPage with id 104. Its title comes from the campaign
        // name that click puts in the message.
        click(app.getString(R.string.site_address) + "product/104");
        Intent product = nextStarted();
        assertEquals(ProductPage.class.getName(), product.getComponent().getClassName());
        assertEquals("104", product.getStringExtra("uniqueId"));
        assertEquals("Summer sale", product.getStringExtra("productTitle"));
        // Exactly one activity is started by the click.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no home running, the site's home loads through the splash.
        click(app.getString(R.string.site_address));
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inAppClicksOnOtherLinksGoOutsideToAScreenOrNowhere() throws Exception {
        // Nothing listens at port 1 on loopback; the link only needs to resolve to the browser
        // registered below.
        String outside = "http://127.0.0.1:1/offer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Registering a handler for the view intent makes the click start a chooser that wraps an
        // intent aimed at that handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(outside)), browser);
        click(outside);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(outside, web.getDataString());
        assertEquals("org.example.browser", web.getComponent().getPackageName());

        click("MainActivity");
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
        // A screen opened by its class name must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShadowToast.reset();
        click("NoSuchScreen");
        // An unknown screen name shows the link_not_found toast exactly once.
        assertEquals(app.getString(R.string.link_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // An empty url starts no activity and shows no further toast, so the count stays at one.
        click("");
        waitFor("anything the click started", () -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private void coldStart() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Wraps the url in an Action of an InAppMessage whose campaign name is "Summer sale"; that
     * name is what the product test expects as the title.
     */
    private static void click(String url) {
        FirebaseInAppMessaging.getInstance().deliverClick(new InAppMessage(new CampaignMetadata("Summer sale")), new Action(url));
    }
}
