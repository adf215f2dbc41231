/*
 * Ignores the broadcast's contents and asks ConnectivityManager for the active network each time,
 * so the flag reflects the state at delivery.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

/** Tells the monitor the network state on each connectivity broadcast. */
public final class NetworkStateReceiver extends BroadcastReceiver {
    private final ConnectivityMonitor monitor;

    public NetworkStateReceiver(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = this.monitor.connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which is read as disconnected.
        this.monitor.connected = info != null && info.isConnected();
    }
}
