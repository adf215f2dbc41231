/*
 * Typed flags, each a constant that holds its own default. Callers pass an override that may be
 * null and get back either the override or the default. The private constructor keeps the three
 * constants shown as the only instances.
 */
package measurement;

/** A typed measurement flag with its default value. */
public final class MeasurementFlags<V> {
    /** Whether trigger URIs are fetched. */
    public static final MeasurementFlags<Boolean> TRIGGER_URI_FETCH = new MeasurementFlags<>(true);
    /** How long after boot trigger URIs are fetched at the earliest. */
    public static final MeasurementFlags<Integer> BOOT_DELAY_SECONDS = new MeasurementFlags<>(60);
    /** The delay in milliseconds of the first client upload after start-up. */
    public static final MeasurementFlags<Long> UPLOAD_TRIGGER = new MeasurementFlags<>(5000L);

    private final V defaultValue;

    private MeasurementFlags(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The override when it is not null, else the default. */
    public V get(V override) {
        // Only null falls back to the default, so a zero override is kept. Example:
        // BOOT_DELAY_SECONDS.get(null) returns 60, and get(10) returns 10.
        return override != null ? override : this.defaultValue;
    }
}
