/*
 * The three consent states, each mapped to the single character used in stored consent codes.
 */
package measurement;

/** One consent value, stored as its code. */
public enum ConsentValue {
    UNINITIALIZED('-'),
    GRANTED('G'),
    DENIED('D');

    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }

    /** GRANTED for true, DENIED for false, UNINITIALIZED for null. */
    static ConsentValue of(Boolean granted) {
        return granted == null ? UNINITIALIZED : granted ? GRANTED : DENIED;
    }

    static ConsentValue fromCode(char code) {
        for (ConsentValue value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // Any character other than '-', 'G' or 'D' reads as UNINITIALIZED instead of failing.
        return UNINITIALIZED;
    }
}
