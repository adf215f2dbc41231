/*
 * One delayed job of the event manager, chosen by kind. Each schedule call stamps scheduledAt and
 * posts a new TaggedTask to the main looper, and that task later leads to onRun. Calls are not
 * merged: scheduling twice before the delay ends runs the work twice.
 */
package measurement;

import android.os.Handler;
import android.os.Looper;
import app.task.TaggedTask;

/** A delayed task of the event manager. Kind 0 fetches trigger URIs, kind 2 re-reads the TCF data. */
public final class ScheduledTask extends DelayedTask {
    private final EventManager owner;
    private final MeasurementService provider;
    private final int kind;

    public ScheduledTask(EventManager owner, MeasurementService provider, int kind) {
        this.owner = owner;
        this.provider = provider;
        this.kind = kind;
    }

    /** Runs the work once after the delay; the main thread hands it on to the worker. */
    public void schedule(long delayMillis) {
        this.scheduledAt = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).postDelayed(new TaggedTask(this, this.provider), delayMillis);
    }

    @Override
    public void onRun() {
        // Every kind other than 2 takes the fetch path.
        if (this.kind == 2) {
            this.owner.readTcfData();
            return;
        }
        // Fetching the trigger URIs ends the pending trigger.
        this.provider.getServiceClient().fetchTriggerUris();
        // Cleared only after the fetch request, so if the request throws, the pending time stays
        // set.
        this.provider.prefs.pendingTrigger.set(null);
    }
}
