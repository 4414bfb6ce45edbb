/*
 * Shows the confirmation screen after a successful payment: a greeting with the user's name, the
 * payment code and amount from the launching intent, and a score widget. Until the user has tapped
 * the suggest button, a bottom panel invites a store review. App-wide GC static fields survive
 * process death because onSaveInstanceState writes them and initialVaribales restores them before
 * the layout is set. The screen also counts purchases in shared preferences and records an
 * analytics event on resume. Pressing back leads to the splash screen or the main screen,
 * depending on the application's running flag.
 */
package com.torsarel.janebi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuccessPayment extends AppCompatActivity {
    /**
     * Filled from the intent in onCreate and kept so onResume can put it into the analytics label;
     * it is empty until then.
     */
    String sumPayment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, possibly in a fresh process
        // with reset statics, so GC is restored before any view code reads it.
        if (savedInstanceState != null) {
            initialVaribales(savedInstanceState);
        }
        setContentView(R.layout.activity_success_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View titleView = inflator.inflate(R.layout.appbar_title, null);
        TextView title = ((TextView) titleView.findViewById(R.id.title));
        title.setText(getResources().getString(R.string.title_activity_success_payment));
        actionBar.setCustomView(titleView);
        LinearLayout dynamicLayout = (LinearLayout) findViewById(R.id.dynamicLayout);
        GC.showScore(this, 5, 4, dynamicLayout);
        TypefacedTextView dearClientTxt = (TypefacedTextView) findViewById(R.id.dear_client_txt);
        SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_key), MODE_PRIVATE);
        // A non-empty private key selects the name stored in database info entry 12. Otherwise the
        // name saved under username_that_payment is used, falling back to the client string.
        // Either name is prepended to the layout's greeting.
        if (!GC.privateKey.isEmpty()) {
            dearClientTxt.setText(GC.db.getInfoData(12) + " " + dearClientTxt.getText().toString());
        } else {
            String userName = pref.getString("username_that_payment", getString(R.string.client));
            dearClientTxt.setText(userName + " " + dearClientTxt.getText().toString());
        }
        Intent messageIntent = getIntent();
        // The starting intent must supply the sumPayment and paymentCode extras; both go straight
        // to the GC formatters.
        sumPayment = messageIntent.getStringExtra("sumPayment");
        TypefacedTextView paymentCodeTxt = (TypefacedTextView) findViewById(R.id.basket_id);
        paymentCodeTxt.setText(GC.toPersianNumber(messageIntent.getStringExtra("paymentCode")));
        TypefacedTextView priceOrderTxt = (TypefacedTextView) findViewById(R.id.price_order);
        priceOrderTxt.setText(GC.toPersianMoney(messageIntent.getStringExtra("sumPayment")) + " " + getString(R.string.toman));
        // Each creation of this activity adds one to num_purchase; commit writes the change
        // synchronously.
        int numPurchase = pref.getInt("num_purchase", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("num_purchase", (numPurchase + 1));
        editor.commit();
        // The review panel appears while this flag is false; only the suggest button in
        // manageClicks sets it.
        boolean userSuggestAboutApp = pref.getBoolean("user_suggest_about_app", false);
        if (!userSuggestAboutApp) {
            GC.monitorLog("User Dont Suggest App");
            showSuggestionLayout();
        } else {
            GC.monitorLog("User Suggest App");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent only when the google_analytic bool resource is true; the label joins the payment
        // prefix, sumPayment and the done text.
        if (getResources().getBoolean(R.bool.google_analytic)) {
            AppTrackerStarter.getInstance().trackEvent(getString(R.string.buying), getResources().getString(R.string.analitics_payment) + " " + sumPayment + " " + getResources().getString(R.string.payment_done), getString(R.string.success_payment));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in initialVaribales.
        outState.putString("privateKey", GC.privateKey);
        outState.putBoolean("signIn", GC.signIn);
        outState.putInt("basketCount", GC.basketCount);
        outState.putString("userNickName", GC.userNickName);
        outState.putString("basketSession", GC.basketSession);
        outState.putBoolean("pagesSaved", GC.pagesSaved);
        // The running flag lives on the application object rather than in GC.
        outState.putBoolean("appIsRunned", ((AppTrackerStarter) getApplication()).getAppStatus());
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the saved GC fields, then rebuilds those derived from resources, a new database
     * helper, screen width in px and dp, and the app version name.
     */
    private void initialVaribales(Bundle savedInstanceState) {
        GC.privateKey = savedInstanceState.getString("privateKey");
        GC.signIn = savedInstanceState.getBoolean("signIn");
        GC.basketCount = savedInstanceState.getInt("basketCount");
        GC.userNickName = savedInstanceState.getString("userNickName");
        GC.basketSession = savedInstanceState.getString("basketSession");
        GC.pagesSaved = savedInstanceState.getBoolean("pagesSaved");
        ((AppTrackerStarter) getApplicationContext()).setAppStatus(savedInstanceState.getBoolean("appIsRunned"));
        GC.jsonGetTimeOut = getResources().getInteger(R.integer.json_get_timeout);
        GC.categoryViewStatus = getResources().getInteger(R.integer.category_product_type_default);
        GC.db = new DBHelper(this);
        GC.screenWidth = getResources().getDisplayMetrics().widthPixels;
        GC.screenWidthInDIP = GC.pxToDp(GC.screenWidth);
        PackageManager manager = this.getPackageManager();
        // If the package lookup throws, the exception is ignored and GC.appVersion keeps its
        // previous value.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            GC.appVersion = info.versionName;
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on the clicked view's id; unlisted ids do nothing.
     */
    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.suggest_button:
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_key), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The flag is stored before the store opens, so later payment screens skip the
                // review panel.
                editor.putBoolean("user_suggest_about_app", true);
                editor.commit();
                // The market: scheme opens the store listing for this package; the flags launch it
                // as a separate task kept out of history.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(marketIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then the next screen is started.
        super.onBackPressed();
        boolean appIsRunned = ((AppTrackerStarter) getApplication()).getAppStatus();
        // A false running flag starts the splash screen. Otherwise the main activity is started
        // with CLEAR_TOP, which removes activities above an existing instance.
        if (!appIsRunned) {
            Intent splash = new Intent(this, SplashActivity.class);
            splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(splash);
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Inflates the review panel with no parent, adds it to main_layout, pins it full width to the
     * bottom, and plays suggest_in on it.
     */
    private void showSuggestionLayout() {
        View suggestionLayoutXML = LayoutInflater.from(this).inflate(
                R.layout.suggestion_layout, null);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mainLayout.addView(suggestionLayoutXML);
        final RelativeLayout updateAppLayout = (RelativeLayout) suggestionLayoutXML.findViewById(R.id.suggestion_layout);
        RelativeLayout.LayoutParams updateLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, content height, aligned to the bottom edge of its parent.
        updateLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        updateAppLayout.setLayoutParams(updateLayoutLP);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.suggest_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the animation begins, so the panel appears together with its
                // entrance animation.
                updateAppLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        updateAppLayout.startAnimation(anim);
    }
}
