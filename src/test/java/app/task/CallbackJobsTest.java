/*
 * Checks that TaggedTask hands its payload to the right callback for each kind. Every callback
 * writes into one AtomicReference, so assertSame proves the exact object arrived. The shared
 * SignalHandler records from both of its methods, and kinds 2 and 3 are told apart only by what
 * got stored. Tasks are built with explicit kinds, through constructor overloads, or by setting
 * target and payload on an empty task before run.
 */
package app.task;

import static org.junit.Assert.assertSame;

import account.VerificationCallbacks;
import android.graphics.Typeface;
import auth.AuthChangeListener;
import auth.AuthListener;
import com.dexterous.flutterlocalnotifications.FontRequest;
import com.google.firebase.auth.FirebaseAuth;
import functions.ValueConsumer;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AppException;
import platform.AppInstance;
import results.Outcome;
import runtime.Signal;
import runtime.SignalHandler;

/** Kinds 0-3 and 7-9: the tasks that hand their payload to a callback. */
@RunWith(RobolectricTestRunner.class)
public class CallbackJobsTest {
    private final AtomicReference<Object> received = new AtomicReference<>();

    private final SignalHandler handler = new SignalHandler() {
        @Override
        public void handle(Signal signal) {
            received.set(signal);
        }

        @Override
        public void handleResult(Outcome outcome) {
            received.set(outcome);
        }
    };

    @Test
    public void typefaceReachesTheRequestsCallback() {
        FontRequest request = new FontRequest();
        request.callback = this.received::set;
        // The font request is the target and the typeface the payload.
        new TaggedTask(0, request, Typeface.DEFAULT).run();
        assertSame(Typeface.DEFAULT, this.received.get());
    }

    @Test
    public void typefaceWithoutCallbackIsDropped() {
        // Passes if run returns normally: with no callback, the typeface is dropped without an
        // exception.
        new TaggedTask(0, new FontRequest(), Typeface.DEFAULT).run();
    }

    @Test
    public void valueReachesTheConsumer() {
        new TaggedTask(1, (ValueConsumer) this.received::set, "value").run();
        assertSame("value", this.received.get());
    }

    @Test
    public void signalReachesTheHandler() {
        Signal signal = new Signal() { };
        // The argument order differs from kind 3: here the signal comes first and the handler
        // second.
        new TaggedTask(2, signal, this.handler).run();
        assertSame(signal, this.received.get());
    }

    @Test
    public void outcomeReachesTheHandler() {
        Outcome outcome = new Outcome() { };
        new TaggedTask(3, this.handler, outcome).run();
        assertSame(outcome, this.received.get());
    }

    @Test
    public void authListenersAreToldTheInstance() {
        FirebaseAuth auth = FirebaseAuth.getInstance(AppInstance.get("callbacks"));
        new TaggedTask(auth, (AuthListener) this.received::set).run();
        assertSame(auth, this.received.get());
        // Cleared so that the next assertion proves the second listener fired, not a leftover from
        // the first.
        this.received.set(null);
        new TaggedTask(auth, (AuthChangeListener) this.received::set).run();
        assertSame(auth, this.received.get());
    }

    @Test
    public void verificationFailureIsReported() {
        // Built empty, then given its target and payload directly, so run acts on the two fields
        // assigned here.
        TaggedTask task = new TaggedTask();
        AppException failure = new AppException("failed");
        task.target = (VerificationCallbacks) this.received::set;
        task.payload = failure;
        task.run();
        assertSame(failure, this.received.get());
    }
}
