/*
 * Runs the measurement start-up the same way StartupTest.start does, but without its helpers. It
 * grants the permissions, sets google_app_id in the manifest meta-data, and posts a TaggedTask
 * with InitParams to a new service's worker. It then waits for the task and prints every line
 * logged under LogChannel.TAG.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import app.task.TaggedTask;
import java.util.concurrent.FutureTask;
import measurement.LogChannel;
import measurement.MeasurementService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import startup.InitParams;

/** Starts this app's measurement service on its worker and prints what it logged. */
@RunWith(RobolectricTestRunner.class)
public class StartupExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the app's installation and manifest give it on a device; Robolectric, the host here, needs telling.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        Bundle metaData = new Bundle();
        metaData.putString("google_app_id", "1:example");
        // The bundle replaces the package's meta-data. google_app_id is the key the start-up reads
        // its app id from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        MeasurementService service = new MeasurementService(app);
        FutureTask<Void> startup = new FutureTask<>(new TaggedTask(service, new InitParams(null, "app")), null);
        service.scheduler.post(startup);
        // get() blocks until the worker has run the start-up and throws ExecutionException if it
        // failed, so the log is printed only after a finished start.
        startup.get();
        ShadowLog.getLogsForTag(LogChannel.TAG).forEach(item -> System.out.println(item.msg));
    }
}
