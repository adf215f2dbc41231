/*
 * Owns a single HandlerThread; posted runnables run on it one at a time, in posting order. The
 * constructor starts the thread and marks the part initialized.
 */
package measurement;

import android.os.Handler;
import android.os.HandlerThread;

/** The service's worker thread. */
public final class WorkerScheduler extends Component {
    private final HandlerThread thread = new HandlerThread("Measurement Worker");
    private final Handler handler;

    WorkerScheduler(ComponentProvider service) {
        super(service);
        this.thread.start();
        // getLooper blocks until the started thread has prepared its looper, so start must come
        // first.
        this.handler = new Handler(this.thread.getLooper());
        this.initialized = true;
    }

    public void post(Runnable task) {
        this.handler.post(task);
    }

    @Override
    public void checkOnWorkerThread() {
        // Compares against the HandlerThread object itself, the only thread this handler runs on.
        if (Thread.currentThread() != this.thread) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
