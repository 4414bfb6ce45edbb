/*
 * Holds app-wide mutable state in static fields, such as login keys, basket data, screen sizes and
 * thumbnail sizes, along with static helpers that use it. The helpers turn digits and money into
 * Persian digits, convert between dp and px, fit thumbnail widths to the screen, build API URLs
 * with session and private key parameters, and open links. Opening a link takes two steps:
 * GetLinkInfo fetches the link's details on a background thread, then its onPostExecute passes
 * them to openLinkInfo. openLinkInfo either starts an in-app screen or falls back to urlChooser.
 * RegisterFirebaseRegId posts the device token on its own thread.
 */
package com.torsarel.janebi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCodes {

    public static mimimumFields minFields;
    /**
     * Read by HorizontalAdapter, which stretches thumbs only when this is above 175; screenWidth
     * is the pixel width passed to getDynamicThumbWidthInPx.
     */
    public static int screenWidthInDIP;
    public static int screenWidth;
    public static DBHelper db = null;
    public static String serverTime = "-";
    public static double timeZone = 0.;
    /**
     * An empty key means makeFullAddress and RegisterFirebaseRegId add no private_key parameter.
     */
    public static String privateKey = "";
    public static String userNickName = "";
    public static boolean signIn = false;
    /**
     * Indexed by digit value, so index 0 to 9 gives the matching Persian digit.
     */
    private static String[] persianNumbers = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
    public static int basketCount = 0;
    public static String basketSession = "";
    public static int categoryViewStatus = 1;
    public static int categoryRVFirstViewItem = 0;
    public static int thumbProductHeight = 0;
    /**
     * Multiplier applied to a card's usable width to get its image height in HorizontalAdapter.
     */
    public static float thumbImageDependency = 1.0f;
    public static int thumbImageDimenstionX = 0;
    public static int thumbImageDimenstionY = 0;
    public static float normalImageDependency = 1.0f;
    public static int normalImageDimenstionX = 0;
    public static int normalImageDimenstionY = 0;
    /**
     * Last image height computed by HorizontalAdapter, used as the fallback when a card has no
     * width yet.
     */
    public static int thumbImageHeight = 0;
    public static int[] vrticalThumbImageHeight = new int[2];
    public static boolean pagesSaved = false;
    /**
     * Timeout handed to JSONParser.makeHttpRequest by GetLinkInfo.
     */
    public static int jsonGetTimeOut = 0;
    public static int activeAddressPosition = 0;
    public static String activeAddressId = "";
    public static String paymentMethodId = "";
    public static boolean changeBasket = false;
    public static boolean refreshAddress = false;
    public static String phoneModel = "";
    public static String appVersion = "1.0.0";
    public static int updateVersionCode = 0;
    public static boolean scorllInProductDetails = false;
    public static boolean databaseUpdateStatus = false;
    public static Long fullPrice = 0L;
    public static int notificationId = 0;
    public static int scrollingCategoryWidth = 0;

    /**
     * Returns true at the first network whose state is CONNECTED; returns false when the service
     * or its network list is null, or when none is connected.
     */
    public static boolean isConnectingToInternet(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Groups five values as strings, including Signin and basketCount, which callers must parse
     * themselves; the constructor logs a fixed message on every construction.
     */
    public static class mimimumFields {
        public String Signin;
        public String privatekey;
        public String userNickName;
        public String basketSession;
        public String basketCount;

        public mimimumFields(String Signin, String privatekey, String userNickName, String basketSession, String basketCount) {
            Log.e("Me!!!", "Database Version Changed!!!");
            this.Signin = Signin;
            this.privatekey = privatekey;
            this.userNickName = userNickName;
            this.basketSession = basketSession;
            this.basketCount = basketCount;
        }
    }

    /**
     * Copies text character by character: ASCII digits become Persian digits, the Arabic decimal
     * separator becomes the Arabic comma, and everything else is kept, so "12.5" gives "۱۲.۵".
     * Empty input returns empty, and null throws at length().
     */
    public static String toPersianNumber(String text) {
        String out = "";
        if (text.length() == 0)
            return out;

        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if ('0' <= c && c <= '9') {
                // Parsing a single digit character yields its value 0 to 9, which is safe as an
                // index into persianNumbers.
                int number = Integer.parseInt(String.valueOf(c));
                out += persianNumbers[number];
            } else if (c == '٫') {
                out += "،";
            } else {
                out += c;
            }
        }
        return out;
    }

    /**
     * Groups thousands first and then maps digits the same way as toPersianNumber, so "1500000"
     * becomes "۱,۵۰۰,۰۰۰" with the grouping separator of the default locale. The pattern has no
     * fraction digits, so "1234.4" formats as "1,234". Text that does not parse as a double skips
     * grouping and only has its digits mapped.
     */
    public static String toPersianMoney(String text) {
        try {
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            text = formatter.format(Double.parseDouble(text));
        } catch (Exception e) {
        }
        String out = "";
        if (text.length() == 0)
            return out;

        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if ('0' <= c && c <= '9') {
                int number = Integer.parseInt(String.valueOf(c));
                out += persianNumbers[number];
            } else if (c == '٫') {
                out += "،";
            } else {
                out += c;
            }
        }
        return out;
    }

    /**
     * Renders basket_layout with the given background into a bitmap drawable for use as an icon. A
     * count of 0 hides the badge; any other count is written into the TypefacedTextView with id
     * count.
     */
    public static Drawable buildCounterDrawable(Context context, int count, int backgroundImageId) {
        View view = LayoutInflater.from(context).inflate(R.layout.basket_layout, null);
        view.setBackgroundResource(backgroundImageId);
        if (count == 0) {
            view.findViewById(R.id.count).setVisibility(View.GONE);
        } else {
            TypefacedTextView txtBaketCount = (TypefacedTextView) view.findViewById(R.id.count);
            txtBaketCount.setText(count + "");
        }
        // UNSPECIFIED lets the view take its natural size, and the layout call is needed before
        // getDrawingCache, which would otherwise have no size to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // createBitmap copies the cache, so the cache can be turned off right after without losing
        // the image.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Divides by the system display density and rounds up: 100 px at density 1.5 is 66.67, giving
     * 67 dp.
     */
    public static int pxToDp(int px) {
        float scaledDensity = Resources.getSystem().getDisplayMetrics().density;
        int dp = (int) Math.ceil((float) px / scaledDensity);

        return dp;
    }

    /**
     * Multiplies by the system display density and rounds up: 5 dp at density 1.5 is 7.5, giving 8
     * px.
     */
    public static int dpToPx(int dp) {
        float scaledDensity = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) Math.ceil((float) dp * scaledDensity);

        return px;
    }

    /**
     * Counts how many slots of thumb width plus margin fit in the screen width minus one margin,
     * then shares the leftover pixels equally among them. For example, with screen 1080, margin 8
     * and width 300, the usable width is 1072 and each slot is 308, so 3 thumbs fit with 148 left.
     * That adds 49 per thumb, and round(1/3) adds 0, giving 349. At least one slot must fit,
     * otherwise the division by numThumb throws.
     */
    public static int getDynamicThumbWidthInPx(int thumbImageWith, boolean onePixelLost, int rightMargin, int screenWidth) {
        int extraThumbWidth = (screenWidth - rightMargin) % (thumbImageWith + rightMargin);
        int numThumb = (screenWidth - rightMargin) / (thumbImageWith + rightMargin);
        int extraSpace = extraThumbWidth / numThumb;
        int noFitDips = extraThumbWidth % numThumb;
        // noFitDips is smaller than numThumb, so this adds 1 only when the remainder is at least
        // half the thumb count, and 0 otherwise.
        int noFitsDipsThumb = Math.round((float) noFitDips / (float) numThumb);

        return thumbImageWith + extraSpace + noFitsDipsThumb;
    }

    /**
     * Same fitting as getDynamicThumbWidthInPx, but padding is taken once and slots have no
     * margin. For example, width 100, padding 10 and screen 360 leave 350, so 3 fit with 50 over.
     * That adds 16 per thumb, plus round(2/3) = 1, giving 117.
     */
    public static int getCategoryThumbWidth(int thumbImageWith, int padding, int screenWidthInDIP) {
        int extraThumbWidth = (screenWidthInDIP - padding) % thumbImageWith;
        int numThumb = (screenWidthInDIP - padding) / thumbImageWith;
        int extraSpace = extraThumbWidth / numThumb;
        int noFitDips = extraThumbWidth % numThumb;
        int noFitsDipsThumb = Math.round((float) noFitDips / (float) numThumb);

        return thumbImageWith + extraSpace + noFitsDipsThumb;
    }

    public static String makeFullAddress(String halfAddress, String sessionId, String privateKey, Context context) {
        boolean status;
        // With no '?' in the path, the first added parameter must start the query with '?';
        // otherwise every parameter is appended with '&'.
        if (halfAddress.contains("?")) {
            status = false;
        } else {
            status = true;
        } // end if

        String privateKeyFirst = "";
        String privateKeyNoFirst = "";
        if (!privateKey.isEmpty()) {
            privateKeyFirst = "?private_key=";
            privateKeyNoFirst = "&private_key=";
        } // end if
        String parameters;
        if (sessionId.isEmpty()) {
            parameters = "";
        } else {
            if (status) {
                parameters = "?session=" + sessionId;
            } else {
                parameters = "&session=" + sessionId;
            } // end if else
        } // end if else

        // For example, "products" with session "abc" and key "k" gives siteApiUrl +
        // "products?session=abc&private_key=k". "list?id=3" with no session gives
        // "list?id=3&private_key=k", and empty session and key add nothing.
        if (parameters.isEmpty()) {
            parameters += (privateKey.isEmpty()) ? "" : status ? privateKeyFirst + privateKey : privateKeyNoFirst + privateKey;
        } else {
            parameters += (privateKey.isEmpty()) ? "" : privateKeyNoFirst + privateKey;
        } // end if else

        return context.getResources().getString(R.string.siteApiUrl) + halfAddress + parameters;
    }

    public static void makeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Accepts digits with an optional fractional part, so "12" and "1.5" pass while "-1", ".5" and
     * "1." fail; null throws.
     */
    public static boolean isNum(String strNum) {

        return strNum.matches("\\d+(?:\\.\\d+)?");
    }

    /**
     * Lists every activity that can view the URL except this app's own, each as an explicit
     * intent, and shows them in a chooser. When no other app can handle the URL, nothing happens.
     */
    public static void urlChooser(Context context, String linkUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        ArrayList<Intent> targetIntents = new ArrayList<Intent>();

        String thisPackageName = context.getPackageName();
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(browserIntent, 0);

        for (ResolveInfo currentInfo : activities) {
            String packageName = currentInfo.activityInfo.packageName;

            if (!thisPackageName.equals(packageName)) {
                Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                targetIntent.setDataAndType(browserIntent.getData(), browserIntent.getType());
                targetIntent.setPackage(browserIntent.getPackage());
                targetIntent.setComponent(new ComponentName(packageName, currentInfo.activityInfo.name));
                targetIntents.add(targetIntent);
            } // end if
        } // end for

        if (targetIntents.size() > 0) {
            try {
                // The first target is removed so it becomes the chooser's base intent and is not
                // listed again among EXTRA_INITIAL_INTENTS.
                Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), context.getString(R.string.choose_activity_select_app_for_payment_msg));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                // NEW_TASK lets this start from a non-activity context.
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(chooserIntent);
            } catch (Exception e) {
                Log.e("Me!!!", "Error in Site Link");
            } // end try catch
        } // end if
    } // end urlChooser

    /**
     * Expects args[0] as the link URL and args[1] as its title, and requests the URL with
     * page2api=1 appended using the correct separator. A response carrying both "error" and
     * "error_code" counts as failure and shows a toast. Otherwise the page_id, post_id and
     * module_code under "items", plus an optional type, are passed to openLinkInfo.
     */
    public static class GetLinkInfo extends AsyncTask<String, Void, Boolean> {

        /**
         * -1 means no server error code was read; onPostExecute shows a toast only when this has
         * changed.
         */
        private int errorCode = -1;
        private String errorString = "";
        private String clickedPageId = "0";
        private String clickedPostId = "0";
        private String clickedModuleCode = "0";
        String clickedTitle = "";
        String linkUrl = "";
        String linkType = "";
        Context context;

        GetLinkInfo(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            linkUrl = args[0];
            clickedTitle = args[1];
            JSONObject json = null;
            List<NameValuePair> paramsInfo = new ArrayList<NameValuePair>();
            Log.e("Me!!!", linkUrl);

            /*--- Get Clicked Post Details---*/
            JSONParser jParser = new JSONParser();
            json = jParser.makeHttpRequest(
                    linkUrl.contains("?") ?
                            linkUrl + "&page2api=1" :
                            linkUrl + "?page2api=1",
                    "GET",
                    paramsInfo,
                    GlobalCodes.jsonGetTimeOut
            );
            try {
                if (json == null) {
                    return false;
                } // end if
                // Reading both error keys means an error response; if either is missing, the
                // exception leads to parsing "items" instead.
                try {
                    errorString = json.getString("error");
                    errorCode = json.getInt("error_code");

                    return false;
                } catch (Exception e) {
                    // A missing "items" or id field throws a JSONException here, which the outer
                    // catch turns into failure.
                    JSONObject linkItems = json.getJSONObject("items");
                    clickedPageId = linkItems.getString("page_id");
                    clickedPostId = linkItems.getString("post_id");
                    clickedModuleCode = linkItems.getString("module_code");
                    try {
                        // type is optional; when absent linkType stays "", so openLinkInfo never
                        // treats the link as "task".
                        linkType = linkItems.getString("type");
                    } catch (Exception ee) {
                    } // end try catch
                } // end try catch
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } // end try catch
            return true;
        } // end doInBackground

        @Override
        protected void onPostExecute(final Boolean success) {
            // A null response or an unparsable response fails without a toast, because errorCode
            // stays -1 in both cases.
            if (success) {
                Log.e("Me!!!", "linkType: " + linkType);
                openLinkInfo(context, linkUrl, linkType, clickedPageId, clickedPostId, clickedModuleCode, clickedTitle);
            } else {
                if (errorCode != -1) {
                    GlobalCodes.makeToast(context, errorString);
                } // end if
            }
        }
    } // end class GetLinkInfo

    /**
     * "task" links always go to outside apps. Module 2102 with a page id opens in the app: no post
     * id shows the category list, otherwise the product page. Any other link goes to urlChooser.
     * The context may be the application, so every screen starts in a new task.
     */
    static void openLinkInfo(Context context, String linkUrl, String linkType, String pageId, String postId,
                             String moduleCode, String title) {
        if (linkType.equals("task")) {
            urlChooser(context, linkUrl);
        } else {
            if (moduleCode.equals("2102") && !pageId.equals("0")) {
                if (postId.equals("0") || postId.isEmpty()) {
                    Intent productIntent = new Intent(context, CategoryProducts.class);
                    productIntent.putExtra("pageId", pageId);
                    productIntent.putExtra("pageTitle", title);
                    productIntent.putExtra("isCategory", "yes");
                    productIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(productIntent);
                } else {
                    Intent productIntent = new Intent(context, ProductPage.class);
                    productIntent.putExtra("uniqueId", postId);
                    productIntent.putExtra("productTitle", title);
                    productIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(productIntent);
                } // end if else
            } else {
                GlobalCodes.urlChooser(context, linkUrl);
            } // end if else
        } // end if else
    }

    /**
     * A Thread that must be started with start(). A null or empty token sends nothing. privateKey
     * is read when run executes, not at construction, the response is ignored, and failures are
     * only logged.
     */
    public static class RegisterFirebaseRegId extends Thread {
        Context mContext;
        String regId;

        public RegisterFirebaseRegId(Context context, String token) {
            mContext = context;
            regId = token;
        } // end constructor

        @Override
        public void run() {
            Log.e("Me!!!", "Firebase reg id received");

            if (!TextUtils.isEmpty(regId)) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("device_model", Build.MODEL));
                params.add(new BasicNameValuePair("reg_id", regId));
                if (!GlobalCodes.privateKey.isEmpty()) {
                    params.add(new BasicNameValuePair("private_key", GlobalCodes.privateKey));
                } // end if

                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(mContext.getResources().getString(R.string.firebase_device_url));
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    httpClient.execute(httpPost);
                } catch (Exception e) {
                    Log.e("Me!!!", "Error in Register Device Reg_id");
                } // end try catch
            } // end if
        } // end run
    } // end RegisterFirebaseRegId
} // end class GlobalCodes
