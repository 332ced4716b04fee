/*
 * Reads and writes rows of the bookmarks table on the database opened through the inherited open
 * method, mapping each row to a VideoSummary. A lookup by row id returns one object or null. A
 * lookup by video returns every bookmark of that video, or null when it has none. Each update
 * method changes a single column of one row keyed by _id.
 */
package com.obrilia.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obrilia.database.DatabaseAccess;
import com.obrilia.model.VideoSummary;

import java.util.ArrayList;

/**
 * Stores bookmarks as VideoSummary: parentId is videoId, timestamp is position. Call open first.
 */
public class BookmarkDao extends DatabaseAccess {

    private static final String TAG = BookmarkDao.class.getSimpleName();

    public BookmarkDao(Context context) {
        super(context);
    }

    public void delete(long id) {
        getDatabase().delete("bookmarks", "_id = " + id, null);
    }

    /**
     * Returns the new row's _id from SQLiteDatabase.insert, or -1 if the insert fails; the
     * bookmark's itemId is not written, because the table assigns _id itself.
     */
    public long insert(VideoSummary bookmark) {
        ContentValues values = new ContentValues();
        values.put("videoId", bookmark.parentId);
        values.put("position", bookmark.timestamp);
        values.put("color", bookmark.color);
        values.put("name", bookmark.name);
        values.put("notes", bookmark.notes);
        Log.d(TAG, "insert; bookmark = " + bookmark);
        return getDatabase().insert("bookmarks", null, values);
    }

    public VideoSummary getBookmark(long id)  {
        VideoSummary bookmark = new VideoSummary();
        // The cursor indices below follow this column order, so both must change together.
        String[] columns = new String[] { "_id", "videoId", "position", "name", "color", "notes" };
        String[] selection = new String[] { Long.toString(id) };
        Cursor cursor = getDatabase().query("bookmarks", columns, "_id = ?", selection, null, null, null, "1");
        // A missing id closes the cursor and yields null rather than an empty VideoSummary, so
        // callers must check for null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            bookmark.itemId = cursor.getLong(0);
            bookmark.parentId = cursor.getLong(1);
            bookmark.timestamp = cursor.getLong(2);
            bookmark.name = cursor.getString(3);
            bookmark.color = cursor.getInt(4);
            bookmark.notes = cursor.getString(5);
            cursor.close();
        } else {
            cursor.close();
            bookmark = null;
        }
        return bookmark;
    }

    public void updateName(long bookmarkId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getDatabase().update("bookmarks", values, "_id = " + bookmarkId, null);
    }

    public void updateNotes(long bookmarkId, String notes) {
        ContentValues values = new ContentValues();
        values.put("notes", notes);
        getDatabase().update("bookmarks", values, "_id = " + bookmarkId, null);
    }

    public ArrayList<VideoSummary> getBookmarksByVideo(long videoId) {
        ArrayList<VideoSummary> bookmarks = new ArrayList<>();
        String[] columns = new String[] { "_id", "videoId", "position", "name", "color", "notes" };
        String[] selection = new String[] { Long.toString(videoId) };
        Cursor cursor = getDatabase().query("bookmarks", columns, "videoId = ?", selection, null, null, null);
        // A video with no bookmarks gives null, not an empty list; for example, a video with two
        // bookmarks yields a list of two, while one with none yields null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // No ORDER BY is given, so rows come in the order the query returns them, not sorted
            // by position.
            while (!cursor.isAfterLast()) {
                VideoSummary bookmark = new VideoSummary();
                bookmark.itemId = cursor.getLong(0);
                bookmark.parentId = cursor.getLong(1);
                bookmark.timestamp = cursor.getLong(2);
                bookmark.name = cursor.getString(3);
                bookmark.color = cursor.getInt(4);
                bookmark.notes = cursor.getString(5);
                bookmarks.add(bookmark);
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
        return bookmarks;
    }

}
