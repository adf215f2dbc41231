// Stand-in for the billing library's logger.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zze {
    private zze() {
    }

    /** Logs a warning line. */
    public static void zzl(String tag, String message) {
        Log.w(tag, message);
    }
}
