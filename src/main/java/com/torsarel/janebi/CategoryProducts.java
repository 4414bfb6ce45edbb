/*
 * Sets up a product list screen's header. The toolbar title comes from the pageTitle extra, and a
 * line of text says whether the screen was opened for a page id or for a query, formatted through
 * string resources. The title, which defaults to empty, is also the analytics screen name.
 */
package com.torsarel.janebi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A plain category product list: the title (extra pageTitle) and what it was opened for, the
 * category (extra pageId, isCategory) or a query (extra categoryUrlExtra, such as a brand's).
 */
public class CategoryProducts extends AppCompatActivity {
    String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_products);

        Intent inputIntent = getIntent();
        String pageId = inputIntent.getStringExtra("pageId");
        String categoryUrlExtra = inputIntent.getStringExtra("categoryUrlExtra");
        pageTitle = inputIntent.getStringExtra("pageTitle");
        // A null title becomes "" so the toolbar and the tracker never receive null.
        if (pageTitle == null) {
            pageTitle = "";
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(pageTitle);
        actionBar.setCustomView(v);

        String openedFor;
        // pageId wins when both extras are present; the id goes through GC.toPersianNumber before
        // formatting.
        if (pageId != null) {
            openedFor = getString(R.string.category_products_opened_for, GC.toPersianNumber(pageId), pageTitle);
        } else {
            // String.valueOf turns a missing categoryUrlExtra into the text "null" instead of
            // throwing.
            openedFor = getString(R.string.category_products_opened_by_query, String.valueOf(categoryUrlExtra), pageTitle);
        }
        ((TypefacedTextView) findViewById(R.id.opened_for_text)).setText(openedFor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking is switched by a resource flag.
        if (getResources().getBoolean(R.bool.google_analytic)) {
            AppTrackerStarter.getInstance().trackScreenView(pageTitle);
        }
    }

    /**
     * Called from the layout's onClick; only back_button does anything.
     */
    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
