/*
 * Runs the checkout step that settles a delivery address and a shipping method for the basket,
 * then opens BankPostMethod. When GC.privateKey is non-empty it loads saved addresses, shows one
 * and lets ChangeAddress swap it. Otherwise, or when the server returns no addresses, it shows an
 * input form whose state and city spinners are filled through GetStatesList and GetCitiesList, and
 * which may first be prefilled through GetBasketUserInfo. Each saved address shown and each city
 * picked starts LoadShipping, which rebuilds the shipping radio rows and sets postMethod; the
 * continue button needs that value before it validates the form, checks any coupon text with the
 * server and passes the address and choices as extras. Fields such as postMethod, addressId,
 * addressIdExist, stateId, cityId and whichError carry state between these steps, and whichError
 * tells the retry button which failed request to run again.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for three helper tasks: GetBasketUserInfo reports through
 * getUserInfoLoaded, GetStatesList through getStatesList and GetCitiesList through getCitiesList,
 * and each is constructed with this activity as both arguments. The nested AsyncTask classes below
 * read and write this activity's fields directly instead of returning their data.
 */
public class RegisterOrder extends AppCompatActivity implements GetBasketUserInfo.GetUserInfo ,GetStatesList.GetStatesListI, GetCitiesList.GetCitiesListI {
    /**
     * progressView covers saved-address and state/city loading, sendingProgressView covers each
     * LoadShipping run, and basketInfoLoading covers GetBasketUserInfo; each is shown with
     * startAnimation before its request and hidden with stopAnimation when the result arrives.
     */
    CircularProgressView progressView,sendingProgressView,basketInfoLoading;
    /**
     * Base endpoints read from string resources in onCreate. shippingUrl gets state and city query
     * parameters appended per request, and basketUrl serves both coupon checks.
     */
    String addressUrl="",shippingUrl="",basketUrl="";
    /**
     * Read-only display of the saved address chosen in setAddressInFormFields; the form panel uses
     * the EditText fields below instead.
     */
    TypefacedTextView stateText,cityText,addressText,postalcodeText,mobileText,receiverText,telText;
    Button btnChangeAddress;
    /**
     * Saved addresses in server order. LoadCustemoerAddresses clears and refills it,
     * onActivityResult replaces it with the list ChangeAddress returns, and setAddressInFormFields
     * leaves exactly one item checked.
     */
    ArrayList<CustomerAddressesItem> customerAddressesList;
    /**
     * Address serialized into BankPostMethod on the saved-address path. LoadCustemoerAddresses
     * sets it to the first item and setAddressInFormFields to the shown one; the form path builds
     * its own local item instead.
     */
    CustomerAddressesItem paymentAddressItem;
    /**
     * Shipping options from the last successful LoadShipping, cleared before each refill; the
     * radio and label click handlers look prices up here by id.
     */
    ArrayList<ShippingItem> shippingList;
    //*************
    String locationUrl,stateId="",cityId="",stateName="",cityName="";
    /**
     * Both spinners keep a placeholder at position 0, so list item i sits at position i + 1.
     * stateId and cityId stay empty while a placeholder is selected, and attemptPayment refuses to
     * continue in that case. locationUrl, set in prepeareNoAddressFound, is the base for state and
     * city requests.
     */
    Spinner spinnerState,spinnerCity;
    private EditText userNameView;
    private EditText familyView;
    private EditText addressView;
    private EditText postalCodeView;
    private EditText mobileView;
    private EditText descriptionView;
    private EditText emailView;
    private EditText telView;
    /**
     * postMethod holds the id of the chosen shipping option and stays empty until LoadShipping has
     * built at least one row, which continue_buy requires. addressIdExist turns true only in
     * setAddressInFormFields and decides whether continue_buy submits the saved addressId or
     * validates the form.
     */
    String postMethod="",addressId ="";
    boolean addressIdExist =false;
    /**
     * Records which request failed last so the again_try button reruns it: 0 basket user info, 1
     * saved addresses, 2 states, 3 cities, 4 shipping.
     */
    int whichError =0;
    /**
     * Price of the selected shipping option, used to build the total line; any price string that
     * Long.parseLong rejects, such as a text label, counts as 0.
     */
    Long postPrice =0L;
    /**
     * Both come from the shipping response and are forwarded to BankPostMethod; when
     * enableDiscountCoupon is true the coupon box is shown prefilled with basketDiscountCoupon.
     */
    boolean enableDiscountCoupon=false;
    String basketDiscountCoupon="";
    //************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static GC values are restored before any view work because the address-versus-form
        // decision at the end of onCreate reads GC.privateKey.
        if (savedInstanceState!=null) {
            initialVaribales(savedInstanceState);
        }
        // setup the theme
        if(this.getResources().getInteger(R.integer.global_theme) == 1){
            // The theme integer chooses between two layouts; both need every id that is looked up
            // below without a null check.
            setContentView(R.layout.activity_register_order);
        } else {
            setContentView(R.layout.activity_register_order2);
        }

        // Endpoints are read before any task can start, since LoadCustemoerAddresses may be
        // launched at the end of this method.
        addressUrl=getString(R.string.customer_address_url);
        shippingUrl=getString(R.string.shipping_url);
        basketUrl=getString(R.string.basket_url);

        // LoadShipping and LoadCustemoerAddresses clear and refill these instances, while
        // onActivityResult swaps in a new address list object.
        customerAddressesList = new ArrayList<CustomerAddressesItem>();
        shippingList=new ArrayList<ShippingItem>();

