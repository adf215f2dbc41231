/*
 * Wraps the measurement engine for callers that reach it through a binder.
 */
package measurement;

/** The binder through which callers reach the measurement engine. */
public final class EngineBinder {
    public final MeasurementEngine engine;

    public EngineBinder(MeasurementEngine engine) {
        this.engine = engine;
    }
}
