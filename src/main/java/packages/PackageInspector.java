/*
 * Thin wrapper over the context's PackageManager. from() builds a new instance on each call, and
 * every query asks the package manager afresh.
 */
package packages;

import android.content.Context;

/** Facts about the app's package. */
public final class PackageInspector {
    private final Context context;

    private PackageInspector(Context context) {
        this.context = context;
    }

    public static PackageInspector from(Context context) {
        return new PackageInspector(context);
    }

    public boolean isInstantApp() {
        return this.context.getPackageManager().isInstantApp();
    }
}
