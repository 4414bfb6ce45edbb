/*
 * Callback pair for a Custom Tabs service: one call supplies its client on connection, the other
 * reports disconnection.
 */
package com.torsarel.janebi;

import android.support.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
