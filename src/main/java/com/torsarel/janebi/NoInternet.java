/*
 * Shows an error screen with a message and an optional error code, then lets the user retry the
 * screen that failed. onCreate sets up the custom app bar and reads the starting intent's extras.
 * manageClicks receives the clicked view, reads the same intent again to choose the screen to
 * restart, and closes this one.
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
 * Shows why a screen could not load (extra errorMessage, else no_internet_connection, and a
 * positive errorCode) and retries by starting that screen (extra whichActivity: "SplashActivity",
 * which gets its notificationUrl back, or "BasketManage") again.
 */
public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_internet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The app bar shows this custom title view instead of its own title, which the line above
        // hides.
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(getResources().getString(R.string.app_name));
        actionBar.setCustomView(v);

        Intent inputIntent = getIntent();
        String errorMessage = inputIntent.getStringExtra("errorMessage");
        // A missing extra and an empty extra both fall back to the stock no-connection text, while
        // a string of spaces is shown as given.
        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = getString(R.string.no_internet_connection);
        }
        ((TypefacedTextView) findViewById(R.id.error_text)).setText(errorMessage);

        // A missing extra reads as 0, and the check below skips both 0 and -1, so only a positive
        // code is shown; for example, 404 is put into the code line in Persian digits.
        int errorCode = inputIntent.getIntExtra("errorCode", 0);
        // -1 means the server gave no code.
        if (errorCode > 0) {
            TypefacedTextView errorCodeText = (TypefacedTextView) findViewById(R.id.error_code_text);
            errorCodeText.setText(getString(R.string.no_internet_error_code, GC.toPersianNumber(String.valueOf(errorCode))));
            // This line only ever shows the code view; otherwise the view keeps the visibility the
            // layout gives it.
            errorCodeText.setVisibility(View.VISIBLE);
        }
    }

    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.again_try:
                String whichActivity = getIntent().getStringExtra("whichActivity");
                Intent retryIntent;
                // Calling equalsIgnoreCase on the literal tolerates a null extra, so anything
                // other than BasketManage, in any letter case, retries the splash, and that
                // includes a missing extra.
                if ("BasketManage".equalsIgnoreCase(whichActivity)) {
                    retryIntent = new Intent(NoInternet.this, BasketManage.class);
                } else {
                    retryIntent = new Intent(NoInternet.this, SplashActivity.class);
                    // Only the splash retry passes notificationUrl on; when the extra was absent,
                    // null is put in its place.
                    retryIntent.putExtra("notificationUrl", getIntent().getStringExtra("notificationUrl"));
                }
                startActivity(retryIntent);
                // Closing this screen means Back from the retried screen does not return here.
                finish();
                break;
            default:
                break;
        }
    }
}
