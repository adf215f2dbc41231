/*
 * Runs one of many small jobs, chosen by the integer kind fixed at construction; the objects each
 * job needs sit in target and payload, and run casts them to whatever that branch expects. The
 * typed constructors pair a kind with matching objects, and the generic constructors let a caller
 * pick any kind directly. The jobs include auth listener callbacks, messenger IPC binding and
 * request timeouts, batched queue dispatch, a serial-executor worker loop, billing timeout
 * notices, network listener removal, measurement startup, property updates, session id lookups,
 * and enabling measurement. Kinds 6 and 11 reuse target as the runnable currently running, and
 * kind 11 shares the SerialExecutor's queue lock and state field with toString.
 */
package app.task;

import support.TriggerState;

import runtime.ExceptionHandler;
import runtime.Signal;
import runtime.SignalHandler;

import results.Outcome;

import auth.AuthChangeListener;
import auth.AuthListener;

import account.AccountUser;
import account.VerificationCallbacks;

import listeners.BillingListener;

import billing.BillingConnection;
import billing.BillingOutcome;
import billing.BillingResults;

import fonts.TypefaceCallback;

import functions.ValueConsumer;

import ipc.ConnectionTask;
import ipc.MessengerConnection;
import ipc.MessengerRequest;
import ipc.RequestException;

import dispatch.LimitedQueue;

import contexts.EmptyContext;

import platform.AppException;
import platform.AppInstance;

import token.RefreshFailureListener;
import token.TokenRefresher;

import executor.SerialExecutor;

import purchases.PurchaseQueryListener;

import network.ConnectivityMonitor;
import network.NetworkStateCallback;
import network.NetworkStateReceiver;

import threads.ThreadChecker;

import startup.InitParams;

import receivers.MeasurementReceiver;

import compat.ContextHelper;

import packages.PackageInspector;

import settings.StringPreference;

import measurement.AppMetadata;
import measurement.AppRecord;
import measurement.ClientStorage;
import measurement.ComponentProvider;
import measurement.ConnectionHelper;
import measurement.ConsentSettings;
import measurement.ConsentType;
import measurement.ConsentValue;
import measurement.DelayedTask;
import measurement.DmaConsent;
import measurement.EngineBinder;
import measurement.EventManager;
import measurement.InstallReferrerConnection;
import measurement.LifecycleTracker;
import measurement.LogChannel;
import measurement.LongPreference;
import measurement.MeasurementConfig;
import measurement.MeasurementEngine;
import measurement.MeasurementFlags;
import measurement.MeasurementLog;
import measurement.MeasurementPrefs;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.PropertyUpdate;
import measurement.RemoteServiceClient;
import measurement.ScheduledTask;
import measurement.TcfPreferenceListener;
import measurement.UploadController;
import measurement.WorkerScheduler;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbq;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.internal.measurement.zzdd;
import com.google.android.gms.internal.measurement.zzin;
import com.google.android.gms.internal.measurement.zzqp;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

public final class TaggedTask implements Runnable {
    /**
     * Chooses the branch in run and in toString; any value that matches no case in run falls to
     * the default branch.
     */
    public final int kind;
    /**
     * Not final, because kinds 6 and 11 overwrite it with the runnable being executed. For kind
     * 11, toString reads it to report the running task.
     */
    public Object target;
    /**
     * Also public and mutable, so a caller using the no-argument constructor must assign it before
     * run is called.
     */
    public Object payload;

    public TaggedTask() {
        // Leaves target and payload null; the caller must assign objects that match the casts in
        // case 8 of run.
        this.kind = 8;
    }

    /**
     * Kind 7: the listener goes in target and the auth instance in payload, which are the casts
     * run uses for this kind. The null check fails at construction instead of later on the thread
     * that runs the task.
     */
    public TaggedTask(FirebaseAuth instance, AuthListener listener) {
        this.kind = 7;
        this.target = listener;
        Objects.requireNonNull(instance);
        this.payload = instance;
    }

    /**
     * Kind 9 has the same shape as kind 7, but its listener type is AuthChangeListener.
     */
    public TaggedTask(FirebaseAuth instance, AuthChangeListener listener) {
        this.kind = 9;
        this.target = listener;
        Objects.requireNonNull(instance);
        this.payload = instance;
    }

    /**
     * Kind 25 keeps the referrer connection in payload and the service object in target; the
     * ServiceConnection argument is not stored.
     */
    public TaggedTask(InstallReferrerConnection referrerConnection, zzbq referrerService, ServiceConnection connection) {
        this.kind = 25;
        this.target = referrerService;
        Objects.requireNonNull(referrerConnection);
        this.payload = referrerConnection;
    }

    /**
     * Stores self in payload and message in target, which is the reverse of the argument order in
     * the (kind, target, payload) constructor. Mixing the two up makes the casts in run fail.
     */
    public TaggedTask(Object self, Object message, int variant, boolean flag) {
        this.kind = variant;
        this.payload = self;
        this.target = message;
    }

