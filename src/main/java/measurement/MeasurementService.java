/*
 * Owns one app's measurement parts and wires them by handing itself to each as its
 * ComponentProvider. The constructor builds config, log and worker before the parts that may use
 * them. Storage, metadata, connection helper, remote client and upload controller stay null until
 * the start-up assigns them, so their getters return null before then. The static ensure methods
 * are the guards parts call: they throw IllegalStateException for a part that is null or not yet
 * initialized. canUpload and isEnabled read live permission, package and preference state on every
 * call.
 */
package measurement;

import android.content.Context;
import java.util.concurrent.atomic.AtomicInteger;
import packages.PackageInspector;

/**
 * The measurement service of one app: it owns the parts and the worker thread. The start-up
 * (TaggedTask kind 26) creates the rest of the parts and initializes them on the worker.
 */
public final class MeasurementService implements ComponentProvider {
    public final Context context;
    /** Wall clock time at creation. */
    public final long startTime = System.currentTimeMillis();
    /** Parts registered for the start-up to initialize, and those it has initialized. */
    public int expectedComponents;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public boolean started;
    public final MeasurementConfig config;
    public final MeasurementLog logger;
    public final WorkerScheduler scheduler;
    public final MeasurementUtils utils;
    public final MeasurementPrefs prefs;
    public final EventManager eventManager;
    public final LifecycleTracker lifecycle;
    public ClientStorage storage;
    public AppMetadata appMetadata;
    public ConnectionHelper connectionHelper;
    public RemoteServiceClient remoteClient;
    public UploadController uploadController;

    public MeasurementService(Context context) {
        this.context = context;
        this.config = new MeasurementConfig(this);
        this.logger = new MeasurementLog(this);
        // Creating the scheduler starts the worker thread, so the thread exists from construction
        // on.
        this.scheduler = new WorkerScheduler(this);
        this.utils = new MeasurementUtils(this);
        this.prefs = new MeasurementPrefs(this);
        this.eventManager = new EventManager(this);
        this.lifecycle = new LifecycleTracker(this);
    }

    /**
     * Both permissions are granted and, unless this is an instant app or the config skips the
     * check, the receiver and the service are enabled.
     */
    public boolean canUpload() {
        // A missing permission rules uploading out before any package manager lookup runs.
        if (!this.utils.hasPermission("android.permission.INTERNET") || !this.utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            return false;
        }
        // && binds tighter than ||. An instant app, or the config skip, is enough on its own;
        // otherwise both the receiver and the service must be enabled.
        return PackageInspector.from(this.context).isInstantApp() || this.config.skipsComponentChecks()
                || MeasurementUtils.isReceiverEnabled(this.context) && MeasurementUtils.isServiceEnabled(this.context);
    }

    public boolean isEnabled() {
        // Reads the preference on every call and returns true when the key was never written;
        // prefs must already be initialized.
        return this.prefs.getPreferences().getBoolean("measurement_enabled", true);
    }

    public AppMetadata getAppMetadata() {
        return this.appMetadata;
    }

    public ClientStorage getDatabase() {
        return this.storage;
    }

    public RemoteServiceClient getServiceClient() {
        return this.remoteClient;
    }

    @Override
    public WorkerScheduler getScheduler() {
        return this.scheduler;
    }

    @Override
    public void ensureReady() {
        // Passes from construction on, since the scheduler marks itself initialized in its
        // constructor.
        ensureActive(this.scheduler);
    }

    public static void ensureNotNull(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void ensureInitialized(Component part) {
        ensureNotNull(part);
        if (!part.initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    /** For the parts that are ready at once: the log and the worker. */
    public static void ensureActive(Component part) {
        ensureInitialized(part);
    }

    public static void ensureComponentActive(Component part) {
        // Does exactly what ensureActive does: the null check, then the initialized check.
        ensureInitialized(part);
    }
}
