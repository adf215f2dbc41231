/*
 * Tracks sessions: each start begins a new session id from the clock when the last session has
 * expired, and always records activity.
 */
package measurement;

/** Tracks the app's sessions. */
public final class LifecycleTracker extends Component {
    public final SessionTimer sessionTimer = new SessionTimer();

    LifecycleTracker(ComponentProvider service) {
        super(service);
        this.initialized = true;
    }

    /** Times the session. */
    public final class SessionTimer {
        /** Starts a new session, with a new session id, when the last one has expired. */
        public void start() {
            MeasurementPrefs prefs = ((MeasurementService) service).prefs;
            long now = System.currentTimeMillis();
            if (prefs.isSessionExpired(now)) {
                // The id is the start time in whole seconds, so now = 5,250 ms gives 5.
                prefs.sessionId.set(now / 1000L);
            }
            // Updated on every start, whether or not a new session began.
            prefs.lastSessionActivity.set(now);
        }
    }
}
