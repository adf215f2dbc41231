/*
 * Opens the private measurement database and creates its tables: apps, and user_properties keyed
 * by app and property name.
 */
package measurement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The measurement database: the known apps and their user properties. */
public final class ClientStorage extends Component {
    /**
     * Null until attach runs.
     */
    public SQLiteDatabase db;

    public ClientStorage(MeasurementService service) {
        super(service);
    }

    /** Opens the database, creating its tables when they are missing. */
    public void attach() {
        this.db = ((MeasurementService) this.service).context.openOrCreateDatabase("measurement.db", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets attach run again without touching existing data.
        this.db.execSQL("CREATE TABLE IF NOT EXISTS apps (app_id TEXT PRIMARY KEY)");
        // The value column has no declared type, so each value keeps its own storage class; the
        // composite key lets INSERT OR REPLACE overwrite a property.
        this.db.execSQL("CREATE TABLE IF NOT EXISTS user_properties (app_id TEXT NOT NULL, name TEXT NOT NULL, value, PRIMARY KEY (app_id, name))");
    }

    /** Empties the database. */
    public void reset() {
        this.db.delete("user_properties", null, null);
        this.db.delete("apps", null, null);
    }
}
