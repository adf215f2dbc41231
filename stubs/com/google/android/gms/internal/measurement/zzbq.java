// Stand-in for the install-referrer service interface; the caller hands in its implementation.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzbq {
    /** Asks the service with the request bundle; null when it has no answer. */
    Bundle zze(Bundle request) throws RemoteException;
}
