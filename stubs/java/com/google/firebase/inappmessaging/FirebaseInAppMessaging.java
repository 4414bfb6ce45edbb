// Stand-in for Firebase In-App Messaging's FirebaseInAppMessaging; the real SDK is not served here.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered click listeners. No message is ever shown here: deliverClick hands a click
 * to every listener on the calling thread, in the order they were added.
 */
public class FirebaseInAppMessaging {
    private static FirebaseInAppMessaging instance;
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseInAppMessaging();
        return instance;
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
