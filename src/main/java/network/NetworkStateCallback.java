/*
 * Maps ConnectivityManager's network callbacks onto the monitor's flag. Every call overwrites the
 * flag, so the last event received wins, whichever network it concerns.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

/** Tells the monitor when a network becomes available or is lost. */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    private final ConnectivityMonitor monitor;

    public NetworkStateCallback(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        this.monitor.connected = true;
    }

    @Override
    public void onLost(Network network) {
        this.monitor.connected = false;
    }
}