        stateText = (TypefacedTextView) findViewById(R.id.state_text);
        cityText = (TypefacedTextView) findViewById(R.id.city_text);
        addressText= (TypefacedTextView) findViewById(R.id.address_text);
        postalcodeText= (TypefacedTextView) findViewById(R.id.postalcode_text);
        mobileText= (TypefacedTextView) findViewById(R.id.mobile_text);
        receiverText= (TypefacedTextView) findViewById(R.id.receiver_text);
        telText= (TypefacedTextView) findViewById(R.id.tel_text);
        btnChangeAddress = (Button) findViewById(R.id.change_address);
        progressView=(CircularProgressView) findViewById(R.id.progress_view);
        progressView.setColor(getResources().getColor(R.color.colorPrimaryDark));
        sendingProgressView=(CircularProgressView) findViewById(R.id.sendding_progress_view);
        sendingProgressView.setColor(getResources().getColor(R.color.colorPrimaryDark));
        basketInfoLoading=(CircularProgressView) findViewById(R.id.basket_info_loading);
        basketInfoLoading.setColor(getResources().getColor(R.color.colorPrimaryDark));
        // ActionBar Code
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is turned off and replaced by the inflated appbar_title view
        // carrying this screen's title.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.appbar_title, null);
        //if you need to customize anything else about the text, do it here.
        TextView title= (TextView) v.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.title_activity_register_order));
        //assign the view to the actionbar
        actionBar.setCustomView(v);

        ((EditText)findViewById(R.id.coupon_code)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).font1);
        ((EditText)findViewById(R.id.send_message)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).font1);

        // An empty item so paymentAddressItem is not null before any address has loaded.
        paymentAddressItem=new CustomerAddressesItem();

        // Show Score Content
        LinearLayout dynamicLayout = (LinearLayout) findViewById(R.id.dynamicLayout);
        GC.showScore(this,2,4,dynamicLayout);
        // A non-empty GC.privateKey leads to the saved-address path; an empty one shows the input
        // form at once, and an empty server list later falls back to the same form.
        if (!GC.privateKey.isEmpty())
        {
            // Load Addresses
            new LoadCustemoerAddresses().execute(addressUrl);
        } else {
            // Call No Address Found Method
            prepeareNoAddressFound();
        }
    }

    /**
     * Reloads saved addresses after GC.refreshAddress has been set, but only while no saved
     * address is in use; the flag is reset first so the next resume does not reload again. Before
     * loading it restores the saved-address panel, hides the form and empties the shipping rows,
     * so no stale option stays visible.
     */
    public void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.google_analytic)) {
            // Get tracker.
            AppTrackerStarter.getInstance().trackScreenView(getResources().getString(R.string.title_activity_register_order));
        }

        // All three conditions must hold: a non-empty GC.privateKey, a pending GC.refreshAddress,
        // and addressIdExist still false.
        if (!GC.privateKey.isEmpty() && GC.refreshAddress && !addressIdExist)
        {
            // refresh Addresses
            GC.refreshAddress=false;

            LinearLayout llAddressesPanel = (LinearLayout) findViewById(R.id.login_panel);
            llAddressesPanel.setVisibility(View.VISIBLE);

            LinearLayout llSendingPanel = (LinearLayout) findViewById(R.id.llSendingPanel);
            if (llSendingPanel.getChildCount() > 0)
                llSendingPanel.removeAllViews();

            LinearLayout llInputAddressesPanel = (LinearLayout) findViewById(R.id.no_login_panel);
            llInputAddressesPanel.setVisibility(View.GONE);


            // Load Addresses
            new LoadCustemoerAddresses().execute(addressUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putString("privateKey", GC.privateKey);
        // Each key written here is read back under the same name in initialVaribales, so a rename
        // has to happen in both places.
        savedInstanceState.putBoolean("signIn", GC.signIn);
        savedInstanceState.putInt("basketCount", GC.basketCount);
        savedInstanceState.putString("userNickName", GC.userNickName);
        savedInstanceState.putString("basketSession", GC.basketSession);
        savedInstanceState.putBoolean("pagesSaved", GC.pagesSaved);
        savedInstanceState.putBoolean("appIsRunned",((AppTrackerStarter) this.getApplication()).getAppStatus());
        GC.monitorLog("((AppTrackerStarter) this.getApplication()).getAppStatus(): "+((AppTrackerStarter) this.getApplication()).getAppStatus());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restores the static values saved by onSaveInstanceState and rebuilds the ones that come from
     * resources, the database helper, screen width and version name, for a recreated activity. It
     * runs in onCreate before setContentView, so no views exist yet when it runs.
     */
    private void initialVaribales(Bundle savedInstanceState) {
        //get values that add in onSaveInstanceState method in Bundle
        GC.privateKey=savedInstanceState.getString("privateKey");
        GC.signIn=savedInstanceState.getBoolean("signIn");
        GC.basketCount=savedInstanceState.getInt("basketCount");
        GC.userNickName=savedInstanceState.getString("userNickName");
        GC.basketSession=savedInstanceState.getString("basketSession");
        GC.pagesSaved=savedInstanceState.getBoolean("pagesSaved");
        ((AppTrackerStarter) this.getApplicationContext()).setAppStatus(savedInstanceState.getBoolean("appIsRunned"));

        GC.monitorLog("savedInstanceState.getBoolean(appIsRunned): "+savedInstanceState.getBoolean("appIsRunned"));

        //Set Json Timeout Value
        GC.jsonGetTimeOut = this.getResources().getInteger(R.integer.json_get_timeout);

        // set product view style
        GC.categoryViewStatus = this.getResources().getInteger(R.integer.category_product_type_default);

        //initial db
        GC.db =new DBHelper(RegisterOrder.this);

        //check screen size
        GC.screenWidth=getResources().getDisplayMetrics().widthPixels;
        GC.screenWidthInDIP = GC.pxToDp(GC.screenWidth);

        // get version name
        PackageManager manager = this.getPackageManager();
        // A failure to read package info is swallowed, leaving GC.appVersion as it was.
        try {
            GC.appVersion = manager.getPackageInfo(this.getPackageName(),0).versionName;
        } catch (Exception e) {
        }
    }

    /**
     * Takes the result of ChangeAddress, which manageClicks starts with request code 1. The
     * previous shipping choice and address id are cleared and the shipping rows removed first, so
     * nothing from the old address can be submitted while the new address's shipping options
     * reload.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // check if the request code is same as what is passed  here it is 1
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1 && resultCode == RESULT_OK){
            // The list comes back serialized under addressList, the same key manageClicks used to
            // send it.
            customerAddressesList =(ArrayList<CustomerAddressesItem>) data.getExtras().getSerializable("addressList");
            // Index of the address picked in ChangeAddress, 0 when absent; it is used as given,
            // without the GC.activeAddressId lookup that -1 triggers. For example, a returned 2
            // shows the third address.
            int activeAddress=data.getIntExtra("activeAddress",0);
            postMethod="";
            addressId ="";
            addressIdExist =false;
            LinearLayout llSendingPanel = (LinearLayout) findViewById(R.id.llSendingPanel);
            if (llSendingPanel.getChildCount() > 0)
                llSendingPanel.removeAllViews();

            // An empty returned list switches to the form, which also clears stateId and cityId.
            if (customerAddressesList.size()>0)
                // Set Address Fields
                setAddressInFormFields(activeAddress);
            else {
                // Call No Address Found Method
                prepeareNoAddressFound();
            }
        }
    }

    /**
     * Shows one saved address, makes it the one to pay with, then starts LoadShipping for its
     * state and city. Callers pass either an explicit index or -1, and both callers check that
     * customerAddressesList is non-empty first.
     */
    private void setAddressInFormFields(int addressPosition) {
        CustomerAddressesItem addressesItem=new CustomerAddressesItem();
        // With -1 and a non-empty GC.privateKey the position starts at 0 and moves to the item
        // whose id matches GC.activeAddressId, ignoring case. For example, ids 7, 12, 30 with
        // GC.activeAddressId 12 give position 1; no match keeps 0.
        if (!GC.privateKey.isEmpty() && addressPosition==-1) {
            addressPosition = 0;
            if (!GC.activeAddressId.isEmpty()) {
                int counter = 0;
                for (CustomerAddressesItem tmpAddressesItem : customerAddressesList) {

                    if (tmpAddressesItem.getAddress_id().equalsIgnoreCase(GC.activeAddressId)) {
                        addressPosition = counter;
                        break;
                    }
                    //finally increment counter
                    counter++;
                }
            }
        }
        addressesItem = customerAddressesList.get(addressPosition);
        // The tick follows the address shown, so ChangeAddress starts from it.
        for (CustomerAddressesItem tmpAddressesItem : customerAddressesList)
            tmpAddressesItem.setChecked(tmpAddressesItem == addressesItem);

        // With a non-empty GC.privateKey the shown id is kept in GC.activeAddressId, which a later
        // -1 lookup reads back.
        if (!GC.privateKey.isEmpty())
        {
            GC.activeAddressId=addressesItem.getAddress_id();
            // Write Active Address Id in Local DB
            GC.db.updateInfo(18, "activeAddressId", GC.activeAddressId);
        }
        receiverText.setText(addressesItem.getName()+" " +addressesItem.getFamily());
        stateText.setText(addressesItem.getState());
        cityText.setText(addressesItem.getCity());
        addressText.setText(addressesItem.getAddress());
        postalcodeText.setText(GC.toPersianNumber(addressesItem.getPostalcode()));
        mobileText.setText(GC.toPersianNumber(addressesItem.getMobile()));
        telText.setText(GC.toPersianNumber(addressesItem.getTel()));
        // Ends the progress started by LoadCustemoerAddresses.onPreExecute.
        progressView.setVisibility(View.GONE);
        progressView.stopAnimation();
        // These assignments move continue_buy to the saved-address path: with addressIdExist true
        // it skips form validation and sends addressId and paymentAddressItem.
        addressId=addressesItem.getAddress_id();
        paymentAddressItem=addressesItem;
        addressIdExist =true;
        // stateId and cityId are kept so a whichError 4 retry rebuilds the same shipping request;
        // for example, state_id 3 and city_id 41 give shippingUrl followed by ?state=3&city=41.
        stateId=addressesItem.getState_id();
        cityId=addressesItem.getCity_id();
        // Load shipping methods
        new LoadShipping().execute(shippingUrl+"?state="+addressesItem.getState_id()+"&city="+addressesItem.getCity_id());
    }

    /**
     * Dispatches clicks by view id; back, change address, continue and retry are the only ids it
     * acts on, and any other id passes through the switch with no effect.
     */
    public void manageClicks(View btnClicked) {

        switch (btnClicked.getId()) {
            case R.id.back_button:
                finish();
                break;
            // Sends the current list, with its checked flags, to ChangeAddress; request code 1 is
            // what onActivityResult looks for.
            case R.id.change_address: // Call ChangeAddress Class
                Intent changeAddressIntent = new Intent(RegisterOrder.this, ChangeAddress.class);
                Bundle addressBundles=new Bundle();
                addressBundles.putSerializable("addressList",customerAddressesList);
                changeAddressIntent.putExtras(addressBundles);
                startActivityForResult(changeAddressIntent,1);
                break;
            // Continue needs a shipping choice first. With a saved address an empty coupon field
            // goes straight to BankPostMethod and a non-empty one waits for CheckCoupon; without
            // one, attemptPayment validates the form.
            case R.id.continue_buy: // check Coupon code and send to BankPostMethod
                if (!postMethod.isEmpty())
                {
                    if (addressIdExist) {
                        if(((EditText) findViewById(R.id.coupon_code)).getText().toString().isEmpty()) {
                            Intent bankIntent = new Intent(RegisterOrder.this, BankPostMethod.class);
                            bankIntent.putExtra("postMethod", postMethod);
                            bankIntent.putExtra("addressIdExist", addressIdExist);
                            bankIntent.putExtra("addressId", addressId);
                            bankIntent.putExtra("fromApp", true);

                            // Send Info For Discount Coupon
                            bankIntent.putExtra("enableDiscountCoupon", enableDiscountCoupon);
                            // In this branch the coupon field is empty, so this extra carries an
                            // empty string.
                            bankIntent.putExtra("basketDiscountCoupon", (((EditText) findViewById(R.id.coupon_code)).getText().toString()));
                            // basketMessage is added only when the message field has text, so
                            // BankPostMethod gets no such extra otherwise.
                            if (!((EditText)findViewById(R.id.send_message)).getText().toString().isEmpty())
                                bankIntent.putExtra("basketMessage", (((EditText) findViewById(R.id.send_message)).getText().toString()));

                            Bundle paymentAddressBundles = new Bundle();
                            paymentAddressBundles.putSerializable("paymentAddressItem", paymentAddressItem);
                            bankIntent.putExtras(paymentAddressBundles);
                            startActivity(bankIntent);
                        } else { // check coupon-code
                            // The coupon is sent as typed; CheckCoupon starts BankPostMethod
                            // itself if the server accepts it.
                            new CheckCoupon().execute(basketUrl, (((EditText) findViewById(R.id.coupon_code)).getText().toString()));
                        }
                    } else { // No Address Exist - must add address to basket
                        attemptPayment();
                    }
                } else {
                    // Without a chosen shipping option nothing is submitted, on either path.
                    GC.makeToast(getApplicationContext(),getString(R.string.post_method_error));
                }
                break;
            // Hides the retry banner with the out animation and reruns the request recorded in
            // whichError. The listener sets the banner to GONE when the animation ends, so it
            // stays hidden afterwards.
            case R.id.again_try: // retry the request that failed
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.notification_out);
                ((RelativeLayout) findViewById(R.id.again_try_layout)).startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        ((RelativeLayout) findViewById(R.id.again_try_layout)).setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (whichError == 0) {// run GetBasketUserInfo class to again load user info to fill address
                    basketInfoLoading.setVisibility(View.VISIBLE);
                    basketInfoLoading.startAnimation();
                    // Retries the basket user info lookup with the current GC.basketSession
                    // appended to basket_info_url.
                    new GetBasketUserInfo(this, RegisterOrder.this).execute(getResources().getString(R.string.basket_info_url) + GC.basketSession);
                } else if (whichError == 1) {// run LoadCustemoerAddresses class to again load addresses
                    new LoadCustemoerAddresses().execute(addressUrl);
                } else if (whichError == 2) {// run GetStatesList class to again load states
                    // States are requested with no state or city to preselect, unlike the load
                    // started from getUserInfoLoaded.
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation();
                    new GetStatesList(this, RegisterOrder.this).execute(locationUrl, "", "");
                } else if (whichError == 3) {// run GetCitiesList class to again load cities
                    // A city retry needs a selected state; with stateId empty only the banner is
                    // dismissed.
                    if (!stateId.isEmpty()) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.startAnimation();
                        new GetCitiesList(this, RegisterOrder.this).execute(locationUrl + "?state=" + stateId, "");
                    }
                } else if (whichError == 4) {// run LoadShipping class to again load shipping methods
                    // Uses the stateId and cityId kept from the last saved address or spinner
                    // choice.
                    new LoadShipping().execute(shippingUrl + "?state=" + stateId + "&city=" + cityId);
                }
                break;
        }
    }

    /**
     * Switches the screen to the manual address form: clears stateId, cityId and addressIdExist,
     * hides the saved-address panel, empties the shipping rows and binds the form views. The form
     * EditTexts are assigned only here, so attemptPayment, getUserInfoLoaded and
     * gotoPaymentPageWhenNoAddress depend on this having run.
     */
    private void prepeareNoAddressFound() {
        // Clearing the ids means attemptPayment rejects the form until a state and a city are
        // picked, even if a saved address was shown before.
        stateId="";
        cityId="";
        addressIdExist =false;
        // Hide Address Panel
        LinearLayout llAddressesPanel = (LinearLayout) findViewById(R.id.login_panel);
        llAddressesPanel.setVisibility(View.GONE);
        // Empty Sending Panel
        LinearLayout llSendingPanel = (LinearLayout) findViewById(R.id.llSendingPanel);
        if (llSendingPanel.getChildCount() > 0)
            llSendingPanel.removeAllViews();
        // Show Input Address Panel
        LinearLayout llInputAddressesPanel = (LinearLayout) findViewById(R.id.no_login_panel);
        llInputAddressesPanel.setVisibility(View.VISIBLE);
        // set Content to Fields
        //************
        locationUrl = getString(R.string.location_url);
        spinnerState=(Spinner) findViewById(R.id.spinner_state);
        spinnerCity=(Spinner)findViewById(R.id.spinner_city);
        // The name, family, address and description fields and every TextInputLayout get font1;
        // the postal code, tel, mobile and email EditTexts keep their own typeface.
        userNameView = (EditText) findViewById(R.id.userName);
        userNameView.setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        familyView = (EditText) findViewById(R.id.family);
        familyView.setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        addressView = (EditText) findViewById(R.id.address);
        addressView.setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        postalCodeView = (EditText) findViewById(R.id.postalcode);
        telView = (EditText) findViewById(R.id.tel);
        mobileView = (EditText) findViewById(R.id.mobile);
        descriptionView = (EditText) findViewById(R.id.description);
        descriptionView.setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        emailView = (EditText) findViewById(R.id.email);

        ((TextInputLayout) findViewById(R.id.tiUsername)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        ((TextInputLayout) findViewById(R.id.tiFamily)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        ((TextInputLayout) findViewById(R.id.tiAddress)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        ((TextInputLayout) findViewById(R.id.tiPostalcode)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        ((TextInputLayout) findViewById(R.id.tiTel)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        ((TextInputLayout) findViewById(R.id.tiMobile)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        ((TextInputLayout) findViewById(R.id.tiDescription)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());
        ((TextInputLayout) findViewById(R.id.tiEmail)).setTypeface(((AppTrackerStarter) this.getApplicationContext()).getFont1());

        userNameView.requestFocus();

        // Both spinners start with only their placeholder, so nothing real can be selected until
        // the states arrive.
        List<String> list= new ArrayList<String>();
        list.add(getString(R.string.state));
        TypefacedArrayAdapter<String> adapter=new TypefacedArrayAdapter<String>(getApplicationContext(), R.layout.spinner_place, list);
        spinnerState.setAdapter(adapter);

        List<String> listCity= new ArrayList<String>();
        listCity.add(getString(R.string.city));
        TypefacedArrayAdapter<String> adapterCity=new TypefacedArrayAdapter<String>(getApplicationContext(), R.layout.spinner_place, listCity);
        adapterCity.setDropDownViewResource(R.layout.spinner_item);
        spinnerCity.setAdapter(adapterCity);

        // Resets progressView, which the GetStatesList branch below starts again.
        progressView.setVisibility(View.GONE);
        progressView.stopAnimation();

        // With an empty GC.privateKey and a non-empty GC.basketSession, the form is prefilled from
        // the basket first and getUserInfoLoaded then loads states with the stored state and city
        // ids; otherwise states load directly with nothing to preselect.
        if (GC.privateKey.isEmpty() && !GC.basketSession.isEmpty()) {
            // GetBasketUserInfo - get user info
            basketInfoLoading.setVisibility(View.VISIBLE);
            basketInfoLoading.startAnimation();
            new GetBasketUserInfo(this, RegisterOrder.this).execute(getResources().getString(R.string.basket_info_url) + GC.basketSession);
        } else {
            // GetStatesList - get States
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            new GetStatesList(this, RegisterOrder.this).execute(locationUrl, "", "");
        }
    }

    /**
     * Validates the manual form and, when it passes, continues to payment directly or after
     * CheckCouponNoAddress. Text fields are checked in the order name, family, address, postal
     * code, tel, mobile, and the else-if chain marks only the first failing one; description and
     * email are not checked.
     */
    private void attemptPayment() {
        // Reset errors.
        userNameView.setError(null);
        familyView.setError(null);
        addressView.setError(null);
        postalCodeView.setError(null);
        telView.setError(null);
        mobileView.setError(null);
        // Store values at the time of the payment attempt.
        String userNameValue = userNameView.getText().toString();
        String familyValue = familyView.getText().toString();
        String addressValue = addressView.getText().toString();
        String postalCodeValue = postalCodeView.getText().toString();
        String telValue = telView.getText().toString();
        String mobileValue = mobileView.getText().toString();

        // Length rules below: postal code exactly 10 characters, tel 8 or 11, mobile 10 or 11. For
        // example, a 9-character tel fails with tel_number_isnt_correct, while a 10-character
        // mobile passes.
        boolean cancel = false;
        View focusView = null;

        // Check the required address fields.
        if (TextUtils.isEmpty(userNameValue)) {
            userNameView.setError(getString(R.string.name)+" "+getString(R.string.fill_error));
            focusView = userNameView;
            cancel = true;
        } else if (TextUtils.isEmpty(familyValue)) {
            familyView.setError(getString(R.string.family)+" "+getString(R.string.fill_error));
            focusView = familyView;
            cancel = true;
        } else if (TextUtils.isEmpty(addressValue)) {
            addressView.setError(getString(R.string.address)+" "+getString(R.string.fill_error));
            focusView = addressView;
            cancel = true;
        } else if (TextUtils.isEmpty(postalCodeValue) || postalCodeValue.length() != 10) {
            // postal Code isn't correct - repeat fill
            if (TextUtils.isEmpty(postalCodeValue))
                postalCodeView.setError(getString(R.string.postalcode)+" "+getString(R.string.fill_error));
            else
                postalCodeView.setError(getString(R.string.postal_code_is_10));
            focusView = postalCodeView;
            cancel = true;
        } else if (TextUtils.isEmpty(telValue) || (telValue.length() != 11 && telValue.length() != 8)) {
            // phone number isn't correct - repeat fill
            if (TextUtils.isEmpty(telValue))
                telView.setError(getString(R.string.tel) + " " + getString(R.string.fill_error));
            else
                telView.setError(getString(R.string.tel_number_isnt_correct));
            focusView = telView;
            cancel = true;
        } else if (TextUtils.isEmpty(mobileValue) || mobileValue.length() > 11 || mobileValue.length() < 10) {
            // mobile number isn't correct - repeat fill
            if (TextUtils.isEmpty(mobileValue))
                mobileView.setError(getString(R.string.mobile) + " " + getString(R.string.fill_error));
            else
                mobileView.setError(getString(R.string.mobile_number_isnt_correct));
            focusView = mobileView;
            cancel = true;
        }

        // State and city are checked apart from the text fields, so both toasts can appear
        // together. focusStatus turns false when either is missing, which leaves focus alone; when
        // it stays true and cancel is set, the failure came from the text-field chain, so
        // focusView is not null.
        boolean focusStatus=true;
        if (stateId.isEmpty())
        {
            // State isn't correct - repeat selection
            GC.makeToast(getApplicationContext(),getString(R.string.state_error));
            focusStatus=false;
            cancel = true;
        }
        if (cityId.isEmpty())
        {
            // City isn't correct - repeat selection
            GC.makeToast(getApplicationContext(),getString(R.string.city_error));
            focusStatus=false;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt
            if (focusStatus)
            focusView.requestFocus();
        } else {
            // Check Coupon Code
            if(((EditText) findViewById(R.id.coupon_code)).getText().toString().isEmpty()) {
                // goto payment screen & saved data
                gotoPaymentPageWhenNoAddress();
            } else {
                // check Coupon Code
                new CheckCouponNoAddress().execute(basketUrl ,(((EditText) findViewById(R.id.coupon_code)).getText().toString()));
            }
        }
    }

    /**
     * Fills the state spinner from the loaded list behind its placeholder, preselects the state
     * whose id matches _stateId, and loads that state's cities on each selection. _cityId is
     * captured by the listener so a prefilled city can be preselected once the cities arrive. A
     * successful empty list leaves the spinner as it was; a failure shows the retry banner.
     */
    @Override
    public void getStatesList(Boolean success, final ArrayList<LocationItem> _stateList,String _stateId,final String _cityId) {
        progressView.setVisibility(View.GONE);
        progressView.stopAnimation();
        if (success) {
            if(_stateList.size()>0){
                // Load State
                List<String> list= new ArrayList<String>();
                list.add(getString(R.string.state));
                for(int i=0;i<_stateList.size();i++)
                {
                    LocationItem locationItem = _stateList.get(i);
                    list.add(locationItem.getName());
                }
                TypefacedArrayAdapter<String> adapter=new TypefacedArrayAdapter<String>(this, R.layout.spinner_place, list);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinnerState.setAdapter(adapter);

                if (!_stateId.isEmpty())
                {
                    // set default state
                    LocationItem locationItem = new LocationItem();
                    // The match ignores case, and a match at list index i selects position i + 1
                    // because of the placeholder. For example, _stateId 5 found at index 2 selects
                    // position 3.
                    for(int i =0;i<_stateList.size();i++)
                    {
                        locationItem=_stateList.get(i);
                        if (_stateId.equalsIgnoreCase(locationItem.getId())) {
                            spinnerState.setSelection(i + 1);
                            break;
                        }
                    }
                }

                spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Both are cleared first so choosing the placeholder leaves no state
                        // behind for attemptPayment.
                        stateId = "";
                        stateName = "";
                        if (position > 0) {
                            // position-1 > locationItem must be decreased to 1
                            LocationItem locationItem = _stateList.get(position - 1);
                            stateId = locationItem.getId();
                            stateName = locationItem.getName();
                            // Every state selection passes the same captured _cityId; in a state
                            // without that city no city is preselected.
                            getCities(locationUrl + "?state=" + locationItem.getId(), _cityId);
                        } else {
                            // Choosing the placeholder resets the city spinner to its placeholder
                            // and removes the shipping rows.
                            List<String> list = new ArrayList<String>();
                            list.add(getString(R.string.city));
                            TypefacedArrayAdapter<String> adapter = new TypefacedArrayAdapter<String>(RegisterOrder.this, R.layout.spinner_place, list);
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            spinnerCity.setAdapter(adapter);
                            // Empty Sending Panel
                            LinearLayout llSendingPanel = (LinearLayout) findViewById(R.id.llSendingPanel);
                            if (llSendingPanel.getChildCount() > 0)
                                llSendingPanel.removeAllViews();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }

                });
            }
        } else {
            // Again Try View
            ((RelativeLayout) findViewById(R.id.again_try_layout)).setVisibility(View.VISIBLE);
            // Run Notification Animation
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.notification_in);
            ((RelativeLayout) findViewById(R.id.again_try_layout)).startAnimation(anim);
            whichError=2; // if error happen this mean get StatesList class error
        }
    }

    /**
     * Starts GetCitiesList for one state's URL; the cityId parameter is only the id to preselect
     * and hides the field of the same name.
     */
    private void getCities(String citiUrl,String cityId){
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        new GetCitiesList(this,RegisterOrder.this).execute(citiUrl,cityId);
    }

    /**
     * Fills the city spinner the same way as the states and starts LoadShipping whenever a real
     * city is chosen. An empty _cityId selects the placeholder explicitly, while a non-matching
     * one leaves the selection untouched. The selection listener is attached on every successful
     * call, including one with an empty list.
     */
    @Override
    public void getCitiesList(Boolean success,final ArrayList<LocationItem> _cityList,final String _cityId) {
        progressView.setVisibility(View.GONE);
        progressView.stopAnimation();
        if (success) {
            if(_cityList.size()>0) {
                // Load City
                List<String> list = new ArrayList<String>();
                list.add(getString(R.string.city));
                for (int i = 0; i < _cityList.size(); i++) {
                    LocationItem cityItem = _cityList.get(i);
                    list.add(cityItem.getName());
                }
                TypefacedArrayAdapter<String> adapter = new TypefacedArrayAdapter<String>(this, R.layout.spinner_place, list);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinnerCity.setAdapter(adapter);

                if (!_cityId.isEmpty())
                {
                    // set default city
                    LocationItem locationItem = new LocationItem();
                    for(int i =0;i<_cityList.size();i++)
                    {
                        locationItem=_cityList.get(i);
                        if (_cityId.equalsIgnoreCase(locationItem.getId())) {
                            // As with states, list index i maps to spinner position i + 1.
                            spinnerCity.setSelection(i + 1);
                            break;
                        }
                    }
                }
                else
                    spinnerCity.setSelection(0);
            }
                spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // cityId is cleared on every selection, so picking the placeholder blocks
                        // attemptPayment until a city is chosen again.
                        cityId = "";
                        cityName = "";

                        // A real city starts LoadShipping with the current stateId and this
                        // cityId; its onPreExecute clears postMethod and the rows before the new
                        // options arrive.
                        if (position > 0) {
                            LocationItem locationItem = _cityList.get(position - 1);
                            cityId = locationItem.getId();
                            cityName = locationItem.getName();
                            // Load Shipping
                            new LoadShipping().execute(shippingUrl+"?state="+stateId+"&city="+cityId);
                        } else {
                            // Empty Sending Panel
                            LinearLayout llSendingPanel = (LinearLayout) findViewById(R.id.llSendingPanel);
                            if (llSendingPanel.getChildCount() > 0)
                                llSendingPanel.removeAllViews();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }

                });

        } else {
            // Again Try View
            ((RelativeLayout) findViewById(R.id.again_try_layout)).setVisibility(View.VISIBLE);
            // Run Notification Animation
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.notification_in);
            ((RelativeLayout) findViewById(R.id.again_try_layout)).startAnimation(anim);
            whichError=3; // if error happen this mean get CitiesList class error
        }
    }

    /**
     * Builds a fresh address from the form fields and opens BankPostMethod with addressIdExist
     * false, so the receiver gets field values and ids instead of a saved address id. The local
     * item hides the paymentAddressItem field, which stays unchanged, and carries state and city
     * ids but no names and no address id.
     */
    private void gotoPaymentPageWhenNoAddress() {
        // Store values at the time of the payment attempt.
        String userNameValue = userNameView.getText().toString();
        String familyValue = familyView.getText().toString();
        String addressValue = addressView.getText().toString();
        String postalCodeValue = postalCodeView.getText().toString();
        String telValue = telView.getText().toString();
        String mobileValue = mobileView.getText().toString();
        String descriptionValue = descriptionView.getText().toString();
        String emailValue = emailView.getText().toString();
        // get address object
        CustomerAddressesItem paymentAddressItem= new CustomerAddressesItem();
        paymentAddressItem.setAddress(addressValue);
        paymentAddressItem.setCity_id(cityId);
        paymentAddressItem.setDescription(descriptionValue);
        paymentAddressItem.setFamily(familyValue);
        paymentAddressItem.setMobile(mobileValue);
        paymentAddressItem.setEmail(emailValue);
        paymentAddressItem.setName(userNameValue);
        paymentAddressItem.setPostalcode(postalCodeValue);
        paymentAddressItem.setState_id(stateId);
        paymentAddressItem.setTel(telValue);
        // call the BankPostMethod class
        Intent bankIntent = new Intent(RegisterOrder.this, BankPostMethod.class);
        Bundle paymentAddressBundles=new Bundle();
        paymentAddressBundles.putSerializable("paymentAddressItem",paymentAddressItem);
        bankIntent.putExtras(paymentAddressBundles);
        bankIntent.putExtra("fromApp",true);
        bankIntent.putExtra("enableDiscountCoupon",enableDiscountCoupon);
        bankIntent.putExtra("basketDiscountCoupon",(((EditText) findViewById(R.id.coupon_code)).getText().toString()));
        if (!(((EditText) findViewById(R.id.send_message)).getText().toString().isEmpty()))
            bankIntent.putExtra("basketMessage",(((EditText) findViewById(R.id.send_message)).getText().toString()));
        bankIntent.putExtra("postMethod", postMethod);
        // No addressId extra is sent on this path.
        bankIntent.putExtra("addressIdExist", false);
        startActivity(bankIntent);
    }

    /**
     * Receives the basket's stored contact details. Text fields are filled only when both name and
     * family are non-empty, but states are requested either way with the returned state and city
     * ids so the spinners can preselect them. On failure a server message is shown when _errorCode
     * is not -1, else the internetFail text, and whichError 0 lets retry repeat this lookup;
     * basketInfoLoading is hidden in both cases.
     */
    @Override
    public void getUserInfoLoaded(CustomerAddressesItem _addressesItem, Boolean success,int _errorCode,String _errorString) {
        if (success) {
            // The spinners are looked up again here as well as in prepeareNoAddressFound.
            spinnerState=(Spinner) findViewById(R.id.spinner_state);
            spinnerCity=(Spinner)findViewById(R.id.spinner_city);
            if (!_addressesItem.getName().isEmpty() && !_addressesItem.getFamily().isEmpty())
            {
                userNameView.setText(_addressesItem.getName());
                familyView.setText(_addressesItem.getFamily());
                addressView.setText(_addressesItem.getAddress());
                postalCodeView.setText(_addressesItem.getPostalcode());
                mobileView.setText(_addressesItem.getMobile());
                emailView.setText(_addressesItem.getEmail());
                telView.setText(_addressesItem.getTel());
            }

            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            // The basket's state and city ids become the preselection targets, first for the state
            // spinner and then, through the captured id, for the city spinner.
            new GetStatesList(this,RegisterOrder.this).execute(locationUrl,_addressesItem.getState_id(),_addressesItem.getCity_id());
        } else {
            // Show Error Message
            if (_errorCode!=-1)
                GC.makeToast(getApplicationContext(),_errorString);
            else
                GC.makeToast(getApplicationContext(),getString(R.string.internetFail));
            // Again Try View
            ((RelativeLayout) findViewById(R.id.again_try_layout)).setVisibility(View.VISIBLE);
            // Run Notification Animation
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.notification_in);
            ((RelativeLayout) findViewById(R.id.again_try_layout)).startAnimation(anim);
            whichError=0; // if error happen this mean get basket user info class error
        }
        basketInfoLoading.setVisibility(View.GONE);
        basketInfoLoading.stopAnimation();
    }

    ///////////
    class LoadShipping extends AsyncTask<String, String, Boolean> {
        /**
         * -1 means no error_code came back, so a failure is reported as a connection problem;
         * otherwise errorCode and errorString hold the server's values for onPostExecute.
         */
        int errorCode=-1;
        String errorString="";
        /**
         * Runs on the UI thread before the request and shows sendingProgressView.
         */
        protected void onPreExecute() {
            sendingProgressView.setVisibility(View.VISIBLE);
            sendingProgressView.startAnimation();
            // The previous place's options and choice go at once, so an empty or failed load
            // leaves none.
            postMethod = "";
            ((LinearLayout) findViewById(R.id.llSendingPanel)).removeAllViews();
            super.onPreExecute();
        }
        /**
         * Requests the shipping options for the URL in args[0] and parses them on the worker
         * thread. A response with an error_code key is a server error and returns false; without
         * it the response must hold enable_discount_coupon, basket_discount_coupon and an items
         * array, or the JSONException ends the load as a failure. A null response also returns
         * false.
         */
        protected Boolean doInBackground(final String... args) {
            // Building Parameters
            String shippingUrl=args[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String fullAddress=GC.makeFullAddress(shippingUrl, GC.basketSession, GC.privateKey, RegisterOrder.this.getApplicationContext());
            Log.e("Me!!! Shipping", shippingUrl);
            // getting JSON Object from URL
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GC.jsonGetTimeOut);
            try {
                if (json != null) {
                    //Parse the JSON response!
                    try {
                        // getInt throws when error_code is missing, and that exception is what
                        // sends control to the success parsing in the catch block.
                        errorCode = json.getInt("error_code");
                        errorString=json.getString("error");
                        return false;
                    } catch (Exception ex) {
                        // These two fields are set on the activity before the items are read, so
                        // they keep the new values even if item parsing then fails.
                        enableDiscountCoupon=json.getBoolean("enable_discount_coupon");
                        basketDiscountCoupon=json.getString("basket_discount_coupon");
                        // if errorCode node doesnt exist get shipping items array from json-encoded string - seperate every node
                        JSONArray shippings = json.getJSONArray("items");
                        // Cleared only once a success payload is being read, so a server error
                        // leaves the previous list in place.
                        shippingList.clear();
                        for (int i = 0; i < shippings.length(); i++) {
                            JSONObject shipping = shippings.getJSONObject(i);
                            ShippingItem shippingItem = new ShippingItem();
                            //get the values of every shipping method
                            shippingItem.setId(shipping.getString("id"));
                            // Each item needs id, label, name and price as strings; price stays a
                            // string because it may be a word rather than a number.
                            shippingItem.setLabel(shipping.getString("label"));
                            shippingItem.setName(shipping.getString("name"));
                            shippingItem.setPrice(shipping.getString("price"));
                            shippingList.add(shippingItem);
                        }
                    }
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Builds one row per shipping option, each a RelativeLayout with the radio on the right,
         * its label left of the radio and the price on the left, and preselects the first. On
         * failure it handles error code 5, otherwise shows a message, and in both cases shows the
         * retry banner with whichError 4.
         */
        protected void onPostExecute(final Boolean success) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (success) {
                        // The coupon box is shown here and never hidden, and its text is
                        // overwritten with basketDiscountCoupon on each successful load that
                        // enables it.
                        if (enableDiscountCoupon)
                        {
                            // Show Discount Coupon Box
                            ((RelativeLayout) findViewById(R.id.coupon_box)).setVisibility(View.VISIBLE);
                            // set discount coupon text
                            ((EditText)findViewById(R.id.coupon_code)).setText(basketDiscountCoupon);
                        }
                        // Show loaded shipping methods
                        if (shippingList.size()>0)
                        {
                            // A successful load with no items builds no rows and leaves postMethod
                            // empty from onPreExecute, so continue_buy then shows
                            // post_method_error.
                            LinearLayout llSendingPanel = (LinearLayout) findViewById(R.id.llSendingPanel);
                            // findViewById returns null when the current layout has no price_text;
                            // the null checks below then skip the total.
                            TypefacedTextView priceText = (TypefacedTextView) findViewById(R.id.price_text);
                            if (llSendingPanel.getChildCount() > 0)
                                llSendingPanel.removeAllViews();
                            ShippingItem shippingItem=new ShippingItem();
                            for (int c=0;c<shippingList.size();c++)
                            {
                                shippingItem=shippingList.get(c);

                                //********************
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                //Create RelativeLayout Object
                                RelativeLayout sendingItem=new RelativeLayout(RegisterOrder.this);

                                //Add Layout Parameters to RelativeLayout
                                sendingItem.setLayoutParams(params);
                                // Padding values here are raw pixels, not dp.
                                sendingItem.setPadding(0, 10, 0, 10);

                                //Create Radio Button
                                RelativeLayout.LayoutParams radioParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                RadioButton rdbOption = new RadioButton(RegisterOrder.this);
                                radioParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                radioParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                rdbOption.setLayoutParams(radioParams);
                                // The radio's view id is the shipping id parsed as an int, so ids
                                // must be integer strings; the label's LEFT_OF rule refers to this
                                // id.
                                rdbOption.setId(Integer.parseInt(shippingItem.getId()));
                                // The tag lets handlers find the radio and recover the id: id 12
                                // gives tag postMethod_12, and splitting on the underscore gives
                                // postMethod 12.
                                rdbOption.setTag("postMethod_" +shippingItem.getId());
                                sendingItem.addView(rdbOption);
                                // The first option is checked and its price applied without a tap,
                                // so continue_buy works as soon as rows exist. A price of 20000
                                // gives postPrice 20000; a non-numeric price such as a text label
                                // gives 0.
                                if (c==0) {
                                    rdbOption.setChecked(true);
                                    //Separat radio button ID
                                    String[] IDs=rdbOption.getTag().toString().split("_");
                                    postMethod =IDs[1];
                                    try
                                    {
                                        postPrice =Long.parseLong(shippingItem.getPrice());
                                    }
                                    catch (Exception ex)
                                    {
                                        postPrice =0L;
                                    }
                                    // Set post method Price
                                    if (priceText != null) {
                                        // The total line is rebuilt from GC.fullPrice and
                                        // postPrice each time the chosen option changes.
                                        priceText.setText(getString(R.string.sum_price) + " " +GC.toPersianMoney(String.valueOf(GC.fullPrice +postPrice)) + " " +getString(R.string.toman));
                                    }
                                }
                                //Create TextView For Show Sending Type Text
                                RelativeLayout.LayoutParams radioTextParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                TypefacedTextView radioOptionText=new TypefacedTextView(RegisterOrder.this);
                                // The label's tag mirrors the radio's with the radioOptionText_
                                // prefix, so a label click can find its radio.
                                radioOptionText.setTag("radioOptionText_"+shippingItem.getId());
                                radioOptionText.setText(GC.toPersianNumber(shippingItem.getLabel()));
                                radioTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                radioTextParams.addRule(RelativeLayout.LEFT_OF,rdbOption.getId());
                                radioOptionText.setLayoutParams(radioTextParams);
                                sendingItem.addView(radioOptionText);
                                //Create TextView
                                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                TypefacedTextView txtSendingPrice=new TypefacedTextView(RegisterOrder.this);
                                // Price display has three cases: anything that is not all digits,
                                // such as a word, is shown as text; exactly 0 shows the free
                                // string; other digit strings, for example 25000, are shown as
                                // money with toman. 00 is all digits but not equal to 0, so it
                                // takes the money case.
                                if (!shippingItem.getPrice().matches("[0-9]+") || !(shippingItem.getPrice().length() > 0)) {
                                    txtSendingPrice.setText(GC.toPersianNumber(shippingItem.getPrice()));
                                } else if (shippingItem.getPrice().equalsIgnoreCase("0")) {
                                    txtSendingPrice.setText(getString(R.string.free));
                                } else {
                                    txtSendingPrice.setText(GC.toPersianMoney(shippingItem.getPrice()) + " " + getString(R.string.toman));
                                }
                                textParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                txtSendingPrice.setLayoutParams(textParams);
                                txtSendingPrice.setTextColor(getResources().getColor(R.color.product_price_color));
                                sendingItem.addView(txtSendingPrice);

                                // Add RelativeLayout to LinearLayout
                                llSendingPanel.addView(sendingItem);

                                //***************
                                rdbOption.setOnClickListener(new View.OnClickListener() {
                                    // The radios sit in separate RelativeLayouts, not a
                                    // RadioGroup, so exclusivity is kept by hand: the tapped radio
                                    // has already checked itself, every other radio found by tag
                                    // is unchecked, and the tapped option's price is applied.
                                    public void onClick(View v) {
                                    //Separat radio button ID
                                    String[] IDs=v.getTag().toString().split("_");
                                    postMethod =IDs[1];

                                    for (int i=0;i<shippingList.size();i++)
                                    {
                                        ShippingItem shippingItem = shippingList.get(i);
                                        String radioTAG = "postMethod_"+shippingItem.getId();
                                        RadioButton radioChild = (RadioButton) llSendingPanel.findViewWithTag(radioTAG);
                                        if (!radioTAG.equalsIgnoreCase(v.getTag().toString())) {
                                            radioChild.setChecked(false);
                                        } else {
                                            // Set post Price
                                            try
                                            {
                                                postPrice =Long.parseLong(shippingItem.getPrice());
                                            }
                                            catch (Exception ex)
                                            {
                                                postPrice =0L;
                                            }
                                            // Set post method Price
                                            if (priceText != null) {
                                                priceText.setText(getString(R.string.sum_price) + " " +GC.toPersianMoney(String.valueOf(GC.fullPrice +postPrice)) + " " +getString(R.string.toman));
                                            }
                                        }
                                    }

                                    }
                                });
                                radioOptionText.setOnClickListener(new View.OnClickListener() {
                                    // A tap on a label selects its radio: the label tag's id
                                    // becomes postMethod, the loop checks the radio whose label
                                    // tag matches, unchecks the rest and applies that option's
                                    // price.
                                    public void onClick(View v) {
                                        //Separat radio button ID
                                        String[] IDs=v.getTag().toString().split("_");
                                        postMethod =IDs[1];

                                        for (int i=0;i<shippingList.size();i++)
                                        {
                                            ShippingItem shippingItem = shippingList.get(i);
                                            String radioTAG = "postMethod_"+shippingItem.getId();
                                            RadioButton radioChild = (RadioButton) llSendingPanel.findViewWithTag(radioTAG);

                                            // radioTAG is reused: first it locates the radio by
                                            // its postMethod_ tag, then it is rebuilt as the label
                                            // tag to compare with the tapped view.
                                            radioTAG="radioOptionText_"+shippingItem.getId();
                                            if (!radioTAG.equalsIgnoreCase(v.getTag().toString())) {
                                                radioChild.setChecked(false);
                                            } else {
                                                radioChild.setChecked(true);
                                                // Set post Price
                                                try
                                                {
                                                    postPrice =Long.parseLong(shippingItem.getPrice());
                                                }
                                                catch (Exception ex)
                                                {
                                                    postPrice =0L;
                                                }
                                                // Set post method Price
                                                if (priceText != null) {
                                                    priceText.setText(getString(R.string.sum_price) + " " +GC.toPersianMoney(String.valueOf(GC.fullPrice +postPrice)) + " " +getString(R.string.toman));
                                                }
                                            }
                                        }
                                    }
                                });
                                // **********************
                            }
                        }
                    } else {
                        // push again by push button

                        if (errorCode == 5) // basket session isn't valid
                        {
                            // Error code 5 drops the basket: session and count are cleared in GC
                            // and through GC.db, and MainActivity is brought forward with
                            // FLAG_ACTIVITY_CLEAR_TOP, which finishes activities above an existing
                            // MainActivity in the task. The retry banner below is still shown.
                            GC.basketSession="";
                            GC.basketCount=0;
                            GC.db.updateInfo(15,"basketCount","0");
                            GC.db.updateInfo(14,"basketSession","");
                            // 'Desired shopping cart for this session is not find in server'
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                        // Show Error Message
                            if (errorCode!=-1)
                                GC.makeToast(getApplicationContext(),errorString);
                            else
                                GC.makeToast(getApplicationContext(),getString(R.string.internetFail));
                        }

                        // Again Try View
                        ((RelativeLayout) findViewById(R.id.again_try_layout)).setVisibility(View.VISIBLE);
                        // Run Notification Animation
                        Animation anim = AnimationUtils.loadAnimation(RegisterOrder.this, R.anim.notification_in);
                        ((RelativeLayout) findViewById(R.id.again_try_layout)).startAnimation(anim);
                        //Flag mean that this error happen in LoadShipping
                        whichError=4;
                    }
                    // The shipping progress is hidden after both outcomes.
                    sendingProgressView.setVisibility(View.GONE);
                    sendingProgressView.stopAnimation();
                }
            });
        }
    }

    /////////
    class LoadCustemoerAddresses extends AsyncTask<String, String, Boolean> {
        /**
         * Same convention as LoadShipping: -1 means no server error code was received.
         */
        int errorCode=-1;
        String errorString="";
        /**
         * Shows progressView, which onPostExecute hides again.
         */
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            super.onPreExecute();
        }
        /**
         * Loads saved addresses on the worker thread, using the same error_code test as
         * LoadShipping, and clears the list before adding the new items. Each item needs all
         * thirteen string keys read below, or the JSONException fails the whole load. The first
         * item is marked checked and becomes addressId and paymentAddressItem, and the rest are
         * unchecked.
         */
        protected Boolean doInBackground(final String... args) {
            // Building Parameters
            String customerAddressUrl=args[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String fullAddress=GC.makeFullAddress(customerAddressUrl, GC.basketSession, GC.privateKey, RegisterOrder.this.getApplicationContext());
            Log.e("Me!!! Addresses", customerAddressUrl);
            // getting JSON Object from URL
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GC.jsonGetTimeOut);
            try {
                if (json != null) {
                    //Parse the JSON response!
                    try {
                        errorCode = json.getInt("error_code");
                        errorString=json.getString("error");
                        return false;
                    } catch (Exception ex) {
                        // if errorCode node doesnt exist get addresses array from json-encoded string - seperate every node
                        JSONArray addresses = json.getJSONArray("items");
                        // A reload replaces what an earlier load added.
                        customerAddressesList.clear();
                        for (int i = 0; i < addresses.length(); i++) {
                            JSONObject address = addresses.getJSONObject(i);
                            CustomerAddressesItem addressesItem = new CustomerAddressesItem();
                            //get the values of every address
                            addressesItem.setAddress(address.getString("address"));
                            addressesItem.setCity_id(address.getString("city_id"));
                            addressesItem.setCity(address.getString("city"));
                            addressesItem.setDescription(address.getString("description"));
                            addressesItem.setFamily(address.getString("family"));
                            addressesItem.setMobile(address.getString("mobile"));
                            addressesItem.setEmail(address.getString("email"));
                            addressesItem.setName(address.getString("name"));
                            addressesItem.setPostalcode(address.getString("postalcode"));
                            addressesItem.setState_id(address.getString("state_id"));
                            addressesItem.setState(address.getString("state"));
                            addressesItem.setTel(address.getString("tel"));
                            addressesItem.setAddress_id(address.getString("id"));
                            if (i==0)
                            {
                                addressesItem.setChecked(true);
                                addressId=addressesItem.getAddress_id();
                                paymentAddressItem=addressesItem;
                                // Store state & city IN Temp Local DB
                                SharedPreferences pref=RegisterOrder.this.getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);
                                // userState and userCity are written only when no userState is
                                // stored yet, so the first stored values stay in place on later
                                // loads. commit writes synchronously on this worker thread.
                                String stateCode=pref.getString("userState",null);
                                if (stateCode==null)
                                {
                                    SharedPreferences.Editor editor=pref.edit();
                                    editor.putString("userState",addressesItem.getState_id());
                                    editor.putString("userCity",addressesItem.getCity_id());
                                    editor.commit();
                                }
                            }
                            else
                                addressesItem.setChecked(false);
                          customerAddressesList.add(addressesItem);
                        }
                    }
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Hides the progress, then shows the saved-address panel and picks an address with
         * setAddressInFormFields(-1), falls back to the form when the list is empty, or shows the
         * retry banner with whichError 1.
         */
        protected void onPostExecute(final Boolean success) {
            progressView.setVisibility(View.GONE);
            progressView.stopAnimation();
            runOnUiThread(new Runnable() {
                public void run() {
                    if (success) {
                        if (customerAddressesList.size()>0)
                        {
                            LinearLayout llAddressesPanel = (LinearLayout) findViewById(R.id.login_panel);
                            llAddressesPanel.setVisibility(View.VISIBLE);
                            // Set Address Fields
                            setAddressInFormFields(-1);

                        } else {
                            addressIdExist =false;
                            // Call No Address Found Method
                            prepeareNoAddressFound();
                        }

                    } else {
                        // push again by push button
                        // Show Error Message
                        if (errorCode!=-1)
                            GC.makeToast(getApplicationContext(),errorString);
                        else
                            GC.makeToast(getApplicationContext(),getString(R.string.internetFail));

                        // Again Try View
                        RelativeLayout againTryLayout=((RelativeLayout) findViewById(R.id.again_try_layout));
                        againTryLayout.setVisibility(View.VISIBLE);
                        // Run Notification Animation
                        Animation anim = AnimationUtils.loadAnimation(RegisterOrder.this, R.anim.notification_in);
                        againTryLayout.startAnimation(anim);
                        whichError=1; // notice that error detect in LoadCustemoerAddresses class
                    }
                }
            });
        }
    }
    ///////
    class CheckCouponNoAddress extends AsyncTask<String, String, Boolean> {
        /**
         * The server's check_coupon flag; it stays false if the request fails.
         */
        private boolean couponStatus=false;
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Asks the basket endpoint whether the coupon in args[1] is valid, appending it
         * URI-encoded as check_coupon; for example OFF 10 becomes OFF%2010. A missing check_coupon
         * key or a null response returns false.
         */
        protected Boolean doInBackground(final String... args) {
            // Building Parameters
            String basketUrl=args[0];
            String couponCode=args[1];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String fullAddress=GC.makeFullAddress(basketUrl, GC.basketSession, GC.privateKey, RegisterOrder.this.getApplicationContext());
            fullAddress=fullAddress+"&check_coupon="+Uri.encode(couponCode);
            Log.e("Me!!! Shipping", basketUrl);
            // getting JSON Object from URL
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GC.jsonGetTimeOut);
            try {
                if (json != null) {
                    //Parse the JSON response!
                    couponStatus=json.getBoolean("check_coupon");
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Only a successful check with a true flag continues to gotoPaymentPageWhenNoAddress; a
         * rejected coupon shows coupon_code_error, and a failed request shows nothing and leaves
         * the user on this screen.
         */
        protected void onPostExecute(final Boolean success) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (success)
                    {
                        if (couponStatus) {
                            gotoPaymentPageWhenNoAddress();
                        } else {
                            GC.makeToast(getApplicationContext(),getString(R.string.coupon_code_error));
                        }
                    }
                }
            });
        }
    }
    ///////
    class CheckCoupon extends AsyncTask<String, String, Boolean> {
        /**
         * Same flag as in CheckCouponNoAddress.
         */
        private boolean couponStatus=false;
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Same request as CheckCouponNoAddress, used on the saved-address path.
         */
        protected Boolean doInBackground(final String... args) {
            // Building Parameters
            String basketUrl=args[0];
            String couponCode=args[1];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String fullAddress=GC.makeFullAddress(basketUrl, GC.basketSession, GC.privateKey, RegisterOrder.this.getApplicationContext());
            fullAddress=fullAddress+"&check_coupon="+Uri.encode(couponCode);
            Log.e("Me!!! Shipping", basketUrl);
            // getting JSON Object from URL
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GC.jsonGetTimeOut);
            try {
                if (json != null) {
                    //Parse the JSON response!
                    couponStatus=json.getBoolean("check_coupon");
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * On a valid coupon it starts BankPostMethod with the same extras as the direct branch of
         * continue_buy, except that basketDiscountCoupon now carries the coupon text. postMethod
         * and paymentAddressItem are read when the response arrives, not when continue was tapped;
         * a rejected coupon shows coupon_code_error and a failed request shows nothing.
         */
        protected void onPostExecute(final Boolean success) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (success)
                    {
                        if (couponStatus) {
                            // call the BankPostMethod Class Send Extra
                            Intent bankIntent = new Intent(RegisterOrder.this, BankPostMethod.class);
                            bankIntent.putExtra("postMethod", postMethod);
                            bankIntent.putExtra("addressIdExist", addressIdExist);
                            bankIntent.putExtra("addressId", addressId);
                            bankIntent.putExtra("fromApp", true);
                            // Send Info For Discount Coupon
                            bankIntent.putExtra("enableDiscountCoupon", enableDiscountCoupon);
                            bankIntent.putExtra("basketDiscountCoupon", (((EditText) findViewById(R.id.coupon_code)).getText().toString()));
                            if (!(((EditText) findViewById(R.id.send_message)).getText().toString().isEmpty()))
                                bankIntent.putExtra("basketMessage", (((EditText) findViewById(R.id.send_message)).getText().toString()));
                            Bundle paymentAddressBundles = new Bundle();
                            paymentAddressBundles.putSerializable("paymentAddressItem", paymentAddressItem);
                            bankIntent.putExtras(paymentAddressBundles);
                            startActivity(bankIntent);
                        } else {
                            GC.makeToast(getApplicationContext(),getString(R.string.coupon_code_error));
                        }
                    }
                }
            });
        }
    }
}
