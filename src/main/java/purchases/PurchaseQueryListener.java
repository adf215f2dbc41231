/*
 * Callback for a query's billing outcome and purchase list; on time-out, kind 16 passes an empty
 * list.
 */
package purchases;

import billing.BillingOutcome;
import java.util.List;

/** Receives the result of a purchase query. */
public interface PurchaseQueryListener {
    void onQueryResult(BillingOutcome outcome, List<?> purchases);
}
