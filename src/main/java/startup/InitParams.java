/*
 * Immutable pair fixed in the constructor. Nothing here checks either field, so options may be
 * null.
 */
package startup;

import com.google.android.gms.internal.measurement.zzdd;

/** What a measurement start-up is given: the launch options, or null, and its origin. */
public final class InitParams {
    public final zzdd options;
    public final String origin;

    public InitParams(zzdd options, String origin) {
        this.options = options;
        this.origin = origin;
    }
}
