/*
 * Pairs the measurement engine with the package name that an install-referrer connection acts for.
 */
package measurement;

/** The connection to the install-referrer service, on behalf of one package. */
public final class InstallReferrerConnection {
    public final MeasurementEngine reader;
    public final String packageName;

    public InstallReferrerConnection(MeasurementEngine reader, String packageName) {
        this.reader = reader;
        this.packageName = packageName;
    }
}
