/*
 * Reads and writes one key through MeasurementPrefs.getPreferences, so the prefs must be
 * initialized first. Writes use apply and are visible to reads at once.
 */
package settings;

import measurement.MeasurementPrefs;

/** One string value in the measurement preferences; null when unset. */
public final class StringPreference {
    private final MeasurementPrefs prefs;
    private final String key;

    public StringPreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public String get() {
        return this.prefs.getPreferences().getString(this.key, null);
    }

    /** Null removes the value. */
    public void set(String value) {
        this.prefs.getPreferences().edit().putString(this.key, value).apply();
    }
}
