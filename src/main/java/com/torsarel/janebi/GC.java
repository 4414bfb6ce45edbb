package com.torsarel.janebi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GlobalCodes with the helpers and state that the newer screens use. Both names reach the same
 * static fields.
 */
public class GC extends GlobalCodes {

    public static int basketManageRunNumber = 0;
    public static boolean clearPicassoPageImages = false;
    // x, y and the y/x ratio of the image sizes the site reports.
    public static float[] normalImage = new float[3];
    public static float[] thumbArticlesImage = new float[3];

    public static void monitorLog(String message) {
        Log.e("Me!!!", message);
    }

    public static String makeFullAddress(String halfAddress, String sessionId, Context context) {
        return makeFullAddress(halfAddress, sessionId, privateKey, context);
    }

    /**
     * Reads the config XML the splash downloaded, else the copy it saved in preferences, else the
     * one shipped in res/raw. Returns null when none can be parsed.
     */
    private static Document getConfigDocument(Context context) {
        try {
            InputStream in;
            Context appContext = context.getApplicationContext();
            String configXml = appContext instanceof AppStarter ? ((AppStarter) appContext).dynamicConfigXml : null;
            if (configXml == null || configXml.isEmpty())
                configXml = context.getSharedPreferences(context.getString(R.string.preference_key), Context.MODE_PRIVATE).getString("dynamicConfig", null);
            if (configXml != null && !configXml.isEmpty())
                in = new ByteArrayInputStream(configXml.getBytes("UTF-8"));
            else
                in = context.getResources().openRawResource(R.raw.dynamic_config);
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            monitorLog("Config Parse Error: " + e.toString());
            return null;
        }
    }

    private static Element getConfigSection(Context context, String section) {
        Document document = getConfigDocument(context);
        if (document == null)
            return null;
        NodeList sections = document.getElementsByTagName(section);
        return sections.getLength() > 0 ? (Element) sections.item(0) : null;
    }

    /**
     * One map per <item> of the section, child tag to text. Empty when the section is absent.
     */
    public static List<HashMap<String, String>> getItemsConfig(Context context, String section) {
        List<HashMap<String, String>> items = new ArrayList<>();
        Element sectionElement = getConfigSection(context, section);
        if (sectionElement == null)
            return items;

        NodeList children = sectionElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE || !child.getNodeName().equals("item"))
                continue;
            HashMap<String, String> item = new HashMap<>();
            NodeList fields = child.getChildNodes();
            for (int j = 0; j < fields.getLength(); j++) {
                Node field = fields.item(j);
                if (field.getNodeType() == Node.ELEMENT_NODE)
                    item.put(field.getNodeName(), field.getTextContent().trim());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The text of section/key, or null when either is absent.
     */
    public static String getStringConfig(Context context, String section, String key) {
        Element sectionElement = getConfigSection(context, section);
        if (sectionElement == null)
            return null;

        NodeList children = sectionElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(key))
                return child.getTextContent().trim();
        }
        return null;
    }

    public static boolean getBoolConfig(Context context, String section, String key) {
        return "true".equalsIgnoreCase(getStringConfig(context, section, key));
    }

    public static void gotoWebAddress(String linkUrl, Context context) {
        urlChooser(context, linkUrl);
    }

    /**
     * True when the link is the site's address itself, with or without a trailing '/'.
     */
    public static boolean checkUrlIsHome(Context context, String linkUrl) {
        String home = context.getString(R.string.site_address).replaceAll("/+$", "");
        return linkUrl.replaceAll("/+$", "").equalsIgnoreCase(home);
    }

    /**
     * Gives an escaped query back its plain '&', e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
     */
    public static String repeairQKey(String linkUrl) {
        return linkUrl.replace("&amp;", "&");
    }

    /**
     * Opens what GetPageInfo resolved: "home" goes to gotoHome, every other link as GetLinkInfo
     * opens it (openLinkInfo).
     */
    public static void gotoPageByInfo(Context context, String linkUrl, String linkType, String pageId, String postId,
                                      String moduleCode, String title, String brandId, String task, String entry) {
        monitorLog("linkType: " + linkType);
        if (linkType.equals("home")) {
            gotoHome(context);
        } else {
            openLinkInfo(context, linkUrl, linkType, pageId, postId, moduleCode, title);
        }
    }

    /**
     * Brings the running home to the front; when the app is not running, SplashActivity loads home
     * as a launch does. The context may be the application, so it starts in a new task.
     */
    public static void gotoHome(Context context) {
        Intent homeIntent;
        if (((AppTrackerStarter) context.getApplicationContext()).getAppStatus()) {
            homeIntent = new Intent(context, MainActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            homeIntent = new Intent(context, SplashActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(homeIntent);
    }

    /**
     * Opens this app's page in the store app; with no store app, says the link was not found.
     */
    public static void gotoStorePage(Activity activity) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            monitorLog("No store app");
            makeToast(activity.getApplicationContext(), activity.getString(R.string.link_not_found));
        }
    }

    /**
     * Fills layout with one numbered mark per order step, joined by lines. Steps before step are
     * done, step is the current one, later steps are pending; a step past total marks all done.
     */
    public static void showScore(Activity activity, int step, int total, LinearLayout layout) {
        int doneColor = ContextCompat.getColor(activity, R.color.colorPrimary);
        int currentColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        int markSize = dpToPx(26);

        layout.removeAllViews();
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 1; i <= total; i++) {
            int color = i < step ? doneColor : i == step ? currentColor : Color.LTGRAY;
            if (i > 1) {
                View line = new View(activity);
                line.setBackgroundColor(i <= step ? doneColor : Color.LTGRAY);
                layout.addView(line, new LinearLayout.LayoutParams(0, dpToPx(2), 1f));
            }
            TypefacedTextView mark = new TypefacedTextView(activity);
            mark.setGravity(Gravity.CENTER);
            mark.setTextColor(Color.WHITE);
            mark.setText(toPersianNumber(String.valueOf(i)));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            mark.setBackground(circle);
            layout.addView(mark, new LinearLayout.LayoutParams(markSize, markSize));
        }
    }

    /**
     * The theme's selectableItemBackground, used as a touch foreground.
     */
    public static Drawable getSelectedItemDrawable(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable selectedItemDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return selectedItemDrawable;
    }

    /**
     * True when an installed app offers the Custom Tabs service.
     */
    public static boolean isSupportCustomTab(Context context) {
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        return services != null && !services.isEmpty();
    }
}
