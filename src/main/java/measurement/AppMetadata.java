/*
 * Caches this app's package name and GMP app id, read once at start-up from the service's Context
 * and manifest config. It also keeps the origin and launch options id given at construction.
 */
package measurement;

/** This app's identity: its package name and GMP app id. */
public final class AppMetadata extends Component {
    /** Where the start-up came from. */
    public final String origin;
    /** The id of the launch options; zero without them. */
    public final long launchOptionsId;
    /**
     * Null until onInitialize runs.
     */
    private String packageName;
    private String gmpAppId;

    public AppMetadata(MeasurementService service, String origin, long launchOptionsId) {
        super(service);
        this.origin = origin;
        this.launchOptionsId = launchOptionsId;
    }

    @Override
    public void onInitialize() {
        // The provider is cast to MeasurementService, so any other ComponentProvider fails here
        // with ClassCastException.
        MeasurementService service = (MeasurementService) this.service;
        this.packageName = service.context.getPackageName();
        // Null when the manifest sets no google_app_id.
        this.gmpAppId = service.config.gmpAppId();
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String gmpAppId() {
        return this.gmpAppId;
    }
}
