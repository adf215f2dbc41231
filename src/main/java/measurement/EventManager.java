/*
 * Applies consent and the measurement-enabled switch by writing them through the service's
 * MeasurementPrefs, and keeps the consent in force in memory. It also takes snapshots of the
 * IABTCF_ preference values and holds the app instance id and the trigger state.
 */
package measurement;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import support.TriggerState;

/** Applies consent and the enabled state, and holds the app instance id and the TCF data. */
public final class EventManager extends Component {
    public final AtomicReference<String> appInstanceId = new AtomicReference<>();
    public final TriggerState triggerState;
    public ScheduledTask triggerFetchTask;
    public ScheduledTask tcfTask;
    public TcfPreferenceListener tcfListener;
    /** The consent in force. */
    public ConsentSettings consent;
    /** The IABTCF_ values last read. */
    public Map<String, Object> tcfData = new HashMap<>();

    EventManager(MeasurementService service) {
        super(service);
        this.triggerState = new TriggerState(service);
        this.initialized = true;
    }

    private MeasurementPrefs prefs() {
        return ((MeasurementService) this.service).prefs;
    }

    /**
     * Stores the consent. With merge, only the values that it sets replace the stored ones;
     * without, it replaces them all.
     */
    public void applyConsent(ConsentSettings consent, boolean merge) {
        if (merge) {
            // The merged settings take the new source. Stored AD_STORAGE G merged with a new
            // ANALYTICS_STORAGE D from source 30 stores both values under source 30.
            consent = new ConsentSettings(ConsentSettings.merge(prefs().getConsentSettings().values, consent.values), consent.source);
        }
        // The settings are written to the preferences before the in-memory copy is replaced.
        prefs().setConsentSettings(consent);
        this.consent = consent;
    }

    /** Stores the DMA consent, as applyConsent does. */
    public void applyDmaConsent(DmaConsent dmaConsent, boolean merge) {
        if (merge) {
            // Merged the same way. adPersonalization is null, so the merged map stays as it is,
            // and the new consent string replaces the stored one even when it is null.
            dmaConsent = new DmaConsent(ConsentSettings.merge(prefs().dmaSettings.read().values, dmaConsent.values), dmaConsent.source, null, dmaConsent.consentString);
        }
        // Only the stored DMA settings change; the consent field keeps its value.
        prefs().dmaSettings.write(dmaConsent);
    }

    public void setInitialConsent(ConsentSettings consent) {
        this.consent = consent;
    }

    /** Collection runs now, so it is no longer deferred. */
    public void onCollectionEnabled() {
        prefs().setDeferredCollection(false);
    }

    /** Stores measurement_enabled; when enabled and startCollection is set, starts collection. */
    public void setMeasurementEnabled(Boolean enabled, boolean startCollection) {
        prefs().getPreferences().edit().putBoolean("measurement_enabled", enabled).apply();
        // startCollection does nothing while enabled is false.
        if (enabled && startCollection) {
            onCollectionEnabled();
        }
    }

    /** Whether the preference key holds a TCF value: an IABTCF_ key. */
    static boolean isTcfKey(String key) {
        // A null key is never treated as a TCF key.
        return key != null && key.startsWith("IABTCF_");
    }

    /** Reads the IABTCF_ values from the app's default preferences. */
    public void readTcfData() {
        Map<String, Object> data = new HashMap<>();
        // For example, "IABTCF_gdprApplies" is kept and "theme" is dropped.
        prefs().getTcfPreferences().getAll().forEach((key, value) -> {
            if (isTcfKey(key)) {
                data.put(key, value);
            }
        });
        // A new map replaces the field, so a caller holding the old map keeps an unchanged
        // snapshot.
        this.tcfData = data;
    }
}
