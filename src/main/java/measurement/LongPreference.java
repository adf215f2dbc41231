/*
 * One key in the measurement preferences, read and written as a long.
 */
package measurement;

/** One long value in the measurement preferences; 0 when unset. */
public final class LongPreference {
    private final MeasurementPrefs prefs;
    private final String key;

    LongPreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public long get() {
        // An unset key and a stored 0 read the same.
        return this.prefs.getPreferences().getLong(this.key, 0L);
    }

    /** Null removes the value. */
    public void set(Long value) {
        if (value == null) {
            // apply writes to disk in the background, while the in-memory preferences show the
            // change at once.
            this.prefs.getPreferences().edit().remove(this.key).apply();
        } else {
            this.prefs.getPreferences().edit().putLong(this.key, value).apply();
        }
    }
}
