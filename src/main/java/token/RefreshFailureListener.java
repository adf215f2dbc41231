/*
 * Logs a failed refresh at WARNING on TokenRefresher's shared logger. The task's target is named
 * by string concatenation, which prints null when the target is null.
 */
package token;

import app.task.TaggedTask;
import com.google.android.gms.tasks.OnFailureListener;
import java.util.logging.Level;

/** Reports a failed token refresh for the app of the refreshing task. */
public final class RefreshFailureListener implements OnFailureListener {
    private final TaggedTask task;

    public RefreshFailureListener(TaggedTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception e) {
        TokenRefresher.LOGGER.log(Level.WARNING, "Token refresh failed for app " + this.task.target, e);
    }
}
