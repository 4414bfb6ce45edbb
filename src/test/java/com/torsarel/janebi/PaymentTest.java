/*
 * Drives payment from the BankPostMethod summary to SuccessPayment against the test server, which
 * plays both the shop and the bank. Pay on delivery finishes at once. Online payment sends the
 * bank form page to a browser, or to a Custom Tabs browser when one is installed, and takes the
 * bank's redirect back as a new intent. CheckOut instead loads the bank in its own web view and
 * reads the result page through a JavaScript bridge. Each path is checked to empty the basket in
 * GC and the info rows on success and to keep it on cancel.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.customtabs.CustomTabsService;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class PaymentTest extends OrderFlowTest {

    /** BankPostMethod as RegisterOrder opens it for the signed-in user's first address, with the coupon typed. */
    private ActivityController<BankPostMethod> bankFor(int product, int count, String coupon) throws Exception {
        // A new user with one address whose receiver, Sara Karimi, the summary shows later.
        String key = server.createUser("nika");
        server.addAddress(key, "Sara", "Karimi", "1", "101");
        shopper(key, "nika", server.addBasketItem(null, product, count), 1);
        RegisterOrder order = orderFromBasket();
        // The order screen is ready once its three shipping options are listed; the coupon is
        // typed before continue so that it reaches the payment summary.
        waitFor("the shipping options", () -> RegisterOrderTest.options(order) == 3);
        ((android.widget.EditText) order.findViewById(R.id.coupon_code)).setText(coupon);
        order.findViewById(R.id.continue_buy).performClick();
        ActivityController<BankPostMethod> bank = Robolectric.buildActivity(BankPostMethod.class, next(BankPostMethod.class)).setup();
        // The payment methods have loaded once the progress view is hidden.
        waitFor("the payment methods", () -> !shown(bank.get(), R.id.payment_progress_view));
        return bank;
    }

    /**
     * Redirects are not followed, so a 3xx answer's Location header can be read. Reading the
     * header sends the request with any posted bytes, and getInputStream throws on an error
     * status, which fails the test.
     */
    private static String http(String url, String post, String[] location) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (post != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        // location is an out parameter: a one-element array that receives the Location header, or
        // null if there is none.
        if (location != null) location[0] = c.getHeaderField("Location");
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** What the browser does with the opened page: the bank's answer for the order in it, as an intent back to the app. */
    private Intent bankAnswers(String formPage, String result) throws Exception {
        String page = http(formPage, null, null);
        // The bank's form page carries the order's reference in a hidden ref field; the regex
        // takes its quoted value.
        Matcher ref = Pattern.compile("name=\"ref\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, ref.find());
        String[] location = new String[1];
        // With callback=app, the bank's answer is a redirect whose Location is parsed as an
        // intent: URI, the intent that would come back to the app from the browser.
        http("http://127.0.0.1:" + server.port() + "/bank/checkout", "callback=app&result=" + result + "&ref=" + ref.group(1), location);
        return Intent.parseUri(location[0], Intent.URI_INTENT_SCHEME);
    }

    @Test
    public void offlinePaymentShowsTheSummaryAndEndsInSuccess() throws Exception {
        // The shown lines add up: 120,000 items + 10,000 service + 10,800 tax + 15,000 post −
        // 12,000 coupon (10% of the items) = 143,800.
        BankPostMethod bank = bankFor(101, 1, "OFF10").get();
        String session = GC.basketSession;
        // Amounts show in Persian digits with thousands separators and the toman unit; the digits
        // in the coupon code are converted too.
        assertEquals("۱۲۰,۰۰۰ تومان", text(bank, R.id.item_payment));
        assertEquals("۱۰,۰۰۰ تومان", text(bank, R.id.service_payment));
        assertEquals("۱۰,۸۰۰ تومان", text(bank, R.id.tax_payment));
        assertEquals("۱۵,۰۰۰ تومان", text(bank, R.id.post_payment));
        assertEquals("۱۲,۰۰۰- تومان", text(bank, R.id.post_discount_price));
        assertEquals("Coupon OFF۱۰ (۱۰%)", text(bank, R.id.post_discount_title));
        assertEquals("۱۴۳,۸۰۰ تومان", text(bank, R.id.sum_payment));
        assertEquals("Sara Karimi", text(bank, R.id.txt_receiver));

        bank.findViewById(R.id.payment_button).performClick();
        // Paying before a method is chosen only shows the error toast.
        assertEquals(app.getString(R.string.payment_method_error), toast());
        bank.findViewById(R.id.llPaymentPanel).findViewWithTag("radioPayment_1_0").performClick();
        // Choosing a method stores its id in info row 19 at once.
        assertEquals("1", GC.db.getInfoData(19));
        bank.findViewById(R.id.payment_button).performClick();
        Intent success = next(SuccessPayment.class);
        assertEquals("Your order is registered; you pay on delivery.", success.getStringExtra("successMessage"));
        // The success intent carries the sum as plain digits and the basket session as the payment
        // code.
        assertEquals("143800", success.getStringExtra("sumPayment"));
        assertEquals(session, success.getStringExtra("paymentCode"));
        // The basket is emptied both in GC and in info rows 14 and 15.
        assertEquals("", GC.basketSession);
        assertEquals("", GC.db.getInfoData(14));
        assertEquals("0", GC.db.getInfoData(15));
        assertEquals("3", server.orderStatus(session));
    }

    @Test
    public void onlinePaymentOpensTheBankOutsideAndTakesItsReturn() throws Exception {
        ActivityController<BankPostMethod> controller = bankFor(104, 2, "");
        BankPostMethod bank = controller.get();
        String session = GC.basketSession;
        // 2 900 000 of items: no service charge, free post, no coupon; only the tax line shows.
        assertFalse(shown(bank, R.id.service_payment_layout));
        assertFalse(shown(bank, R.id.post_payment_layout));
        assertFalse(shown(bank, R.id.post_discount_layout));
        assertTrue(shown(bank, R.id.tax_payment_layout));

        android.view.ViewGroup methods = bank.findViewById(R.id.llPaymentPanel);
        methods.getChildAt(1).findViewById(R.id.radio_box).performClick(); // the online card, after pay on delivery
        // Choosing the online card shows the bank list and changes the pay button's label.
        assertEquals(android.view.View.VISIBLE, methods.findViewById(R.id.bankname_Box).getVisibility());
        assertEquals(app.getString(R.string.connect_tobank), text(bank, R.id.payment_button_text));
        // The tag holds method id 8, which row 19 then stores.
        methods.findViewWithTag("onlinePaymentMethod_8_2").performClick();
        assertEquals("8", GC.db.getInfoData(19));

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        // With a browser whose VIEW filter takes http, paying opens a chooser that targets that
        // browser.
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, view);
        bank.findViewById(R.id.payment_button).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(browser, target.getComponent());
        // The form page is served under siteApiUrl at formdata, with a data query.
        assertTrue(target.getDataString().startsWith(app.getString(R.string.siteApiUrl) + "formdata?data="));

        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        // A Custom Tabs service in the same package makes the next payment open a tab: a direct
        // intent for that package, with the session extra and the same form URL.
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        bank.findViewById(R.id.payment_button).performClick();
        Intent tab = nextStarted();
        assertEquals("org.example.browser", tab.getPackage());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(target.getData(), tab.getData());

        // newIntent hands the bank's return to the running BankPostMethod, as a link back into the
        // app would.
        controller.newIntent(bankAnswers(tab.getDataString(), "cancel"));
        assertTrue(shown(bank, R.id.payment_error_cv));
        assertEquals("The payment was cancelled.", text(bank, R.id.payment_status_error));
        // A cancelled payment keeps the basket, so it can be paid again.
        assertEquals(session, GC.basketSession);

        controller.newIntent(bankAnswers(tab.getDataString(), "paid"));
        Intent success = next(SuccessPayment.class);
        assertEquals("Your payment is received.", success.getStringExtra("successMessage"));
        assertEquals(session, success.getStringExtra("paymentCode"));
        // Worked sum: items of 2,900,000 plus tax of 261,000 = 3,161,000; 261,000 is 9% of the
        // items, as 10,800 is of 120,000 in the offline test.
        assertEquals("3161000", success.getStringExtra("sumPayment"));
        assertEquals("", GC.basketSession);
        assertEquals("", GC.db.getInfoData(14));
        assertEquals("4", server.orderStatus(session));
    }

    @Test
    public void checkOutReadsTheBanksResultPage() throws Exception {
        // A signed-out shopper with one product; checkoutByHttp prices the basket and checks out
        // with method 9 over HTTP.
        String session = server.addBasketItem(null, 103, 1);
        DBHelper db = shopper("", "", session, 1);
        checkoutByHttp(session, "9");
        String action = "http://127.0.0.1:" + server.port() + "/bank/checkout";
        for (String result : new String[]{"cancel", "paid"}) {
            PaymenyStructure structure = new PaymenyStructure();
            // The structure names the page CheckOut posts to and the form body, with the session
            // as ref and the bank result to play.
            structure.setActionPage(action);
            structure.setPostData("ref=" + session + "&result=" + result);
            CheckOut checkOut = start(CheckOut.class, new Intent(app, CheckOut.class).putExtra("paymentStructure", structure));
            WebView web = checkOut.findViewById(R.id.model_web_view);
            // The web view posts the form; here the test fetches the page it would show and plays its callbacks.
            String page = http(action, structure.getPostData(), null);
            // Takes the text between the body tags; 6 is the length of "<body>".
            String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
            CheckOut.MyJavaScriptInterface bridge = (CheckOut.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HtmlViewer");
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Only the shop's checkout page reports: the same body from the bank's own page is ignored.
            String gateway = "http://127.0.0.1:" + server.port() + "/bank/gateway";
            // The page callbacks are played by hand in the order a WebView fires them, start and
            // then finish.
            client.onPageStarted(web, gateway, null);
            client.onPageFinished(web, gateway);
            bridge.showHTML(body);
            assertFalse(checkOut.isFinishing());
            client.onPageStarted(web, action, null);
            client.onPageFinished(web, action);
            // Finishing the checkout page makes CheckOut load a javascript: URL that hands the
            // page's HTML to the HtmlViewer bridge; the bridge call that would follow is played by
            // hand.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:HtmlViewer.showHTML("));
            bridge.showHTML(body);
            assertTrue(checkOut.isFinishing());
            if (result.equals("cancel")) {
                // A cancel returns RESULT_OK with paymentStatus false; the default of true makes a
                // missing extra fail the check.
                assertEquals(Activity.RESULT_OK, shadowOf(checkOut).getResultCode());
                Intent back = shadowOf(checkOut).getResultIntent();
                assertFalse(back.getBooleanExtra("paymentStatus", true));
                assertEquals(session, GC.basketSession);
                // BankPostMethod reads this result (request code 1) into its error card.
                BankPostMethod bank = start(BankPostMethod.class, new Intent(app, BankPostMethod.class));
                // The result is passed in by hand with request code 1.
                bank.onActivityResult(1, Activity.RESULT_OK, back);
                assertEquals("The payment was cancelled.", text(bank, R.id.payment_status_error));
                assertTrue(shown(bank, R.id.payment_error_cv));
            } else {
                Intent success = next(SuccessPayment.class);
                assertEquals("Your payment is received.", success.getStringExtra("successMessage"));
                assertEquals(session, success.getStringExtra("paymentCode"));
                // A paid result opens SuccessPayment and empties the session in GC and in info row
                // 14.
                assertEquals("", GC.basketSession);
                assertEquals("", db.getInfoData(14));
            }
        }
    }

    @Test
    public void successGreetsCountsSuggestsOnceAndGoesBack() throws Exception {
        shopper("key-1", "nika", "", 0);
        // The app's preferences hold the purchase count and the name of the last payer.
        SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.preference_key), Context.MODE_PRIVATE);
        Intent paid = new Intent(app, SuccessPayment.class).putExtra("paymentCode", "ab12").putExtra("sumPayment", "143800");
        ((AppTrackerStarter) app).setAppStatus(true);
        SuccessPayment first = start(SuccessPayment.class, paid);
        assertTrue(text(first, R.id.dear_client_txt).startsWith("nika "));
        // The payment code's digits turn Persian and its letters stay, so "ab12" shows as "ab۱۲".
        assertEquals("ab۱۲", text(first, R.id.basket_id));
        assertEquals("۱۴۳,۸۰۰ تومان", text(first, R.id.price_order));
        // Each shown success adds one to num_purchase: 0 to 1 here, and 1 to 2 below.
        assertEquals(1, pref.getInt("num_purchase", 0));
        first.findViewById(R.id.suggest_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        // With the app marked as running, back goes to MainActivity; with it off, back goes to
        // SplashActivity instead.
        first.onBackPressed();
        next(MainActivity.class);

        shopper("", "", "", 0);
        // commit() writes synchronously, so the name is in place before the screen reads it; with
        // no signed-in user, the greeting uses this name.
        pref.edit().putString("username_that_payment", "Ali Rad").commit();
        ((AppTrackerStarter) app).setAppStatus(false);
        SuccessPayment second = start(SuccessPayment.class, paid);
        assertTrue(text(second, R.id.dear_client_txt).startsWith("Ali Rad "));
        assertEquals(2, pref.getInt("num_purchase", 0));
        // The suggestion layout is missing from the second screen, so the store suggestion shows
        // only after the first purchase.
        assertNull(second.findViewById(R.id.suggestion_layout));
        second.onBackPressed();
        next(SplashActivity.class);
    }
}
