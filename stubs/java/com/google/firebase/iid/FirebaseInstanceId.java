// Stand-in for Firebase Instance ID's FirebaseInstanceId; the real SDK is not served here.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds this install's token. The first getToken makes a random one and keeps it in the stand-in's
 * own preferences file, so later runs get the same token; setToken replaces it. With no
 * application reachable the token is kept in memory only.
 */
public class FirebaseInstanceId {
    private static final String PREF_NAME = "firebase_iid_standin";
    private static final String PREF_TOKEN = "token";
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            SharedPreferences pref = preferences();
            if (pref != null)
                token = pref.getString(PREF_TOKEN, null);
            if (token == null)
                setToken(UUID.randomUUID().toString().replace("-", ""));
        }
        return token;
    }

    public synchronized void setToken(String _token) {
        token = _token;
        SharedPreferences pref = preferences();
        if (pref != null)
            pref.edit().putString(PREF_TOKEN, _token).commit();
    }

    private static SharedPreferences preferences() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null)
                return app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
        }
        return null;
    }
}
