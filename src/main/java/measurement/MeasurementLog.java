/*
 * One LogChannel per android.util.Log priority, as public fields that callers write to directly;
 * noticeLog and infoLog share the INFO priority.
 */
package measurement;

import android.util.Log;

/** The measurement log, one channel a level. */
public final class MeasurementLog extends Component {
    public final LogChannel errorLog = new LogChannel(Log.ERROR);
    public final LogChannel warnLog = new LogChannel(Log.WARN);
    public final LogChannel noticeLog = new LogChannel(Log.INFO);
    public final LogChannel infoLog = new LogChannel(Log.INFO);
    public final LogChannel debugLog = new LogChannel(Log.DEBUG);
    public final LogChannel verboseLog = new LogChannel(Log.VERBOSE);

    MeasurementLog(ComponentProvider service) {
        super(service);
        // Set here rather than in onInitialize, so ensureInitialized passes from construction on.
        this.initialized = true;
    }
}
