/*
 * Shows a basket's price summary and payment methods, then completes the checkout either offline
 * or through a bank page opened in a browser, and handles the browser's return. When launched with
 * the fromApp extra, onCreate reads the address, post method, coupon and message, and runs
 * LoadPayments; that task posts them to the payment URL and fills paymentMethodList and
 * infoPaymentItem, which showPaymentInfo turns into price rows and selectable method views. The
 * payment button runs LoadOfflineCheckOuts for method "1" and LoadCheckOuts for any other id;
 * LoadCheckOuts opens the returned form in a custom tab or another app. Any other incoming intent
 * goes to raiseFromBrowser. On success it opens SuccessPayment; on failure it shows the error and
 * reloads basket info through GetBasketUserInfo, whose callback getUserInfoLoaded runs
 * LoadPayments again. The static GC fields (session, private key, db, saved method id) and the
 * paymentMethod field set by click handlers are the state these paths share.
 */
package com.torsarel.janebi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.torsarel.janebi.GC.*;

/**
 * The activity is also the GetBasketUserInfo listener, so the basket info loaded after a failed
 * bank payment comes back to getUserInfoLoaded here.
 */
public class BankPostMethod extends AppCompatActivity implements GetBasketUserInfo.GetUserInfo {
    /**
     * paymentUrl and checkoutUrl come from string resources in onCreate, while postMethod and
     * addressId come from the launching intent. paymentMethod holds the id of the selected method
     * and is empty until a tap or a preselect in showPaymentInfo sets it; the payment button
     * refuses to continue while it is empty.
     */
    String paymentUrl = "", checkoutUrl = "", postMethod = "", addressId = "", paymentMethod = "";
    /**
     * Remembers the last bank row chosen, so tapping the online group radio restores that bank
     * instead of leaving paymentMethod empty. Choosing an offline method does not clear it.
     */
    String lastOnlinePaymentMethod = "";
    /**
     * Filled by LoadPayments on a background thread and read by showPaymentInfo and the click
     * handlers. An item's index in this list is also part of its views' tags, so the handlers
     * rebuild those tags by walking the list.
     */
    ArrayList<PaymentMethodItem> paymentMethodList;
    InfoPaymentItem infoPaymentItem;
    String basketDiscountCoupon = "", basketMessage = "";
    boolean enableDiscountCoupon;
    /**
     * When true, LoadPayments sends only address_id; when false, it sends every address field from
     * paymentAddressItem.
     */
    boolean addressIdExist;
    CustomerAddressesItem paymentAddressItem = null;
    /**
     * Guards against a second checkout while one is in flight. A click clears it, and each
     * checkout task's onPostExecute sets it back except on offline success, which finishes the
     * activity.
     */
    boolean paymentButtonEnable = true;
    CircularProgressView paymentProgress, loadPaymentMethod;
    /**
     * The container inside the online group view that receives one row per online bank.
     * showPaymentInfo creates it for the first online item it meets, and it stays null when the
     * list has no online method.
     */
    LinearLayout onlineBankLayout = null;
    TypefacedTextView paymentButtonText;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Set in onCreate before onCreate calls raiseFromBrowser, and checked there before the basket
     * info request starts.
     */
    boolean bankActivityNowRunning = false;
    TypefacedTextView txtReceiver, txtAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the process is killed and the activity is recreated, the static GC values are
        // empty, so they are restored from the bundle before the layout and the tasks read them.
        if (savedInstanceState != null) {
            initialVaribales(savedInstanceState);
        }

