/*
 * Binds to a messenger service on demand and moves each request from a waiting queue to a pending
 * map when it is sent. send starts binding from state 0, and the service callbacks hand their work
 * to the client's executor. disconnect fails every outstanding request and leaves state 3. The
 * methods shown change state under the object's own lock, which ConnectionTask also takes.
 */
package ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import app.task.BinderMessenger;
import app.task.TaggedTask;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The connection of a messenger client to its service. State 0 is idle, 1 connecting, 2 connected
 * and 3 disconnected.
 */
public final class MessengerConnection implements ServiceConnection {
    public final MessengerClient client;
    private final Intent serviceIntent;
    public int state;
    public BinderMessenger messenger;
    /** Requests not sent yet. */
    public final Queue<MessengerRequest> waitingRequests = new ArrayDeque<>();
    /** Sent requests by request id, until they are answered, time out or fail. */
    public final SparseArray<MessengerRequest> pendingRequests = new SparseArray<>();

    public MessengerConnection(MessengerClient client, Intent serviceIntent) {
        this.client = client;
        this.serviceIntent = serviceIntent;
    }

    /** Queues the request and binds the service, or sends at once when connected. */
    public synchronized void send(MessengerRequest request) {
        // The request is queued before the state check, so if the bind below fails, disconnect
        // fails this request too; in state 1 the request only waits in the queue.
        this.waitingRequests.add(request);
        if (this.state == 0) {
            this.state = 1;
            // When bindService returns false no connection is made, so every queued request fails
            // at once with "Unable to bind to service".
            if (!this.client.context.bindService(this.serviceIntent, this, Context.BIND_AUTO_CREATE)) {
                disconnect(0, "Unable to bind to service");
            }
        } else if (this.state == 2) {
            // Already connected: a ConnectionTask on the executor sends this request and anything
            // else waiting.
            this.client.executor.execute(new ConnectionTask(this, 0));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is handled on the client's executor, not on the thread that delivers this
        // callback.
        this.client.executor.execute(new TaggedTask(4, this, binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Also moved to the executor; every outstanding request then fails with "Service
        // disconnected".
        this.client.executor.execute(() -> disconnect(2, "Service disconnected"));
    }

    /** Ends the connection: every waiting and pending request fails with the reason. */
    public synchronized void disconnect(int code, String reason) {
        Log.d("MessengerIpcClient", "Disconnected (" + code + "): " + reason);
        // Only states 1 and 2 follow a bindService call, so only they unbind; the state becomes 3
        // in every case.
        if (this.state == 1 || this.state == 2) {
            this.client.context.unbindService(this);
        }
        this.state = 3;
        // One exception without a cause is shared by every failed request. For example, two
        // waiting requests and one pending request all fail with the same reason.
        RequestException error = new RequestException(reason, null);
        for (MessengerRequest request : this.waitingRequests) {
            request.fail(error);
        }
        this.waitingRequests.clear();
        // SparseArray is walked by index because it has no iterator.
        for (int i = 0; i < this.pendingRequests.size(); i++) {
            this.pendingRequests.valueAt(i).fail(error);
        }
        this.pendingRequests.clear();
    }

    /** Unbinds once no request is waiting or pending. */
    public synchronized void unbindIfIdle() {
        // Only a connected, idle connection unbinds here; state 3 afterwards keeps a later
        // disconnect from unbinding it a second time.
        if (this.state == 2 && this.waitingRequests.isEmpty() && this.pendingRequests.size() == 0) {
            this.state = 3;
            this.client.context.unbindService(this);
        }
    }
}
