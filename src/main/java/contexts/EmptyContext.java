/*
 * A single-constant enum that serves as the one shared empty context.
 */
package contexts;

/** The context that holds nothing. */
public enum EmptyContext {
    INSTANCE
}
