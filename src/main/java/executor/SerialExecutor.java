/*
 * Holds the state of a one-task-at-a-time executor: its waiting tasks, a numbered state and a
 * count of worker runs, with the deque as the lock.
 */
package executor;

import java.util.ArrayDeque;
import java.util.logging.Logger;

/**
 * Runs its queued tasks one at a time through a worker (TaggedTask kind 11). State 1 is IDLE, 2
 * QUEUING, 3 QUEUED and 4 RUNNING.
 */
public final class SerialExecutor {
    public static final Logger LOGGER = Logger.getLogger(SerialExecutor.class.getName());

    /** The waiting tasks; also the lock for state. */
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    /**
     * Starts at 1, IDLE, with nothing queued.
     */
    public int state = 1;
    public long workerRunCount;
}
