// Stand-in for Firebase Instance ID's FirebaseInstanceIdService; the real SDK is not served here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A Service whose onTokenRefresh is overridden by the app. Nothing here calls it: whoever stands
 * for the token event calls it on the created service.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
