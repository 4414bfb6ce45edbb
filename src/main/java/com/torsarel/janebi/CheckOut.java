/*
 * Runs the payment step in a WebView: it posts the payment data to the gateway's action page and
 * follows every redirect inside the same view. When a page whose URL contains "checkout" and
 * starts with the site address finishes loading, injected JavaScript passes the page body to
 * MyJavaScriptInterface.showHTML. That method parses the body as JSON and decides success or
 * failure. On success it clears the basket, both in memory and in the database, and opens
 * SuccessPayment; otherwise it returns the error to the caller. onSaveInstanceState and
 * initialVaribales save and restore the global session state across re-creation.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOut extends AppCompatActivity {

    /**
     * Read from the launching intent; supplies the action page URL and the post data used by
     * renderWebPage.
     */
    PaymenyStructure paymentStructure;
    private RelativeLayout mRelativeLayout;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    TypefacedTextView webTitle1, webTitle2;
    /**
     * Collects every key of the result JSON as a string, so the success or failure intent can pick
     * message, sum, session or error.
     */
    HashMap<String, String> checkOutResult;
    CircularProgressView progressView;


    private String mTitle = "";
    private String mUrl = "";
    // True only while the shop's own checkout page is shown: no other page may report a payment.
    private volatile boolean resultPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Globals are restored before any view or database code runs, since the code below and the
        // payment handler read them.
        if (savedInstanceState != null)
            initialVaribales(savedInstanceState);

        setContentView(R.layout.activity_check_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.webview_appbar_title, null);
        webTitle1 = (TypefacedTextView) v.findViewById(R.id.web_title1);
        webTitle2 = (TypefacedTextView) v.findViewById(R.id.web_title2);
        actionBar.setCustomView(v);

        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl);
        mWebView = (WebView) findViewById(R.id.model_web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        progressView.setColor(getResources().getColor(R.color.colorPrimary));


        // The launching intent must carry a "paymentStructure" extra; renderWebPage dereferences
        // it right away.
        paymentStructure = (PaymenyStructure) getIntent().getExtras().getSerializable("paymentStructure");
        checkOutResult = new HashMap<>();
        renderWebPage();

    }


    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        // Receives the checkout page body, which holds the payment result as JSON
        @JavascriptInterface
        public void showHTML(String html) {
            if (!resultPage)
                return;
            boolean paymentStatus = false;
            // fromHtml strips markup and decodes entities, leaving the JSON text; if parsing
            // fails, checkOutJson stays null and the flow falls through to the failure branch.
            String json = Html.fromHtml(html).toString();
            JSONObject checkOutJson = null;
            try {
                checkOutJson = new JSONObject(json);
            } catch (Throwable tx) {
            }
            if (checkOutJson != null) {
                Iterator<String> iter = checkOutJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        Object value = checkOutJson.get(key);
                        checkOutResult.put(key, value.toString());
                        // A status of "4" marks success and an error_code key clears it; whichever
                        // of these keys the iterator reaches last decides the outcome.
                        if (key.equals("status")) {
                            if (value.toString().equals("4")) {
                                paymentStatus = true;
                            } else {
                                paymentStatus = false;
                            }

                        }
                        if (key.equals("error_code")) {
                            paymentStatus = false;
                        }
                    } catch (JSONException e) {
                        // Something went wrong!
                    }

                }
            }
            if (paymentStatus) {
                Log.e("Me!!!", "Payment Successfull");
                // The basket session and count are reset in memory and in the database, so the
                // next launch does not restore the paid basket.
                GlobalCodes.basketSession = "";
                GlobalCodes.basketCount = 0;
                GlobalCodes.db.updateInfo(14, "basketSession", GlobalCodes.basketSession);
                GlobalCodes.db.updateInfo(15, "basketCount", "0");

                Intent successIntent = new Intent(CheckOut.this, SuccessPayment.class);
                successIntent.putExtra("successMessage", checkOutResult.get("message"));
                successIntent.putExtra("sumPayment", checkOutResult.get("sum"));
                successIntent.putExtra("paymentCode", checkOutResult.get("session"));
                startActivity(successIntent);
                finish();
            } else {
                // The caller gets RESULT_OK with paymentStatus false and the "error" value, which
                // is null if the page sent no such key.
                Log.e("Me!!!", "Payment Not Successfull");
                Intent intent = new Intent();
                intent.putExtra("paymentStatus", paymentStatus);
                intent.putExtra("paymentError", checkOutResult.get("error"));
                setResult(RESULT_OK, intent);
                finish();
            }

        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("privateKey", GlobalCodes.privateKey);
        outState.putBoolean("signIn", GlobalCodes.signIn);
        outState.putInt("basketCount", GlobalCodes.basketCount);
        outState.putString("userNickName", GlobalCodes.userNickName);
        outState.putString("basketSession", GlobalCodes.basketSession);
        outState.putBoolean("pagesSaved", GlobalCodes.pagesSaved);
        outState.putBoolean("appIsRunned", ((AppTrackerStarter) getApplication()).getAppStatus());
        super.onSaveInstanceState(outState);
    }


    /**
     * Restores the saved globals and recomputes the ones that come from resources, the display and
     * the package info; a failed version lookup leaves appVersion as it was.
     */
    private void initialVaribales(Bundle savedInstanceState) {
        GlobalCodes.privateKey = savedInstanceState.getString("privateKey");
        GlobalCodes.signIn = savedInstanceState.getBoolean("signIn");
        GlobalCodes.basketCount = savedInstanceState.getInt("basketCount");
        GlobalCodes.userNickName = savedInstanceState.getString("userNickName");
        GlobalCodes.basketSession = savedInstanceState.getString("basketSession");
        GlobalCodes.pagesSaved = savedInstanceState.getBoolean("pagesSaved");
        ((AppTrackerStarter) getApplicationContext()).setAppStatus(savedInstanceState.getBoolean("appIsRunned"));
        GlobalCodes.jsonGetTimeOut = getResources().getInteger(R.integer.json_get_timeout);
        GlobalCodes.categoryViewStatus = getResources().getInteger(R.integer.category_product_type_default);
        GlobalCodes.db = new DBHelper(this);
        GlobalCodes.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        GlobalCodes.screenWidthInDIP = GlobalCodes.pxToDp(GlobalCodes.screenWidth);
        PackageManager manager = this.getPackageManager();
        try {
            GlobalCodes.appVersion = manager.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
    }


    protected void renderWebPage() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on every page start, so a page that has not finished loading can never
                // report a result.
                resultPage = false;
                // Ordinary pages show the progress bar and their URL in the title; checkout pages
                // are hidden behind the circular spinner instead.
                if (!url.contains("checkout")) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    webTitle1.setText(url);
                } else {
                    mWebView.setVisibility(View.INVISIBLE);
                    progressView.startAnimation();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.contains("checkout")) {
                    mUrl = view.getUrl();
                    mTitle = view.getTitle();
                    webTitle1.setText(mTitle);
                    webTitle2.setText(mUrl);
                } else {
                    Log.e("Me!!!", "checkOut:  " + url);
                    progressView.setVisibility(View.GONE);
                    progressView.stopAnimation();
                    // A checkout URL from any host other than the site address keeps resultPage
                    // false, so showHTML ignores that page.
                    resultPage = url.startsWith(getString(R.string.site_address));
                    // Hand the result page body to MyJavaScriptInterface.showHTML
                    mWebView.loadUrl("javascript:HtmlViewer.showHTML(document.getElementsByTagName('body')[0].innerHTML);");

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The linear bar is hidden only once loading reaches 100 percent.
                if (newProgress == 100)
                    mProgressBar.setVisibility(View.GONE);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // The name "HtmlViewer" must match the object named in the JavaScript injected from
        // onPageFinished.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
        // The payment is opened with a POST of the structure's data to its action page, not with a
        // plain GET.
        mWebView.postUrl(paymentStructure.getActionPage(), EncodingUtils.getBytes(paymentStructure.getPostData(), "BASE64") );
    }

    /**
     * Button click handler: the back button closes the activity with no result set.
     */
    public void manageClicks(View btnClicked) {

        switch (btnClicked.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }
}
