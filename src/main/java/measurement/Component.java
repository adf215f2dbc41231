/*
 * Base for the parts of the measurement service. Each part keeps its provider and an initialized
 * flag, counts itself toward start-up through register, and has onInitialize called once.
 */
package measurement;

/** A part of the measurement service. */
public abstract class Component {
    /**
     * Declared as ComponentProvider, yet the methods here and in the subclasses cast it to
     * MeasurementService.
     */
    public final ComponentProvider service;
    /** Set once the start-up, or the constructor of a part that is ready at once, has run. */
    public boolean initialized;

    protected Component(ComponentProvider service) {
        this.service = service;
    }

    /** Counts this part among those that the start-up must initialize. */
    public void register() {
        ((MeasurementService) this.service).expectedComponents++;
    }

    /** Called once by the start-up. */
    public void onInitialize() {
    }

    /** Throws IllegalStateException off the service's worker thread. */
    public void checkOnWorkerThread() {
        ((MeasurementService) this.service).scheduler.checkOnWorkerThread();
    }
}
