/*
 * Robolectric tests for the measurement tasks that callers start through TaggedTask: reading
 * changed TCF data, a delayed task, an install-referrer request, user property updates, fetching
 * the session id and turning measurement off and on. Most tests begin with StartupTest.start,
 * which returns a service already started on its worker with the app id "1:app". Some tasks are
 * handed to onWorker, which runs them on that worker, waits and rethrows what they threw. Others
 * are called with run() on the test thread. Each test then checks the service's prefs, engine,
 * event manager or the FA log.
 */
package app.task;

import static app.task.StartupTest.grantedApp;
import static app.task.StartupTest.logged;
import static app.task.StartupTest.onWorker;
import static app.task.StartupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import measurement.DelayedTask;
import measurement.EngineBinder;
import measurement.InstallReferrerConnection;
import measurement.MeasurementEngine;
import measurement.MeasurementService;
import measurement.PropertyUpdate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kinds 24, 25 and 27-29: the measurement tasks that callers start. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {
    private Application app;

    @Before
    public void setUp() {
        // grantedApp grants INTERNET and ACCESS_NETWORK_STATE. Without INTERNET, the start-up
        // behind start logs the missing permission and stores no app id.
        this.app = grantedApp();
    }

    @Test
    public void changedTcfDataIsReadAgainOnTheWorker() throws Exception {
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        // commit() writes synchronously, so the TCF value is in the preferences before the looper
        // is idled.
        service.prefs.getTcfPreferences().edit().putString("IABTCF_TCString", "tc").commit();
        // Idling the main looper for a second lets anything the preference change queued there run
        // before the worker is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty task on the worker acts as a barrier: it finishes only after work already
        // posted there, so the re-read TCF data is in place for the assert.
        onWorker(service, () -> { });
        assertEquals("tc", service.eventManager.tcfData.get("IABTCF_TCString"));
    }

    @Test
    public void delayedTaskRunsOnceAndOnlyOnTheWorker() throws Exception {
        MeasurementService service = new MeasurementService(this.app);
        List<Thread> runs = new ArrayList<>();
        DelayedTask delayed = new DelayedTask() {
            @Override
            public void onRun() {
                runs.add(Thread.currentThread());
            }
        };
        delayed.scheduledAt = 1L;
        TaggedTask task = new TaggedTask(delayed, service);
        // The same task is run twice, once from the test thread and once on the worker, and the
        // test expects exactly one onRun, on a thread other than the main one.
        task.run();
        // This lets anything task.run() posted to the worker finish before the task is run there
        // itself.
        onWorker(service, () -> { });
        onWorker(service, task);
        assertEquals(1, runs.size());
        assertNotSame(Looper.getMainLooper().getThread(), runs.get(0));
    }

    @Test
    public void installReferrerRequestLogsItsFailures() throws Exception {
        MeasurementService service = new MeasurementService(this.app);
        InstallReferrerConnection connection = new InstallReferrerConnection(new MeasurementEngine(service), "com.example");
        List<Bundle> requests = new ArrayList<>();
        // The first service answers null. The test expects the null response to be logged and an
        // IllegalStateException "Unexpected call on client side" to leave the worker, after one
        // request was sent.
        Exception unexpected = assertThrows(IllegalStateException.class, () -> onWorker(service, new TaggedTask(connection, request -> {
            requests.add(request);
            return null;
        }, null)));
        assertEquals("Unexpected call on client side", unexpected.getMessage());
        // The request bundle carries the package name given to the InstallReferrerConnection under
        // "package_name".
        assertEquals("com.example", requests.get(0).getString("package_name"));
        assertTrue(logged("Install Referrer Service returned a null response"));
        // A RemoteException from the service is logged with its message, and the task still ends
        // with an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> onWorker(service, new TaggedTask(connection, request -> {
            throw new RemoteException("service died");
        }, null)));
        assertTrue(logged("Exception occurred while retrieving the Install Referrer: service died"));
    }

    @Test
    public void userPropertiesAreSetAndRemovedForKnownAppsOnly() throws Exception {
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        // Only app ids with a row in the apps table count as known. Inserting the row directly
        // makes "known" one without any other set-up.
        service.getDatabase().db.execSQL("INSERT INTO apps (app_id) VALUES (?)", new Object[] {"known"});
        MeasurementEngine engine = new MeasurementEngine(service);
        EngineBinder binder = new EngineBinder(engine);
        new TaggedTask(binder, new PropertyUpdate("known", "level", 7L)).run();
        // "unknown" has no apps row, so the test expects no app to be created for it by the
        // update.
        new TaggedTask(binder, new PropertyUpdate("unknown", "level", 7L)).run();
        assertEquals(7L, engine.findApp("known").properties.get("level"));
        assertNull(engine.findApp("unknown"));
        // A null value removes the key rather than storing null.
        new TaggedTask(binder, new PropertyUpdate("known", "level", null)).run();
        assertFalse(engine.findApp("known").properties.containsKey("level"));
        // An engine over a service that was never started rejects the update with
        // IllegalStateException.
        MeasurementEngine unstarted = new MeasurementEngine(new MeasurementService(this.app));
        assertThrows(IllegalStateException.class, () -> new TaggedTask(new EngineBinder(unstarted), new PropertyUpdate("known", "level", 1L)).run());
    }

    @Test
    public void sessionIdIsReturnedAfterAStart() throws Exception {
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        List<Bundle> results = new ArrayList<>();
        // results::add receives the answer. The session id comes back in a Bundle under "value"
        // and must equal the one the start-up stored in prefs.
        new TaggedTask(service.eventManager, results::add).run();
        assertEquals(service.prefs.sessionId.get(), results.get(0).getLong("value"));
    }

    @Test
    public void sessionIdIsWithheldWithoutAnalyticsConsent() throws Exception {
        Bundle metaData = new Bundle();
        // When the manifest denies analytics storage, the callback gets null instead of a bundle
        // and the refusal is logged.
        metaData.putBoolean("google_analytics_default_allow_analytics_storage", false);
        MeasurementService service = start(this.app, "1:app", metaData);
        List<Bundle> results = new ArrayList<>();
        new TaggedTask(service.eventManager, results::add).run();
        assertNull(results.get(0));
        assertTrue(logged("Analytics storage consent denied; will not get session id"));
    }

    @Test
    public void measurementIsTurnedOffAndOn() throws Exception {
        MeasurementService service = start(this.app, "1:app", Bundle.EMPTY);
        // The boolean form of TaggedTask turns measurement off with false and on with true, and
        // isEnabled reflects it right after run().
        new TaggedTask(service.eventManager, false).run();
        assertFalse(service.isEnabled());
        new TaggedTask(service.eventManager, true).run();
        assertTrue(service.isEnabled());
    }
}
