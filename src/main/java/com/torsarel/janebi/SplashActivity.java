/*
 * Runs the launch screen. On a cold start it loads site info, then the optional dynamic menu and
 * config XML, then shopping info, then the home banner and slider widgets, and passes the results
 * to MainActivity in intent extras. Each stage is an AsyncTask whose onPostExecute starts the
 * next: LoadSiteInfo, then LoadDynamicMenu and LoadDynamicConfig (joined by dynamicObjectCounter),
 * then LoadShoppingInfo, then runBaseCode. The widget loads are joined the same way by
 * onlineWidgetCounter, and initFinishSplash may start a thread that refreshes the stored page list
 * before MainActivity opens. When the app is already running, the screen only dispatches a deep
 * link or notification URL, or closes. Failures reported by these loads open NoInternet at most
 * once, because fatalError is checked before every call to goToErrorPage.
 */
package com.torsarel.janebi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.torsarel.janebi.customclasses.LoadBanners;
import com.torsarel.janebi.customclasses.LoadSliderImage;
import com.torsarel.janebi.customclasses.SendNotificationStatus;
import com.torsarel.janebi.customclasses.WebRequest;
import com.torsarel.janebi.items.InfoFieldsItem;
import com.torsarel.janebi.items.ProductHorizontalItem;
import com.torsarel.janebi.items.SiteFieldsItem;
import com.torsarel.janebi.tools.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements LoadBanners.getBanners,
        GetPageInfo.GetInfo, LoadSliderImage.getSliderImages{

    /**
     * Read from AppStarter.getAppStatus in startCode. It picks the warm path (dispatch a link or
     * close) or the cold path (full load). It also decides how home links are treated in
     * checkIfExternalLink and getPageInfoFinished.
     */
    boolean appIsRunned;//برنامه اجرا شده یا نه
    /**
     * The launching intent. Its data is a deep link, and its extras may hold notificationUrl,
     * message and message_id. goToErrorPage passes notificationUrl on from here.
     */
    Intent extraIntent;
    Uri webUrl;
    String notificationUrl;
    /**
     * Home widget descriptors from the home_items config, filled by getItemsOfConfig. Each map is
     * read by its "type", "key" and "query" entries, and each map is forwarded to MainActivity as
     * its own extra.
     */
    List<HashMap<String, String>> listOfItems;
    /**
     * Counts items of type product or vertical_products. It sizes both horizontalList and
     * productsThread.
     */
    byte countHorizontalProducts = 0;//تعداد آیتم های مربوط به محصولات
    byte countHomeItems = 0;//تعداد کل ویجت های صفحه اصلی
    ArrayList<BannerImageItem> bannerImagesList;
    ArrayList<SliderImageItem> sliderImagesList;
    /**
     * Default slider size sent to MainActivity. getSliderOutput replaces both values only when the
     * slider returns a non-empty list.
     */
    int sliderDimensionX = 855;
    int sliderDimensionY = 314;
    ArrayList<ProductHorizontalItem>[] horizontalList;
    /**
     * Set by LoadSiteInfo when the server's update or page_update stamp differs from the stored
     * one. A true pageUpdate makes initFinishSplash download the pages again.
     */
    Boolean siteUpdate = false, pageUpdate = false;
    /**
     * Once true, every later failure callback skips goToErrorPage, so a second failing load cannot
     * open a second error page. It is also set before FailVersion opens, which keeps NoInternet
     * from following it.
     */
    boolean fatalError = false;
    boolean dbExist;//آیا دیتابیس قبلا ساخته شده
    /**
     * True on a first run with no database. LoadSiteInfo then seeds info rows 0 to 31 instead of
     * updating them.
     */
    public boolean dbNoCreated = true;//ایا رکوردی در دیتابیس وجود دارد
    Thread[] productsThread;
    String phonePageId = "";

    CircularProgressView loadingProgress;

    private DBHelper localDB = null;

    /**
     * Start time in milliseconds, used by gotoMainActivity to log how long the splash took.
     */
    long tickCount = 0;
    /**
     * Incremented once for each banner or slider load started, and decremented by each successful
     * callback. When it returns to zero, initFinishSplash runs.
     */
    int onlineWidgetCounter = 0;//متغییر شمارنده ویجت های آنلاین
    /**
     * Number of enabled dynamic objects (menu, config) still pending. The one that brings it to
     * zero starts LoadShoppingInfo.
     */
    int dynamicObjectCounter = 0;//شمارنده موجودیت های دینامیک؛ منو و کانفیک

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the logged splash time covers the whole screen.
        tickCount = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // The database instance is owned by AppStarter and shared with the rest of the app; this
        // screen and its worker thread use it through localDB.
        localDB = ((AppStarter) getApplication()).appDB;

        //----------------- loading progress --------------------
        loadingProgress = (CircularProgressView) findViewById(R.id.progress_view);
        // The spinner runs until the activity finishes. No stage stops it explicitly.
        loadingProgress.setColor(ContextCompat.getColor(this, R.color.splash_progress_color));
        loadingProgress.startAnimation();

        startCode();
    }

    /**
     * Shows the optional logo animation, records a launch count, reads the link inputs, then
     * chooses the path. A running app with no link simply closes the splash. A cold start begins
     * the LoadSiteInfo chain.
     */
    private void startCode() {

        //--------------------------- لوگو ------------------------------
        boolean animateLogo = this.getResources().getBoolean(R.bool.splash_logo_animation);
        // The logo animates only when the splash_logo_animation resource flag is true.
        if (animateLogo) {
            Animation logoAnim = AnimationUtils.loadAnimation(this, R.anim.splash_logo_anim);
            ImageView logo = (ImageView) findViewById(R.id.intro);
            logo.setAnimation(logoAnim);
        }

        appIsRunned = ((AppStarter) getApplication()).getAppStatus();
        extraIntent = getIntent();
        GC.monitorLog("appIsRunning: " + appIsRunned);

        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_key), Context.MODE_PRIVATE);
        // Counts every splash start, cold or warm. For example, a stored 4 becomes 5. commit
        // writes synchronously, so the new value is on disk before the screen continues.
        int app_running_counter = sharedPref.getInt("app_running_counter",0);
        SharedPreferences.Editor edtr = sharedPref.edit();
        edtr.putInt("app_running_counter", ++app_running_counter);
        edtr.commit();


        fatalError = false;

        // Checked before any network call. Both dbNoCreated and the pages-download decision in
        // initFinishSplash depend on whether the database already existed.
        dbExist = localDB.checkDataBase();
        webUrl = extraIntent.getData();
        notificationUrl = extraIntent.getStringExtra("notificationUrl");
        GC.monitorLog("notificationUrl: " + notificationUrl);


        // Both link inputs are read before this branch. A notification URL is handled before the
        // deep link in checkIfExternalLink.
        if (appIsRunned) {
            // if app is running
            if (webUrl != null || notificationUrl != null)
                checkIfExternalLink();
            else
                this.finish();
        } else {
            //if app is openning first time
            if (!dbExist)
                dbNoCreated = true;
            else
                dbNoCreated = false;

            GC.monitorLog("DataBase Is Exists: " + dbExist);
            new LoadSiteInfo().execute();
        }

    }


    /**
     * Reached only from LoadShoppingInfo on success. getItemsOfConfig must fill listOfItems and
     * the counters before runHomeAsync, because loadHomeWidget and gotoMainActivity read them.
     */
    private void runBaseCode() {
        getItemsOfConfig();


        if (webUrl != null || notificationUrl != null)
            checkIfExternalLink();
        else
            runHomeAsync();

    }


    @Override
    public void onDestroy() {
        GC.monitorLog("Splash On DEstroy!!!");
        super.onDestroy();

    }


    /**
     * Routes an incoming URL. A site address outside the static folder is resolved through
     * GetPageInfo, whose result arrives in getPageInfoFinished. Any other URL opens as a plain web
     * address. Any exception falls back to loading the home screen.
     */
    private void checkIfExternalLink() {

        GC.monitorLog("extraIntent: " + extraIntent.toString());

        String message = extraIntent.getStringExtra("message");
        String messageId = extraIntent.getStringExtra("message_id");


        try {
            if (notificationUrl != null) {
                GC.monitorLog("Firebase Message: " + message + ", Firebase notificationUrl is: " + notificationUrl);
                // For example, a URL that starts with the site_address resource but not with
                // site_static_folder goes to GetPageInfo. A static-folder or foreign URL goes to
                // GC.gotoWebAddress.
                if(notificationUrl.startsWith(getString(R.string.site_address)) && !notificationUrl.startsWith(getString(R.string.site_static_folder)))
                    new GetPageInfo(this).execute(GC.repeairQKey(notificationUrl), "");
                else
                    GC.gotoWebAddress(notificationUrl, this);
                // The splash closes right after the navigation starts. The delivery report below
                // is then sent on the thread pool, and only when the message carries a non-empty
                // message_id.
                this.finish();

                if (messageId != null && !messageId.isEmpty())
                    new SendNotificationStatus(this, this.getResources().getString(R.string.notification_url), messageId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (webUrl != null) {
                String urlPath = webUrl.toString();
                GC.monitorLog("Deep Link, Url Path is " + urlPath);

                // A home link on a cold start loads the home screen normally instead of opening a
                // page.
                // A home link while the app runs brings the running home to the front.
                if (!appIsRunned && GC.checkUrlIsHome(this, urlPath))
                    runHomeAsync();
                else {
                    // From here on the splash always finishes after starting the navigation,
                    // unlike the cold-start home case above, which keeps loading.
                    if (GC.checkUrlIsHome(this, urlPath))
                        GC.gotoHome(this);
                    else if(urlPath.startsWith(getString(R.string.site_address)) && !urlPath.startsWith(getString(R.string.site_static_folder)))
                        new GetPageInfo(this).execute(GC.repeairQKey(urlPath), "");
                    else
                        GC.gotoWebAddress(urlPath, this);

                    this.finish();
                }
            }
            else
                runHomeAsync();
        } catch (Exception e) {
            // A malformed link or a failure while navigating does not strand the user. The normal
            // home load runs instead.
            runHomeAsync();
        }

    }


    /**
     * The phone-model lookup is added only when a home product item has the key phone_model (see
     * getItemsOfConfig). It is skipped when row 29, the stored phone_page_id, is already non-empty
     * and not "0".
     */
    private void runHomeAsync() {

        if (((AppStarter) getApplicationContext()).needGetDeviceModel) {
            // اگر مدل گوشی ذخیره شده بود فقط سرچ برای مدل گوشی انجام نمیشود.
            if (localDB.getInfoData(29).isEmpty()    || localDB.getInfoData(29).equalsIgnoreCase("0")) {
                GC.monitorLog("Phone Model Not saved!!");
                getMobileModel();
            } else {
                GC.monitorLog("Phone Model saved!!");
                loadHomeWidget();
            }
        } else
            loadHomeWidget();
    }


    @Override
    public void getBannersOutput(int errorCode, String errorString, boolean state, int position, ArrayList<BannerImageItem> list) {
        if (state) {
            onlineWidgetCounter--;
            bannerImagesList = list;

            if (onlineWidgetCounter == 0)
                initFinishSplash();
        }
        else if(!fatalError)
            goToErrorPage(-1, errorCode);
    }

    @Override
    public void getSliderOutput(int errorCode, String errorString, boolean state, int position, ArrayList<SliderImageItem> list, int x, int y) {
        if (state) {
            onlineWidgetCounter--;

            // An empty or null slider list leaves sliderImagesList unset and keeps the default
            // dimensions. For example, a 0-item result still counts as finished, but MainActivity
            // receives the defaults and no sliderImages extra.
            if(list!=null && list.size() > 0) {
                sliderImagesList = list;
                sliderDimensionX = x;
                sliderDimensionY = y;
            }

            if (onlineWidgetCounter == 0)
                initFinishSplash();
        }
        else if(!fatalError)
            goToErrorPage(-1, errorCode);
    }


    /**
     * Sends everything to MainActivity. Each home item goes under its index key, for example three
     * items become homeItem0, homeItem1 and homeItem2, and countHomeItems tells the receiver how
     * many to read. The banner and slider lists are added only when non-empty.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

        for (int w = 0; w < listOfItems.size(); w++) {
            Bundle b = new Bundle();
            b.putSerializable("homeItem" + w, listOfItems.get(w));
            intent.putExtras(b);
        }

        if (bannerImagesList != null && bannerImagesList.size() > 0) {
            Bundle b = new Bundle();
            b.putSerializable("bannerImages", bannerImagesList);
            intent.putExtras(b);
        }

        if (sliderImagesList != null && sliderImagesList.size() > 0) {
            Bundle b = new Bundle();
            b.putSerializable("sliderImages", sliderImagesList);
            intent.putExtras(b);
        }


        intent.putExtra("sliderDimensionX", sliderDimensionX);
        intent.putExtra("sliderDimensionY", sliderDimensionY);

        // countHomeItems and countHorizontalProducts are byte fields, so they arrive as byte
        // extras.
        intent.putExtra("countHomeItems", countHomeItems);
        intent.putExtra("countHorizontalProducts", countHorizontalProducts);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing here removes the splash from the back stack, so Back from MainActivity does
        // not return to it.
        this.finish();

        GC.monitorLog("Splash Time: " + (System.currentTimeMillis() - tickCount));
    }


    /**
     * Reads the home_items config and global settings after the menu and config stage has
     * finished. It also stores any changed tracking ids in preferences and counts product widgets
     * for the arrays used later.
     */
    private void getItemsOfConfig() {
        listOfItems = GC.getItemsConfig(this, "home_items");

        // The default category view type is kept on AppStarter so other screens can read it.
        String defaultValue = GC.getStringConfig(SplashActivity.this, "global_config", "category_product_type_default");
        ((AppStarter) getApplication()).categoryViewStatus = defaultValue;

        //---------------------------- ذخیره شناسه گوگل آنالتیک -------------------
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_key), Context.MODE_PRIVATE);
        String gaTrackingId = sharedPref.getString("ga_trackingId", null);
        String gaTrackingIdOfConfig = GC.getStringConfig(SplashActivity.this, "global_config", "ga_trackingId");

        GC.monitorLog("gaTrackingId: " + gaTrackingId + ", gaTrackingIdOfConfig: " + gaTrackingIdOfConfig);
        // The stored id is replaced when nothing is stored yet or when it differs, ignoring case.
        // A null id from the config never overwrites a stored one.
        if (gaTrackingId == null || !gaTrackingId.equalsIgnoreCase(gaTrackingIdOfConfig)) {
            GC.monitorLog("gaTrackingIdOfConfig: " + gaTrackingIdOfConfig);
            if (gaTrackingIdOfConfig != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("ga_trackingId", gaTrackingIdOfConfig);
                editor.commit();
            }
        }

        String googleAnalytic = GC.getStringConfig(SplashActivity.this, "global_config", "google_analytic");

        String googleAnalytic_saved = sharedPref.getString("google_analytic", null);
        // Same rule as the tracking id: write only when the value is missing or changed, and never
        // write null.
        if (googleAnalytic_saved == null || !googleAnalytic_saved.equalsIgnoreCase(googleAnalytic)) {
            if (googleAnalytic != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("google_analytic", googleAnalytic);
                editor.commit();
            }
        }
        //--------------------------------------------------------

        for (int w = 0; w < listOfItems.size(); w++) {
            HashMap<String, String> item = listOfItems.get(w);

            // For example, items [banners, product with key phone_model, slider] give
            // countHorizontalProducts 1 and countHomeItems 3, and they set needGetDeviceModel.
            if (item.get("type").equalsIgnoreCase("product") || item.get("type").equalsIgnoreCase("vertical_products")) {
                countHorizontalProducts++;

                if(item.get("key").equalsIgnoreCase("phone_model"))
                    ((AppStarter) getApplicationContext()).needGetDeviceModel = true;
            }
        }
        countHomeItems = (byte) listOfItems.size();
        // One slot for each product widget. The array is created empty here.
        productsThread = new Thread[countHorizontalProducts];
    }


    /**
     * Looks up the device model by posting it to the server in an off-screen WebView. When the
     * page finishes, injected JavaScript passes the body HTML to HtmlViewer.showHTML, which stores
     * the result and continues to loadHomeWidget. If building the WebView throws, the home widgets
     * load without a model.
     */
    protected void getMobileModel() {
        GC.monitorLog("Run getMobileModel");
        try {
            final WebView webview = new WebView(this);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every finished load. It calls the interface registered below as
                    // HtmlViewer with the body's inner HTML, which the server is expected to fill
                    // with a JSON object.
                    webview.loadUrl("javascript:HtmlViewer.showHTML" +
                            "(document.getElementsByTagName('body')[0].innerHTML);");
                }
            });
            // JavaScript must be enabled, or the injected call to HtmlViewer never runs and
            // loadHomeWidget is never reached on this path.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setBuiltInZoomControls(true);
            MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);
            webview.addJavascriptInterface(myJavaScriptInterface, "HtmlViewer");

            String postData = "model=";
            String deviceName = Build.MODEL;
            postData += deviceName;
            GC.monitorLog("deviceName: " + postData);
            // The body is "model=" plus Build.MODEL, Base64-encoded and posted to the phone-detect
            // address.
            webview.postUrl(getResources().getString(R.string.siteApiUrl) + getResources().getString(R.string.phone_detect_url), Base64.encode(postData.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            loadHomeWidget();
        }
    }

    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface( Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html)
        {
            GC.monitorLog("Run getMobileModel showHTML");
            try {
                String result = Html.fromHtml(html).toString();
                JSONObject resultJson = new JSONObject(result);
                String phone_correct = resultJson.getString("phone_correct");
                String phone_detect = resultJson.getString("phone_detect");
                String phone_model = resultJson.getString("phone_model");

                // The model prefers phone_correct, then phone_detect, then phone_model. For
                // example, a correct value of "" and a detected value of "X1" give "X1". If both
                // are empty, phone_model is used.
                GC.phoneModel = phone_correct.isEmpty() ? phone_detect : phone_correct;
                if (GC.phoneModel.isEmpty())
                    GC.phoneModel = phone_model;

                phonePageId = resultJson.getString("phone_page_id");
                ((AppStarter) getApplication()).phonePageId = phonePageId;

                localDB.updateInfo(20, "phoneModel", GC.phoneModel);
                localDB.updateInfo(24, "phone_correct", resultJson.getString("phone_correct"));
                localDB.updateInfo(25, "phone_detect", resultJson.getString("phone_detect"));
                GC.monitorLog("Phone Detect: " + resultJson.getString("phone_detect"));
                localDB.updateInfo(26, "phone_id", resultJson.getString("phone_id"));
                localDB.updateInfo(27, "phone_image", resultJson.getString("phone_image"));
                localDB.updateInfo(28, "phone_model", resultJson.getString("phone_model"));
                // Row 29 is the value runHomeAsync checks, so writing a non-empty id here stops
                // the lookup on later launches.
                localDB.updateInfo(29, "phone_page_id", phonePageId);
            } catch (Exception e) {
                GC.monitorLog("Detect Phone Model Error: " + e.toString());
            }

            // The widgets are counted on the main thread, where their callbacks lower the count.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadHomeWidget();
                }
            });
        }

    }


    /**
     * Starts one async load for each banners or slider home item, passing the item's index as its
     * position and its query. Other item types are not loaded here. With no such items the splash
     * finishes at once, because no callback would ever bring the counter to zero.
     */
    private void loadHomeWidget() {
        int widgetCount = 0;//شمارنده ویجت های آنلاین
        // Sized by getItemsOfConfig's product count, so getItemsConfig must have run first. The
        // slots start null.
        horizontalList = new ArrayList[countHorizontalProducts];

        GC.monitorLog("getHomeWidget Run");
        for (int w = 0; w < listOfItems.size(); w++) {
            HashMap<String, String> item = listOfItems.get(w);
            GC.monitorLog("Run Home Item " + w);

            if (item.get("type").equalsIgnoreCase("banners")) {
                onlineWidgetCounter++;
                widgetCount++;

                // Both loaders run on the thread pool, so banner and slider requests proceed in
                // parallel rather than one after another.
                new LoadBanners(this, String.valueOf(w), item.get("query"), getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (item.get("type").equalsIgnoreCase("slider")) {
                onlineWidgetCounter++;
                widgetCount++;

                new LoadSliderImage(this, String.valueOf(w), item.get("query"), getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        if(widgetCount == 0)
            this.initFinishSplash();

    }


    /**
     * Called once all online widgets report success, or directly when there are none.
     */
    private void initFinishSplash() {
        // Pages are downloaded when the database was just created, the page stamp changed, or the
        // last save never completed. The flag and row 13 are cleared first and set again only by
        // LoadAllPagesThread after every page is inserted, so a failed download is retried on the
        // next launch even though the new page stamp is already stored.
        if (!dbExist || pageUpdate || !GC.pagesSaved) {
            if (dbExist && !GC.pagesSaved)
                GC.monitorLog("Page Saving Fault!!");

            GC.pagesSaved = false;
            localDB.updateInfo(13, "pagesSaved", "false");
            GC.monitorLog("get Pages from Net");
            // The pages download runs on its own thread and is not awaited. MainActivity opens
            // right away, while GC.pagesSaved and row 13 stay false until the thread finishes.
            new LoadAllPagesThread(getResources().getString(R.string.pagesUrl)).start();
        }

        gotoMainActivity();
    }


    /**
     * Mode 1 loads the session globals from the info rows: 9 sign-in, 11 and 12 key and nickname
     * (only when signed in), 14 and 15 basket, 18 and 19 address and payment, 20 model, 29 page
     * id. Any other mode takes sign-in, key, nickname and basket from GC.minFields. basketCount
     * must hold an integer string; seeded rows start at "0".
     */
    private void saveGlobalFieldsFromDB(int mode) {
        if (mode == 1) {
            dbNoCreated = false;
            GC.signIn = localDB.getInfoData(9).equalsIgnoreCase("1");
            GC.activeAddressId = localDB.getInfoData(18);
            GC.paymentMethodId = localDB.getInfoData(19);
            GC.phoneModel = localDB.getInfoData(20);
            phonePageId = localDB.getInfoData(29);
            ((AppStarter) this.getApplication()).phonePageId = phonePageId;
            if (GC.signIn) {
                GC.privateKey = localDB.getInfoData(11);
                GC.userNickName = localDB.getInfoData(12);
            }
            GC.basketSession = localDB.getInfoData(14);
            // Row 15 is parsed as an int. For example, "3" sets GC.basketCount to 3.
            GC.basketCount = Integer.parseInt(localDB.getInfoData(15));
        } else {
            GC.signIn = GC.minFields.Signin.equalsIgnoreCase("1");
            GC.privateKey = GC.minFields.privatekey;
            GC.userNickName = GC.minFields.userNickName;
            GC.basketSession = GC.minFields.basketSession;
            GC.basketCount = Integer.parseInt(GC.minFields.basketCount);
        }
    }



    @Override
    public void getPageInfoFinished(String linkUrl, String linkType, String pageId, String postId, String moduleCode, String title, String brandId, String task, String entry) {

        // On a cold start, a link resolving to the home page continues the normal home load
        // instead of navigating.
        if (!appIsRunned && linkType.equalsIgnoreCase("home"))
            runHomeAsync();
        else
            GC.gotoPageByInfo(this, linkUrl, linkType, pageId, postId, moduleCode, title, brandId, task, entry);
    }



    /**
     * Downloads the full page list and stores it in the database off the main thread. Nothing
     * happens when the request returns null. A JSON error stops processing with only the rows
     * inserted so far, leaving row 13 false.
     */
    class LoadAllPagesThread extends Thread {

        String pagesUrl = "";

        LoadAllPagesThread(String url) {
            pagesUrl = url;
        }

        @Override
        public void run() {

            String url = GC.makeFullAddress(pagesUrl, "", getApplicationContext());
            GC.monitorLog(url);
            WebRequest webRequest = new WebRequest();
            JSONObject response = webRequest.makeWebServiceCall(getApplicationContext(), url, "GET");
            if (response != null) {
                try {
                    JSONArray itemsArray = response.getJSONArray("items");
                    GC.monitorLog("Pages Loaded");

                    // On a first run the table is new, so it is cleared only when the database
                    // already existed. The cleared flag tells GC to drop cached page images as
                    // well.
                    if (dbExist) {
                        localDB.removeAllPages();
                        GC.monitorLog("Clear Database Pages");
                        GC.clearPicassoPageImages = true;
                    }

                    for (int w = 0; w < itemsArray.length(); w++) {
                        JSONObject vals = itemsArray.getJSONObject(w);

                        int id = vals.getInt("id");
                        String image = vals.getString("image");
                        String module = vals.getString("module");
                        int pageOrder = vals.getInt("order");
                        String parent = vals.getString("parent");
                        String title = vals.getString("title");
                        String menuTitle = vals.getString("menu_title");

                        // An empty menu_title falls back to the page title. For example,
                        // {"title":"Shop","menu_title":""} is stored with the menu title Shop.
                        if (menuTitle.isEmpty())
                            menuTitle = title;

                        localDB.insertPage(id, image, module, pageOrder, parent, title, menuTitle);
                    }

                    // Written only after every item is inserted. This is the completion mark that
                    // initFinishSplash checks on the next launch.
                    localDB.updateInfo(13, "pagesSaved", "true");
                    GC.pagesSaved = true;
                    GC.monitorLog("Save Pages To DB Finished!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Fetches the shipping and shop details into AppStarter.shippingInfoItem, then continues the
     * chain with runBaseCode. It runs after the menu and config stage, and only once
     * dynamicObjectCounter reaches zero.
     */
    class LoadShoppingInfo extends AsyncTask<String, Void, Boolean> {

        private int errorCode = -1;
        private String errorString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String url = GC.makeFullAddress(getResources().getString(R.string.shoppingInfoURL), "", getApplicationContext());
            GC.monitorLog(url);
            WebRequest webRequest = new WebRequest();
            JSONObject response = webRequest.makeWebServiceCall(getApplicationContext(), url, "GET");
            try {
                if (response != null) {
                    // A response containing an "error" field is a failure. The field's presence is
                    // the test: when it is missing, getString throws, and the catch block below
                    // parses the success body.
                    try {
                        errorString = response.getString("error");
                        errorCode = response.getInt("error_code");
                        return false;
                    } catch (Exception error) {

                        // All three objects and every listed key must be present. A missing one
                        // throws JSONException, caught below as a failure with errorCode still -1.
                        JSONObject fileFieldJson = response.getJSONObject("file_fields");
                        JSONObject infoJson = response.getJSONObject("info");
                        JSONObject stuffFieldJson = response.getJSONObject("stuff_fields");

                        //-------------------------------------------------------------
                        SiteFieldsItem fileFields = new SiteFieldsItem();

                        fileFields.setAddress(fileFieldJson.getString("address"));
                        fileFields.setDescription(fileFieldJson.getString("description"));
                        fileFields.setEmail(fileFieldJson.getString("email"));
                        fileFields.setFamily(fileFieldJson.getString("family"));
                        fileFields.setLocation(fileFieldJson.getString("location"));
                        fileFields.setMobile(fileFieldJson.getString("mobile"));
                        fileFields.setName(fileFieldJson.getString("name"));
                        fileFields.setPostalcode(fileFieldJson.getString("postalcode"));
                        fileFields.setTel(fileFieldJson.getString("tel"));
                        //-------------------------------------------------------------
                        InfoFieldsItem infoFields = new InfoFieldsItem();
                        infoFields.setCity(infoJson.getString("city"));
                        infoFields.setName(infoJson.getString("name"));
                        infoFields.setPhone(infoJson.getString("phone"));
                        infoFields.setPostalbox(infoJson.getString("postalbox"));
                        infoFields.setPostalcode(infoJson.getString("postalcode"));
                        infoFields.setShortname(infoJson.getString("shortname"));
                        infoFields.setState(infoJson.getString("state"));
                        //-------------------------------------------------------------
                        SiteFieldsItem stuffFields = new SiteFieldsItem();

                        stuffFields.setAddress(stuffFieldJson.getString("address"));
                        stuffFields.setDescription(stuffFieldJson.getString("description"));
                        stuffFields.setEmail(stuffFieldJson.getString("email"));
                        stuffFields.setFamily(stuffFieldJson.getString("family"));
                        stuffFields.setLocation(stuffFieldJson.getString("location"));
                        stuffFields.setMobile(stuffFieldJson.getString("mobile"));
                        stuffFields.setName(stuffFieldJson.getString("name"));
                        stuffFields.setPostalcode(stuffFieldJson.getString("postalcode"));
                        stuffFields.setTel(stuffFieldJson.getString("tel"));

                        ((AppStarter) getApplicationContext()).shippingInfoItem.setFileFields(fileFields);
                        ((AppStarter) getApplicationContext()).shippingInfoItem.setInfoField(infoFields);
                        ((AppStarter) getApplicationContext()).shippingInfoItem.setStuffFields(stuffFields);
                    }
                } else
                    return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {

            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the error page gets the server's error_code, or -1 when the
                    // request or the parsing failed.
                    if (result) {
                        runBaseCode();
                        GC.monitorLog("Finish Load Shopping Info!!!");
                    } else if(!fatalError)
                        goToErrorPage(-1, errorCode);
                }
            });
        }
    }


    /**
     * The first network stage. It reports the app version (and the push registration id when one
     * is saved), checks whether this version may run, and seeds or refreshes the info rows. It
     * also sets siteUpdate and pageUpdate, then starts the menu and config stage.
     */
    class LoadSiteInfo extends AsyncTask<String, Void, Boolean> {

        private int errorCode = -1;
        private String errorString = "";

        String menuUpdateTime = "", configUpdateTime = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            SharedPreferences firebasePref = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
            String regId = firebasePref.getString("regId", null);

            String fullUrl = getResources().getString(R.string.infoPageURL) + "?version=" + GC.appVersion;
            // For example, a saved regId Y gives infoPageURL plus "?version=<app
            // version>&reg_id=Y". Without a saved id only the version is sent.
            if(regId != null)
                fullUrl += "&reg_id=" + regId;

            String url = GC.makeFullAddress(fullUrl, "", getApplicationContext());
            GC.monitorLog(url);
            WebRequest webRequest = new WebRequest();
            JSONObject response = webRequest.makeWebServiceCall(getApplicationContext(), url, "GET");
            try {
                if (response != null) {
                    // Same error test as in LoadShoppingInfo. The presence of "error" means
                    // failure, and a missing field leads into the success parsing in the catch
                    // block.
                    try {
                        errorString = response.getString("error");
                        errorCode = response.getInt("error_code");
                        return false;
                    } catch (Exception e) {

                        // update_version arrives as a string and is parsed to an int. A
                        // non-numeric value throws NumberFormatException.
                        GC.updateVersionCode = Integer.parseInt(response.getString("update_version"));

                        // An update version of 2 opens FailVersion, finishes the splash and
                        // ends the load there (fatalError keeps the error page shut).
                        if (GC.updateVersionCode == 2) {
                            GC.monitorLog("app version fail!!!");
                            Intent i = new Intent(SplashActivity.this, FailVersion.class);
                            startActivity(i);
                            SplashActivity.this.finish();
                            fatalError = true;
                            return false;
                        }

                        menuUpdateTime = response.getString("menu_update");
                        configUpdateTime = response.getString("config_update");

                        // The row numbers fixed here are the ones read everywhere else, for
                        // example 13 pagesSaved, 15 basketCount, 17 pageUpdate and 29
                        // phone_page_id. Placeholders such as "" and "0" keep later reads like
                        // getInfoData(15) parseable.
                        if (dbNoCreated) {
                            GC.monitorLog("Save DataBase");
                            localDB.insertInfo(0, "domain", response.getString("domain"));
                            localDB.insertInfo(1, "id", response.getString("id"));
                            localDB.insertInfo(2, "plan", response.getString("plan"));
                            localDB.insertInfo(3, "root", response.getString("root"));
                            localDB.insertInfo(4, "status", response.getString("status"));
                            localDB.insertInfo(5, "time", response.getString("time"));
                            localDB.insertInfo(6, "title", response.getString("title"));
                            localDB.insertInfo(7, "update", response.getString("update"));
                            localDB.insertInfo(8, "url", response.getString("url"));
                            localDB.insertInfo(9, "Signin", "0");
                            String serverTime = response.getString("server_time");
                            localDB.insertInfo(10, "server_time", serverTime);
                            localDB.insertInfo(11, "privatekey", "");
                            localDB.insertInfo(12, "userNickName", "");
                            localDB.insertInfo(13, "pagesSaved", "false");
                            GC.pagesSaved = false;
                            localDB.insertInfo(14, "basketSession", "");
                            localDB.insertInfo(15, "basketCount", "0");
                            localDB.insertInfo(16, "timeZone", response.getString("timezone"));
                            localDB.insertInfo(17, "pageUpdate", response.getString("page_update"));
                            localDB.insertInfo(18, "activeAddressId", "");
                            localDB.insertInfo(19, "paymentMethodId", "");
                            localDB.insertInfo(20, "phoneModel", "");
                            localDB.insertInfo(21, "db_version", String.valueOf(localDB.getVersion()));
                            localDB.insertInfo(22, "update_message", "no");
                            localDB.insertInfo(23, "app_version",  GC.appVersion);
                            localDB.insertInfo(24, "phone_correct", "");
                            localDB.insertInfo(25, "phone_detect", "");
                            localDB.insertInfo(26, "phone_id", "");
                            localDB.insertInfo(27, "phone_image", "");
                            localDB.insertInfo(28, "phone_model", "");
                            localDB.insertInfo(29, "phone_page_id", "");
                            localDB.insertInfo(30, "week_server_time", serverTime);
                            localDB.insertInfo(31, "postMethodId", "");

                            // When the database was rebuilt during an upgrade, the session saved
                            // in GC.minFields is written back into the fresh rows and loaded into
                            // the globals (mode 2). Otherwise the globals are loaded from the rows
                            // further down (mode 1).
                            if (GC.databaseUpdateStatus) {
                                localDB.updateInfo(9, "Signin", GC.minFields.Signin);
                                localDB.updateInfo(11, "privatekey", GC.minFields.privatekey);
                                localDB.updateInfo(12, "userNickName", GC.minFields.userNickName);
                                localDB.updateInfo(14, "basketSession", GC.minFields.basketSession);
                                localDB.updateInfo(15, "basketCount", GC.minFields.basketCount);
                                saveGlobalFieldsFromDB(2);
                            }
                        } else {
                            localDB.updateInfo(10, "server_time", response.getString("server_time"));

                            // The stored update stamp (row 7) is compared ignoring case. A change
                            // records the new stamp and timezone and flags siteUpdate.
                            if (!response.getString("update").equalsIgnoreCase(localDB.getInfoData(7))) {
                                GC.monitorLog("Site Update Need");
                                localDB.updateInfo(7, "update", response.getString("update"));
                                siteUpdate = true;

                                localDB.updateInfo(16, "timeZone", response.getString("timezone"));
                            }

                            // A changed page_update stamp (row 17) is stored now, and pageUpdate
                            // makes initFinishSplash download the pages again.
                            if (!response.getString("page_update").equalsIgnoreCase(localDB.getInfoData(17))) {
                                GC.monitorLog("Page Update Need");
                                localDB.updateInfo(17, "pageUpdate", response.getString("page_update"));
                                pageUpdate = true;
                            }

                            GC.timeZone = response.getDouble("timezone");
                            // Restores the completion mark from row 13, so an earlier interrupted
                            // page save is detected by initFinishSplash.
                            GC.pagesSaved = localDB.getInfoData(13).equalsIgnoreCase("true");
                        }

                        if (!GC.databaseUpdateStatus)
                            saveGlobalFieldsFromDB(1);
                    }
                } else
                    return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(final Boolean result) {

            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result) {
                        if(getResources().getBoolean(R.bool.get_menu_from_net))
                            dynamicObjectCounter++;

                        if(getResources().getBoolean(R.bool.get_config_from_net))
                            dynamicObjectCounter++;


                        // With neither menu nor config enabled, shopping info loads straight away.
                        if (dynamicObjectCounter > 0) {
                            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);

                            String menuXml = sharedPref.getString("dynamicMenu", null);
                            String menuUpdate = sharedPref.getString("menuUpdate", null);

                            String configXml = sharedPref.getString("dynamicConfig", null);
                            String configUpdate = sharedPref.getString("configUpdate", null);

                            if(getResources().getBoolean(R.bool.get_menu_from_net)) {
                                if (menuXml != null) {
                                    // The cached menu is used when its stored stamp matches the
                                    // server's menu_update, or when no stamp was stored. Only a
                                    // stored, differing stamp forces a download.
                                    if (menuUpdate != null && !menuUpdate.equalsIgnoreCase(menuUpdateTime)) {
                                        new LoadDynamicMenu().execute(getString(R.string.siteApiUrl) + getString(R.string.menu_url), menuUpdateTime);
                                    } else {
                                        ((AppStarter) getApplication()).dynamicMenuXml = menuXml;
                                        dynamicObjectCounter--;
                                        if (dynamicObjectCounter == 0)
                                            new LoadShoppingInfo().execute();
                                    }
                                } else {
                                    // With no cached menu a download is always needed. The server
                                    // stamp goes with it, so it can be stored alongside the XML.
                                    new LoadDynamicMenu().execute(getString(R.string.siteApiUrl) + getString(R.string.menu_url), menuUpdateTime);
                                }
                            }


                            if(getResources().getBoolean(R.bool.get_config_from_net)) {
                                if (configXml != null) {
                                    // Same rule as the menu, using the configUpdate stamp and the
                                    // config_update value from the server.
                                    if (configUpdate != null && !configUpdate.equalsIgnoreCase(configUpdateTime)) {
                                        new LoadDynamicConfig().execute(getString(R.string.siteApiUrl) + getString(R.string.config_url), configUpdateTime);
                                    } else {
                                        ((AppStarter) getApplication()).dynamicConfigXml = configXml;
                                        dynamicObjectCounter--;
                                        if (dynamicObjectCounter == 0)
                                            new LoadShoppingInfo().execute();
                                    }
                                } else {
                                    new LoadDynamicConfig().execute(getString(R.string.siteApiUrl) + getString(R.string.config_url), configUpdateTime);
                                }
                            }

                        } else
                            new LoadShoppingInfo().execute();

                        GC.monitorLog("Finish Load Info!!!");
                    } else {
                        // The FailVersion path has already set fatalError, so this error page
                        // opens only for real failures.
                        if(!fatalError)
                            goToErrorPage(-1, errorCode);
                        GC.monitorLog("Finish Load Info!!! By Error");
                    }
                }
            });

        }
    }


    /**
     * Downloads the menu XML from params[0] and keeps params[1], the server's update stamp. On
     * success it stores both in preferences, so the next launch can reuse the XML while the stamp
     * matches.
     */
    class LoadDynamicMenu extends AsyncTask<String, Void, Boolean> {

        String menuXml = "";
        String menuUpdateTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            menuUpdateTime = params[1];
            XMLParser parser = new XMLParser();
            try {
                // Any exception while fetching counts as failure. The error page then opens with
                // code -1, since no server code is available.
                menuXml = parser.getXmlFromUrl(url);
            } catch (Exception e) {
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(final Boolean result) {

            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result) {
                        ((AppStarter) getApplication()).dynamicMenuXml = menuXml;
                        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("dynamicMenu", menuXml);
                        editor.putString("menuUpdate", menuUpdateTime);
                        editor.commit();

                        // Lowers the shared pending count. Whichever of menu or config finishes
                        // last starts LoadShoppingInfo.
                        dynamicObjectCounter--;
                        if (dynamicObjectCounter == 0)
                            new LoadShoppingInfo().execute();

                    } else if (!fatalError)
                        goToErrorPage(-1, -1);
                }
            });

        }
    }

    /**
     * The config counterpart of LoadDynamicMenu. It fetches XML from params[0], stores it with the
     * params[1] stamp under dynamicConfig and configUpdate, and feeds the same
     * dynamicObjectCounter join.
     */
    class LoadDynamicConfig extends AsyncTask<String, Void, Boolean> {

        String configXml = "";
        String configUpdateTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            configUpdateTime = params[1];
            XMLParser parser = new XMLParser();
            try {
                configXml = parser.getXmlFromUrl(url);
            } catch (Exception e) {
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(final Boolean result) {

            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result) {
                        ((AppStarter) getApplication()).dynamicConfigXml = configXml;
                        GC.monitorLog("configXml: " + configXml);
                        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("dynamicConfig", configXml);
                        editor.putString("configUpdate", configUpdateTime);
                        editor.commit();

                        // When both menu and config are downloading, only the second one to finish
                        // brings the count to zero.
                        dynamicObjectCounter--;
                        if (dynamicObjectCounter == 0)
                            new LoadShoppingInfo().execute();
                    } else if (!fatalError)
                        goToErrorPage(-1, -1);
                }
            });

        }
    }

    /**
     * Opens NoInternet in place of the splash. It tags the source screen, passes the error code
     * and the original notification URL, and adds the account-deleted message for code 401.
     * productNumber -1 skips the product log line.
     */
    private void goToErrorPage(int productNumber, int errCode) {
        if (productNumber != -1)
            GC.monitorLog("Products " + productNumber + " Internet Error!!");

        // Set before the new screen starts, so failure callbacks still arriving from parallel
        // loads do not open NoInternet again.
        fatalError = true;
        Intent intent = new Intent(SplashActivity.this, NoInternet.class);
        intent.putExtra("whichActivity", "SplashActivity");
        intent.putExtra("errorCode", errCode);
        intent.putExtra("notificationUrl", extraIntent.getStringExtra("notificationUrl"));
        if (errCode == 401)
            intent.putExtra("errorMessage", getResources().getString(R.string.account_deleted));
        startActivity(intent);
        this.finish();
    }


}
