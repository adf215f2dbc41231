/*
 * Reads the app's manifest meta-data afresh on each call and turns it into measurement settings:
 * consent defaults, feature switches and the GMP app id. Every reader goes through metaData, so a
 * missing package or a missing meta-data bundle reads as unset.
 */
package measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The measurement settings that the app's manifest meta-data gives. */
public final class MeasurementConfig extends Component {
    /** The system property that names the app in faster debug mode. */
    public final String debugAppProperty = "debug.firebase.analytics.app";

    MeasurementConfig(ComponentProvider service) {
        super(service);
    }

    public long versionCode() {
        return 133005L;
    }

    /** The flag's value; appId names the app whose value is asked for, null for this app's. */
    public boolean isFlagEnabled(String appId, MeasurementFlags<Boolean> flag) {
        return flag.get(null);
    }

    /**
     * GRANTED or DENIED as the manifest sets the key, UNINITIALIZED where it does not. The DMA
     * signals (dmaSignal true) are read the same way.
     */
    public ConsentValue readConsentDefault(String key, boolean dmaSignal) {
        // true gives GRANTED, false gives DENIED and an absent key gives UNINITIALIZED; the result
        // does not depend on dmaSignal.
        return ConsentValue.of(readManifestBoolean(key));
    }

    /** The boolean meta-data value, or null when the manifest does not set it. */
    public Boolean readManifestBoolean(String key) {
        Bundle metaData = metaData();
        // containsKey separates an absent key, returned as null, from one set to false; a value of
        // another type reads as false.
        return metaData != null && metaData.containsKey(key) ? metaData.getBoolean(key) : null;
    }

    /** The GMP app id, google_app_id. */
    public String gmpAppId() {
        Bundle metaData = metaData();
        return metaData == null ? null : metaData.getString("google_app_id");
    }

    public boolean skipsComponentChecks() {
        // Only an explicit true counts; an absent key or false gives false, as in
        // isCollectionDeferred.
        return Boolean.TRUE.equals(readManifestBoolean("google_analytics_skip_component_checks"));
    }

    /** Whether the app defers collection itself, so that the start-up stores no deferred flag. */
    public boolean isCollectionDeferred() {
        return Boolean.TRUE.equals(readManifestBoolean("google_analytics_deferred_collection"));
    }

    private Bundle metaData() {
        Context context = ((MeasurementService) this.service).context;
        try {
            // The PackageManager is asked on every call; the result is not cached.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not found reads as having no meta-data, so every setting reads as
            // unset.
            return null;
        }
    }
}
