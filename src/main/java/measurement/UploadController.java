/*
 * Tracks the next client upload as an absolute wall-clock time, and reports eligibility from the
 * service's canUpload check.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzin;

/** Decides whether this app uploads its data itself, and when. */
public final class UploadController extends Component {
    /** When the next upload is due; zero while none is scheduled. */
    public long uploadDueAt;

    public UploadController(MeasurementService service) {
        super(service);
    }

    /** There is no measurement service to upload for the app, so it may whenever uploading is possible. */
    public zzin uploadEligibility() {
        return ((MeasurementService) this.service).canUpload() ? zzin.CLIENT_UPLOAD_ELIGIBLE : zzin.NOT_ELIGIBLE;
    }

    public void scheduleUpload(Long delayMillis) {
        // A delay of 5000 at time 1,000 gives 6,000; a delay of 0 makes the upload due at once. A
        // null delay throws on unboxing.
        this.uploadDueAt = System.currentTimeMillis() + delayMillis;
        ((MeasurementService) this.service).logger.verboseLog.logArg(delayMillis, "Upload scheduled. Delay in millis");
    }
}
