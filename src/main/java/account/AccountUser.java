/*
 * Holds the uid of a signed-in user as an immutable value.
 */
package account;

/** A signed-in user. */
public final class AccountUser {
    public final String uid;

    public AccountUser(String uid) {
        this.uid = uid;
    }
}
