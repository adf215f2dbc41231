/*
 * Base for delayed work; subclasses supply the action that runs when the delay is over.
 */
package measurement;

/** Work that runs once a scheduled delay is over (TaggedTask kind 24). */
public abstract class DelayedTask {
    /** When the work was scheduled; zero while nothing is pending. */
    public long scheduledAt;

    public abstract void onRun();
}
