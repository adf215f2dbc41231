/*
 * Keeps the measurement state in a private SharedPreferences file named measurement_prefs, opened
 * in onInitialize. Each stored value gets a small typed accessor that reads and writes through
 * getPreferences(). Every accessor, the inner BooleanPreference and DmaPreference included, goes
 * through the preferences field, so nothing may be read or written before the start-up has
 * initialized this part. Writes use apply(): memory changes at once and the disk write happens
 * later. TCF data is read from a different file, the app's default preferences.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import settings.StringPreference;

/** The measurement state, kept in the Context's SharedPreferences. */
public final class MeasurementPrefs extends Component {
    /** A session ends after this long without activity. */
    static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    /** Null until the start-up initializes this part. */
    public SharedPreferences preferences;
    public final LongPreference firstOpenTime = new LongPreference(this, "first_open_time");
    public final LongPreference sessionId = new LongPreference(this, "session_id");
    public final LongPreference lastSessionActivity = new LongPreference(this, "last_session_activity");
    /** When trigger URIs were announced and not fetched yet. */
    public final LongPreference pendingTrigger = new LongPreference(this, "pending_trigger_time");
    public final StringPreference appInstanceId = new StringPreference(this, "app_instance_id");
    public final StringPreference rolloutIds = new StringPreference(this, "rollout_ids");
    /**
     * Unlike the other fields it takes no owner, because the inner class reaches getPreferences
     * through its enclosing instance.
     */
    public final BooleanPreference startupComplete = new BooleanPreference("startup_complete");
    public final DmaPreference dmaSettings = new DmaPreference();

    MeasurementPrefs(ComponentProvider service) {
        super(service);
    }

    @Override
    public void onInitialize() {
        this.preferences = context().getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    /** The stored consent: its codes under consent_settings and its source under consent_source. */
    public ConsentSettings getConsentSettings() {
        SharedPreferences preferences = getPreferences();
        // Missing keys read as the defaults shown, so with nothing stored yet the source is 100.
        return new ConsentSettings(ConsentSettings.decode(preferences.getString("consent_settings", "")), preferences.getInt("consent_source", 100));
    }

    void setConsentSettings(ConsentSettings consent) {
        // Both keys go into one editor and one apply, so the codes and the source are changed
        // together.
        getPreferences().edit().putString("consent_settings", consent.encode()).putInt("consent_source", consent.source).apply();
    }

    public void setDeferredCollection(boolean deferred) {
        getPreferences().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    public boolean isSessionExpired(long now) {
        // The comparison is strictly greater. With last activity at 1,000,000, a call at 2,800,000
        // is not expired and one at 2,800,001 is.
        return now - this.lastSessionActivity.get() > SESSION_TIMEOUT_MILLIS;
    }

    /** The app's default preferences, where consent management platforms keep TCF data. */
    public SharedPreferences getTcfPreferences() {
        // The file name is built the way PreferenceManager names the default file: package name
        // plus _preferences.
        return context().getSharedPreferences(context().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private Context context() {
        // The cast ties this part to a MeasurementService provider, although the constructor
        // accepts any ComponentProvider.
        return ((MeasurementService) this.service).context;
    }

    /** One boolean value. */
    public final class BooleanPreference {
        private final String key;

        BooleanPreference(String key) {
            this.key = key;
        }

        public void set(boolean value) {
            getPreferences().edit().putBoolean(this.key, value).apply();
        }
    }

    /** The DMA consent settings, under dma_consent_settings. */
    public final class DmaPreference {
        public DmaConsent read() {
            // A missing entry passes null to DmaConsent.parse.
            return DmaConsent.parse(getPreferences().getString("dma_consent_settings", null));
        }

        void write(DmaConsent settings) {
            getPreferences().edit().putString("dma_consent_settings", settings.toString()).apply();
        }
    }
}
