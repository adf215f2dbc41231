/*
 * Immutable pair of a billing response code and a debug message, with a readable form that the
 * failure logs use.
 */
package billing;

/** The result of a billing call: its response code and debug message. */
public final class BillingOutcome {
    public final int responseCode;
    public final String debugMessage;

    public BillingOutcome(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        // For example, code -3 and message "Timeout" give "Response Code: -3, Debug Message:
        // Timeout".
        return "Response Code: " + this.responseCode + ", Debug Message: " + this.debugMessage;
    }
}
