/*
 * Routes a task's error to the current thread's uncaught-exception handler. When the thread has
 * none set, Thread returns its group, which passes the error on to the default handler.
 */
package runtime;

/** Hands errors that a task threw on the way that uncaught errors go. */
public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    /**
     * The context holds no handler of its own, so the error goes to the current thread's handler.
     */
    public static void report(Object context, Throwable error) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
