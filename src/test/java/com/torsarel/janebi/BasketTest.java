/*
 * Robolectric tests of the basket screen BasketManage against a local ShopServer, using
 * OrderFlowTest helpers to start screens, wait and read views. One test lists a basket, opens a
 * product and the order screen, and removes lines after confirmation. Another covers no session,
 * an unknown session, a session the site has closed and a server that does not answer. The third
 * swaps in a theme 2 adapter and checks the card rows.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopsite.ShopServer;

public class BasketTest extends OrderFlowTest {

    /**
     * Looked up afresh on each call, so every wait sees the recycler's current children.
     */
    private static RecyclerView rows(BasketManage basket) {
        return basket.findViewById(R.id.basket_recycler_view);
    }

    /**
     * Waits for the tagged row, clicks it, and presses the positive button of the latest dialog.
     * The test relies on that dialog being the removal question.
     */
    private void confirmRemove(BasketManage basket, String tag) throws Exception {
        waitFor("row " + tag, () -> rows(basket).findViewWithTag(tag) != null);
        rows(basket).findViewWithTag(tag).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void basketListsRemovesAfterConfirmationAndOpensProductAndOrder() throws Exception {
        // The session returned by the first call is passed to the second, so both lines sit in one
        // basket.
        String session = server.addBasketItem(null, 101, 2);
        server.addBasketItem(session, 104, 1);
        DBHelper db = shopper("", "", session, 2);
        BasketManage basket = start(BasketManage.class, new Intent(app, BasketManage.class));
        waitFor("the basket rows", () -> rows(basket).getChildCount() == 2);

        // The first line's sum is 240,000 for 2 units, so removing it leaves 1,690,000 - 240,000 =
        // 1,450,000, which the later total checks. Amounts appear in Persian digits with
        // separators.
        assertEquals("جمع کل: ۱,۶۹۰,۰۰۰ تومان", text(basket, R.id.price_text));
        View first = rows(basket).getChildAt(0);
        assertEquals("Silicone case", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("۲ عدد", ((TextView) first.findViewById(R.id.count)).getText().toString());
        assertEquals("۲۴۰,۰۰۰ تومان", ((TextView) first.findViewById(R.id.sum_price)).getText().toString());

        // Clicking a row's top panel opens ProductPage with the product's id and title as extras.
        first.findViewById(R.id.basket_top_panel).performClick();
        Intent product = next(ProductPage.class);
        assertEquals("101", product.getStringExtra("uniqueId"));
        assertEquals("Silicone case", product.getStringExtra("productTitle"));
        basket.findViewById(R.id.register_order).performClick();
        next(RegisterOrder.class);

        // A "no" leaves the line; a "yes" removes it on the server and here.
        rows(basket).findViewWithTag("0_101_0").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        confirmRemove(basket, "0_101_0");
        // Removal counts as done only when both the global count and the row count have dropped to
        // one.
        waitFor("the first removal", () -> GC.basketCount == 1 && rows(basket).getChildCount() == 1);
        // Info slot 15 of the local database keeps the basket count as text, in step with
        // GC.basketCount.
        assertEquals("1", db.getInfoData(15));
        assertEquals("جمع کل: ۱,۴۵۰,۰۰۰ تومان", text(basket, R.id.price_text));
        // The server must have received a remove request carrying product 101 and this session.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("remove=101&session=" + session)));

        confirmRemove(basket, "0_104_0");
        waitFor("the empty basket", () -> shown(basket, R.id.empty_text));
        assertEquals(0, GC.basketCount);
        assertEquals("0", db.getInfoData(15));
        // The order box is hidden once the basket is empty.
        assertFalse(shown(basket, R.id.register_order_box));

        // Opened again, the server's error 11 (empty basket) is shown as the empty text, not a toast.
        BasketManage again = start(BasketManage.class, new Intent(app, BasketManage.class));
        waitFor("the empty text", () -> shown(again, R.id.empty_text));
        assertEquals(null, toast());
    }

    @Test
    public void basketWithoutSessionErrorsClosedSessionAndNoAnswer() throws Exception {
        // With an empty session the screen shows the empty text without sending any request.
        shopper("", "", "", 0);
        ActivityController<BasketManage> noneScreen = Robolectric.buildActivity(BasketManage.class, new Intent(app, BasketManage.class)).setup();
        BasketManage none = noneScreen.get();
        assertTrue(shown(none, R.id.empty_text));
        assertEquals(0, server.requests().size());

        // A basket started on another screen loads when this one comes back.
        GC.basketSession = server.addBasketItem(null, 101, 1);
        // Setting a new session and the changeBasket flag makes the pause and resume reload the
        // basket.
        GC.changeBasket = true;
        noneScreen.pause().resume();
        waitFor("the new basket", () -> rows(none).getChildCount() == 1);
        assertFalse(shown(none, R.id.empty_text));

        // A session the server does not know yields the server's own message as a toast, and the
        // screen stays open.
        shopper("", "", "gone", 1);
        BasketManage unknown = start(BasketManage.class, new Intent(app, BasketManage.class));
        waitFor("the server's error", () -> toast() != null);
        assertEquals("The basket of this session was not found", toast());
        assertFalse(unknown.isFinishing());

        // A session the site has closed (ordered, pay on delivery) is dropped and the screen closes.
        String closed = server.addBasketItem(null, 106, 1);
        DBHelper db = shopper("", "", closed, 1);
        checkoutByHttp(closed, "1");
        BasketManage stale = start(BasketManage.class, new Intent(app, BasketManage.class));
        waitFor("the closed session to be dropped", stale::isFinishing);
        assertEquals("", GC.basketSession);
        // Dropping the session clears both the stored session in slot 14 and the count in slot 15.
        assertEquals("", db.getInfoData(14));
        assertEquals("0", db.getInfoData(15));

        // No answer at all: NoInternet, which retries the basket.
        shopper("", "", closed, 1);
        // The port is kept so a fresh server can start at the same address for the tests that
        // follow.
        int port = server.port();
        server.stop();
        BasketManage offline = start(BasketManage.class, new Intent(app, BasketManage.class));
        Intent noInternet = next(NoInternet.class);
        assertEquals("BasketManage", noInternet.getStringExtra("whichActivity"));
        // The screen closes after starting NoInternet, whose whichActivity extra names the screen
        // to retry.
        assertTrue(offline.isFinishing());
        server = ShopServer.start(port);
    }

    @Test
    public void themeTwoRowsAreCardsWithThePaddedLastRow() throws Exception {
        String session = server.addBasketItem(null, 102, 1);
        server.addBasketItem(session, 105, 3);
        shopper("", "", session, 2);
        BasketManage basket = start(BasketManage.class, new Intent(app, BasketManage.class));
        waitFor("the basket rows", () -> rows(basket).getChildCount() == 2);
        ArrayList<BasketProductItem> lines = basket.basketList;
        // Rebuilding the adapter on the same lines with theme 2 makes the rows re-inflate as
        // cards.
        rows(basket).setAdapter(new BasketItemAdapter(lines, basket, 2));
        waitFor("the theme 2 rows", () -> rows(basket).getChildCount() == 2
                && ((android.view.ViewGroup) rows(basket).getChildAt(0)).getChildAt(0) instanceof CardView);
        View coffee = rows(basket).getChildAt(1);
        // Only the last row gets 75 dp of bottom padding; the row before it has less.
        assertEquals(GC.dpToPx(75), coffee.getPaddingBottom());
        assertTrue(rows(basket).getChildAt(0).getPaddingBottom() < GC.dpToPx(75));
        // The count is shown with the product's own unit, and the variant view is hidden for this
        // line.
        assertEquals("۳ kg", ((TextView) coffee.findViewById(R.id.count)).getText().toString());
        assertEquals(View.GONE, coffee.findViewById(R.id.variant).getVisibility());
    }
}
