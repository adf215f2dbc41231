/*
 * Tests of the measurement start-up, run with TaggedTask and InitParams on a MeasurementService's
 * worker, plus the helpers the other tests in the package import. start writes the manifest
 * meta-data with the given app id, builds a new service and waits for its start-up on the worker.
 * Every call therefore gives a started service over the same Application, with shared preferences
 * and database. The tests read those and the FA log to check a first start, manifest consent, an
 * app id change, a missing INTERNET permission and a second start.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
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

/** Kind 26: the measurement start-up, run on the service's worker as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static final String INTERNET = "android.permission.INTERNET";

    private Application app;

    /** The app, with the permissions that its manifest asks for granted. */
    static Application grantedApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted. A test that needs one missing denies it afterwards, as
        // missingInternetLogsTheDiagnostics does with INTERNET.
        shadowOf(app).grantPermissions(INTERNET, "android.permission.ACCESS_NETWORK_STATE");
        return app;
    }

    @Before
    public void setUp() {
        this.app = grantedApp();
    }

    /** Sets the manifest meta-data that the config reads. */
    static void setMetaData(Application app, String appId, Bundle extra) {
        // Copying extra leaves the caller's bundle unchanged. google_app_id is put after the copy,
        // so it wins over any app id in extra.
        Bundle metaData = new Bundle(extra);
        metaData.putString("google_app_id", appId);
        // The bundle replaces the package's whole meta-data, so keys from an earlier call do not
        // carry over.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Runs the task on the service's worker and waits for it; what it throws is rethrown. */
    static void onWorker(MeasurementService service, Runnable task) throws Exception {
        // The FutureTask lets the caller block on get() until the worker has run the task.
        FutureTask<Void> future = new FutureTask<>(task, null);
        service.scheduler.post(future);
        try {
            future.get();
        } catch (ExecutionException e) {
            // The cause is unwrapped so that tests can assert on the task's own exception, such as
            // IllegalStateException, rather than on ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    /** A new service for the app, started with the given app id. */
    static MeasurementService start(Application app, String appId, Bundle metaData) throws Exception {
        setMetaData(app, appId, metaData);
        MeasurementService service = new MeasurementService(app);
        // This is the same start-up request that startsOnlyOnceAndOnlyOnTheWorker sends a second
        // time and expects to be refused.
        onWorker(service, new TaggedTask(service, new InitParams(null, "app")));
        return service;
    }

    static boolean logged(String text) {
        // This matches a substring in any FA-tagged message logged so far in the test, so messages
        // from an earlier service in the same test count too.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void firstStartStoresItsState() throws Exception {
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        SharedPreferences prefs = service.prefs.getPreferences();
        assertTrue(logged("App measurement initialized, version: 133005"));
        assertFalse(ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.type == Log.ERROR));
        assertEquals("1:app", prefs.getString("gmp_app_id", null));
        // first_open_time equals the service's startTime, so the first start stores the moment it
        // began.
        assertEquals(service.startTime, prefs.getLong("first_open_time", 0));
        assertFalse(prefs.getBoolean("deferred_analytics_collection", true));
        // The session id is only checked to be positive, not matched to a value.
        assertTrue(prefs.getLong("session_id", 0) > 0);
        assertTrue(prefs.getBoolean("startup_complete", false));
        assertTrue(service.started);
    }

    @Test
    public void manifestConsentIsStoredAndDeniedAnalyticsClearsTheInstanceId() throws Exception {
        // An instance id stored before the start must be cleared when the manifest denies
        // analytics storage.
        this.app.getSharedPreferences("measurement_prefs", 0).edit().putString("app_instance_id", "instance").commit();
        Bundle metaData = new Bundle();
        metaData.putBoolean("google_analytics_default_allow_ad_storage", true);
        metaData.putBoolean("google_analytics_default_allow_analytics_storage", false);
        MeasurementService service = start(this.app, "1:app", metaData);
        SharedPreferences prefs = service.prefs.getPreferences();
        // The manifest consent flags are persisted as a source and a settings string, compared
        // here as exact values.
        assertEquals(-10, prefs.getInt("consent_source", 0));
        assertEquals("GD--", prefs.getString("consent_settings", null));
        assertNull(prefs.getString("app_instance_id", null));
        assertNull(service.eventManager.appInstanceId.get());
    }

    @Test
    public void anotherAppIdWipesPrefsButKeepsMeasurementEnabled() throws Exception {
        MeasurementService first = start(this.app, "1:app", Bundle.EMPTY);
        // measurement_enabled, rollout_ids and an extra apps row are set under the first app id to
        // see which survive the switch to another id.
        first.prefs.getPreferences().edit().putBoolean("measurement_enabled", false).putString("rollout_ids", "r").commit();
        first.getDatabase().db.execSQL("INSERT INTO apps (app_id) VALUES (?)", new Object[] {"other"});
        MeasurementService second = start(this.app, "2:app", Bundle.EMPTY);
        SharedPreferences prefs = second.prefs.getPreferences();
        assertTrue(logged("Rechecking which service to use due to a GMP App Id change"));
        // The app id change clears rollout_ids and the apps table and stamps a new
        // first_open_time, but it keeps measurement_enabled as it was.
        assertFalse(prefs.getBoolean("measurement_enabled", true));
        assertNull(prefs.getString("rollout_ids", null));
        assertEquals("2:app", prefs.getString("gmp_app_id", null));
        assertEquals(second.startTime, prefs.getLong("first_open_time", 0));
        assertEquals(0, DatabaseUtils.queryNumEntries(second.getDatabase().db, "apps"));
    }

    @Test
    public void missingInternetLogsTheDiagnostics() throws Exception {
        // Denying INTERNET after grantedApp makes the start-up log that uploading is not possible
        // and store no gmp_app_id.
        shadowOf(this.app).denyPermissions(INTERNET);
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        assertTrue(logged("App is missing INTERNET permission"));
        assertTrue(logged("Uploading is not possible. App measurement disabled"));
        assertNull(service.prefs.getPreferences().getString("gmp_app_id", null));
    }

    @Test
    public void startsOnlyOnceAndOnlyOnTheWorker() throws Exception {
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        InitParams params = new InitParams(null, "app");
        IllegalStateException twice = assertThrows(IllegalStateException.class, () -> onWorker(service, new TaggedTask(service, params)));
        assertEquals("Can't initialize twice", twice.getMessage());
        MeasurementService fresh = new MeasurementService(this.app);
        // Calling run() from the test thread rather than the worker is refused before the service
        // counts as started.
        assertThrows(IllegalStateException.class, () -> new TaggedTask(fresh, params).run());
        assertFalse(fresh.started);
    }
}
