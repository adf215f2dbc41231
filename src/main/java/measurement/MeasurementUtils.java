/*
 * Device and package checks used by the service: calling-or-self permission checks, the enabled
 * state of the app's receiver and service, a system-property match for the package, and a trigger
 * URI support value computed once. returnLong hands a long back to a caller-supplied callback, and
 * when that remote call fails it logs instead of throwing.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemProperties;
import com.google.android.gms.internal.measurement.zzcu;
import receivers.MeasurementReceiver;
import receivers.UploadService;

/** Checks on the app and the device, and results handed back to callers. */
public final class MeasurementUtils extends Component {
    private long triggerUriSupport;

    MeasurementUtils(ComponentProvider service) {
        super(service);
    }

    /** Works out once whether the device can register trigger URIs: 1 when it can. */
    public void prepare() {
        // Until this runs, triggerUriSupport reads 0, the field's default, which is the same
        // answer as on a device below API 33.
        this.triggerUriSupport = Build.VERSION.SDK_INT >= 33 ? 1L : 0L;
    }

    public long triggerUriSupport() {
        return this.triggerUriSupport;
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also counts as granted when this app itself holds the
        // permission, not only an IPC caller.
        return ((MeasurementService) this.service).context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the system property names this package. */
    public boolean isDebugApp(String packageName, String property) {
        // A null package name never matches, and testing it first avoids calling equals on null.
        return packageName != null && packageName.equals(SystemProperties.get(property));
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // Flag 0 asks for no extra metadata. A component the package does not declare throws
            // NameNotFoundException, which counts as disabled.
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, MeasurementReceiver.class), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, UploadService.class), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the value to the callback under "value"; a RemoteException is only logged. */
    public void returnLong(zzcu callback, Long value) {
        Bundle bundle = new Bundle();
        // value must not be null: it is unboxed here and would throw NullPointerException before
        // the callback is reached.
        bundle.putLong("value", value);
        try {
            callback.zzb(bundle);
        } catch (RemoteException e) {
            ((MeasurementService) this.service).logger.warnLog.logArg(e, "Error returning long value to wrapper");
        }
    }
}
