/*
 * Shared constant billing outcomes; the private constructor keeps the class from being
 * instantiated.
 */
package billing;

/** Fixed billing results. */
public final class BillingResults {
    public static final BillingOutcome TIMEOUT = new BillingOutcome(-3, "Timeout communicating with service");

    private BillingResults() {
    }
}
