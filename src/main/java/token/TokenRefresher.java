/*
 * Holds only the logger that RefreshFailureListener writes to.
 */
package token;

import java.util.logging.Logger;

/** Refreshes the tokens of signed-in users; TaggedTask kind 10 does the work. */
public final class TokenRefresher {
    public static final Logger LOGGER = Logger.getLogger("TokenRefresher");
}
