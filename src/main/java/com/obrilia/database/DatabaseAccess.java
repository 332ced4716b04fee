package com.obrilia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database access.
 */
public class DatabaseAccess {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private Context context;

    public DatabaseAccess(Context context) {
        this.context = context;
    }

    /**
     * Must be called before any query, since getDatabase stays null until then; each call creates
     * a fresh helper. Opens run one at a time, so two first opens don't both create the tables.
     */
    public DatabaseAccess open() {
        helper = new DatabaseHelper(this.context);
        synchronized (DatabaseHelper.class) {
            this.setDatabase(helper.getWritableDatabase());
        }
        return this;
    }

    /**
     * Requires a prior open.
     */
    public void close() {
        getDatabase().close();
        helper.close();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    protected Context getContext() {
        return context;
    }

}