    /**
     * For kinds without a typed constructor, the caller must pass objects that match the casts in
     * the chosen case of run.
     */
    public TaggedTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 10 keeps the app name rather than an auth instance, so run looks the instance up by
     * name each time it executes. checkNotEmpty rejects a null or empty name at construction.
     */
    public TaggedTask(TokenRefresher refresher, String appName) {
        this.kind = 10;
        Objects.requireNonNull(refresher);
        this.payload = refresher;
        Preconditions.checkNotEmpty(appName);
        this.target = appName;
    }

    /**
     * Kind 11: target starts null and holds the current runnable only while drainQueue is
     * executing it.
     */
    public TaggedTask(SerialExecutor executor) {
        this.kind = 11;
        this.payload = executor;
    }

    /**
     * Kind 24 keeps the provider in target and the delayed task in payload; run may repost this
     * same object to the provider's scheduler.
     */
    public TaggedTask(DelayedTask task, ComponentProvider provider) {
        this.kind = 24;
        this.target = provider;
        Objects.requireNonNull(task);
        this.payload = task;
    }

    /**
     * Kind 26 pairs the measurement service with its start parameters for the startup sequence in
     * run.
     */
    public TaggedTask(MeasurementService service, InitParams params) {
        this.kind = 26;
        this.target = params;
        Objects.requireNonNull(service);
        this.payload = service;
    }

    public TaggedTask(EngineBinder binder, PropertyUpdate update) {
        this.kind = 27;
        this.target = update;
        Objects.requireNonNull(binder);
        this.payload = binder;
    }

    /**
     * Kind 28 answers a session id request through the callback held in target.
     */
    public TaggedTask(EventManager manager, zzcu callback) {
        this.kind = 28;
        this.target = callback;
        Objects.requireNonNull(manager);
        this.payload = manager;
    }

    /**
     * Kind 29 has no case of its own in run, so the default branch passes the Boolean to
     * setMeasurementEnabled.
     */
    public TaggedTask(EventManager manager, Boolean flag) {
        this.kind = 29;
        this.target = flag;
        Objects.requireNonNull(manager);
        this.payload = manager;
    }

