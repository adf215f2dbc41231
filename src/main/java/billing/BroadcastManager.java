/*
 * Holds the purchase-update listener; the field stays null until one is set.
 */
package billing;

import support.PurchaseUpdateListener;

/** Hands purchase updates to the listener that is set, if any. */
public final class BroadcastManager {
    public PurchaseUpdateListener listener;
}
