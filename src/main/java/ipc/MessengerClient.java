/*
 * Groups the Context that binds and unbinds the service with the scheduled executor that runs
 * connection tasks and time-outs.
 */
package ipc;

import android.content.Context;
import java.util.concurrent.ScheduledExecutorService;

/** The client side of a messenger service: its Context and the executor its tasks run on. */
public final class MessengerClient {
    public final Context context;
    public final ScheduledExecutorService executor;

    public MessengerClient(Context context, ScheduledExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }
}
