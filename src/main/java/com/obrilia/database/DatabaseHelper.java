/*
 * Defines the on-disk SQLite schema for the videos, bookmarks and snapshots tables that the DAO
 * classes read and write. A fresh install gets every column from onCreate. An existing database
 * instead runs onUpgrade, which tries to add each later column and tolerates the ones already
 * present, so any older version reaches the same column set.
 */
package com.obrilia.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context) {
        // The database is named ObriLiaDatabase at version 10; raising the version number is what
        // triggers onUpgrade on devices that already hold the database.
        super(context, "ObriLiaDatabase", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE videos (_id INTEGER primary key autoincrement, " +
                "videoId INTEGER, filename TEXT, frames INTEGER, framesVisible INTEGER, title TEXT, duration INTEGER, " +
                "notes TEXT, analysed INTEGER, date INTEGER, error INTEGER, favourite INTEGER, " +
                "analyseOrientation INTEGER, parseSynced INTEGER, parseAdded INTEGER, parseId TEXT, privacy INTEGER, parseSync INTEGER, removed INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER primary key autoincrement, " +
                "videoId INTEGER, position INTEGER, name TEXT, color INTEGER, notes TEXT);");
        db.execSQL("CREATE TABLE snapshots (_id INTEGER primary key autoincrement, " +
                "itemId INTEGER, imageUrl TEXT, videoId INTEGER, position INTEGER, title TEXT, date INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion and attempts every ALTER each time, so one list works
        // from any earlier version; a new column must be appended here as well as to onCreate.
        addColumn(db, "videos", "favourite", "INTEGER DEFAULT 0");
        addColumn(db, "videos", "analyseOrientation", "INTEGER DEFAULT 0");
        addColumn(db, "videos", "parseSync", "INTEGER DEFAULT 0");
        addColumn(db, "videos", "parseSynced", "INTEGER DEFAULT 0");
        addColumn(db, "videos", "parseAdded", "INTEGER DEFAULT 0");
        addColumn(db, "videos", "parseId", "TEXT");
        addColumn(db, "videos", "privacy", "INTEGER DEFAULT 1");
        addColumn(db, "videos", "removed", "INTEGER DEFAULT 0");
        addColumn(db, "bookmarks", "notes", "TEXT");
    }

    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        try {
            // Any SQLException here, not only a duplicate column, is logged and swallowed, so the
            // upgrade goes on with the next column.
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", table, column, type));
        } catch (SQLException e) {
            Log.i(TAG, column + " already exists");
        }
    }
}
