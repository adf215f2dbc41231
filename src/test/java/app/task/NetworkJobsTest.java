/*
 * Tests for two ConnectivityMonitor clean-up tasks: kind 22 removes the network callback from the
 * ConnectivityManager, and kind 23 unregisters the broadcast receiver. Each test registers the
 * listener itself first, so the task has something to remove.
 */
package app.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import network.ConnectivityMonitor;
import network.NetworkStateCallback;
import network.NetworkStateReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kinds 22 and 23: unregistering the network monitor's callback and receiver. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityMonitor monitor = new ConnectivityMonitor(this.context);

    @Test
    public void callbackIsUnregistered() {
        NetworkStateCallback callback = new NetworkStateCallback(this.monitor);
        this.monitor.connectivityManager.registerDefaultNetworkCallback(callback);
        new TaggedTask(22, callback, this.monitor).run();
        // The shadow ConnectivityManager lists the registered callbacks, and an empty list means
        // the task removed the one added above.
        assertTrue(shadowOf(this.monitor.connectivityManager).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void receiverNoLongerHearsBroadcasts() {
        NetworkStateReceiver receiver = new NetworkStateReceiver(this.monitor);
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        new TaggedTask(23, receiver, this.monitor).run();
        // Idling the main looper delivers any pending broadcast. monitor.connected staying false
        // is taken as proof that the unregistered receiver did not hear it.
        this.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(this.monitor.connected);
    }
}
