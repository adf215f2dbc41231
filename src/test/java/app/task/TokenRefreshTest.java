/*
 * Tests of a TokenRefresher task that refreshes the signed-in user's token for an app given by
 * name. TokenRefresher.LOGGER records are collected through a filter that is set before each test
 * and removed after it. A user set on the app's FirebaseAuth leads to a start record and then a
 * failure record. No user leads to no records, and an empty name is refused when the task is
 * built.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountUser;
import android.os.Looper;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AppInstance;
import token.TokenRefresher;

/** Kind 10: a token refresh for the signed-in user of an app. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private final List<LogRecord> records = new ArrayList<>();
    @Before
    public void setUp() {
        // The filter returns what add returns, which is true, so records are still logged normally
        // while each one is kept in order.
        TokenRefresher.LOGGER.setFilter(this.records::add);
    }

    @After
    public void tearDown() {
        // A null filter removes it, so later tests do not keep adding to this list.
        TokenRefresher.LOGGER.setFilter(null);
    }

    @Test
    public void failedRefreshIsReported() {
        // FirebaseAuth instances are kept per AppInstance in a static map, so a user set here
        // stays for any later use of the same name.
        FirebaseAuth.getInstance(AppInstance.get("signed-in")).f = new AccountUser("user");
        new TaggedTask(new TokenRefresher(), "signed-in").run();
        // Idling the main looper lets the refresh's completion run before the records are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Token refreshing started", this.records.get(0).getMessage());
        assertEquals("Token refresh failed for app signed-in", this.records.get(1).getMessage());
        // The failure record carries the refresh's exception, and the test expects its message to
        // name the user.
        assertTrue(this.records.get(1).getThrown().getMessage().contains("user"));
    }

    @Test
    public void nothingStartsWithoutAUser() {
        new TaggedTask(new TokenRefresher(), "signed-out").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.records.isEmpty());
    }

    @Test
    public void emptyAppNameIsRejected() {
        // The constructor itself throws, so no refresh is ever started.
        assertThrows(IllegalArgumentException.class, () -> new TaggedTask(new TokenRefresher(), ""));
    }
}
