/*
 * Drains a connection's waiting requests. Under the connection lock, each request moves to the
 * pending map and gets a 30-second time-out. It is then sent after the lock is released.
 */
package ipc;

import android.os.RemoteException;
import app.task.TaggedTask;
import java.util.concurrent.TimeUnit;

/**
 * Work on a connection, by kind. Kind 0 sends the waiting requests: each becomes pending, gets its
 * time-out (TaggedTask kind 5) and goes out as a Message.
 */
public final class ConnectionTask implements Runnable {
    public final MessengerConnection connection;
    public final int kind;

    public ConnectionTask(MessengerConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void run() {
        MessengerConnection connection = this.connection;
        while (true) {
            MessengerRequest request;
            synchronized (connection) {
                // The loop ends once the connection leaves state 2 or the queue is empty, so a
                // disconnect during a send stops the next pass.
                if (connection.state != 2 || (request = connection.waitingRequests.poll()) == null) {
                    return;
                }
                // The request is pending before it is sent, so a failed send that calls disconnect
                // also fails this request.
                connection.pendingRequests.put(request.requestId, request);
                connection.client.executor.schedule(new TaggedTask(5, connection, request), 30, TimeUnit.SECONDS);
            }
            try {
                // Sending happens outside the lock, so the binder call does not hold up other
                // synchronized calls on the connection.
                connection.messenger.send(request.toMessage());
            } catch (RemoteException e) {
                connection.disconnect(2, e.getMessage());
            }
        }
    }
}
