/*
 * Interns instances by name in a static map. The synchronized lookup makes concurrent calls with
 * the same name share a single object.
 */
package platform;

import java.util.HashMap;
import java.util.Map;

/** A named app instance; there is one per name. */
public final class AppInstance {
    private static final Map<String, AppInstance> INSTANCES = new HashMap<>();

    public final String name;

    private AppInstance(String name) {
        this.name = name;
    }

    public static synchronized AppInstance get(String name) {
        return INSTANCES.computeIfAbsent(name, AppInstance::new);
    }
}
