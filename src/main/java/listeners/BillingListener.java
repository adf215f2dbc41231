/*
 * Callback for billing results: list or item results with their items, a plain result, and
 * completion.
 */
package listeners;

import billing.BillingOutcome;
import java.util.List;

/** Receives the results of billing calls. */
public interface BillingListener {
    void onListResult(BillingOutcome outcome, List<?> items);

    void onItemsResult(BillingOutcome outcome, List<?> items);

    void onResult(BillingOutcome outcome);

    void onCompleted(BillingOutcome outcome);
}
