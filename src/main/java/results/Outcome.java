package results;

/** The outcome of a finished operation, handed to a SignalHandler. */
public interface Outcome {
}
