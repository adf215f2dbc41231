/*
 * Hands tasks to a fixed Executor; the queue argument does not change where a task runs.
 */
package dispatch;

import java.util.concurrent.Executor;

/** Runs a queue's worker on an Executor. */
public final class QueueDispatcher {
    private final Executor executor;

    public QueueDispatcher(Executor executor) {
        this.executor = executor;
    }

    /** A worker over an Executor yields after its batch, so that other work gets the threads. */
    public boolean isDispatchNeeded(LimitedQueue queue) {
        // Always true, whatever queue is given.
        return true;
    }

    public void dispatch(LimitedQueue queue, Runnable task) {
        this.executor.execute(task);
    }
}
