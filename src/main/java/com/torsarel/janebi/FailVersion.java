package com.torsarel.janebi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.update_button:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    GC.monitorLog("No store app");
                    GC.makeToast(getApplicationContext(), getString(R.string.link_not_found));
                }
                break;
            default:
                break;
        }
    }
}