        setContentView(R.layout.bank_post_method);
        bankActivityNowRunning = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        txtTitle.setText(this.getResources().getString(R.string.offline_payment_string));
        actionBar.setCustomView(v);
        paymentUrl = getString(R.string.payment_url);
        checkoutUrl = getString(R.string.checkout_url);
        paymentProgress = (CircularProgressView) findViewById(R.id.offline_progress_view);
        paymentProgress.setColor(getResources().getColor(R.color.colorPrimaryDark));
        loadPaymentMethod = (CircularProgressView) findViewById(R.id.payment_progress_view);
        loadPaymentMethod.setColor(getResources().getColor(R.color.colorPrimaryDark));
        // These preferences keep the coupon and basket message across the trip to the bank, so
        // getUserInfoLoaded can send them again when the browser returns.
        pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);
        editor = pref.edit();


        Intent inputIntent = getIntent();
        // Only an intent with fromApp set to true takes the basket-flow path; every other intent
        // reaching onCreate is treated as a payment result coming back from the browser.
        boolean fromApp = inputIntent.getBooleanExtra("fromApp", false);
        paymentButtonText = (TypefacedTextView) findViewById(R.id.payment_button_text);
        txtReceiver = (TypefacedTextView) findViewById(R.id.txt_receiver);
        txtAddress = (TypefacedTextView) findViewById(R.id.txt_address);
        LinearLayout dynamicLayout = (LinearLayout) findViewById(R.id.dynamicLayout);
        GC.showScore(this, 3, 4, dynamicLayout);

        if (fromApp) {
            // The spinner keeps running until LoadPayments' onPostExecute hides it, whatever the
            // result.
            loadPaymentMethod.startAnimation();
            addressIdExist = inputIntent.getBooleanExtra("addressIdExist", false);
            if (addressIdExist)
                addressId = inputIntent.getStringExtra("addressId");
            // The address item is read whether or not an address id exists, but LoadPayments uses
            // it only when addressIdExist is false.
            paymentAddressItem = (CustomerAddressesItem) inputIntent.getExtras().getSerializable("paymentAddressItem");
            paymentMethodList = new ArrayList<>();
            infoPaymentItem = new InfoPaymentItem();
            postMethod = inputIntent.getStringExtra("postMethod");
            basketDiscountCoupon = inputIntent.getStringExtra("basketDiscountCoupon");
            enableDiscountCoupon = inputIntent.getBooleanExtra("enableDiscountCoupon", false);
            basketMessage = inputIntent.getStringExtra("basketMessage");
            // The arguments reach doInBackground in this order: URL, address id, post method.
            new LoadPayments().execute(paymentUrl, addressId, postMethod);
        } else
            raiseFromBrowser(inputIntent);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString("privateKey", GC.privateKey);
        // Each key written here must have a matching read in initialVaribales, which restores
        // these values into GC on recreation.
        outState.putBoolean("signIn", GC.signIn);
        outState.putInt("basketCount", GC.basketCount);
        outState.putString("userNickName", GC.userNickName);
        outState.putString("basketSession", GC.basketSession);
        outState.putBoolean("pagesSaved", GC.pagesSaved);
        outState.putBoolean("appIsRunned", ((AppTrackerStarter) getApplication()).getAppStatus());
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts back the GC values saved in onSaveInstanceState and then recomputes the ones the app
     * normally sets at startup: the request timeout, the category view type, a new DBHelper, the
     * screen width in pixels and dip, and the app version.
     */
    private void initialVaribales(Bundle savedInstanceState) {
        GC.privateKey = savedInstanceState.getString("privateKey");
        GC.signIn = savedInstanceState.getBoolean("signIn");
        GC.basketCount = savedInstanceState.getInt("basketCount");
        GC.userNickName = savedInstanceState.getString("userNickName");
        GC.basketSession = savedInstanceState.getString("basketSession");
        GC.pagesSaved = savedInstanceState.getBoolean("pagesSaved");
        ((AppTrackerStarter) getApplicationContext()).setAppStatus(savedInstanceState.getBoolean("appIsRunned"));

        // These values come from resources rather than the bundle, so they are rebuilt here
        // instead of being saved.
        GC.jsonGetTimeOut = getResources().getInteger(R.integer.json_get_timeout);
        GC.categoryViewStatus = getResources().getInteger(R.integer.category_product_type_default);

        //Initial DataBase

        GC.db = new DBHelper(this);
        //Get Screen Size for Initial Application
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        GC.screenWidth = metrics.widthPixels;
        GC.screenWidthInDIP = pxToDp(GC.screenWidth);
        PackageManager manager = this.getPackageManager();
        // If the package lookup fails, the exception is dropped and GC.appVersion keeps its
        // previous value.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            GC.appVersion = info.versionName;
        } catch (Exception e) {
        }
    }

    /**
     * An intent delivered to this existing instance gets the same result handling as a non-app
     * launch in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GC.monitorLog("onNewIntent");
        raiseFromBrowser(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A paymentStatus extra of false shows the
        // error card with paymentError; a missing extra defaults to true, so nothing is shown.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                boolean paymentStatus = data.getBooleanExtra("paymentStatus", true);
                if (!paymentStatus) {
                    String paymentError = data.getStringExtra("paymentError");
                    CardView paymentErrorCv = (CardView) findViewById(R.id.payment_error_cv);
                    paymentErrorCv.setVisibility(View.VISIBLE);
                    TextView txtPaymentError = (TextView) findViewById(R.id.payment_status_error);
                    txtPaymentError.setText(paymentError);
                }
            }
        }
    }

    /**
     * The back button goes through onBackPressed so its navigation rules apply; the payment button
     * starts a checkout only when a method has been chosen and no checkout is already running.
     */
    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.payment_button:
                if (paymentButtonEnable) {
                    if (paymentMethod.isEmpty())
                        makeToast(getApplicationContext(), getString(R.string.payment_method_error));
                    else {
                        // The button is locked and the progress view shown before the task starts,
                        // so repeated taps cannot launch parallel checkouts.
                        paymentButtonEnable = false;
                        paymentProgress.setVisibility(View.VISIBLE);
                        paymentProgress.startAnimation();
                        // Method id "1" is completed by LoadOfflineCheckOuts straight from the
                        // server reply. Every other id goes through LoadCheckOuts, which hands the
                        // user to a bank page.
                        if (paymentMethod.equalsIgnoreCase("1"))
                            new LoadOfflineCheckOuts().execute(checkoutUrl, paymentMethod);
                        else
                            new LoadCheckOuts().execute(checkoutUrl, paymentMethod);

                        // When the answer_fabric flag is on, a start-checkout event is logged with
                        // GC.fullPrice as the total, IRR as the currency and GC.basketCount as the
                        // item count.
                        if (getResources().getBoolean(R.bool.answer_fabric))
                            Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                                    .putTotalPrice(BigDecimal.valueOf(fullPrice))
                                    .putCurrency(Currency.getInstance("IRR"))
                                    .putItemCount(basketCount));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An app status of false, as when the activity was opened directly by the bank's return,
        // sends the user to SplashActivity. Otherwise GC.refreshAddress is set only when there is
        // no address id, GC.privateKey is non-empty and a method is chosen.
        boolean appIsRunned = ((AppTrackerStarter) getApplication()).getAppStatus();
        GC.monitorLog("appIsRunned: " + appIsRunned);
        if (!appIsRunned) {
            GC.refreshAddress = false;
            Intent splash = new Intent(this, SplashActivity.class);
            startActivity(splash);
        } else {
            if (!addressIdExist) {
                if (!GC.privateKey.isEmpty()) {
                    if (!paymentMethod.isEmpty()) {
                        GC.refreshAddress = true;
                    }
                }
            }
        }
        // Called on both branches, so this activity closes even after it starts the splash screen.
        super.onBackPressed();

    }

    /**
     * Loads the payment methods and the updated basket totals for the chosen address and post
     * method. errorCode stays -1 unless the server reply carries an error_code, which decides
     * which message onPostExecute shows.
     */
    class LoadPayments extends AsyncTask<String, String, Boolean> {
        private int errorCode = -1;
        private String errorString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String paymentUrl = args[0];
            String addressId = args[1];
            String postMethod = args[2];
            List<NameValuePair> params = new ArrayList<>();
            // With an address id only that id is sent. Otherwise ten address fields are read from
            // paymentAddressItem, which must be non-null on this branch.
            if (addressIdExist) {
                params.add(new BasicNameValuePair("address_id",
                        addressId));
                GC.monitorLog(addressId);
            } else {
                params.add(new BasicNameValuePair("name",
                        paymentAddressItem.getName()));
                params.add(new BasicNameValuePair("family",
                        paymentAddressItem.getFamily()));
                params.add(new BasicNameValuePair("address",
                        paymentAddressItem.getAddress()));
                params.add(new BasicNameValuePair("postalcode",
                        paymentAddressItem.getPostalcode()));
                params.add(new BasicNameValuePair("tel",
                        paymentAddressItem.getTel()));
                params.add(new BasicNameValuePair("mobile",
                        paymentAddressItem.getMobile()));
                params.add(new BasicNameValuePair("state_id",
                        paymentAddressItem.getState_id()));
                params.add(new BasicNameValuePair("city_id",
                        paymentAddressItem.getCity_id()));
                params.add(new BasicNameValuePair("description",
                        paymentAddressItem.getDescription()));
                params.add(new BasicNameValuePair("email",
                        paymentAddressItem.getEmail()));

            }
            params.add(new BasicNameValuePair("post_method",
                    postMethod));

            // The request URL is built from the base URL together with GC.basketSession and
            // GC.privateKey.
            String fullAddress = makeFullAddress(paymentUrl, basketSession, privateKey, getApplicationContext());
            GC.monitorLog(fullAddress);
            JSONParser jParser = new JSONParser();
            // The coupon flag is saved to preferences either way, so getUserInfoLoaded can restore
            // it. When the coupon is disabled only the flag is reset, and any earlier coupon
            // string stays stored.
            if (enableDiscountCoupon) {
                GC.monitorLog("basketDiscountCoupon: " + basketDiscountCoupon);
                params.add(new BasicNameValuePair("basket_discount_coupon",
                        basketDiscountCoupon));
                editor.putBoolean("enableDiscountCoupon", true);
                editor.putString("basketDiscountCoupon", basketDiscountCoupon);
                editor.commit();
            } else {
                GC.monitorLog("basketDiscountCoupon: no Enabled");
                editor.putBoolean("enableDiscountCoupon", false);
                editor.commit();
            }
            // The null check is needed because both the intent extra and the preference default
            // can yield null. An empty message is neither sent nor saved.
            if (basketMessage != null)
                if (!basketMessage.isEmpty()) {
                    params.add(new BasicNameValuePair("basket_message",
                            basketMessage));
                    editor.putString("basketMessage", basketMessage);
                    editor.commit();
                }
            // This call blocks on the background thread; a null result is treated like a network
            // failure.
            JSONObject json = jParser.makeHttpRequest(fullAddress, "POST", params, jsonGetTimeOut);
            // The list is cleared before parsing, so a reload after a failed bank payment replaces
            // the methods instead of adding to them.
            paymentMethodList.clear();
            try {
                if (json != null) {
                    // getInt throws when error_code is absent, which sends control into the catch
                    // that parses a success body. For example, {"error_code":3,"error":"x"}
                    // returns false with errorCode 3, while {"items":[...],"update":{...}} is
                    // parsed. If error_code is present but error is missing, success parsing is
                    // attempted anyway.
                    try {
                        errorCode = json.getInt("error_code");
                        errorString = json.getString("error");
                        return false;
                    } catch (Exception e) {
                        // Each item must carry id, title, name and online. A missing key throws
                        // JSONException, which the outer catch turns into false, possibly with the
                        // list partly filled.
                        JSONArray paymentMethods = json.getJSONArray("items");
                        for (int i = 0; i < paymentMethods.length(); i++) {
                            JSONObject paymentMethodJson = paymentMethods.getJSONObject(i);
                            PaymentMethodItem paymentItem = new PaymentMethodItem();
                            paymentItem.setId(paymentMethodJson.getString("id"));
                            paymentItem.setTitle(paymentMethodJson.getString("title"));
                            paymentItem.setName(paymentMethodJson.getString("name"));
                            paymentItem.setOnline(paymentMethodJson.getBoolean("online"));
                            paymentMethodList.add(paymentItem);
                        }
                        JSONObject update = json.getJSONObject("update");
                        infoPaymentItem.setSumPrice(update.getString("basket_sum_price"));
                        infoPaymentItem.setItemPrice(update.getString("basket_item_price"));
                        infoPaymentItem.setServicePrice(update.getString("basket_service_price"));
                        infoPaymentItem.setTaxPrice(update.getString("basket_tax_price"));
                        infoPaymentItem.setPostPrice(update.getString("basket_post_price"));
                        infoPaymentItem.setBasketAddress(update.getString("basket_address"));
                        // The receiver line is the name and family joined by one space.
                        infoPaymentItem.setBasketFamily(update.getString("basket_name")+" "+update.getString("basket_family"));
                        infoPaymentItem.setBasketDiscountPrice(update.getString("basket_discount_price"));
                        infoPaymentItem.setBasketDiscountDescription(update.getString("basket_discount_description"));
                        // With an empty private key, the buyer's name is also stored under
                        // username_that_payment in preferences.
                        if(privateKey.isEmpty()){
                            SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_key), MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("username_that_payment", update.getString("basket_name")+" "+update.getString("basket_family"));
                            editor.commit();
                        }
                        // Info slot 31 keeps the server's post method id; getUserInfoLoaded
                        // requires it before it can reload the methods after the browser returns.
                        db.updateInfo(31, "postMethodId", update.getString("basket_post_method"));
                        return true;
                    }


                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (success) {
                        // A success with an empty method list leaves the panel and the price rows
                        // untouched.
                        if (paymentMethodList.size() > 0)
                            showPaymentInfo();
                    } else {
                        // On failure the selection is cleared, so the payment button shows the
                        // method error until a reload succeeds.
                        paymentMethod = "";
                        if (errorCode != -1)
                            makeToast(getApplicationContext(), errorString);
                        else
                            makeToast(getApplicationContext(), getString(R.string.internetFail));
                    }
                    loadPaymentMethod.setVisibility(View.GONE);
                    loadPaymentMethod.stopAnimation();
                }
            });
        }
    }

    /**
     * Fills the price rows and builds the method selectors. The service, tax, post and discount
     * rows stay hidden unless their amount string differs from "0".
     */
    public void showPaymentInfo() {
        if (infoPaymentItem != null) {
            String unit = getString(R.string.toman);
            TypefacedTextView txtItemPayment = (TypefacedTextView) findViewById(R.id.item_payment);
            txtItemPayment.setText(toPersianMoney(infoPaymentItem.getItemPrice()) + " " + unit);
            if (!infoPaymentItem.getServicePrice().equalsIgnoreCase("0")) {
                LinearLayout serviceLayout = (LinearLayout) findViewById(R.id.service_payment_layout);
                serviceLayout.setVisibility(View.VISIBLE);
                TypefacedTextView txtServicePayment = (TypefacedTextView) findViewById(R.id.service_payment);
                txtServicePayment.setText(toPersianMoney(infoPaymentItem.getServicePrice()) + " " + unit);
            }
            if (!infoPaymentItem.getTaxPrice().equalsIgnoreCase("0")) {
                LinearLayout taxLayout = (LinearLayout) findViewById(R.id.tax_payment_layout);
                taxLayout.setVisibility(View.VISIBLE);
                TypefacedTextView txtTaxPayment = (TypefacedTextView) findViewById(R.id.tax_payment);
                txtTaxPayment.setText(toPersianMoney(infoPaymentItem.getTaxPrice()) + " " + unit);
            }
            if (!infoPaymentItem.getPostPrice().equalsIgnoreCase("0")) {
                LinearLayout postLayout = (LinearLayout) findViewById(R.id.post_payment_layout);
                postLayout.setVisibility(View.VISIBLE);
                TypefacedTextView txtPostPayment = (TypefacedTextView) findViewById(R.id.post_payment);
                txtPostPayment.setText(toPersianMoney(infoPaymentItem.getPostPrice()) + " " + unit);
            }
            // A positive discount is shown as is. A negative one is shown by absolute value
            // followed by "- ", so "-5000" is displayed as 5000 with a trailing minus before the
            // unit. Long.parseLong expects an integer string here.
            if (!infoPaymentItem.getBasketDiscountPrice().equalsIgnoreCase("0")) {
                LinearLayout discountLayout = (LinearLayout) findViewById(R.id.post_discount_layout);
                discountLayout.setVisibility(View.VISIBLE);
                TypefacedTextView txtDiscountTitle = (TypefacedTextView) findViewById(R.id.post_discount_title);
                txtDiscountTitle.setText(toPersianMoney(infoPaymentItem.getBasketDiscountDescription()));
                TypefacedTextView txtDiscountPrice = (TypefacedTextView) findViewById(R.id.post_discount_price);
                if (Long.parseLong(infoPaymentItem.getBasketDiscountPrice()) > 0)
                    txtDiscountPrice.setText(toPersianMoney(infoPaymentItem.getBasketDiscountPrice()) + " " + unit);
                else {
                    String tmp = String.valueOf(Math.abs(Long.parseLong(infoPaymentItem.getBasketDiscountPrice())));
                    txtDiscountPrice.setText(toPersianMoney(tmp) + "- " + unit);
                }
            }
            TypefacedTextView txtSumPayment = (TypefacedTextView) findViewById(R.id.sum_payment);
            txtSumPayment.setText(toPersianMoney(infoPaymentItem.getSumPrice()) + " " + unit);
            txtReceiver.setText(infoPaymentItem.getBasketFamily());
            txtAddress.setText(infoPaymentItem.getBasketAddress());
        }
        // The panel is emptied first, so a second call rebuilds it instead of appending
        // duplicates.
        final LinearLayout llPaymentPanel = (LinearLayout) findViewById(R.id.llPaymentPanel);
        if (llPaymentPanel.getChildCount() > 0)
            llPaymentPanel.removeAllViews();
        // All online methods share one group: the first online item inflates a group view with its
        // radio already checked, and every online item then adds a bank row inside
        // onlineBankLayout. Each offline method gets its own radio row directly in the panel.
        boolean onlineCheckBoxInserted = false;
        for (int c = 0; c < paymentMethodList.size(); c++) {
            PaymentMethodItem paymentItem = paymentMethodList.get(c);
            if (paymentItem.getOnline()) {
                if (!onlineCheckBoxInserted) {
                    onlineCheckBoxInserted = true;
                    View shetabCardXML = LayoutInflater.from(BankPostMethod.this).inflate(R.layout.shetab_cards_layout, null);
                    RadioButton radioButtonCircle = (RadioButton) shetabCardXML.findViewById(R.id.radio_circle);
                    radioButtonCircle.setChecked(true);
                    TypefacedTextView checkboxText = (TypefacedTextView) shetabCardXML.findViewById(R.id.radiobutton_text);
                    checkboxText.setText(getResources().getString(R.string.internet_payment));
                    onlineBankLayout = (LinearLayout) shetabCardXML.findViewById(R.id.bankname_Box);
                    final LinearLayout onlineBankRadio = (LinearLayout) shetabCardXML.findViewById(R.id.radio_box);
                    final RadioButton onlineRadioCircle = (RadioButton) shetabCardXML.findViewById(R.id.radio_circle);
                    // Tags have the form radioPaymentMethod_<id>_<index>, so the handlers can find
                    // every radio by recomputing tags from paymentMethodList. The group radio
                    // takes the first online item's id and index, and the index keeps tags unique.
                    onlineRadioCircle.setTag("radioPaymentMethod_" + paymentItem.getId() + "_" + c);
                    onlineBankRadio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the group restores the last chosen bank, or leaves
                            // paymentMethod empty so the user must still pick a bank row.
                            paymentMethod = "";
                            if (!lastOnlinePaymentMethod.isEmpty())
                                paymentMethod = lastOnlinePaymentMethod;
                            onlineBankLayout.setVisibility(View.VISIBLE);
                            RadioButton radioChild;

                            // Every radio is unchecked and only the tapped one is checked again.
                            // The button label follows the item whose tag matches; for the group
                            // radio that is the first online item, so the label becomes
                            // connect_tobank.
                            for (int i = 0; i < paymentMethodList.size(); i++) {
                                String radioTAG;
                                PaymentMethodItem paymentItem = paymentMethodList.get(i);
                                radioTAG = "radioPaymentMethod_" + paymentItem.getId() + "_" + i;
                                radioChild = (RadioButton) llPaymentPanel.findViewWithTag(radioTAG);
                                if (radioChild != null) {
                                    radioChild.setChecked(false);
                                    if (radioTAG.equalsIgnoreCase(onlineRadioCircle.getTag().toString())) {
                                        if (paymentItem.getOnline())
                                            paymentButtonText.setText(getString(R.string.connect_tobank));
                                        else
                                            paymentButtonText.setText(getString(R.string.offline_payment_string));
                                    }
                                }
                            }
                            onlineRadioCircle.setChecked(true);

                        }
                    });
                    llPaymentPanel.addView(shetabCardXML);
                }

                View bankNameXml = LayoutInflater.from(BankPostMethod.this).inflate(R.layout.bank_name_layout, null);
                final LinearLayout bankNameLayout = (LinearLayout) bankNameXml.findViewById(R.id.bank_name_layout);
                // Bank rows use a separate tag form, onlinePaymentMethod_<id>_<index>, so the
                // click handler can reset every row's background.
                bankNameLayout.setTag("onlinePaymentMethod_" + paymentItem.getId() + "_" + c);
                // When the private key and the saved GC.paymentMethodId are both non-empty and
                // match this online item, the row is highlighted and set as the selection, so the
                // button works without a tap.
                if (!privateKey.isEmpty())
                    if (!paymentMethodId.isEmpty())
                        if (paymentItem.getOnline()) {
                            if (paymentItem.getId().equalsIgnoreCase(paymentMethodId)) {
                                bankNameLayout.setBackgroundResource(R.drawable.bank_name_selected_bg);
                                paymentMethod = paymentItem.getId();
                                lastOnlinePaymentMethod = paymentMethod;
                            }
                        }
                bankNameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinearLayout bankName;
                        // All bank rows are reset to the plain background before the tapped row is
                        // highlighted. The id is element 1 of the split tag:
                        // "onlinePaymentMethod_8_2" gives "8".
                        for (int i = 0; i < paymentMethodList.size(); i++) {
                            String bankNameTAG;
                            PaymentMethodItem paymentItem = paymentMethodList.get(i);
                            bankNameTAG = "onlinePaymentMethod_" + paymentItem.getId() + "_" + i;
                            bankName = (LinearLayout) llPaymentPanel.findViewWithTag(bankNameTAG);
                            if (bankName != null)
                                bankName.setBackgroundResource(R.drawable.bank_name_bg);
                        }
                        view.setBackgroundResource(R.drawable.bank_name_selected_bg);
                        String[] IDs = view.getTag().toString().split("_");
                        paymentMethod = IDs[1];
                        lastOnlinePaymentMethod = paymentMethod;
                        paymentMethodId = paymentMethod;
                        GC.monitorLog("paymentMethod: " + paymentMethod);
                        // The choice is stored in info slot 19 and in GC.paymentMethodId, so the
                        // next showPaymentInfo, or a reload after the browser returns, can
                        // preselect it.
                        db.updateInfo(19, "paymentMethodId", paymentMethodId);
                    }
                });
                TypefacedTextView checkboxText = (TypefacedTextView) bankNameXml.findViewById(R.id.bank_name);
                checkboxText.setText(paymentItem.getTitle());
                ImageView bankLogo = (ImageView) bankNameXml.findViewById(R.id.bank_logo);
                // The logo is chosen by server id; ids without a case keep the layout's default
                // image.
                switch (paymentItem.getId()) {
                    case "4":
                        bankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_bank_parisan));
                        break;
                    case "8":
                        bankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_bank_mellat));
                        break;
                    case "9":
                        bankLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_bank_saman));
                        break;
                }
                // onlineBankLayout is non-null here because the first online item in this same
                // loop created it.
                onlineBankLayout.addView(bankNameXml);
            } else {
                View radioButtonXML = LayoutInflater.from(BankPostMethod.this).inflate(R.layout.radiobutton_layout, null);
                TypefacedTextView checkboxText = (TypefacedTextView) radioButtonXML.findViewById(R.id.radiobutton_text);
                checkboxText.setText(paymentItem.getTitle());
                final LinearLayout radioBox = (LinearLayout) radioButtonXML.findViewById(R.id.radio_box);
                radioBox.setTag("radioPayment_" + paymentItem.getId() + "_" + c);
                final RadioButton radioCircle = (RadioButton) radioButtonXML.findViewById(R.id.radio_circle);
                radioCircle.setTag("radioPaymentMethod_" + paymentItem.getId() + "_" + c);
                radioBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Choosing an offline method hides the bank list. The null check covers a
                        // method list with no online item.
                        if (onlineBankLayout != null)
                            onlineBankLayout.setVisibility(View.GONE);
                        // The id comes from the row's tag, radioPayment_<id>_<index>, and is saved
                        // to slot 19 like a bank choice.
                        String[] IDs = view.getTag().toString().split("_");
                        paymentMethod = IDs[1];
                        paymentMethodId = paymentMethod;
                        GC.monitorLog("paymentMethod: " + paymentMethod);
                        db.updateInfo(19, "paymentMethodId", paymentMethodId);
                        RadioButton radioChild;
                        for (int i = 0; i < paymentMethodList.size(); i++) {
                            String radioTAG;
                            PaymentMethodItem paymentItem = paymentMethodList.get(i);
                            radioTAG = "radioPaymentMethod_" + paymentItem.getId() + "_" + i;
                            radioChild = (RadioButton) llPaymentPanel.findViewWithTag(radioTAG);
                            if (radioChild != null) {
                                radioChild.setChecked(false);
                                if (radioTAG.equalsIgnoreCase(radioCircle.getTag().toString())) {
                                    if (paymentItem.getOnline())
                                        paymentButtonText.setText(getString(R.string.connect_tobank));
                                    else
                                        paymentButtonText.setText(getString(R.string.offline_payment_string));
                                }
                            }
                        }
                        radioCircle.setChecked(true);
                    }
                });
                llPaymentPanel.addView(radioButtonXML);
            }
        }

    }

    /**
     * Asks the server for the bank form of the chosen online method, sending the method, app
     * version and package name. On success the reply's form object is kept as a JSON string in
     * formJson.
     */
    class LoadCheckOuts extends AsyncTask<String, String, Boolean> {
        private int errorCode = -1;
        private String errorString = "";
        private String formJson = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String checkoutUrl = args[0];
            String paymentMethod = args[1];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("payment_method",
                    paymentMethod));
            params.add(new BasicNameValuePair("version",
                    appVersion));
            params.add(new BasicNameValuePair("app",
                    getApplicationContext().getPackageName()));

            GC.monitorLog("paymentMethod: " + paymentMethod);

            String fullAddress = makeFullAddress(checkoutUrl, basketSession, privateKey, getApplicationContext());
            Log.e("Me!!! CheckOuts Url",fullAddress);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(fullAddress, "POST", params, jsonGetTimeOut);

            try {
                if (json != null) {
                    try {
                        errorCode = json.getInt("error_code");
                        errorString = json.getString("error");
                        return false;
                    } catch (Exception e) {
                        JSONObject form = json.getJSONObject("form");
                        formJson = form.toString();
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The progress view is hidden on both outcomes. The button is re-enabled even on
            // success, since the user may come back from the bank page without paying.
            paymentProgress.setVisibility(View.GONE);
            paymentProgress.stopAnimation();
            runOnUiThread(new Runnable() {
                public void run() {
                    paymentButtonEnable = true;
                    if (success) {
                        try {
                            // UTF-8 is always supported, so the catch is not expected to run. The
                            // encoded JSON becomes the data query parameter of formdata_url, which
                            // is built with an empty session and key.
                            formJson = URLEncoder.encode(formJson, "utf-8");
                        } catch (Exception e) {
                        }
                        String fullAddress = makeFullAddress(getString(R.string.formdata_url), "", "", getApplicationContext());
                        String paymentUrl = fullAddress + "?data=" + formJson;
                        // A custom tab is used only when the resource flag is on and
                        // isSupportCustomTab agrees. If the tab cannot open, the fallback sends a
                        // plain ACTION_VIEW intent.
                        if (getResources().getBoolean(R.bool.use_chrome_custom_tabs) && isSupportCustomTab(getApplicationContext())) {

                            String url = paymentUrl;

                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                            builder.setSecondaryToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
                            CustomTabsIntent customTabsIntent = builder.build();
                            CustomTabActivityHelper.openCustomTab(BankPostMethod.this, customTabsIntent, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
                                @Override
                                public void openUri(Activity activity, Uri uri) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(intent);
                                }
                            });

                        } else {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                            // Otherwise a chooser is built from every activity that can open the
                            // URL, except those in this app's own package, so the page opens in
                            // another app.
                            ArrayList<Intent> targetIntents = new ArrayList<>();
                            String thisPackageName = getApplicationContext().getPackageName();
                            List<ResolveInfo> candidates = getPackageManager().queryIntentActivities(browserIntent, 0);
                            for (ResolveInfo currentInfo : candidates) {
                                String packageName = currentInfo.activityInfo.packageName;
                                if (!(thisPackageName.equalsIgnoreCase(packageName))) {
                                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                                    targetIntent.setDataAndType(browserIntent.getData(), browserIntent.getType());
                                    targetIntent.setPackage(browserIntent.getPackage());
                                    targetIntent.setComponent(new ComponentName(packageName, currentInfo.activityInfo.name));
                                    targetIntents.add(targetIntent);
                                }

                            }
                            // If no other app can open the URL, nothing is started and only the
                            // re-enabled button remains.
                            if (targetIntents.size() > 0) {
                                Intent chooserIntent = Intent.createChooser(targetIntents.get(0), getString(R.string.choose_activity_select_app_for_payment_msg));
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                                startActivity(chooserIntent);
                            }
                        }
                    } else {
                        if (errorCode != -1)
                            makeToast(getApplicationContext(), errorString);
                        else
                            makeToast(getApplicationContext(), getString(R.string.internetFail));
                    }
                }
            });

        }
    }

    /**
     * Completes an offline payment directly. A successful reply carries message, sum and session.
     * Its own basketSession field hides the static GC one, so code meant for the shared session
     * refers to GC.basketSession by name.
     */
    class LoadOfflineCheckOuts extends AsyncTask<String, String, Boolean> {
        private int errorCode = -1;
        private String errorString = "";
        private String receiveMessage = "";
        private String sumPayment = "";
        private String basketSession = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String checkoutUrl = args[0];
            String paymentMethod = args[1];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("payment_method",
                    paymentMethod));

            GC.monitorLog("paymentMethod: " + paymentMethod);

            String fullAddress = makeFullAddress(checkoutUrl, GC.basketSession, GC.privateKey, getApplicationContext());
            Log.e("Me!!! CheckOuts Url",fullAddress);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(fullAddress, "POST", params, jsonGetTimeOut);

            try {
                if (json != null) {
                    try {
                        errorCode = json.getInt("error_code");
                        errorString = json.getString("error");
                        return false;
                    } catch (Exception e) {
                        receiveMessage = json.getString("message");
                        sumPayment = json.getString("sum");
                        basketSession = json.getString("session");
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            paymentProgress.setVisibility(View.GONE);
            paymentProgress.stopAnimation();
            runOnUiThread(new Runnable() {
                public void run() {
                    // Success empties the basket in memory and in info slots 14 and 15, opens
                    // SuccessPayment with the message, sum and session as the payment code, and
                    // finishes, so Back cannot return to a paid basket.
                    if (success) {
                        GC.monitorLog("Payment Successfull");
                        GC.basketSession = "";
                        GC.basketCount = 0;
                        GC.db.updateInfo(14, "basketSession", "");
                        GC.db.updateInfo(15, "basketCount", "0");
                        Intent successIntent = new Intent(BankPostMethod.this, SuccessPayment.class);
                        successIntent.putExtra("successMessage", receiveMessage);
                        successIntent.putExtra("sumPayment", sumPayment);
                        successIntent.putExtra("paymentCode", basketSession);
                        startActivity(successIntent);
                        finish();
                    } else {
                        // Only the failure branch re-enables the button, because success closes
                        // the activity.
                        paymentButtonEnable = true;
                        if (errorCode != -1)
                            makeToast(getApplicationContext(), errorString);
                        else
                            makeToast(getApplicationContext(), getString(R.string.internetFail));
                    }
                }
            });

        }
    }

    @Override
    public void getUserInfoLoaded(CustomerAddressesItem addressesItem, Boolean success, int errorCode, String errorString) {
        if (success) {
            // A reload needs the post method id saved by an earlier LoadPayments in slot 31. With
            // it, the coupon, message and address are restored, and the methods are reloaded with
            // the address id from slot 18. Without it, the user is sent to the splash screen with
            // a message.
            if (!db.getInfoData(31).isEmpty()) {
                monitorLog("addressId: " + db.getInfoData(18) + ", postMethodId: " + db.getInfoData(31));
                basketDiscountCoupon = pref.getString("basketDiscountCoupon", null);
                enableDiscountCoupon = pref.getBoolean("enableDiscountCoupon", false);
                basketMessage = pref.getString("basketMessage", null);
                paymentAddressItem = addressesItem;
                new LoadPayments().execute(paymentUrl, db.getInfoData(18), db.getInfoData(31));
            } else {
                monitorLog("Goto Home Page");
                makeToast(getApplicationContext(), getString(R.string.in_payment_dont_signout));
                Intent homePage = new Intent(this, SplashActivity.class);
                startActivity(homePage);
                finish();
            }
        } else {
            if (errorCode != -1)
                makeToast(getApplicationContext(), errorString);
            else
                makeToast(getApplicationContext(), getString(R.string.internetFail));
        }

    }

    /**
     * Reads the payment result from the intent extras. A key equal to error_code, in any letter
     * case, marks a failure. For example, extras {session, message, sum} lead to the success
     * screen, while {error_code, error} show the error and reload the methods.
     */
    public void raiseFromBrowser(Intent inputIntent) {
        Bundle bundle = inputIntent.getExtras();
        TextView txtPaymentError;
        if (bundle != null) {
            boolean paymentSuccess = true;
            for (String key : bundle.keySet()) {
                monitorLog(key + ": " + bundle.getString(key));
                if (key.equalsIgnoreCase("error_code")) {
                    paymentSuccess = false;
                    break;
                }
            }
            if (paymentSuccess) {
                // GC.db is null when this is the first entry after a process restart; then the
                // session is loaded from slot 14 before comparing. The basket is cleared only when
                // the returned session equals the local one.
                if (db != null) {
                    if (bundle.getString("session").equalsIgnoreCase(basketSession)) {
                        basketSession = "";
                        basketCount = 0;
                        db.updateInfo(14, "basketSession", "");
                        db.updateInfo(15, "basketCount", "0");
                    }
                } else {
                    db = new DBHelper(this);
                    basketSession = db.getInfoData(14);
                    if (bundle.getString("session").equalsIgnoreCase(basketSession)) {
                        basketSession = "";
                        basketCount = 0;
                        db.updateInfo(14, "basketSession", "");
                        db.updateInfo(15, "basketCount", "0");

                    }
                }
                Intent successIntent = new Intent(BankPostMethod.this, SuccessPayment.class);
                String message = "";
                try {
                    // The message arrives URL-encoded. If it is missing or cannot be decoded, the
                    // exception is dropped and the message stays empty.
                    message = URLDecoder.decode(bundle.getString("message"), "UTF-8");
                } catch (Exception e) {
                }
                successIntent.putExtra("successMessage", message);
                successIntent.putExtra("sumPayment", bundle.getString("sum"));
                successIntent.putExtra("paymentCode", bundle.getString("session"));
                startActivity(successIntent);
                finish();
            } else {
                String paymentError = "";
                try {
                    paymentError = URLDecoder.decode(bundle.getString("error"), "UTF-8");
                } catch (Exception e) {
                }

                // On failure the error card is shown, and the basket is reloaded below so the user
                // can choose a method and pay again.
                CardView paymentErrorCv = (CardView) findViewById(R.id.payment_error_cv);
                paymentErrorCv.setVisibility(View.VISIBLE);
                txtPaymentError = (TextView) findViewById(R.id.payment_status_error);
                txtPaymentError.setText(paymentError);

                //Retrieve variable by load database

                if (db == null) {
                    db = new DBHelper(this);

                    PackageManager manager = this.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                        appVersion = info.versionName;
                    } catch (Exception e) {
                    }

                    basketSession = db.getInfoData(14);
                    privateKey = db.getInfoData(11);
                    jsonGetTimeOut = getResources().getInteger(R.integer.json_get_timeout);
                    paymentMethodId = db.getInfoData(19);
                }
                // A non-empty private key means LoadPayments will send only the address id, which
                // getUserInfoLoaded reads from slot 18.
                if (privateKey.isEmpty())
                    addressIdExist = false;
                else
                    addressIdExist = true;

                // New containers are made here because this launch did not take the fromApp path
                // that creates them in onCreate.
                paymentMethodList = new ArrayList<>();
                infoPaymentItem = new InfoPaymentItem();
                loadPaymentMethod.startAnimation();
                // Basket info is requested only when a local session exists, using basket_info_url
                // with the session appended. An empty session sends the user to the splash screen.
                if (!basketSession.isEmpty()) {
                    if (bankActivityNowRunning)
                        new GetBasketUserInfo(this, this).execute(this.getResources().getString(R.string.basket_info_url) + basketSession);
                } else {
                    monitorLog("Goto Home Page");
                    makeToast(getApplicationContext(), getString(R.string.in_payment_dont_signout));
                    Intent homePage = new Intent(this, SplashActivity.class);
                    startActivity(homePage);
                    finish();
                }
            }
        }
    }
}
