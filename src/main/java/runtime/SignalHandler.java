/*
 * Two entry points: kind 2 tasks call handle, and kind 3 tasks call handleResult.
 */
package runtime;

import results.Outcome;

/** Handles signals and the outcomes of finished operations. */
public interface SignalHandler {
    void handle(Signal signal);

    void handleResult(Outcome outcome);
}
