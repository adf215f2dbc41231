// Stand-in for the remote callback that receives a result bundle.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzcu {
    void zzb(Bundle result) throws RemoteException;
}
