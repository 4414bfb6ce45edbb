/*
 * Shows a product screen whose app-bar title and opened-for line come from the starting intent,
 * and reports the title as a screen view on every resume when a boolean resource switches tracking
 * on.
 */
package com.torsarel.janebi;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A plain product screen: the title (extra productTitle) and the product it was opened for (extra
 * uniqueId).
 */
public class ProductPage extends AppCompatActivity {
    /**
     * Kept as a field because onResume reads it for tracking; it is never null once onCreate has
     * run.
     */
    String productTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_page);

        // uniqueId may be null here, and String.valueOf then gives the text "null" before the
        // digits are converted.
        String uniqueId = getIntent().getStringExtra("uniqueId");
        productTitle = getIntent().getStringExtra("productTitle");
        // A missing title becomes empty, so the app bar, the format string and the tracker never
        // receive null.
        if (productTitle == null) {
            productTitle = "";
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(productTitle);
        actionBar.setCustomView(v);

        ((TypefacedTextView) findViewById(R.id.opened_for_text)).setText(
                getString(R.string.product_page_opened_for, GC.toPersianNumber(String.valueOf(uniqueId)), productTitle));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the screen comes back to the front, so every return counts as a
        // new screen view.
        if (getResources().getBoolean(R.bool.google_analytic)) {
            AppTrackerStarter.getInstance().trackScreenView(productTitle);
        }
    }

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
