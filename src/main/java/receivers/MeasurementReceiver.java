/*
 * Splits on the intent action. The trigger action records when triggers became pending and, if the
 * event manager has a fetch task, runs it with no delay. Any other action makes an upload due at
 * once.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import measurement.MeasurementService;
import measurement.ScheduledTask;

/** Hears that trigger URIs or upload batches are available for the service. */
public final class MeasurementReceiver extends BroadcastReceiver {
    private final MeasurementService service;

    public MeasurementReceiver(MeasurementService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first in the comparison, so a null action falls to the upload branch.
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(intent.getAction())) {
            this.service.prefs.pendingTrigger.set(System.currentTimeMillis());
            ScheduledTask fetch = this.service.eventManager.triggerFetchTask;
            // Without a fetch task, the pending time stays stored, where TriggerState reads it.
            if (fetch != null) {
                fetch.schedule(0L);
            }
        } else {
            // Needs the upload controller, which is null until the start-up assigns it.
            this.service.uploadController.scheduleUpload(0L);
        }
    }
}
