/*
 * Reads and writes app user properties in the service's database and keeps each AppRecord's map in
 * step with the rows it changes. ensureStarted throws until the service has started.
 */
package measurement;

import android.database.Cursor;

/** Keeps the known apps and their user properties in the service's database. */
public final class MeasurementEngine {
    public final MeasurementService service;

    public MeasurementEngine(MeasurementService service) {
        this.service = service;
    }

    public void ensureStarted() {
        if (!this.service.started) {
            throw new IllegalStateException("Measurement service not started");
        }
    }

    /** The app with its user properties, or null for an unknown app id. */
    public AppRecord findApp(String appId) {
        // The LEFT JOIN gives an app with no properties one row with a NULL name, so it still
        // yields an empty record; an app missing from apps yields no row and null.
        try (Cursor cursor = this.service.getDatabase().db.rawQuery(
                "SELECT name, value FROM apps LEFT JOIN user_properties USING (app_id) WHERE app_id = ?", new String[] {appId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AppRecord record = new AppRecord(appId);
            do {
                if (!cursor.isNull(0)) {
                    int type = cursor.getType(1);
                    // INTEGER values read as Long, FLOAT as Double and everything else as String,
                    // with NULL as null; rows ("level", 7) and ("score", 2.5) give Long 7 and
                    // Double 2.5.
                    record.properties.put(cursor.getString(0), type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(1)
                            : type == Cursor.FIELD_TYPE_FLOAT ? (Object) cursor.getDouble(1) : cursor.getString(1));
                }
            } while (cursor.moveToNext());
            return record;
        }
    }

    public void applyUpdate(PropertyUpdate update, AppRecord record) {
        // The key (app_id, name) makes this replace any existing value of the same property.
        this.service.getDatabase().db.execSQL("INSERT OR REPLACE INTO user_properties (app_id, name, value) VALUES (?, ?, ?)",
                new Object[] {record.appId, update.property.getKey(), update.property.getValue()});
        // The map changes only after the database call returns, so a write that throws leaves it
        // untouched.
        record.properties.put(update.property.getKey(), update.property.getValue());
    }

    public void applyRemoval(PropertyUpdate update, AppRecord record) {
        this.service.getDatabase().db.delete("user_properties", "app_id = ? AND name = ?", new String[] {record.appId, update.property.getKey()});
        record.properties.remove(update.property.getKey());
    }
}
