// Stand-in for a feature switch that the measurement start-up reads and ignores.
package com.google.android.gms.internal.measurement;

public final class zzqp {
    private zzqp() {
    }

    public static boolean zza() {
        return true;
    }
}
