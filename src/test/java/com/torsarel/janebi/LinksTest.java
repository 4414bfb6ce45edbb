/*
 * Checks how a link reaches a screen: through a notification extra or a VIEW deep link handed to
 * the splash, with the app running or not, and through links in HTML text. Site links are resolved
 * by asking the site, then open ProductPage, CategoryProducts or MainActivity with the resolved
 * extras. Download pages and static files go to an outside chooser.
 */
package com.torsarel.janebi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LinksTest extends JourneyTest {

    private static String shown(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.opened_for_text)).getText().toString();
    }

    @Test
    public void aRunningAppOpensTheScreenALinkResolvesTo() throws Exception {
        // The browser gives the chooser for outside links a target, and building a home first
        // makes the app count as running.
        addBrowser();
        Robolectric.buildActivity(MainActivity.class).setup();

        // The notification also carries message_id "m7", which is reported to the server once the
        // link is opened.
        ActivityController<SplashActivity> notified = splash(new Intent().putExtra("notificationUrl", site("product/104")).putExtra("message_id", "m7"));
        assertTrue(notified.get().isFinishing());
        Intent product = nextStarted();
        assertScreen(ProductPage.class, product);
        assertEquals("104", product.getStringExtra("uniqueId"));
        // The product title comes from the site's answer, not from the link.
        assertEquals("Wireless earbuds", product.getStringExtra("productTitle"));
        assertTrue(shown(Robolectric.buildActivity(ProductPage.class, product).setup().get()).contains("Wireless earbuds"));
        waitFor("the notification report", () -> server.notifications().contains("m7"));

        // A link as written in HTML, its query escaped.
        ActivityController<SplashActivity> linked = splash(deepLink(site("page/11?a=1&amp;b=2")));
        Intent category = nextStarted();
        assertScreen(CategoryProducts.class, category);
        assertEquals("11", category.getStringExtra("pageId"));
        assertEquals("Cases", category.getStringExtra("pageTitle"));
        assertEquals("yes", category.getStringExtra("isCategory"));
        // The escaped "&amp;" is unescaped before the request and "page2api=1" is appended, so
        // "page/11?a=1&amp;b=2" is requested as "/page/11?a=1&b=2&page2api=1".
        assertTrue(server.requests().contains("GET /page/11?a=1&b=2&page2api=1"));
        assertTrue(linked.get().isFinishing());
        assertTrue(shown(Robolectric.buildActivity(CategoryProducts.class, category).setup().get()).contains("Cases"));

        // Home links bring the running home to the front.
        splash(new Intent().putExtra("notificationUrl", site("")));
        Intent home = nextStarted();
        assertScreen(MainActivity.class, home);
        // Both flags are checked through a mask, so any other flags on the intent don't matter.
        int front = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(front, home.getFlags() & front);
        ActivityController<SplashActivity> homeLink = splash(deepLink(site("")));
        home = nextStarted();
        assertScreen(MainActivity.class, home);
        assertEquals(front, home.getFlags() & front);
        assertTrue(homeLink.get().isFinishing());

        // Download pages and static files are not app screens, so they go to the outside chooser.
        splash(deepLink(site("download")));
        assertEquals(site("download"), chosenLink(nextStarted()));
        splash(deepLink(site("static/banners/1.png")));
        assertEquals(site("static/banners/1.png"), chosenLink(nextStarted()));
        // Only the first notification had a message_id, so "m7" is the only report.
        assertEquals(List.of("m7"), server.notifications());

        // A plain launch while the home runs finishes the splash and, after a second of looper
        // time, starts nothing.
        ActivityController<SplashActivity> plain = splash(new Intent(Intent.ACTION_MAIN));
        assertTrue(plain.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onAColdStartAHomeLinkLoadsHome() throws Exception {
        // No home was built before this, so it is a cold start: the splash loads the home data and
        // passes the slider pictures in the intent.
        splash(deepLink(site("")));
        Intent home = nextStarted();
        assertScreen(MainActivity.class, home);
        assertNotNull(home.getSerializableExtra("sliderImages"));

        // Known as home only once the site resolved it.
        ActivityController<SplashActivity> pushed = splash(new Intent().putExtra("notificationUrl", site("?from=push")));
        // The query makes the URL differ from the plain home address, yet it still opens home,
        // with the banner pictures in the intent.
        home = nextStarted();
        assertScreen(MainActivity.class, home);
        assertNotNull(home.getSerializableExtra("bannerImages"));
        assertTrue(pushed.get().isFinishing());
    }

    @Test
    public void htmlTextSendsSiteLinksInAppAndOthersToTheWeb() throws Exception {
        addBrowser();
        TypefacedTextView text = new TypefacedTextView(Robolectric.buildActivity(MainActivity.class).setup().get());
        // setTextViewHTML turns each anchor into a clickable span; one points to a product page
        // and the other to a static picture.
        text.setTextViewHTML("<p>See <a href=\"" + site("product/103") + "\">the charger</a> or <a href=\""
                + site("static/slider/1.png") + "\">its picture</a></p>");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // The site link opens the product in the app, with its title looked up from the site.
        links[0].onClick(text);
        Intent product = nextStarted();
        assertScreen(ProductPage.class, product);
        assertEquals("103", product.getStringExtra("uniqueId"));
        assertEquals("Fast charger 25W", product.getStringExtra("productTitle"));
        links[1].onClick(text);
        assertEquals(site("static/slider/1.png"), chosenLink(nextStarted()));
    }
}
