/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package platform;

/** A failure reported by the platform's services. */
public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
