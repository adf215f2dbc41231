/*
 * Runs TaggedTask billing kinds under Robolectric, whose ShadowLog captures the BillingClient log
 * lines. The listener records each callback as a list of the method name and its arguments, so a
 * test checks both which method fired and with what. The timeout helper runs one kind, checks the
 * logged reason and operation, and demands exactly one callback. The kind 17 tests either assign
 * the broadcast manager's listener or leave it unset, covering both delivery and the logged
 * fallback.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import billing.BillingConnection;
import billing.BillingOutcome;
import billing.BillingResults;
import java.util.ArrayList;
import java.util.List;
import listeners.BillingListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import purchases.PurchaseQueryListener;

/** Kinds 12, 13 and 15-21: time-outs reported to billing listeners, and purchase updates. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    private final BillingConnection billing = new BillingConnection();
    private final List<Object> calls = new ArrayList<>();

    private final BillingListener listener = new BillingListener() {
        @Override
        public void onListResult(BillingOutcome outcome, List<?> items) {
            // List.of throws on a null element, so kind 12 has to pass a real list, here an empty
            // one.
            calls.add(List.of("list", outcome, items));
        }

        @Override
        public void onItemsResult(BillingOutcome outcome, List<?> items) {
            // Recorded through String.valueOf because List.of cannot hold null: kind 15 passes a
            // null list, which shows up as "null".
            calls.add(List.of("items", outcome, String.valueOf(items)));
        }

        @Override
        public void onResult(BillingOutcome outcome) {
            calls.add(List.of("result", outcome));
        }

        @Override
        public void onCompleted(BillingOutcome outcome) {
            calls.add(List.of("completed", outcome));
        }
    };

    private static boolean logged(String text) {
        // Any message under the tag that contains the text counts, wherever it falls among the
        // logged lines.
        return ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the kind and returns the one call that its listener received. */
    private Object timeout(int kind, Object listener, int operation) {
        this.calls.clear();
        new TaggedTask(kind, this.billing, listener).run();
        // The expected message is the reason, then the operation, then the outcome's string form,
        // e.g. reason 24, operation 9 for kind 12.
        assertTrue("kind " + kind, logged("reason 24, operation " + operation + ", " + BillingResults.TIMEOUT));
        assertEquals(1, this.calls.size());
        return this.calls.get(0);
    }

    @Test
    public void timeoutsReachTheirListenerMethods() {
        BillingOutcome timeout = BillingResults.TIMEOUT;
        assertEquals(List.of("list", timeout, List.of()), timeout(12, this.listener, 9));
        assertEquals(List.of("items", timeout, "null"), timeout(15, this.listener, 11));
        assertEquals(List.of("result", timeout), timeout(19, this.listener, 3));
        assertEquals(List.of("completed", timeout), timeout(20, this.listener, 13));
        assertEquals(List.of("result", timeout), timeout(13, this.listener, 4));
        assertEquals(List.of("result", timeout), timeout(18, this.listener, 5));
        assertEquals(List.of("result", timeout), timeout(21, this.listener, 6));
        // Kind 16 reports to a purchase query listener instead, so its record carries no method
        // name.
        PurchaseQueryListener query = (outcome, purchases) -> this.calls.add(List.of(outcome, new ArrayList<>(purchases)));
        assertEquals(List.of(timeout, List.of()), timeout(16, query, 7));
    }

    @Test
    public void purchaseUpdateReachesTheListener() {
        BillingOutcome outcome = new BillingOutcome(0, "ok");
        // The listener is assigned directly on the broadcast manager, and only the outcome is
        // recorded.
        this.billing.broadcastManager.listener = (result, purchases) -> this.calls.add(result);
        new TaggedTask(17, this.billing, outcome).run();
        assertEquals(List.of(outcome), this.calls);
    }

    @Test
    public void purchaseUpdateWithoutListenerIsOnlyLogged() {
        // The same run with no listener assigned: nothing is delivered, and only the log line
        // remains.
        new TaggedTask(17, this.billing, new BillingOutcome(0, "ok")).run();
        assertTrue(logged("No valid listener is set in BroadcastManager"));
    }
}
