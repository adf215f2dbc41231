/*
 * Records each request in sent, in order, and sets connected on any request. disconnect only
 * clears the flag and reset only empties the list, so both must be called when both effects are
 * wanted. The app instance id comes straight from the stored preference and is null when none is
 * stored.
 */
package measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The client of the remote measurement service. No such service runs here: the client keeps what
 * it is sent and answers from the preferences.
 */
public final class RemoteServiceClient extends Component {
    public final List<Object> sent = new ArrayList<>();
    public boolean connected;

    public RemoteServiceClient(MeasurementService service) {
        super(service);
    }

    public void requestAppInstanceId(AtomicReference<String> result) {
        this.connected = true;
        result.set(((MeasurementService) this.service).prefs.appInstanceId.get());
    }

    public void sendDmaSettings(DmaConsent settings) {
        send(settings);
    }

    public void fetchTriggerUris() {
        send("trigger_uris");
    }

    private void send(Object request) {
        this.connected = true;
        this.sent.add(request);
    }

    public void disconnect() {
        this.connected = false;
    }

    /** Forgets what was sent. */
    public void reset() {
        this.sent.clear();
    }
}
