/*
 * Thread-safe queue of waiting tasks, paired with the dispatcher that runs its worker.
 */
package dispatch;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tasks waiting for a worker (TaggedTask kind 6) that runs them on the queue's dispatcher.
 */
public final class LimitedQueue extends ConcurrentLinkedQueue<Runnable> {
    public final QueueDispatcher dispatcher;

    public LimitedQueue(QueueDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The next task, or null when the queue is empty. */
    public Runnable nextTask() {
        // poll never blocks, so a worker sees null as soon as the queue is drained.
        return poll();
    }
}
