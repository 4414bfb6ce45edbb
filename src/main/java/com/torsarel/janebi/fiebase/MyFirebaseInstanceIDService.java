/*
 * When Firebase refreshes the instance ID token, the service checks a boolean config flag and, if
 * it is set, saves the new token under "regId" in private "ah_firebase" preferences, then starts a
 * GC.RegisterFirebaseRegId thread with it.
 */
package com.torsarel.janebi.fiebase;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.torsarel.janebi.GC;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        GC.monitorLog("Try To Get FireBase ID");
        // Storing and registering happen only when GC.getBoolConfig returns true for
        // "firebase_notification" in "global_config"; otherwise the refresh is only logged.
        if (GC.getBoolConfig(this,"global_config","firebase_notification")) {


            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            GC.monitorLog("Refreshed token: " + refreshedToken);

            // Saving reg id to shared preferences
            storeRegIdInPref(refreshedToken);

            // sending reg id to your server
            sendRegistrationToServer(refreshedToken);


        }
    }

    private void sendRegistrationToServer(final String token) {
        // sending firebase token to server
         Thread RegisterIDThread = new GC.RegisterFirebaseRegId(getApplicationContext(),token);
        // start() returns at once, so the callback does not wait for registration.
        RegisterIDThread.start();

    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }
}
