/*
 * A thread without a looper has a null myLooper, which never equals the main looper, so the check
 * reports false.
 */
package threads;

import android.os.Looper;

/** Tells which thread the caller is on. */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
