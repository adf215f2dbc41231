/*
 * Callback handed the FirebaseAuth instance whose signed-in state changed.
 */
package auth;

import com.google.firebase.auth.FirebaseAuth;

/** Told when the signed-in state of an auth instance changes. */
public interface AuthListener {
    void onAuthChanged(FirebaseAuth auth);
}
