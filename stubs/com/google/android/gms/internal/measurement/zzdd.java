// Stand-in for the launch options handed to the measurement start-up.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class zzdd {
    /** The id of the options. */
    public final long zza;
    /** The launch bundle, or null. */
    public final Bundle zzd;

    public zzdd(long zza, Bundle zzd) {
        this.zza = zza;
        this.zzd = zzd;
    }
}
