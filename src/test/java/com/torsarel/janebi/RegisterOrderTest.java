/*
 * Drives the order-registration screen against the local shop server in three cases: a signed-in
 * shopper with saved addresses, a guest who types an address, and loads that fail. Each test first
 * seeds a user, addresses and basket items on the server. It then prepares the local database
 * through the inherited shopper helper and opens the order screen. Because the screen fills its
 * views from background requests, each step polls with waitFor until the expected count or text
 * appears. Child screens are started by hand from the intents the order screen launched, and their
 * results are handed back with receiveResult so the round trip matches a real one.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import shopsite.ShopServer;

public class RegisterOrderTest extends OrderFlowTest {

    /**
     * Counts the rows of the sending panel, which the tests treat as the number of shipping
     * options loaded; 0 means none arrived.
     */
    static int options(Activity a) {
        return ((LinearLayout) a.findViewById(R.id.llSendingPanel)).getChildCount();
    }

    /**
     * Reads the customer's addresses straight from the server with a GET, so edits and deletions
     * are checked where they are stored and not just on screen; optJSONArray gives null if the
     * answer has no items.
     */
    private JSONArray savedAddresses(String key) {
        return new JSONParser().makeHttpRequest(GC.makeFullAddress("customer/address", "", key, app), "GET", null, 5000).optJSONArray("items");
    }

    /**
     * getChildCount on this view counts only the rows laid out, while getAdapter().getItemCount()
     * counts every address.
     */
    private static RecyclerView list(ChangeAddress c) {
        return c.findViewById(R.id.address_recycler_view);
    }

    /**
     * Four addresses are saved and the second one, Reza's, is made active, so the screen must show
     * that one rather than the first.
     */
    @Test
    public void signedInOrderShowsActiveAddressShippingAndChecksTheCoupon() throws Exception {
        String key = server.createUser("nika");
        String home = server.addAddress(key, "Sara", "Karimi", "1", "101");
        String shiraz = server.addAddress(key, "Reza", "Ahmadi", "3", "301");
        server.addAddress(key, "Ali", "Rad", "2", "202");
        server.addAddress(key, "Mina", "Amini", "2", "201");
        DBHelper db = shopper(key, "nika", server.addBasketItem(null, 101, 1), 1);
        // Setting the active id before the screen opens is what selects Reza's address; the screen
        // must then store that id in info row 18.
        GC.activeAddressId = shiraz;
        RegisterOrder order = orderFromBasket();
        waitFor("the shipping options", () -> options(order) == 1);
        assertEquals("Reza Ahmadi", text(order, R.id.receiver_text));
        assertEquals("Fars", text(order, R.id.state_text));
        assertEquals("Shiraz", text(order, R.id.city_text));
        assertEquals(shiraz, db.getInfoData(18));
        // The total is checked again at the end, where another address with its own shipping gives
        // a different sum.
        assertEquals("جمع کل: ۱۴۵,۰۰۰ تومان", text(order, R.id.price_text));

        ((EditText) order.findViewById(R.id.coupon_code)).setText("OLD20");
        ((EditText) order.findViewById(R.id.send_message)).setText("Ring twice");
        // A coupon the server refuses must stop the flow: the coupon error toast appears and no
        // activity is started.
        order.findViewById(R.id.continue_buy).performClick();
        waitFor("the coupon answer", () -> toast() != null);
        assertEquals(app.getString(R.string.coupon_code_error), toast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ((EditText) order.findViewById(R.id.coupon_code)).setText("off10");
        // With an accepted coupon the click goes on to BankPostMethod, carrying the post method,
        // the address, the coupon and the message as extras.
        order.findViewById(R.id.continue_buy).performClick();
        Intent bank = next(BankPostMethod.class);
        assertEquals("1", bank.getStringExtra("postMethod"));
        assertEquals(shiraz, bank.getStringExtra("addressId"));
        assertTrue(bank.getBooleanExtra("addressIdExist", false));
        assertTrue(bank.getBooleanExtra("enableDiscountCoupon", false));
        assertEquals("off10", bank.getStringExtra("basketDiscountCoupon"));
        assertEquals("Ring twice", bank.getStringExtra("basketMessage"));
        assertEquals("Reza", ((CustomerAddressesItem) bank.getSerializableExtra("paymentAddressItem")).getName());

        // Back from ChangeAddress without a choice keeps the address shown.
        order.findViewById(R.id.change_address).performClick();
        // The intent is taken from the order screen's for-result queue so that receiveResult can
        // match it to its request.
        Intent kept = shadowOf(order).getNextStartedActivityForResult().intent;
        ChangeAddress unchanged = start(ChangeAddress.class, kept);
        // Four addresses exist, but only three rows are laid out; the item count of three after
        // one deletion below confirms there were four.
        waitFor("the address rows", () -> list(unchanged).getChildCount() == 3);
        unchanged.onBackPressed();
        // Backing out hands back whatever result ChangeAddress set, and the shown address and row
        // 18 must stay as they were.
        shadowOf(order).receiveResult(kept, shadowOf(unchanged).getResultCode(), shadowOf(unchanged).getResultIntent());
        waitFor("the kept address's shipping", () -> options(order) == 1);
        assertEquals("Reza Ahmadi", text(order, R.id.receiver_text));
        assertEquals(shiraz, db.getInfoData(18));

        // ChangeAddress: edit one address in PropertyForm, delete an unticked one, then the ticked
        // one and the one after it together, choose what is left.
        order.findViewById(R.id.change_address).performClick();
        Intent change = shadowOf(order).getNextStartedActivityForResult().intent;
        ChangeAddress changer = start(ChangeAddress.class, change);
        waitFor("the address rows", () -> list(changer).getChildCount() == 3);
        // Row 0 is Sara's address. Its edit opens PropertyForm for a result, and the new family
        // name is checked on the server before that result reaches ChangeAddress.
        list(changer).getChildAt(0).findViewById(R.id.edit_address).performClick();
        Intent edit = shadowOf(changer).getNextStartedActivityForResult().intent;
        PropertyForm form = start(PropertyForm.class, edit);
        ((EditText) form.findViewById(R.id.family)).setText("Karimi-Nejad");
        form.findViewById(R.id.save_address).performClick();
        // The form finishes only after its save, so polling isFinishing waits for the server round
        // trip.
        waitFor("the saved address", form::isFinishing);
        assertEquals("Karimi-Nejad", savedAddresses(key).getJSONObject(0).getString("family"));
        shadowOf(changer).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        // Row 2 is an unticked address. The wait needs both three items and no pending layout, so
        // the rows have moved up before the next indexes are used.
        deleteAddress(changer, 2);
        waitFor("the deleted address", () -> list(changer).getAdapter().getItemCount() == 3 && !list(changer).isLayoutRequested());
        // The order is Sara, Reza, Mina, and only Reza's address, the active one, is ticked.
        assertEquals("false true false", ticks(changer.addressList));
        // Between these two taps the looper is not idled, so the rows keep their old places and
        // index 2 is still the row below the ticked one.
        deleteAddress(changer, 1);
        deleteAddress(changer, 2);
        waitFor("the deleted addresses", () -> list(changer).getChildCount() == 1);
        assertEquals(1, savedAddresses(key).length());
        // Tapping the only row left chooses it and closes ChangeAddress at once.
        list(changer).getChildAt(0).performClick();
        assertTrue(changer.isFinishing());
        shadowOf(order).receiveResult(change, shadowOf(changer).getResultCode(), shadowOf(changer).getResultIntent());
        // Sara's address has three shipping options and a different total, and its id replaces
        // Reza's in row 18.
        waitFor("the chosen address's shipping", () -> options(order) == 3);
        assertEquals("Sara Karimi-Nejad", text(order, R.id.receiver_text));
        assertEquals(home, db.getInfoData(18));
        assertEquals("جمع کل: ۱۳۵,۰۰۰ تومان", text(order, R.id.price_text));
    }

    /**
     * Taps the row's delete button and then the positive button of the newest dialog, which is the
     * confirmation that tap opened.
     */
    private static void deleteAddress(ChangeAddress changer, int row) {
        list(changer).getChildAt(row).findViewById(R.id.delete_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Joins each address's checked flag with spaces; for example, three addresses with only the
     * second ticked give "false true false".
     */
    private static String ticks(ArrayList<CustomerAddressesItem> addresses) {
        return addresses.stream().map(address -> String.valueOf(address.getChecked())).collect(Collectors.joining(" "));
    }

    /**
     * With ten addresses and the last one active, the ticked row lies beyond the drawn rows and so
     * has no view. Choosing row 0 must still untick it in the list that is handed back.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void choosingAnAddressUnticksTheTickedOneThatWasNeverDrawn() throws Exception {
        String key = server.createUser("nika");
        String last = "";
        for (int i = 0; i < 10; i++)
            last = server.addAddress(key, "Guest" + i, "Rad", "2", "202");
        shopper(key, "nika", server.addBasketItem(null, 101, 1), 1);
        GC.activeAddressId = last;
        RegisterOrder order = orderFromBasket();
        waitFor("the shipping options", () -> options(order) == 1);
        order.findViewById(R.id.change_address).performClick();
        ChangeAddress changer = start(ChangeAddress.class, shadowOf(order).getNextStartedActivityForResult().intent);
        waitFor("the address rows", () -> list(changer).getChildCount() > 0);
        list(changer).getChildAt(0).performClick();
        ArrayList<CustomerAddressesItem> chosen = (ArrayList<CustomerAddressesItem>) shadowOf(changer).getResultIntent().getSerializableExtra("addressList");
        // " false" repeated nine times after "true" means the first address is ticked and the
        // other nine are not.
        assertEquals("true" + " false".repeat(9), ticks(chosen));
    }

    /**
     * An empty key and name make a guest. The login panel stays hidden, and the address is typed
     * into the form, with states and cities fetched from the server.
     */
    @Test
    public void guestFillsTheFormWithPlacesFromTheSite() throws Exception {
        shopper("", "", server.addBasketItem(null, 105, 1), 1);
        RegisterOrder order = orderFromBasket();
        assertFalse(shown(order, R.id.login_panel));
        Spinner states = order.findViewById(R.id.spinner_state), cities = order.findViewById(R.id.spinner_city);
        waitFor("the states", () -> states.getCount() == 4);
        // Of the four states, index 2 loads a list of three cities; index 1 of that list must read
        // Isfahan.
        states.setSelection(2);
        waitFor("the cities of Isfahan", () -> cities.getCount() == 3);
        settle(); // the spinner may report the choice twice; the second city list replaces the first
        assertEquals("Isfahan", cities.getItemAtPosition(1));
        cities.setSelection(2);
        waitFor("the shipping options", () -> options(order) == 1);
        assertEquals("جمع کل: ۲۰۵,۰۰۰ تومان", text(order, R.id.price_text));

        EditText name = order.findViewById(R.id.userName), postal = order.findViewById(R.id.postalcode), mobile = order.findViewById(R.id.mobile);
        // Validation stops at the first bad field: first the empty name, then the five-digit
        // postal code, then the four-digit mobile. No refused click starts an activity.
        order.findViewById(R.id.continue_buy).performClick();
        assertEquals(app.getString(R.string.name) + " " + app.getString(R.string.fill_error), String.valueOf(name.getError()));
        name.setText("Ali");
        ((EditText) order.findViewById(R.id.family)).setText("Rad");
        ((EditText) order.findViewById(R.id.address)).setText("No. 5, Bazaar st.");
        postal.setText("12345");
        ((EditText) order.findViewById(R.id.tel)).setText("03155555555");
        mobile.setText("0912");
        order.findViewById(R.id.continue_buy).performClick();
        assertEquals(app.getString(R.string.postal_code_is_10), String.valueOf(postal.getError()));
        postal.setText("8715555555");
        order.findViewById(R.id.continue_buy).performClick();
        assertEquals(app.getString(R.string.mobile_number_isnt_correct), String.valueOf(mobile.getError()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        mobile.setText("09121234567");
        order.findViewById(R.id.continue_buy).performClick();
        Intent bank = next(BankPostMethod.class);
        assertFalse(bank.getBooleanExtra("addressIdExist", true));
        assertEquals("1", bank.getStringExtra("postMethod"));
        CustomerAddressesItem typed = (CustomerAddressesItem) bank.getSerializableExtra("paymentAddressItem");
        // The ids 2 and 202 come from the spinner choices made above.
        assertEquals("Ali Rad 8715555555 09121234567 2 202", typed.getName() + " " + typed.getFamily() + " " + typed.getPostalcode()
                + " " + typed.getMobile() + " " + typed.getState_id() + " " + typed.getCity_id());

        // Another city whose options fail to load leaves none chosen, so the order cannot go on.
        int port = server.port();
        server.stop();
        // With the server stopped, the new city's options request fails, the panel stays empty and
        // continuing starts nothing.
        cities.setSelection(1);
        waitFor("the failed options", () -> shown(order, R.id.again_try_layout));
        assertEquals(0, options(order));
        order.findViewById(R.id.continue_buy).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        server = ShopServer.start(port);
    }

    @Test
    public void failedLoadShowsTheRetryNoticeAndRetryRepeatsThatRequest() throws Exception {
        // The basket session "gone" is one the server does not know, so the first load fails with
        // the server's message as a toast and shows the retry notice.
        shopper("", "", "gone", 1);
        RegisterOrder order = start(RegisterOrder.class, new Intent(app, RegisterOrder.class));
        waitFor("the retry notice", () -> shown(order, R.id.again_try_layout));
        assertEquals("The basket of this session was not found", toast());
        order.findViewById(R.id.again_try).performClick();
        // Retry must repeat the same basket request, making two in the request log, and must not
        // go on to the location request.
        waitFor("the second request", () -> server.requests().stream().filter(r -> r.contains("/basket/info/gone")).count() == 2);
        settle();
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/location")));

        // Shipping for a session the site no longer knows (error 5) drops the session and goes home.
        String key = server.createUser("nika");
        server.addAddress(key, "Sara", "Karimi", "1", "101");
        DBHelper db = shopper(key, "nika", "gone", 1);
        start(RegisterOrder.class, new Intent(app, RegisterOrder.class));
        // The home screen must be started with CLEAR_TOP, the basket session must be emptied, and
        // info rows 14 and 15 must be reset to empty and "0".
        Intent home = next(MainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", GC.basketSession);
        assertEquals("", db.getInfoData(14));
        assertEquals("0", db.getInfoData(15));
    }
}
