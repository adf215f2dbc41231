/*
 * Immutable carrier of an app id and one name-value pair. The entry accepts a null value, which is
 * how a removal is expressed.
 */
package measurement;

import java.util.AbstractMap;
import java.util.Map;

/** A user property to set for an app; a null value removes it. */
public final class PropertyUpdate {
    public final String appId;
    public final Map.Entry<String, Object> property;

    public PropertyUpdate(String appId, String name, Object value) {
        this.appId = appId;
        this.property = new AbstractMap.SimpleImmutableEntry<>(name, value);
    }
}
