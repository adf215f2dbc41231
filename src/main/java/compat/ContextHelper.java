/*
 * Registers broadcast receivers with one call on every API level, passing the flags on or dropping
 * them as the platform allows.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** Context calls across API levels. */
public final class ContextHelper {
    private ContextHelper() {
    }

    /** The export flags are passed from API 33, where they exist. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            // Below API 33 the flags are dropped entirely, so any export setting in them has no
            // effect there.
            context.registerReceiver(receiver, filter);
        }
    }
}
