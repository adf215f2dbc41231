/*
 * Robolectric tests of a MessengerConnection: binding it to a service, delivering a queued
 * request, timing requests out and failing on a null or non-messenger binder. Every test gets its
 * own single-thread executor, shut down afterwards, and a fresh connection aimed at the component
 * "Service". settle drives the main looper and the executor in turn, so work that hops between
 * them completes. Failures come back through each request's result future, and the tests read the
 * cause's message.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import ipc.MessengerClient;
import ipc.MessengerConnection;
import ipc.MessengerRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kinds 4 and 5: connecting a messenger client to its service, and timing out its requests. */
@RunWith(RobolectricTestRunner.class)
public class MessengerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final ComponentName component = new ComponentName(this.app, "Service");
    /**
     * The client runs its background work on this test's executor, which is why settle has to
     * drain it.
     */
    private final MessengerConnection connection = new MessengerConnection(new MessengerClient(this.app, this.executor), new Intent().setComponent(this.component));
    /**
     * The service handler records arg1, and the test expects 1 to arrive for this request.
     */
    private final MessengerRequest request = new MessengerRequest(1, 7, new Bundle());

    @After
    public void tearDown() {
        this.executor.shutdownNow();
    }

    /** Lets the main looper and the executor finish what they were handed. */
    private void settle() throws Exception {
        // Three rounds are run because a step on one side can queue work on the other. Each round
        // idles the main looper and then waits on an empty task, which runs only after everything
        // already queued on the single-thread executor.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            this.executor.submit(() -> { }).get();
        }
    }

    private String failure(MessengerRequest request) {
        // A failed request's future throws ExecutionException, and its cause carries the message
        // the connection failed it with.
        ExecutionException e = assertThrows(ExecutionException.class, request.result::get);
        return e.getCause().getMessage();
    }

    @Test
    public void connectedServiceReceivesTheQueuedRequestThenItTimesOut() throws Exception {
        List<Integer> received = new ArrayList<>();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), message -> received.add(message.arg1)));
        // Binding to the component now yields the messenger's binder, so send can connect and
        // deliver the queued request.
        shadowOf(this.app).setComponentNameAndServiceForBindService(this.component, service.getBinder());
        this.connection.send(this.request);
        settle();
        assertEquals(2, this.connection.state);
        assertEquals(List.of(1), received);

        MessengerRequest answered = new MessengerRequest(2, 7, new Bundle());
        // This request was never sent, so its timeout leaves it unresolved and the connection
        // still in the bound state.
        new TaggedTask(5, this.connection, answered).run();
        assertFalse(answered.result.isDone());
        assertEquals(2, this.connection.state);

        // Timing out the pending request fails it and empties pendingRequests. With nothing left
        // pending, the test expects the connection to be unbound.
        new TaggedTask(5, this.connection, this.request).run();
        assertEquals("Timed out waiting for response", failure(this.request));
        assertEquals(0, this.connection.pendingRequests.size());
        assertTrue(shadowOf(this.app).getUnboundServiceConnections().contains(this.connection));
    }

    @Test
    public void nullBinderDisconnects() {
        // Adding to waitingRequests directly queues a request without binding. The binder task
        // then has one to fail, and it leaves the connection in state 3.
        this.connection.waitingRequests.add(this.request);
        new TaggedTask(4, this.connection, null).run();
        assertEquals("Null service connection", failure(this.request));
        assertEquals(3, this.connection.state);
    }

    @Test
    public void binderOfNoMessengerDisconnects() {
        this.connection.waitingRequests.add(this.request);
        // A plain Binder has no Messenger interface, so the test expects an "Invalid interface
        // descriptor" failure.
        new TaggedTask(4, this.connection, new Binder()).run();
        assertTrue(failure(this.request).startsWith("Invalid interface descriptor"));
        assertEquals(3, this.connection.state);
    }
}
