/*
 * Stand-in for the event store (SQLiteEventStore): a real SQLite database with the events and
 * transport_contexts tables, its wall clock and its settings.
 */
package store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import clock.TimeSource;

public final class EventStore {

    public static final class Config {
        public final long maxAge;

        public Config(long maxAge) {
            this.maxAge = maxAge;
        }
    }

    public final TimeSource wallClock;
    public final Config config;
    public final SQLiteDatabase database;

    public EventStore(SQLiteDatabase database, TimeSource wallClock, Config config) {
        this.database = database;
        this.wallClock = wallClock;
        this.config = config;
        // The real store's schema manager builds these tables with more columns, while this stub
        // creates two minimal tables itself.
        database.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts (_id INTEGER PRIMARY KEY,"
                + " backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY,"
                + " context_id INTEGER NOT NULL, timestamp_ms INTEGER NOT NULL)");
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public static Object readRows(Cursor cursor, RowFunction function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
