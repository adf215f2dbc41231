/*
 * Declared so that MeasurementUtils.isServiceEnabled can find it through the package manager; it
 * does no work of its own.
 */
package receivers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's measurement service component, which the start-up's diagnostics check for. It offers
 * no binding.
 */
public final class UploadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
