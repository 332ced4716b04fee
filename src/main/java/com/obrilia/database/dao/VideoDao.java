/*
 * Maps rows of the videos table to VideoEntry objects and back, on the database opened through the
 * inherited open method. Lookups by _id, by videoId, by a file path found from a content URI, and
 * the list of videos waiting to sync all read the same 19 columns in the same order. Integer flags
 * decode as true only when stored as 1. Each update method changes a few columns of a row chosen
 * by _id, except updateAnalysed, which selects by videoId. markAddedToParse, updateParseSync,
 * markParseSynced and resetParseState set the sync flags, and getUnsyncedVideos reads their
 * combination.
 */
package com.obrilia.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obrilia.database.DatabaseAccess;
import com.obrilia.model.entity.VideoEntry;

import java.util.ArrayList;
import java.util.List;

public class VideoDao extends DatabaseAccess {

    private static final String TAG = VideoDao.class.getSimpleName();

    public VideoDao(Context context) {
        super(context);
    }

    /**
     * Deletes the row outright, whereas markRemoved keeps it and only sets the removed flag that
     * getUnsyncedVideos filters on.
     */
    public void delete(long id) {
        getDatabase().delete("videos", "_id = " + id, null);
    }

    public void markRemoved(long id) {
        ContentValues values = new ContentValues();
        values.put("removed", 1);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    /**
     * Booleans are stored as 1 or 0 to match the INTEGER columns. frames and framesVisible start
     * at 0 whatever the entry holds, and the entry's id is ignored because the table assigns _id.
     * Returns the new _id, or -1 on failure.
     */
    public long insert(VideoEntry video) {
        ContentValues values = new ContentValues();
        values.put("videoId", video.videoId);
        values.put("filename", video.filename);
        values.put("frames", 0);
        values.put("framesVisible", 0);
        values.put("title", video.title);
        values.put("duration", video.duration);
        values.put("notes", video.notes);
        values.put("analysed", video.analysed ? 1 : 0);
        values.put("date", video.date);
        values.put("error", video.error);
        values.put("favourite", video.favourite ? 1 : 0);
        values.put("analyseOrientation", video.analyseOrientation);
        values.put("parseSynced", video.parseSynced ? 1 : 0);
        values.put("parseAdded", video.parseAdded ? 1 : 0);
        values.put("parseId", video.parseId);
        values.put("privacy", video.privacy);
        values.put("parseSync", video.parseSync ? 1 : 0);
        values.put("removed", video.removed ? 1 : 0);
        Log.d(TAG, "insert; video = " + video);
        return getDatabase().insert("videos", null, values);
    }

    /**
     * Decodes the row inline in the same index order as readVideo, so a column change must be made
     * in both places and in every columns array; returns null for an unknown id.
     */
    public VideoEntry getVideo(long id) {
        VideoEntry video = new VideoEntry();
        String[] columns = new String[] { "_id", "videoId", "filename", "frames", "framesVisible", "title", "duration", "notes", "analysed", "date", "error", "favourite", "analyseOrientation", "parseSynced", "parseAdded", "parseId", "privacy", "parseSync", "removed" };
        String[] selection = new String[] { Long.toString(id) };
        Cursor cursor = getDatabase().query("videos", columns, "_id = ?", selection, null, null, null, "1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            video.id = cursor.getLong(0);
            video.videoId = cursor.getLong(1);
            video.filename = cursor.getString(2);
            video.frames = cursor.getInt(3);
            video.framesVisible = cursor.getInt(4);
            video.title = cursor.getString(5);
            video.duration = cursor.getLong(6);
            video.notes = cursor.getString(7);
            video.analysed = cursor.getInt(8) == 1;
            video.date = cursor.getLong(9);
            video.error = cursor.getInt(10);
            video.favourite = cursor.getInt(11) == 1;
            video.analyseOrientation = cursor.getInt(12);
            video.parseSynced = cursor.getInt(13) == 1;
            video.parseAdded = cursor.getInt(14) == 1;
            video.parseId = cursor.getString(15);
            video.privacy = cursor.getInt(16);
            video.parseSync = cursor.getInt(17) == 1;
            video.removed = cursor.getInt(18) == 1;
            cursor.close();
        } else {
            cursor.close();
            video = null;
        }
        return video;
    }

    /**
     * Resolves the URI through the content resolver to a file path in the DATA column, then looks
     * for a video whose filename equals that path. Returns null when the URI yields no row or no
     * path, or when no video has that filename.
     */
    public VideoEntry getVideoByUri(String uri) {
        VideoEntry video = null;
        String[] dataLocation = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContext().getContentResolver().query(Uri.parse(uri), dataLocation, null, null, null);
        // A provider that does not supply the DATA column gives no path, so no video matches.
        if (cursor != null && cursor.getCount() != 0 && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
            // The column's presence was already checked above, so this call does not throw here.
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first provider row is read, and that cursor is closed before the database
            // is queried.
            cursor.moveToFirst();
            String path = cursor.getString(index);
            cursor.close();
            String[] columns = new String[] { "_id", "videoId", "filename", "frames", "framesVisible", "title", "duration", "notes", "analysed", "date", "error", "favourite", "analyseOrientation", "parseSynced", "parseAdded", "parseId", "privacy", "parseSync", "removed" };
            String[] selection = new String[] { path };
            // filename must equal the resolved path exactly, so a file stored under a different
            // path string is not found.
            Cursor cursor2 = getDatabase().query("videos", columns, "filename = ?", selection, null, null, null, "1");
            if (cursor2.getCount() > 0) {
                cursor2.moveToFirst();
                video = readVideo(cursor2);
                cursor2.close();
            } else {
                cursor2.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return video;
    }

    public VideoEntry getVideoByVideoId(long videoId) {
        VideoEntry video = null;
        String[] columns = new String[] { "_id", "videoId", "filename", "frames", "framesVisible", "title", "duration", "notes", "analysed", "date", "error", "favourite", "analyseOrientation", "parseSynced", "parseAdded", "parseId", "privacy", "parseSync", "removed" };
        String[] selection = new String[] { Long.toString(videoId) };
        // If several rows share the videoId, the limit of 1 returns just one of them, with no
        // ordering to decide which.
        Cursor cursor = getDatabase().query("videos", columns, "videoId = ?", selection, null, null, null, "1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            video = readVideo(cursor);
            cursor.close();
        } else {
            cursor.close();
        }
        return video;
    }

    /**
     * Expects a cursor already positioned on a row whose columns follow the 19-name order used by
     * every query here; it neither moves nor closes the cursor, which the caller owns.
     */
    private VideoEntry readVideo(Cursor cursor) {
        VideoEntry video = new VideoEntry();
        video.id = cursor.getLong(0);
        video.videoId = cursor.getLong(1);
        video.filename = cursor.getString(2);
        video.frames = cursor.getInt(3);
        video.framesVisible = cursor.getInt(4);
        video.title = cursor.getString(5);
        video.duration = cursor.getLong(6);
        video.notes = cursor.getString(7);
        video.analysed = cursor.getInt(8) == 1;
        video.date = cursor.getLong(9);
        video.error = cursor.getInt(10);
        video.favourite = cursor.getInt(11) == 1;
        video.analyseOrientation = cursor.getInt(12);
        video.parseSynced = cursor.getInt(13) == 1;
        video.parseAdded = cursor.getInt(14) == 1;
        video.parseId = cursor.getString(15);
        video.privacy = cursor.getInt(16);
        video.parseSync = cursor.getInt(17) == 1;
        video.removed = cursor.getInt(18) == 1;
        return video;
    }

    public void updateNotes(long id, String notes) {
        ContentValues values = new ContentValues();
        values.put("notes", notes);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    public void updateTitle(long id, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    /**
     * Selects by videoId rather than _id, so every row sharing that videoId is updated.
     */
    public void updateAnalysed(long videoId, boolean analysed) {
        ContentValues values = new ContentValues();
        values.put("analysed", analysed ? 1 : 0);
        getDatabase().update("videos", values, "videoId = " + videoId, null);
    }

    public void updateFavourite(long id, boolean favourite) {
        ContentValues values = new ContentValues();
        values.put("favourite", favourite ? 1 : 0);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    /**
     * Records the remote id and sets parseAdded while clearing parseSynced, so a row that has
     * parseSync 1 is picked up again by getUnsyncedVideos.
     */
    public void markAddedToParse(long id, String parseId) {
        ContentValues values = new ContentValues();
        values.put("parseAdded", 1);
        values.put("parseSynced", 0);
        values.put("parseId", parseId);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    /**
     * Sets all three flags to 1, which takes the row out of getUnsyncedVideos because parseSynced
     * is no longer 0.
     */
    public void markParseSynced(long id) {
        ContentValues values = new ContentValues();
        values.put("parseAdded", 1);
        values.put("parseSync", 1);
        values.put("parseSynced", 1);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    public void updateParseSync(long id, boolean parseSync) {
        ContentValues values = new ContentValues();
        values.put("parseSync", parseSync ? 1 : 0);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    public void updatePrivacy(long id, int privacy) {
        ContentValues values = new ContentValues();
        values.put("privacy", privacy);
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    /**
     * Returns the row to its not-added state, with all three flags 0 and parseId blanked; with
     * parseSync 0 it is also left out of getUnsyncedVideos.
     */
    public void resetParseState(long id) {
        ContentValues values = new ContentValues();
        values.put("parseSynced", 0);
        values.put("parseSync", 0);
        values.put("parseAdded", 0);
        values.put("parseId", "");
        getDatabase().update("videos", values, "_id = " + id, null);
    }

    /**
     * Selects rows that are not removed and have parseSync 1 and parseSynced 0, newest date first.
     * The SELECT list keeps readVideo's column order. Returns an empty list, never null, when no
     * row matches.
     */
    public List<VideoEntry> getUnsyncedVideos() {
        List<VideoEntry> videos = new ArrayList<>();
        String sql = "SELECT _id, videoId, filename, frames, framesVisible, title, duration, notes, analysed, date, error, favourite, " +
                "analyseOrientation, parseSynced, parseAdded, parseId, privacy, parseSync, removed FROM videos WHERE removed = 0 AND parseSync = 1 AND parseSynced = 0 ORDER BY date DESC";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                videos.add(readVideo(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }

    /**
     * Opens a fresh DAO, reads one video and closes it again, so it needs no prior open call;
     * returns null for an unknown id.
     */
    public static VideoEntry loadVideo(Context context, long id) {
        VideoDao dao = new VideoDao(context);
        dao.open();

        VideoEntry video = dao.getVideo(id);

        dao.close();
        return video;
    }

}
