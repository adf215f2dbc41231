// Stand-in for the sign-in service's auth instance (the sign-in library is not served). There is no
// sign-in server here, so every token refresh fails.
package com.google.firebase.auth;

import account.AccountUser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import platform.AppException;
import platform.AppInstance;

public final class FirebaseAuth {
    private static final Map<AppInstance, FirebaseAuth> INSTANCES = new HashMap<>();

    /** The signed-in user, or null. */
    public AccountUser f;

    public static synchronized FirebaseAuth getInstance(AppInstance app) {
        return INSTANCES.computeIfAbsent(app, a -> new FirebaseAuth());
    }

    /** Starts a token refresh for the user. */
    public Task i(AccountUser user, boolean forceRefresh) {
        return Tasks.forException(new AppException("No sign-in server to refresh the token of " + user.uid));
    }
}
