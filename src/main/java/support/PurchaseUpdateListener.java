/*
 * Single-method callback, so a lambda can implement it.
 */
package support;

import billing.BillingOutcome;
import java.util.List;

/** Receives purchase updates. */
public interface PurchaseUpdateListener {
    void onUpdate(BillingOutcome outcome, List<?> purchases);
}
