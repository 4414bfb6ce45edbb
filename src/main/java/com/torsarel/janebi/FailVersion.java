/*
 * Dead-end screen with the app name in its toolbar. Its one action sends the user to the store
 * page through GC.gotoStorePage, which shows a toast when no store app can open the page.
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
 * Says that this version of the app is no longer served and opens the app's store page.
 */
public class FailVersion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fail_version);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(getResources().getString(R.string.app_name));
        actionBar.setCustomView(v);
    }

    /**
     * Called from the layout's onClick; only update_button does anything, so leaving the screen is
     * left to the system back action.
     */
    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.update_button:
                GC.gotoStorePage(this);
                break;
            default:
                break;
        }
    }
}
