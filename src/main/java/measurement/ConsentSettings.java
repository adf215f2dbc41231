/*
 * Holds consent values for each ConsentType together with the source that set them. It converts
 * them to and from a code string with one character per type, merges updates over stored values,
 * and compares sources.
 */
package measurement;

import java.util.EnumMap;
import java.util.Map;

/**
 * Consent values and the source that set them. A lower source takes precedence; 100 means that
 * nothing is stored.
 */
public class ConsentSettings {
    public final EnumMap<ConsentType, ConsentValue> values;
    public final int source;

    public ConsentSettings(EnumMap<ConsentType, ConsentValue> values, int source) {
        this.values = values;
        this.source = source;
    }

    /** Settings with no value set. */
    public ConsentSettings(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    /** Whether settings from newSource may replace those stored from storedSource. */
    public static boolean canOverride(int newSource, int storedSource) {
        // Equal sources may override. A new source of 30 may replace a stored 30 or 100, but 100
        // may not replace 30.
        return newSource <= storedSource;
    }

    /** Only an explicit denial withholds consent. */
    public boolean isGranted(ConsentType type) {
        // A type with no value counts as granted, so only DENIED returns false.
        return this.values.get(type) != ConsentValue.DENIED;
    }

    /** The values as one code a consent type, in the order of ConsentType. */
    public String encode() {
        StringBuilder codes = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            // Unset types write '-', so AD_STORAGE GRANTED with AD_USER_DATA DENIED encodes as
            // "G-D-".
            codes.append(this.values.getOrDefault(type, ConsentValue.UNINITIALIZED).code);
        }
        return codes.toString();
    }

    static EnumMap<ConsentType, ConsentValue> decode(String codes) {
        EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
        for (ConsentType type : ConsentType.values()) {
            // Positions past the end of the string and unknown characters give UNINITIALIZED,
            // which is left out of the map; "G-D" yields only AD_STORAGE GRANTED and AD_USER_DATA
            // DENIED.
            ConsentValue value = type.ordinal() < codes.length() ? ConsentValue.fromCode(codes.charAt(type.ordinal())) : ConsentValue.UNINITIALIZED;
            if (value != ConsentValue.UNINITIALIZED) {
                values.put(type, value);
            }
        }
        return values;
    }

    /** The stored values with every value that update sets put over them. */
    static EnumMap<ConsentType, ConsentValue> merge(Map<ConsentType, ConsentValue> stored, Map<ConsentType, ConsentValue> update) {
        EnumMap<ConsentType, ConsentValue> merged = new EnumMap<>(ConsentType.class);
        // stored is copied into a new map, so neither input map is changed.
        merged.putAll(stored);
        update.forEach((type, value) -> {
            // UNINITIALIZED in the update keeps the stored value. Stored {AD_STORAGE G,
            // ANALYTICS_STORAGE D} with update {ANALYTICS_STORAGE G, AD_USER_DATA UNINITIALIZED}
            // gives {AD_STORAGE G, ANALYTICS_STORAGE G}.
            if (value != ConsentValue.UNINITIALIZED) {
                merged.put(type, value);
            }
        });
        return merged;
    }
}
