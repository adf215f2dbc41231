/*
 * Callback handed the FirebaseAuth instance whose user or token changed.
 */
package auth;

import com.google.firebase.auth.FirebaseAuth;

/** Told when the user or the token of an auth instance changes. */
public interface AuthChangeListener {
    void onAuthChanged(FirebaseAuth auth);
}
