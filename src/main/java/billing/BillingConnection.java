/*
 * Reports failed billing calls. Each notify variant logs the optional cause and a summary line,
 * then passes the outcome to the listener's onResult. The three public variants differ only in the
 * operation number they log.
 */
package billing;

import android.util.Log;
import listeners.BillingListener;

/** The connection to the billing service, which reports failed calls to their listeners. */
public final class BillingConnection {
    public final BroadcastManager broadcastManager = new BroadcastManager();

    /** Records a failed call of the given operation. */
    public void logFailure(int reason, int operation, BillingOutcome outcome) {
        // For example, reason 2, operation 4 and the TIMEOUT result log "Billing call failed:
        // reason 2, operation 4, Response Code: -3, Debug Message: Timeout communicating with
        // service".
        Log.w("BillingClient", "Billing call failed: reason " + reason + ", operation " + operation + ", " + outcome);
    }

    public void notifyFailure(BillingListener listener, BillingOutcome outcome, int reason, Exception cause) {
        notify(listener, outcome, reason, 4, cause);
    }

    public void notifyError(BillingListener listener, BillingOutcome outcome, int reason, Exception cause) {
        notify(listener, outcome, reason, 5, cause);
    }

    public void notifyCancelled(BillingListener listener, BillingOutcome outcome, int reason, Exception cause) {
        notify(listener, outcome, reason, 6, cause);
    }

    private void notify(BillingListener listener, BillingOutcome outcome, int reason, int operation, Exception cause) {
        // A null cause skips the stack-trace line. The listener is told last, so its onResult runs
        // after both log lines.
        if (cause != null) {
            Log.w("BillingClient", "Failure cause", cause);
        }
        logFailure(reason, operation, outcome);
        listener.onResult(outcome);
    }
}
