/*
 * Callback that receives the AppException when a verification fails.
 */
package account;

import platform.AppException;

/** Told the result of a verification. */
public interface VerificationCallbacks {
    void onVerificationFailed(AppException exception);
}
