package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import measurement.MeasurementService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import startup.InitParams;

/** J26: the measurement start-up, run on the service's worker as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static final String INTERNET = "android.permission.INTERNET";

    private Application app;

    @Before
    public void setUp() {
        this.app = RuntimeEnvironment.getApplication();
        shadowOf(this.app).grantPermissions(INTERNET, "android.permission.ACCESS_NETWORK_STATE");
    }

    /** Sets the manifest meta-data that the config reads. */
    static void setMetaData(Application app, String appId, Bundle extra) {
        Bundle metaData = new Bundle(extra);
        metaData.putString("google_app_id", appId);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Runs the task on the service's worker and waits for it; what it throws is rethrown. */
    static void onWorker(MeasurementService service, Runnable task) throws Exception {
        FutureTask<Void> future = new FutureTask<>(task, null);
        service.scheduler.post(future);
        try {
            future.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** A new service for the app, started with the given app id. */
    static MeasurementService start(Application app, String appId, Bundle metaData) throws Exception {
        setMetaData(app, appId, metaData);
        MeasurementService service = new MeasurementService(app);
        onWorker(service, new TaggedTask(service, new InitParams(null, "app")));
        return service;
    }

    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void firstStartStoresItsState() throws Exception {
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        SharedPreferences prefs = service.prefs.getPreferences();
        assertTrue(logged("App measurement initialized, version: 133005"));
        assertFalse(ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.type == Log.ERROR));
        assertEquals("1:app", prefs.getString("gmp_app_id", null));
        assertEquals(service.startTime, prefs.getLong("first_open_time", 0));
        assertFalse(prefs.getBoolean("deferred_analytics_collection", true));
        assertTrue(prefs.getLong("session_id", 0) > 0);
        assertTrue(prefs.getBoolean("startup_complete", false));
        assertTrue(service.started);
    }
}
