/*
 * Exercises three TaggedTask roles: kind 6 drains a LimitedQueue through a QueueDispatcher, the
 * single-argument constructor makes a SerialExecutor worker, and kind 14 cancels an unfinished
 * future and runs a fallback. Recorded runnables append their name to events, so the list shows
 * which tasks ran and in what order. The tests pin the queue worker's batch limit and re-dispatch,
 * the executor's state values and toString forms, how it treats exceptions versus errors, and its
 * interrupt handling.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dispatch.LimitedQueue;
import dispatch.QueueDispatcher;
import executor.SerialExecutor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kinds 6, 11 and 14: the queue worker, the serial executor's drain and the future's cancel. */
@RunWith(RobolectricTestRunner.class)
public class ExecutorJobsTest {
    private final List<Object> events = new ArrayList<>();

    private Runnable recording(Object name) {
        // Each call makes a new runnable, so tasks can be compared by identity with assertSame.
        return () -> this.events.add(name);
    }

    @Test
    public void queueWorkerYieldsAfterSixteenTasks() {
        List<Runnable> dispatched = new ArrayList<>();
        // The dispatcher only collects what it is given, so a re-dispatched worker is recorded
        // instead of run.
        LimitedQueue queue = new LimitedQueue(new QueueDispatcher(dispatched::add));
        List<Runnable> tasks = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            tasks.add(recording(i));
        }
        // Task 0 is the worker's first target; tasks 1 to 19 wait in the queue.
        queue.addAll(tasks.subList(1, 20));
        TaggedTask worker = new TaggedTask(6, tasks.get(0), queue);
        worker.run();
        // Tasks 0 to 15 ran, sixteen in all. The worker then stopped with task 16 already taken as
        // its next target and handed itself to the dispatcher exactly once.
        assertEquals(16, this.events.size());
        assertSame(tasks.get(16), worker.target);
        assertEquals(List.of(worker), dispatched);
    }

    @Test
    public void queueWorkerReportsAThrowingTaskAndGoesOn() {
        // Runnable::run dispatches inline, so all follow-up work completes inside the run call.
        LimitedQueue queue = new LimitedQueue(new QueueDispatcher(Runnable::run));
        queue.add(recording("next"));
        RuntimeException failure = new RuntimeException("task failed");
        // Records whatever reaches the thread's uncaught-exception handler. The finally block
        // resets it to null so later code falls back to the thread group.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> this.events.add(error));
        try {
            new TaggedTask(6, (Runnable) () -> {
                throw failure;
            }, queue).run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // The failure is reported before the next task runs, and the worker still runs that task.
        assertEquals(List.of(failure, "next"), this.events);
    }

    @Test
    public void serialExecutorDrainsItsQueueInOrder() {
        SerialExecutor executor = new SerialExecutor();
        TaggedTask worker = new TaggedTask(executor);
        List<LogRecord> records = new ArrayList<>();
        // Reading toString while the first task runs captures the running form.
        Runnable first = () -> this.events.add(worker.toString());
        executor.queue.add(first);
        executor.queue.add(() -> {
            throw new IllegalStateException("broken");
        });
        executor.queue.add(recording("last"));
        // The filter sees every record the executor's logger publishes; records.add returns true,
        // so the records are still logged.
        SerialExecutor.LOGGER.setFilter(records::add);
        try {
            worker.run();
        } finally {
            SerialExecutor.LOGGER.setFilter(null);
        }
        // The IllegalStateException added no event: it was logged, and the drain went on to last.
        assertEquals(List.of("SequentialExecutorWorker{running=" + first + "}", "last"), this.events);
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        // One worker run drained all three tasks, and state 1 is the value whose toString reads
        // IDLE.
        assertEquals(1, executor.state);
        assertEquals(1L, executor.workerRunCount);
        assertEquals("SequentialExecutorWorker{state=IDLE}", worker.toString());
    }

    @Test
    public void serialExecutorLeavesAQueueThatAnotherWorkerHolds() {
        SerialExecutor executor = new SerialExecutor();
        // State 4 is the value whose toString reads RUNNING, as the last assertion shows; a new
        // worker then leaves the queue untouched.
        executor.state = 4;
        executor.queue.add(recording("task"));
        new TaggedTask(executor).run();
        assertTrue(this.events.isEmpty());
        assertEquals("SequentialExecutorWorker{state=RUNNING}", new TaggedTask(executor).toString());
    }

    @Test
    public void serialExecutorIsIdleAgainAfterAnError() {
        SerialExecutor executor = new SerialExecutor();
        executor.queue.add(() -> {
            throw new AssertionError("fatal");
        });
        // An Error, unlike the RuntimeException above, propagates out of run, yet the state is
        // back at 1 afterwards.
        assertThrows(AssertionError.class, new TaggedTask(executor)::run);
        assertEquals(1, executor.state);
    }

    @Test
    public void serialExecutorHidesAnInterruptFromTheNextTaskAndRestoresIt() {
        SerialExecutor executor = new SerialExecutor();
        executor.queue.add(() -> Thread.currentThread().interrupt());
        // Sees false: the interrupt set by the first task is cleared before the next task starts.
        executor.queue.add(() -> this.events.add(Thread.currentThread().isInterrupted()));
        new TaggedTask(executor).run();
        assertEquals(List.of(false), this.events);
        // The flag is set again after run. Thread.interrupted also clears it, which leaves the
        // test thread uninterrupted.
        assertTrue(Thread.interrupted());
    }

    @Test
    public void runningFutureIsCancelledAndTheFallbackRuns() {
        FutureTask<Void> future = new FutureTask<>(() -> null);
        // The future has not run yet, so it can still be cancelled, and the fallback runs.
        new TaggedTask(14, future, recording("fallback")).run();
        assertTrue(future.isCancelled());
        assertEquals(List.of("fallback"), this.events);
    }

    @Test
    public void finishedFutureIsLeftAlone() {
        FutureTask<Void> future = new FutureTask<>(() -> null);
        future.run();
        // A completed FutureTask cannot be cancelled, and the fallback does not run either.
        new TaggedTask(14, future, recording("fallback")).run();
        assertFalse(future.isCancelled());
        assertTrue(this.events.isEmpty());
    }
}
