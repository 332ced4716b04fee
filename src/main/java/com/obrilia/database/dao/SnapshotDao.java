/*
 * Stores and reads rows of the snapshots table as VideoMetadata objects, using the database opened
 * through the inherited open method. insert copies the item id, image path, video id, position and
 * title into a new row, and getSnapshot reads those columns back for one _id.
 */
package com.obrilia.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obrilia.database.DatabaseAccess;
import com.obrilia.model.VideoMetadata;

public class SnapshotDao extends DatabaseAccess {

    private static final String TAG = SnapshotDao.class.getSimpleName();

    public SnapshotDao(Context context) {
        super(context);
    }

    public void delete(long id) {
        getDatabase().delete("snapshots", "_id = " + id, null);
    }

    /**
     * Returns the new _id, or -1 on failure; the object's own id is not written, because the table
     * assigns it.
     */
    public long insert(VideoMetadata snapshot) {
        ContentValues values = new ContentValues();
        values.put("itemId", snapshot.getItemId());
        values.put("imageUrl", snapshot.getPath());
        values.put("videoId", snapshot.getVideoId());
        values.put("position", snapshot.getPosition());
        values.put("title", snapshot.getTitle());
        Log.d(TAG, "insert; snapshot = " + snapshot);
        return getDatabase().insert("snapshots", null, values);
    }

    public VideoMetadata getSnapshot(long id) {
        VideoMetadata snapshot = new VideoMetadata();
        String[] columns = new String[] { "_id", "itemId", "imageUrl", "videoId", "position", "title" };
        String[] selection = new String[] { Long.toString(id) };
        Cursor cursor = getDatabase().query("snapshots", columns, "_id = ?", selection, null, null, null, "1");
        // An unknown id yields null, so callers must check the result before use; the cursor
        // indices follow the columns array above.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            snapshot.setId(cursor.getLong(0));
            snapshot.setItemId(cursor.getLong(1));
            snapshot.setPath(cursor.getString(2));
            snapshot.setVideoId(cursor.getLong(3));
            snapshot.setPosition(cursor.getLong(4));
            snapshot.setTitle(cursor.getString(5));
            cursor.close();
        } else {
            cursor.close();
            snapshot = null;
        }
        return snapshot;
    }

}
