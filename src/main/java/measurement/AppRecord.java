/*
 * In-memory copy of one app's user properties, which MeasurementEngine keeps in step with the
 * database.
 */
package measurement;

import java.util.HashMap;
import java.util.Map;

/** A known app and its user properties. */
public final class AppRecord {
    public final String appId;
    public final Map<String, Object> properties = new HashMap<>();

    AppRecord(String appId) {
        this.appId = appId;
    }
}
