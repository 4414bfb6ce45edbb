/*
 * TextView that draws in the app fonts, routes HTML links inside the app, and can paint a red
 * diagonal strike. The XML constructor reads isBold and customStrike from CustomFontStyle and
 * picks fontName2 or fontName1, while the code constructor always uses fontName1. setTextViewHTML
 * swaps every URL span for a clickable span. A click asks GetPageInfo for the page behind a site
 * link, with the answer returning through getPageInfoFinished, or else opens the address directly.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class TypefacedTextView extends TextView implements GetPageInfo.GetInfo {

    /**
     * Holds the most recently clicked link; each click overwrites it.
     */
    private String linkUrl = "";
    private Context context;
    /**
     * Set only from XML attributes, so both flags stay false for views built in code.
     */
    private boolean isBold;
    private boolean customStrike;

    public TypefacedTextView(Context _context) {
        super(_context);
        context = _context;
        if (((AppTrackerStarter) context.getApplicationContext()).getFontName1().isEmpty()) {
            ((AppTrackerStarter) context.getApplicationContext()).setFontName1(getResources().getString(R.string.fontName1));
        }
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", ((AppTrackerStarter) context.getApplicationContext()).getFontName1()));
        this.setTypeface(typeface);
    }

    public TypefacedTextView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontStyle);
        // Only attributes present in the XML are iterated; absent ones keep their false default.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.CustomFontStyle_isBold:
                    isBold = typedArray.getBoolean(attr, false);
                    break;
                case R.styleable.CustomFontStyle_customStrike:
                    customStrike = typedArray.getBoolean(attr, false);
                    break;
                default:
                    break;
            }
        }
        // The array is returned to the pool here and must not be read afterwards.
        typedArray.recycle();
        Typeface typeface;
        if (isBold) {
            if (((AppTrackerStarter) context.getApplicationContext()).getFontName2().isEmpty()) {
                ((AppTrackerStarter) context.getApplicationContext()).setFontName2(getResources().getString(R.string.fontName2));
            }
            typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", ((AppTrackerStarter) context.getApplicationContext()).getFontName2()));
        } else {
            if (((AppTrackerStarter) context.getApplicationContext()).getFontName1().isEmpty()) {
                ((AppTrackerStarter) context.getApplicationContext()).setFontName1(getResources().getString(R.string.fontName1));
            }
            typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", ((AppTrackerStarter) context.getApplicationContext()).getFontName1()));
        }
        setTypeface(typeface);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The clickable span takes the URL span's exact range and flags, and the URL span is
        // removed so only one handler reacts.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                try {
                    linkUrl = span.getURL();
                    GC.monitorLog("linkUrl: " + linkUrl);
                    // Site links go to GetPageInfo unless they sit under the static folder; those
                    // and all outside addresses open through GC.gotoWebAddress. Any exception is
                    // only logged.
                    if (linkUrl.startsWith(context.getString(R.string.site_address)) && !linkUrl.startsWith(context.getString(R.string.site_static_folder))) {
                        getLinkInfo(linkUrl, "");
                    } else {
                        GC.gotoWebAddress(linkUrl, context);
                    }
                } catch (Exception ex) {
                    GC.monitorLog("Error in Site Link");
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(String html) {
        HtmlTagHandler htmlTagHandler = new HtmlTagHandler();
        // img tags load through a getter bound to this view; HtmlTagHandler receives the tags Html
        // does not handle itself.
        CharSequence sequence = Html.fromHtml(html, new HtmlRemoteImageGetter(this), htmlTagHandler);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        setText(strBuilder);
        // Without LinkMovementMethod the clickable spans would never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void getLinkInfo(String url, String title) {
        // Runs asynchronously; this view is the callback, so the result arrives in
        // getPageInfoFinished.
        GetPageInfo getLinkInfo = new GetPageInfo(this, context);
        getLinkInfo.execute(url, title);
    }

    @Override
    public void getPageInfoFinished(String linkUrl, String linkType, String pageId, String postId, String moduleCode, String title, String brandId, String task, String entry) {
        // All nine values from the lookup are passed on unchanged.
        GC.gotoPageByInfo(context, linkUrl, linkType, pageId, postId, moduleCode, title, brandId, task, entry);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!customStrike) {
            super.onDraw(canvas);
        } else {
            // The paint is red, 3 px wide and anti-aliased, and it is built anew on every draw.
            Paint p = new Paint();
            p.setColor(Color.parseColor("#fc0202"));
            p.setStyle(Paint.Style.FILL);
            p.setStrikeThruText(true);
            p.setStrokeWidth(3);
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Text is drawn first so the line lands on top of it.
            super.onDraw(canvas);
         /* Make the diagonal line*/
            float w = getWidth();
            // The line is inset 10 px from the right, top and bottom and starts 25 px from the
            // left. For example, a 100 by 40 view gets a line from (90,10) to (25,30).
            float h = getHeight();
            // Draw the line between the upper right and the bottom left of the view
            canvas.drawLine(w - 10, 10, 25, h - 10, p);
        }
    }
}
