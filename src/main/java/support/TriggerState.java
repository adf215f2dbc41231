/*
 * Reads the pending-trigger time from MeasurementPrefs on every call; zero means nothing is
 * pending.
 */
package support;

import measurement.Component;
import measurement.ComponentProvider;
import measurement.MeasurementService;

/** Whether announced trigger URIs wait to be fetched, and since when. */
public final class TriggerState extends Component {
    /** A pending trigger older than this is dropped at start-up. */
    static final long STALE_MILLIS = 24 * 60 * 60 * 1000L;

    public TriggerState(ComponentProvider service) {
        super(service);
    }

    public boolean isPending() {
        return pendingSince() != 0L;
    }

    public boolean isStale() {
        // With nothing pending, the difference is the whole clock value, so this is true as well;
        // check isPending first.
        return System.currentTimeMillis() - pendingSince() > STALE_MILLIS;
    }

    private long pendingSince() {
        return ((MeasurementService) this.service).prefs.pendingTrigger.get();
    }
}
