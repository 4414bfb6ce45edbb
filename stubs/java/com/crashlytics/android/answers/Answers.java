// Stand-in for Crashlytics Answers (Fabric); the real SDK is not served here.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends nothing: keeps the checkout events it is given, in memory, in the order logged.
 */
public class Answers {
    private static Answers instance;
    private final List<StartCheckoutEvent> startCheckoutEvents = new ArrayList<>();

    public static synchronized Answers getInstance() {
        if (instance == null)
            instance = new Answers();
        return instance;
    }

    public synchronized void logStartCheckout(StartCheckoutEvent event) {
        startCheckoutEvents.add(event);
    }

    public synchronized List<StartCheckoutEvent> getStartCheckoutEvents() {
        return new ArrayList<>(startCheckoutEvents);
    }
}
