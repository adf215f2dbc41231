/*
 * Holds the latest known network state, written by NetworkStateCallback or NetworkStateReceiver.
 * It is volatile so that readers on other threads see the newest write, and it reads false until
 * the first report.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;

/** Knows whether the network is up, as its callback or its receiver tells it. */
public final class ConnectivityMonitor {
    public final Context context;
    public final ConnectivityManager connectivityManager;
    public volatile boolean connected;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
