/*
 * Consent settings for ad user data and ad personalization, with an optional consent string. They
 * are built from booleans, from a Bundle or from stored text, and toString and parse convert to
 * and from the "source;codes;consent string" form.
 */
package measurement;

import android.os.Bundle;
import java.util.EnumMap;

/**
 * The DMA consent settings: ad user data and ad personalization, with the consent string that
 * came with them. Stored as "source;codes;consent string".
 */
public final class DmaConsent extends ConsentSettings {
    public final String consentString;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> values, int source, Boolean adPersonalization, String consentString) {
        super(values, source);
        this.consentString = consentString;
        if (adPersonalization != null) {
            // The superclass keeps this same map, so the put lands in values, and a non-null
            // adPersonalization overrides the map's entry.
            values.put(ConsentType.AD_PERSONALIZATION, ConsentValue.of(adPersonalization));
        }
    }

    public DmaConsent(Boolean adUserData, int source, Boolean adPersonalization, String consentString) {
        this(new EnumMap<>(ConsentType.class), source, adPersonalization, consentString);
        if (adUserData != null) {
            this.values.put(ConsentType.AD_USER_DATA, ConsentValue.of(adUserData));
        }
    }

    /** The stored settings; none stored reads as empty settings from source 100. */
    public static DmaConsent parse(String stored) {
        if (stored == null) {
            // The cast selects the Boolean constructor; a bare null would match both constructors.
            return new DmaConsent((Boolean) null, 100, null, null);
        }
        // Limit 3 keeps a consent string that contains ';' whole and keeps an empty last part;
        // "30;--GD;" gives "30", "--GD" and "", read as no consent string.
        String[] parts = stored.split(";", 3);
        return new DmaConsent(decode(parts[1]), Integer.parseInt(parts[0]), null, parts[2].isEmpty() ? null : parts[2]);
    }

    /** Reads "ad_user_data" and "ad_personalization" ("granted" or "denied") from the bundle. */
    public static DmaConsent fromBundle(int source, Bundle bundle) {
        EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
        // An absent key or any other string stores UNINITIALIZED, which a later merge skips, so
        // the stored value is kept.
        values.put(ConsentType.AD_USER_DATA, fromString(bundle.getString("ad_user_data")));
        values.put(ConsentType.AD_PERSONALIZATION, fromString(bundle.getString("ad_personalization")));
        return new DmaConsent(values, source, null, null);
    }

    private static ConsentValue fromString(String value) {
        return "granted".equals(value) ? ConsentValue.GRANTED : "denied".equals(value) ? ConsentValue.DENIED : ConsentValue.UNINITIALIZED;
    }

    @Override
    public String toString() {
        // For example, source 30 with AD_USER_DATA GRANTED, AD_PERSONALIZATION DENIED and no
        // consent string gives "30;--GD;".
        return this.source + ";" + encode() + ";" + (this.consentString == null ? "" : this.consentString);
    }
}
