package com.torsarel.janebi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up of the order screens: the basket state a shopper has after the splash. */
public abstract class OrderFlowTest extends ShopTest {

    /** Info rows as SplashActivity inserts them on a first run, then the shopper's values in GC and rows 11-19. */
    protected DBHelper shopper(String privateKey, String nickname, String session, int count) {
        DBHelper db = ((AppStarter) app).appDB;
        for (int i = 0; i <= 31; i++)
            db.insertInfo(i, "row" + i, i == 15 ? "0" : "");
        GC.db = db;
        GC.privateKey = privateKey;
        GC.signIn = !privateKey.isEmpty();
        GC.userNickName = nickname;
        GC.basketSession = session;
        GC.basketCount = count;
        GC.activeAddressId = "";
        GC.paymentMethodId = "";
        GC.basketManageRunNumber = 0;
        GC.changeBasket = false;
        GC.refreshAddress = false;
        db.updateInfo(11, "privatekey", privateKey);
        db.updateInfo(12, "userNickName", nickname);
        db.updateInfo(14, "basketSession", session);
        db.updateInfo(15, "basketCount", String.valueOf(count));
        ShadowToast.reset();
        return db;
    }

    /** RegisterOrder as the basket's continue button opens it, after the basket has loaded. */
    RegisterOrder orderFromBasket() throws Exception {
        BasketManage basket = start(BasketManage.class, new Intent(app, BasketManage.class));
        waitFor("the basket", () -> shown(basket, R.id.register_order_box));
        basket.findViewById(R.id.register_order).performClick();
        return start(RegisterOrder.class, next(RegisterOrder.class));
    }

    /** Prices the session's basket for a typed address in Isfahan and checks out with the method, as the payment screen does. */
    protected void checkoutByHttp(String session, String method) {
        String priced = String.valueOf(new JSONParser().makeHttpRequest(GC.makeFullAddress("payment", session, "", app), "POST", form("name", "Ali",
                "family", "Rad", "address", "Main st.", "mobile", "09121111111", "state_id", "2", "city_id", "201", "post_method", "1"), 5000));
        org.junit.Assert.assertTrue(priced, priced.contains("basket_sum_price"));
        new JSONParser().makeHttpRequest(GC.makeFullAddress("checkout", session, "", app), "POST", form("payment_method", method), 5000);
    }

    static java.util.List<org.apache.http.NameValuePair> form(String... kv) {
        java.util.List<org.apache.http.NameValuePair> list = new java.util.ArrayList<>();
        for (int i = 0; i < kv.length; i += 2)
            list.add(new org.apache.http.message.BasicNameValuePair(kv[i], kv[i + 1]));
        return list;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next started screen, checked to be of this class. */
    protected Intent next(Class<?> screen) throws Exception {
        Intent intent = nextStarted();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper for half a second of answers. */
    protected static void settle() throws Exception {
        long until = System.currentTimeMillis() + 500;
        waitFor("half a second", () -> System.currentTimeMillis() > until);
    }
}
