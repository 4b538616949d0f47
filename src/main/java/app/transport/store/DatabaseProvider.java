package app.transport.store;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives the event store's database.
 */
public interface DatabaseProvider {

    SQLiteDatabase getDatabase();
}
