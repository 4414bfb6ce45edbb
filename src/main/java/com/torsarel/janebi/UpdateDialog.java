/*
 * Dialog-style activity that asks whether to update and reports the answer to its caller as a
 * boolean "needUpdate" extra with RESULT_OK. When the system recreates it, onCreate first puts
 * back the GlobalCodes values saved by onSaveInstanceState, then sets the layout. The static
 * fields may have been lost along with the process, so they are restored before anything reads
 * them.
 */
package com.torsarel.janebi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class UpdateDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, and GlobalCodes is left as it is.
        if (savedInstanceState != null) {
            initialVaribales(savedInstanceState);
        }
        setContentView(R.layout.update_dialog);

    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys written here must match the ones initialVaribales reads, or restored values
        // come back as defaults.
        savedInstanceState.putString("privateKey", GlobalCodes.privateKey);
        savedInstanceState.putBoolean("signIn", GlobalCodes.signIn);
        savedInstanceState.putInt("basketCount", GlobalCodes.basketCount);
        savedInstanceState.putString("userNickName", GlobalCodes.userNickName);
        savedInstanceState.putString("basketSession", GlobalCodes.basketSession);
        savedInstanceState.putBoolean("pagesSaved", GlobalCodes.pagesSaved);
        savedInstanceState.putBoolean("appIsRunned", ((AppTrackerStarter) getApplication()).getAppStatus());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * After the saved values, it rebuilds what the bundle does not hold: the timeout and category
     * defaults from resources, a new DBHelper, screen width in pixels and DIP, and the app version
     * name.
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

        PackageManager PM = getPackageManager();
        try {
            // If this lookup fails, appVersion keeps its earlier value.
            GlobalCodes.appVersion = PM.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
    }

    public void manageClicks(View Clicked) {

        // Both buttons return RESULT_OK, so a caller learns the choice only from "needUpdate".
        switch (Clicked.getId()) {

            case R.id.not_now:
                Intent NoIntent = new Intent();
                NoIntent.putExtra("needUpdate", false);
                setResult(RESULT_OK, NoIntent);
                finish();
                break;
            case R.id.yes:
                Intent yesIntent = new Intent();
                yesIntent.putExtra("needUpdate", true);
                setResult(RESULT_OK, yesIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
