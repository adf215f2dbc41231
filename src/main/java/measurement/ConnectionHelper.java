/*
 * A measurement component that holds no state beyond its service.
 */
package measurement;

/** The service's part for its network connections. */
public final class ConnectionHelper extends Component {
    public ConnectionHelper(MeasurementService service) {
        super(service);
    }
}
