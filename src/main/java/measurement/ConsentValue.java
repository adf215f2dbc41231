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

    static ConsentValue fromCode(char code) {
        for (ConsentValue value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNINITIALIZED;
    }
}