    /**
     * Worker loop for a SerialExecutor. The first pass claims the executor under the queue lock,
     * and each later pass polls one runnable under that lock. The runnable then runs outside the
     * lock, so other threads can enqueue meanwhile. The loop ends when the queue is empty, or at
     * once if another worker already holds the executor.
     */
    public void drainQueue() {
        boolean workerRunning = false;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (((SerialExecutor) this.payload).queue) {
                    // The claim happens only once per call; later iterations skip straight to
                    // polling.
                    if (!workerRunning) {
                        SerialExecutor serialExecutor = (SerialExecutor) this.payload;
                        // State 4 is what toString reports as RUNNING. Returning here keeps two
                        // workers from draining the same queue at the same time.
                        if (serialExecutor.state == 4) {
                            return;
                        }
                        // Counts how many times a worker has claimed this executor; it is bumped
                        // once per successful claim, not once per task.
                        serialExecutor.workerRunCount += 1L;
                        serialExecutor.state = 4;
                        workerRunning = true;
                    }
                    // Polling and storing into target under the same lock lets toString show the
                    // runnable. Reaching an empty queue sets state 1, which toString reports as
                    // IDLE, before the lock is released.
                    if ((this.target = ((SerialExecutor) this.payload).queue.poll()) == null) {
                        ((SerialExecutor) this.payload).state = 1;
                        return;
                    }
                }
                // Thread.interrupted clears the flag and returns it, so each task starts
                // uninterrupted. The OR remembers any interrupt seen, so the finally block can
                // restore it once draining ends.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.target).run();
                } catch (RuntimeException e) {
                    // RuntimeExceptions are logged with the runnable's toString so that one
                    // failing task does not stop the queue. Errors are not caught here and
                    // propagate to case 11 of run.
                    SerialExecutor.LOGGER.log(Level.SEVERE, "Exception while executing runnable " + this.target, e);
                } finally {
                    // Clearing target lets toString fall back to reporting the state, and stops a
                    // finished task from being held by this worker.
                    this.target = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        // Each case casts target and payload to its own types, so an object built with the wrong
        // kind fails with a ClassCastException here.
        switch (this.kind) {
            case 0: {
                // If the font request has no callback, the loaded typeface is dropped silently.
                TypefaceCallback listener = ((com.dexterous.flutterlocalnotifications.FontRequest) this.target).callback;
                if (listener != null) {
                    listener.onTypefaceLoaded((Typeface) this.payload);
                }
                return;
            }
            case 1:
                ((ValueConsumer) this.target).accept(this.payload);
                return;
            case 2:
                ((SignalHandler) this.payload).handle((Signal) this.target);
                return;
            case 3:
                ((SignalHandler) this.target).handleResult((Outcome) this.payload);
                return;
            case 4: {
                // Binding result for a messenger connection, handled under the connection's lock.
                // A null binder disconnects. Otherwise the binder is wrapped, the state is set to
                // 2, and a ConnectionTask is queued on the client's executor. A RemoteException
                // while wrapping the binder disconnects with that exception's message.
                MessengerConnection connection = (MessengerConnection) this.target;
                IBinder binder = (IBinder) this.payload;
                synchronized (connection) {
                    if (binder == null) {
                        connection.disconnect(0, "Null service connection");
                    } else {
                        try {
                            connection.messenger = new BinderMessenger(binder);
                            connection.state = 2;
                            connection.client.executor.execute(new ConnectionTask(connection, 0));
                        } catch (RemoteException e) {
                            connection.disconnect(0, e.getMessage());
                        }
                    }
                }
                return;
            }
            case 5: {
                MessengerConnection connection = (MessengerConnection) this.target;
                // Request timeout. The request is looked up by id under the connection lock, so
                // the timeout acts only if the request is still registered. In that case it
                // removes the request, fails it with a RequestException and calls unbindIfIdle;
                // otherwise nothing happens.
                int requestId = ((MessengerRequest) this.payload).requestId;
                synchronized (connection) {
                    MessengerRequest request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.pendingRequests.remove(requestId);
                        request.fail(new RequestException("Timed out waiting for response", null));
                        connection.unbindIfIdle();
                    }
                }
                return;
            }
            case 6: {
                // Runs tasks from a LimitedQueue in batches. After each task the next one is
                // pulled inline; an empty queue ends the run. Once 16 follow-up tasks have been
                // pulled, the loop continues only while the dispatcher reports that no dispatch is
                // needed. Otherwise this same runnable is handed back to the dispatcher with the
                // next task already in target. For example, with 20 tasks queued, tasks 1 to 16
                // run here, and task 17 either continues inline or is re-dispatched.
                int count = 0;
                LimitedQueue queue;
                do {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable t) {
                        // Any Throwable, Errors included, is reported rather than rethrown, so one
                        // bad task does not abandon the rest of the batch.
                        ExceptionHandler.report(EmptyContext.INSTANCE, t);
                    }
                    queue = (LimitedQueue) this.payload;
                    Runnable next = queue.nextTask();
                    if (next == null) {
                        return;
                    }
                    count++;
                    this.target = next;
                } while (count < 16 || !queue.dispatcher.isDispatchNeeded(queue));
                queue.dispatcher.dispatch(queue, this);
                return;
            }
            case 7:
                ((AuthListener) this.target).onAuthChanged((FirebaseAuth) this.payload);
                return;
            case 8:
                ((VerificationCallbacks) this.target).onVerificationFailed((AppException) this.payload);
                return;
            case 9:
                ((AuthChangeListener) this.target).onAuthChanged((FirebaseAuth) this.payload);
                return;
            case 10: {
                // Looks the auth instance up by the stored app name. If its user field is null
                // nothing happens; otherwise the task returned for that user gets a
                // RefreshFailureListener built with this runnable.
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(AppInstance.get((String) this.target));
                AccountUser user = firebaseAuth.f;
                if (user != null) {
                    Task<?> refreshTask = firebaseAuth.i(user, true);
                    TokenRefresher.LOGGER.info("Token refreshing started");
                    refreshTask.addOnFailureListener(new RefreshFailureListener(this));
                }
                return;
            }
            case 11:
                try {
                    drainQueue();
                    return;
                } catch (Error error) {
                    synchronized (((SerialExecutor) this.payload).queue) {
                        ((SerialExecutor) this.payload).state = 1;
                    }
                    throw error;
                }
            case 12: {
                // Cases 12 to 21 (except 14 and 17) report BillingResults.TIMEOUT to the listener
                // held in payload. Several first call logFailure with numeric code pairs, whose
                // values are passed through unchanged.
                BillingConnection billing = (BillingConnection) this.target;
                BillingOutcome timeout = BillingResults.TIMEOUT;
                billing.logFailure(24, 9, timeout);
                ((BillingListener) this.payload).onListResult(timeout, zzco.zzl());
                return;
            }
            case 13: {
                BillingConnection billing = (BillingConnection) this.target;
                billing.notifyFailure((BillingListener) this.payload, BillingResults.TIMEOUT, 24, null);
                return;
            }
            case 14: {
                // Cancels the future only if it is still pending, interrupting it if it is
                // running, and then runs the optional fallback in payload. A future that has
                // already finished or been cancelled triggers neither the cancel nor the fallback.
                Future<?> future = (Future<?>) this.target;
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable runnable = (Runnable) this.payload;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                return;
            }
            case 15: {
                BillingConnection billing = (BillingConnection) this.target;
                BillingOutcome timeout = BillingResults.TIMEOUT;
                billing.logFailure(24, 11, timeout);
                ((BillingListener) this.payload).onItemsResult(timeout, null);
                return;
            }
            case 16: {
                BillingConnection billing = (BillingConnection) this.target;
                BillingOutcome timeout = BillingResults.TIMEOUT;
                billing.logFailure(24, 7, timeout);
                ((PurchaseQueryListener) this.payload).onQueryResult(timeout, new ArrayList<>());
                return;
            }
            case 17: {
                BillingConnection billing = (BillingConnection) this.target;
                BillingOutcome outcome = (BillingOutcome) this.payload;
                // Forwards the outcome to the broadcast manager's listener if one is set;
                // otherwise only a message naming the missing listener is produced.
                if (billing.broadcastManager.listener != null) {
                    billing.broadcastManager.listener.onUpdate(outcome, null);
                } else {
                    zze.zzl("BillingClient", "No valid listener is set in BroadcastManager");
                }
                return;
            }
            case 18: {
                BillingConnection billing = (BillingConnection) this.target;
                billing.notifyError((BillingListener) this.payload, BillingResults.TIMEOUT, 24, null);
                return;
            }
            case 19: {
                BillingConnection billing = (BillingConnection) this.target;
                BillingOutcome timeout = BillingResults.TIMEOUT;
                billing.logFailure(24, 3, timeout);
                ((BillingListener) this.payload).onResult(timeout);
                return;
            }
            case 20: {
                BillingConnection billing = (BillingConnection) this.target;
                BillingOutcome timeout = BillingResults.TIMEOUT;
                billing.logFailure(24, 13, timeout);
                ((BillingListener) this.payload).onCompleted(timeout);
                return;
            }
            case 21: {
                BillingConnection billing = (BillingConnection) this.target;
                billing.notifyCancelled((BillingListener) this.payload, BillingResults.TIMEOUT, 24, null);
                return;
            }
            case 22:
                ((ConnectivityMonitor) this.payload).connectivityManager.unregisterNetworkCallback((NetworkStateCallback) this.target);
                return;
            case 23:
                ((ConnectivityMonitor) this.payload).context.unregisterReceiver((NetworkStateReceiver) this.target);
                return;
            case 24: {
                // If this runs on the main thread, the task reposts itself to the provider's
                // scheduler and returns, so onRun is never reached from the main thread.
                ComponentProvider provider = (ComponentProvider) this.target;
                provider.ensureReady();
                if (ThreadChecker.isMainThread()) {
                    provider.getScheduler().post(this);
                    return;
                }
                DelayedTask delayedTask = (DelayedTask) this.payload;
                // scheduledAt is read and cleared together, and onRun runs only if it was
                // non-zero. A task whose scheduledAt was already zero is skipped, and running the
                // same task a second time does nothing.
                boolean wasScheduled = delayedTask.scheduledAt != 0;
                delayedTask.scheduledAt = 0;
                if (wasScheduled) {
                    delayedTask.onRun();
                }
                return;
            }
            case 25: {
                // Sends a bundle holding the package name to the referrer service on the worker
                // thread. A null return is logged as an error, and an exception is logged with its
                // message instead of being propagated.
                InstallReferrerConnection referrerConnection = (InstallReferrerConnection) this.payload;
                MeasurementService service = referrerConnection.reader.service;
                WorkerScheduler scheduler = service.scheduler;
                MeasurementService.ensureActive(scheduler);
                scheduler.checkOnWorkerThread();
                Bundle bundle = new Bundle();
                bundle.putString("package_name", referrerConnection.packageName);
                zzbq referrerService = (zzbq) this.target;
                try {
                    if (referrerService.zze(bundle) == null) {
                        MeasurementLog log = service.logger;
                        MeasurementService.ensureActive(log);
                        log.errorLog.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    MeasurementLog log = service.logger;
                    MeasurementService.ensureActive(log);
                    log.errorLog.logArg(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }
                MeasurementService.ensureActive(scheduler);
                scheduler.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 26: {
                // Startup of the measurement service on its worker thread. Storage, app metadata,
                // the connection helper and the remote client are created and registered first.
                // Then utils, prefs, metadata and the upload controller are each initialized
                // exactly once, and each bumps initializedComponents. Startup logging, the
                // receiver, consent, TCF, first-open and upload checks follow, and startupComplete
                // is set last.
                MeasurementService service = (MeasurementService) this.payload;
                WorkerScheduler scheduler = service.scheduler;
                MeasurementService.ensureActive(scheduler);
                scheduler.checkOnWorkerThread();
                MeasurementConfig config = service.config;
                ClientStorage storage = new ClientStorage(service);
                storage.attach();
                service.storage = storage;
                InitParams params = (InitParams) this.target;
                zzdd options = params.options;
                // With no launch options, the metadata is built with id 0.
                long optionsId = options == null ? 0L : options.zza;
                AppMetadata appMetadata = new AppMetadata(service, params.origin, optionsId);
                appMetadata.register();
                service.appMetadata = appMetadata;
                ConnectionHelper connectionHelper = new ConnectionHelper(service);
                connectionHelper.register();
                service.connectionHelper = connectionHelper;
                RemoteServiceClient remoteClient = new RemoteServiceClient(service);
                remoteClient.register();
                service.remoteClient = remoteClient;
                MeasurementUtils utils = service.utils;
                // Each component keeps an initialized flag. Running this startup a second time on
                // the same service throws here, because utils is already marked initialized.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.prepare();
                MeasurementService utilsService = (MeasurementService) utils.service;
                utilsService.initializedComponents.incrementAndGet();
                utils.initialized = true;
                MeasurementPrefs prefs = service.prefs;
                if (prefs.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                prefs.onInitialize();
                ((MeasurementService) prefs.service).initializedComponents.incrementAndGet();
                prefs.initialized = true;
                AppMetadata metadata = service.appMetadata;
                if (metadata.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                metadata.onInitialize();
                ((MeasurementService) metadata.service).initializedComponents.incrementAndGet();
                metadata.initialized = true;
                UploadController uploadController = new UploadController(service);
                uploadController.register();
                service.uploadController = uploadController;
                if (uploadController.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                uploadController.onInitialize();
                ((MeasurementService) uploadController.service).initializedComponents.incrementAndGet();
                uploadController.initialized = true;
                MeasurementLog log = service.logger;
                MeasurementService.ensureActive(log);
                config.versionCode();
                LogChannel infoLog = log.infoLog;
                // The numeric argument is logged as the version.
                infoLog.logArg(133005L, "App measurement initialized, version");
                MeasurementService.ensureActive(log);
                infoLog.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String packageName = appMetadata.getPackageName();
                // Chooses which of the two debug-mode hints is logged, depending on whether the
                // package matches the configured debug app property.
                boolean debugApp = utils.isDebugApp(packageName, config.debugAppProperty);
                MeasurementService.ensureActive(log);
                infoLog.log(debugApp ? "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none."
                        : "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                        .concat(String.valueOf(packageName)));
                MeasurementService.ensureActive(log);
                LogChannel debugLog = log.debugLog;
                debugLog.log("Debug-level message logging enabled");
                AtomicInteger initializedComponents = service.initializedComponents;
                LogChannel errorLog = log.errorLog;
                // Every component initialized above increments the shared counter. A mismatch with
                // expectedComponents is logged with both numbers but does not stop startup.
                if (service.expectedComponents != initializedComponents.get()) {
                    MeasurementService.ensureActive(log);
                    errorLog.logArgs("Not all components initialized", service.expectedComponents, initializedComponents.get());
                }
                service.started = true;
                MeasurementService.ensureActive(scheduler);
                scheduler.checkOnWorkerThread();
                MeasurementService.ensureInitialized(service.uploadController);
                zzin eligibility = service.uploadController.uploadEligibility();
                zzqp.zza();
                boolean triggerFetchEnabled = config.isFlagEnabled(null, MeasurementFlags.TRIGGER_URI_FETCH);
                boolean uploadEligible = eligibility == zzin.CLIENT_UPLOAD_ELIGIBLE;
                boolean triggersSupported = false;
                if (triggerFetchEnabled) {
                    utils.checkOnWorkerThread();
                    // The trigger URI support query runs only when the flag is enabled, and only a
                    // result of exactly 1 counts as supported.
                    triggersSupported = utils.triggerUriSupport() == 1L;
                }
                // The receiver is needed for trigger URIs or for client-side upload
                if (triggersSupported || uploadEligible) {
                    utils.checkOnWorkerThread();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                    MeasurementReceiver receiver = new MeasurementReceiver(utilsService);
                    ContextHelper.registerReceiver(utilsService.context, receiver, filter, Context.RECEIVER_EXPORTED);
                    MeasurementLog receiverLog = utilsService.logger;
                    MeasurementService.ensureActive(receiverLog);
                    receiverLog.debugLog.log("Registered app receiver");
                    // Triggers alone register the receiver, but an upload is scheduled only when
                    // the client is eligible for client-side upload.
                    if (uploadEligible) {
                        MeasurementService.ensureInitialized(service.uploadController);
                        service.uploadController.scheduleUpload(MeasurementFlags.UPLOAD_TRIGGER.get(null));
                    }
                }
                // Picks the initial consent. If the manifest sets a default for ad storage or
                // analytics storage, and source -10 may override the stored consent_source (100
                // when absent), those defaults become settings with source -10. If not, and an app
                // id exists, a stored source of 0, 10, 30 or 40 causes an empty -10 setting to be
                // applied with false. Example: a manifest that sets only ad storage still takes
                // the first branch, with analytics storage left UNINITIALIZED.
                ConsentSettings consent = prefs.getConsentSettings();
                ConsentValue adStorage = config.readConsentDefault("google_analytics_default_allow_ad_storage", false);
                ConsentValue analyticsStorage = config.readConsentDefault("google_analytics_default_allow_analytics_storage", false);
                ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
                ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                EventManager eventManager = service.eventManager;
                ConsentSettings manifestConsent;
                if ((adStorage != uninitialized || analyticsStorage != uninitialized)
                        && ConsentSettings.canOverride(-10, prefs.getPreferences().getInt("consent_source", 100))) {
                    EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_STORAGE, adStorage);
                    map.put(analyticsType, analyticsStorage);
                    manifestConsent = new ConsentSettings(map, -10);
                } else if (!TextUtils.isEmpty(service.getAppMetadata().gmpAppId())) {
                    int source = consent.source;
                    if (source == 0 || source == 30 || source == 10 || source == 40) {
                        MeasurementService.ensureComponentActive(eventManager);
                        eventManager.applyConsent(new ConsentSettings(-10), false);
                    }
                    manifestConsent = null;
                } else {
                    manifestConsent = null;
                }
                // Manifest consent is applied with true and replaces the stored settings as the
                // initial consent passed to the event manager.
                if (manifestConsent != null) {
                    MeasurementService.ensureComponentActive(eventManager);
                    eventManager.applyConsent(manifestConsent, true);
                    consent = manifestConsent;
                }
                MeasurementService.ensureComponentActive(eventManager);
                eventManager.setInitialConsent(consent);
                prefs.checkOnWorkerThread();
                int dmaSource = DmaConsent.parse(prefs.getPreferences().getString("dma_consent_settings", null)).source;
                ConsentValue adPersonalization = config.readConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                LogChannel verboseLog = log.verboseLog;
                // The ad personalization default is only logged here; nothing in this branch
                // applies it.
                if (adPersonalization != uninitialized) {
                    MeasurementService.ensureActive(log);
                    verboseLog.logArg(adPersonalization, "Default ad personalization consent from Manifest");
                }
                ConsentValue adUserData = config.readConsentDefault("google_analytics_default_allow_ad_user_data", true);
                // Three outcomes for ad user data. A manifest value that may override the stored
                // DMA source is applied with source -10. With no app id, a launch bundle may
                // supply consent with source 30. With an app id and a stored DMA source of 0 or
                // 30, an empty -10 setting is applied. Example: with an app id and a DMA source of
                // 10, the middle condition is true but its inner branch needs an empty id, so
                // nothing is applied.
                if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                    MeasurementService.ensureComponentActive(eventManager);
                    EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_USER_DATA, adUserData);
                    eventManager.applyDmaConsent(new DmaConsent(map, -10, null, null), true);
                } else if (TextUtils.isEmpty(service.getAppMetadata().gmpAppId()) || dmaSource != 0 && dmaSource != 30) {
                    if (TextUtils.isEmpty(service.getAppMetadata().gmpAppId())) {
                        zzdd launchOptions = params.options;
                        if (launchOptions != null) {
                            Bundle launchBundle = launchOptions.zzd;
                            if (launchBundle != null && ConsentSettings.canOverride(30, dmaSource)) {
                                DmaConsent bundleConsent = DmaConsent.fromBundle(30, launchBundle);
                                // Apply only when the bundle sets at least one value
                                boolean hasValue = false;
                                // An all-UNINITIALIZED bundle would carry no information, so a
                                // single set value is enough to apply it.
                                Iterator<ConsentValue> iterator = bundleConsent.values.values().iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next() != uninitialized) {
                                        hasValue = true;
                                        break;
                                    }
                                }
                                if (hasValue) {
                                    MeasurementService.ensureComponentActive(eventManager);
                                    eventManager.applyDmaConsent(bundleConsent, true);
                                }
                            }
                        }
                    }
                } else {
                    MeasurementService.ensureComponentActive(eventManager);
                    eventManager.applyDmaConsent(new DmaConsent((Boolean) null, -10, null, null), true);
                }
                // A missing manifest entry (null) counts as enabled; only an explicit false turns
                // the TCF client off.
                Boolean tcfEnabled = config.readManifestBoolean("google_analytics_tcf_data_enabled");
                MeasurementService eventService = (MeasurementService) eventManager.service;
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementService.ensureActive(log);
                    debugLog.log("TCF client enabled.");
                    MeasurementService.ensureComponentActive(eventManager);
                    eventManager.checkOnWorkerThread();
                    MeasurementLog eventLog = eventService.logger;
                    MeasurementService.ensureActive(eventLog);
                    eventLog.debugLog.log("Register tcfPrefChangeListener.");
                    // The listener and its scheduled task are created only once and reused, so
                    // repeated registration uses the same listener object. After registering, the
                    // current TCF data is read immediately.
                    if (eventManager.tcfListener == null) {
                        eventManager.tcfTask = new ScheduledTask(eventManager, eventService, 2);
                        eventManager.tcfListener = new TcfPreferenceListener(eventManager);
                    }
                    MeasurementPrefs eventPrefs = eventService.prefs;
                    MeasurementService.ensureNotNull(eventPrefs);
                    eventPrefs.getTcfPreferences().registerOnSharedPreferenceChangeListener(eventManager.tcfListener);
                    MeasurementService.ensureComponentActive(eventManager);
                    eventManager.readTcfData();
                }
                LongPreference firstOpenTime = prefs.firstOpenTime;
                long firstOpen = firstOpenTime.get();
                long startTime = service.startTime;
                // A stored value of 0 means first open was never recorded; the service start time
                // is persisted then and kept afterward.
                if (firstOpen == 0L) {
                    MeasurementService.ensureActive(log);
                    verboseLog.logArg(startTime, "Persisting first open");
                    firstOpenTime.set(startTime);
                }
                MeasurementService.ensureComponentActive(eventManager);
                TriggerState triggerState = eventManager.triggerState;
                // A pending trigger is cleared only when it is both pending and stale.
                if (triggerState.isPending() && triggerState.isStale()) {
                    MeasurementPrefs triggerPrefs = ((MeasurementService) triggerState.service).prefs;
                    MeasurementService.ensureNotNull(triggerPrefs);
                    triggerPrefs.pendingTrigger.set(null);
                }
                // When uploading is impossible and the service is enabled, missing permissions are
                // logged, then components that are not registered or enabled. The component checks
                // are skipped for instant apps or when the config says to skip them. When the
                // service is disabled, nothing is logged.
                if (!service.canUpload()) {
                    if (service.isEnabled()) {
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            MeasurementService.ensureActive(log);
                            errorLog.log("App is missing INTERNET permission");
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            MeasurementService.ensureActive(log);
                            errorLog.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context appContext = service.context;
                        if (!PackageInspector.from(appContext).isInstantApp() && !config.skipsComponentChecks()) {
                            if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                                MeasurementService.ensureActive(log);
                                errorLog.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!MeasurementUtils.isServiceEnabled(appContext)) {
                                MeasurementService.ensureActive(log);
                                errorLog.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        MeasurementService.ensureActive(log);
                        errorLog.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    boolean noAppId = TextUtils.isEmpty(service.getAppMetadata().gmpAppId());
                    StringPreference appInstanceId = prefs.appInstanceId;
                    if (!noAppId) {
                        String gmpAppId = service.getAppMetadata().gmpAppId();
                        prefs.checkOnWorkerThread();
                        String storedAppId = prefs.getPreferences().getString("gmp_app_id", null);
                        boolean newIdEmpty = TextUtils.isEmpty(gmpAppId);
                        boolean storedIdEmpty = TextUtils.isEmpty(storedAppId);
                        // A reset happens only when both the current and the stored app id are
                        // non-empty and differ. On a first run the id is simply stored.
                        if (!newIdEmpty && !storedIdEmpty) {
                            Preconditions.checkNotNull(gmpAppId);
                            if (!gmpAppId.equals(storedAppId)) {
                                MeasurementService.ensureActive(log);
                                infoLog.log("Rechecking which service to use due to a GMP App Id change");
                                prefs.checkOnWorkerThread();
                                Boolean measurementEnabled;
                                // measurement_enabled is read before the prefs are cleared and
                                // written back afterward, so it survives the reset. A missing key
                                // stays missing. The reset also clears the database, disconnects
                                // and resets the remote client, resets first open to this start
                                // time and clears the instance id.
                                if (prefs.getPreferences().contains("measurement_enabled")) {
                                    measurementEnabled = prefs.getPreferences().getBoolean("measurement_enabled", true);
                                } else {
                                    measurementEnabled = null;
                                }
                                prefs.getPreferences().edit().clear().apply();
                                if (measurementEnabled != null) {
                                    prefs.checkOnWorkerThread();
                                    prefs.getPreferences().edit().putBoolean("measurement_enabled", measurementEnabled).apply();
                                }
                                service.getDatabase().reset();
                                service.remoteClient.disconnect();
                                service.remoteClient.reset();
                                firstOpenTime.set(startTime);
                                appInstanceId.set(null);
                            }
                        }
                        String currentAppId = service.getAppMetadata().gmpAppId();
                        prefs.checkOnWorkerThread();
                        // The current id is stored so the next startup can detect a change.
                        prefs.getPreferences().edit().putString("gmp_app_id", currentAppId).apply();
                    }
                    // Without analytics storage consent the stored instance id is cleared, so the
                    // event manager receives null.
                    if (!prefs.getConsentSettings().isGranted(analyticsType)) {
                        appInstanceId.set(null);
                    }
                    MeasurementService.ensureComponentActive(eventManager);
                    String instanceId = appInstanceId.get();
                    eventManager.appInstanceId.set(instanceId);
                    try {
                        // Loading the class is used only as a presence check. If Remote Config is
                        // absent, any stored rollout ids are logged and dropped.
                        utilsService.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        StringPreference rolloutIds = prefs.rolloutIds;
                        if (!TextUtils.isEmpty(rolloutIds.get())) {
                            MeasurementService.ensureActive(log);
                            log.warnLog.log("Remote config removed with active feature rollouts");
                            rolloutIds.set(null);
                        }
                    }
                    if (!TextUtils.isEmpty(service.getAppMetadata().gmpAppId())) {
                        boolean enabled = service.isEnabled();
                        SharedPreferences preferences = prefs.preferences;
                        // The deferred collection flag is written only when it has never been
                        // stored and the config does not defer collection. Its value is the
                        // inverse of isEnabled.
                        if ((preferences == null || !preferences.contains("deferred_analytics_collection")) && !config.isCollectionDeferred()) {
                            prefs.setDeferredCollection(!enabled);
                        }
                        if (enabled) {
                            MeasurementService.ensureComponentActive(eventManager);
                            eventManager.onCollectionEnabled();
                        }
                        LifecycleTracker lifecycle = service.lifecycle;
                        MeasurementService.ensureComponentActive(lifecycle);
                        lifecycle.sessionTimer.start();
                        service.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                        service.getServiceClient().sendDmaSettings(prefs.dmaSettings.read());
                    }
                }
                zzqp.zza();
                if (config.isFlagEnabled(null, MeasurementFlags.TRIGGER_URI_FETCH)) {
                    utils.checkOnWorkerThread();
                    if (utils.triggerUriSupport() == 1L) {
                        // The delay is the boot delay flag in seconds times 1000, plus a random 0
                        // to 4999 ms, minus the time since boot, floored at 500 ms. Example: a
                        // flag of 90, a random 2000 and 30000 ms since boot give 62000 ms, which
                        // is logged. A device booted long ago gets 500 ms and no log line.
                        long bootDelay = MeasurementFlags.BOOT_DELAY_SECONDS.get(null) * 1000L + new Random().nextInt(5000);
                        long delay = Math.max(500L, bootDelay - SystemClock.elapsedRealtime());
                        if (delay > 500L) {
                            MeasurementService.ensureActive(log);
                            verboseLog.logArg(delay, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                        }
                        MeasurementService.ensureComponentActive(eventManager);
                        eventManager.checkOnWorkerThread();
                        // The fetch task is created lazily and then rescheduled on later startups
                        // instead of being replaced.
                        if (eventManager.triggerFetchTask == null) {
                            eventManager.triggerFetchTask = new ScheduledTask(eventManager, eventService, 0);
                        }
                        eventManager.triggerFetchTask.schedule(delay);
                    }
                }
                // Set only after every step above has run without throwing.
                prefs.startupComplete.set(true);
                return;
            }
            case 27: {
                EngineBinder binder = (EngineBinder) this.payload;
                // The engine is started before the record lookup. A null property value removes
                // the property and any other value updates it, but only for an app id the engine
                // already knows; unknown ids are ignored. A null app id throws from checkNotNull.
                binder.engine.ensureStarted();
                PropertyUpdate update = (PropertyUpdate) this.target;
                Object value = update.property.getValue();
                MeasurementEngine engine = binder.engine;
                if (value == null) {
                    String appId = update.appId;
                    Preconditions.checkNotNull(appId);
                    AppRecord record = engine.findApp(appId);
                    if (record != null) {
                        engine.applyRemoval(update, record);
                    }
                } else {
                    String appId = update.appId;
                    Preconditions.checkNotNull(appId);
                    AppRecord record = engine.findApp(appId);
                    if (record != null) {
                        engine.applyUpdate(update, record);
                    }
                }
                return;
            }
            case 28: {
                EventManager eventManager = (EventManager) this.payload;
                LifecycleTracker lifecycle = ((MeasurementService) eventManager.service).lifecycle;
                MeasurementService.ensureComponentActive(lifecycle);
                MeasurementService lifecycleService = (MeasurementService) lifecycle.service;
                MeasurementPrefs prefs = lifecycleService.prefs;
                MeasurementService.ensureNotNull(prefs);
                Long sessionId = null;
                // A session id is returned only when analytics storage is granted, the session has
                // not expired at the current wall-clock time, and the stored id is non-zero. In
                // every other case the callback receives null.
                if (!prefs.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    MeasurementLog log = lifecycleService.logger;
                    MeasurementService.ensureActive(log);
                    log.noticeLog.log("Analytics storage consent denied; will not get session id");
                } else {
                    if (!prefs.isSessionExpired(System.currentTimeMillis())) {
                        LongPreference storedSession = prefs.sessionId;
                        if (storedSession.get() != 0) {
                            sessionId = storedSession.get();
                        }
                    }
                }
                MeasurementService managerService = (MeasurementService) eventManager.service;
                zzcu callback = (zzcu) this.target;
                if (sessionId != null) {
                    MeasurementUtils utils = managerService.utils;
                    MeasurementService.ensureNotNull(utils);
                    utils.returnLong(callback, sessionId);
                } else {
                    try {
                        callback.zzb(null);
                    } catch (RemoteException e) {
                        MeasurementLog log = managerService.logger;
                        MeasurementService.ensureActive(log);
                        log.errorLog.logArg(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            // Reached by kind 29 and by any kind without a case; the Boolean in target is passed
            // with true as the second argument.
            default:
                ((EventManager) this.payload).setMeasurementEnabled((Boolean) this.target, true);
                return;
        }
    }

    @Override
    public String toString() {
        // For a kind 11 worker it names the running runnable when target is set. Otherwise it maps
        // the state: 1 is IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING, and any other value prints "null".
        // Every other kind uses Object.toString.
        switch (this.kind) {
            case 11:
                Runnable runnable = (Runnable) this.target;
                if (runnable != null) {
                    return "SequentialExecutorWorker{running=" + runnable + "}";
                }
                int state = ((SerialExecutor) this.payload).state;
                return "SequentialExecutorWorker{state="
                        + (state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE")
                        + "}";
            default:
                return super.toString();
        }
    }

}
