package runtime;

/** A signal that a SignalHandler is handed. */
public interface Signal {
}
