// Stand-in for Firebase In-App Messaging's FirebaseInAppMessaging; the real SDK is not served here.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered click listeners. No message is ever shown here: deliverClick hands a click
 * to every listener on the calling thread, in the order they were added. As in the SDK, there is one
 * per application: a new application (as each Robolectric test makes) gets a new one.
 */
public class FirebaseInAppMessaging {
    private static FirebaseInAppMessaging instance;
    private static Object instanceApp;
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();

    public static synchronized FirebaseInAppMessaging getInstance() {
        Object app = currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseInAppMessaging();
            instanceApp = app;
        }
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void deliverClick(InAppMessage inAppMessage, Action action) {
        List<FirebaseInAppMessagingClickListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(clickListeners);
        }
        for (FirebaseInAppMessagingClickListener listener : listeners)
            listener.messageClicked(inAppMessage, action);
    }
}
