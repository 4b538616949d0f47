package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The browser's database: bookmarks and history rows (TITLE, URL, TIME) and the home grid
 * (TITLE, URL, FILENAME, ORDINAL).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "browser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE BOOKMARKS (TITLE TEXT, URL TEXT, TIME INTEGER)");
        db.execSQL("CREATE TABLE HISTORY (TITLE TEXT, URL TEXT, TIME INTEGER)");
        db.execSQL("CREATE TABLE GRID (TITLE TEXT, URL TEXT, FILENAME TEXT, ORDINAL INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
