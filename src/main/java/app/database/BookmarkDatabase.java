/*
 * Reads and writes the browser's three tables through one DatabaseHelper. Bookmarks and history
 * share the Bookmark row shape and go through one insert and one list method, with the table named
 * by the caller. The home grid has its own methods that read HomeItem rows ordered by ORDINAL.
 * Every method uses the database field that open() sets, so open() must run first and close()
 * last.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.view.HomeItem;

/**
 * Bookmarks, history and the home grid, read and written through DatabaseHelper. open() must be
 * called before any other method and close() after the last one.
 */
public final class BookmarkDatabase {

    public final DatabaseHelper helper;
    /**
     * Null until open() runs; each call to open() replaces it.
     */
    public SQLiteDatabase database;

    public BookmarkDatabase(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    public void open(boolean writable) {
        // A read-only caller can ask for the readable database; writes need open(true).
        database = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public void close() {
        // The helper closes the database it opened; the field keeps pointing at that closed
        // database until open() is called again.
        helper.close();
    }

    /**
     * Records a visited page in HISTORY.
     */
    public void add(Bookmark bookmark) {
        insert("HISTORY", bookmark);
    }

    public void addBookmark(Bookmark bookmark) {
        insert("BOOKMARKS", bookmark);
    }

    private void insert(String table, Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("TITLE", bookmark.title);
        values.put("URL", bookmark.url);
        values.put("TIME", bookmark.time);
        // Nothing checks for an earlier row with the same URL, so adding a page twice gives two
        // rows.
        database.insert(table, null, values);
    }

    /**
     * The rows of BOOKMARKS or HISTORY, newest first.
     */
    public List<Bookmark> list(String table) {
        List<Bookmark> list = new ArrayList<>();
        // Sorting by TIME descending puts the newest row first; rows with the same time come back
        // in no set order.
        Cursor cursor = database.query(table, new String[]{"TITLE", "URL", "TIME"}, null, null, null, null, "TIME DESC");
        while (cursor.moveToNext()) {
            list.add(new Bookmark(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
        }
        cursor.close();
        return list;
    }

    public boolean existsInGrid(String url) {
        Cursor cursor = database.query("GRID", new String[]{"URL"}, "URL=?", new String[]{url}, null, null, null);
        // moveToFirst() is true as soon as one row matches, so duplicates count the same as one
        // row.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public List<HomeItem> listGrid() {
        List<HomeItem> list = new ArrayList<>();
        // Rows come back by ascending ORDINAL, the order RelayoutClickListener writes as 0, 1, 2
        // and onward.
        Cursor cursor = database.query("GRID", new String[]{"ORDINAL", "TITLE", "URL", "FILENAME"}, null, null, null, null, "ORDINAL");
        while (cursor.moveToNext()) {
            list.add(new HomeItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return list;
    }

    public boolean addGridItem(HomeItem item) {
        ContentValues values = new ContentValues();
        values.put("TITLE", item.title);
        values.put("URL", item.url);
        values.put("FILENAME", item.filename);
        values.put("ORDINAL", item.ordinal);
        // SQLite's insert returns -1 when the row could not be written, which this reports as
        // false.
        return database.insert("GRID", null, values) != -1;
    }
}
