/*
 * Owner of the measurement components; it supplies their readiness check and the worker scheduler.
 */
package measurement;

/** What owns the measurement components and runs their tasks. */
public interface ComponentProvider {
    /** Throws IllegalStateException when tasks cannot be run yet. */
    void ensureReady();

    WorkerScheduler getScheduler();
}
