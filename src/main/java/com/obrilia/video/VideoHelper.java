/*
 * Registers a recorded video with MediaStore and the app's own video table, and saves MediaStore's
 * mini thumbnails as PNG files. addVideo inserts a MediaStore row only when no capture uri is
 * given, then reads the row back through queryVideo with PROJECTION. It stores a VideoEntry
 * through VideoDao, logs to Flurry, asks the media scanner to scan the uri, writes the thumbnail
 * and broadcasts a list update. VideoScanTask reuses PROJECTION and generateThumbnail, so the
 * column order and thumbnail naming are shared between both.
 */
package com.obrilia.video;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class VideoHelper {

    static final String TAG = VideoHelper.class.getSimpleName();
    /**
     * The column order fixes the cursor indexes read here and in VideoScanTask: 0 id, 1 title, 2
     * duration, 3 file path, 4 description, 5 date taken.
     */
    static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DESCRIPTION,
            MediaStore.Video.Media.DATE_TAKEN};


    /**
     * Writes a PNG thumbnail named after the MediaStore id (id 42 gives "42.png"). An existing
     * file is never regenerated, and write errors are only printed, not thrown. No file is left
     * when no thumbnail can be had or written, so a later call tries again.
     */
    static void generateThumbnail(Context context, long id) {
        File thumbnailFile = new File(CoachApplication.getDirectories().thumbnailsDir.getAbsolutePath(), String.valueOf(id + ".png"));
        if (!thumbnailFile.exists()) {
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (bitmap == null) {
                return;
            }
            try {
                FileOutputStream out = new FileOutputStream(thumbnailFile);
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                if (!written) {
                    thumbnailFile.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a non-null captureUri no MediaStore row is inserted and that uri is read directly;
     * either way the uri must lead to a row with data, or the method logs, reports a Flurry error
     * and returns null without touching VideoDao.
     */
    public static VideoEntry addVideo(Context context, File file, Uri captureUri, String videoName, String description, long duration, boolean isNew, int version) {

        // log tracking with flurry
        Map<String, String> params = new HashMap<String, String>();

        Uri videoUri = captureUri;
        if (videoUri == null) {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE, videoName);
            values.put(MediaStore.Video.Media.DESCRIPTION, description);

            values.put(MediaStore.Video.Media.DURATION, duration);
            // Date added and date taken both get the same System.currentTimeMillis value, and DATA
            // holds the file's absolute path.
            long dateTaken = System.currentTimeMillis();
            values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken);
            values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());

            // Determine Uri of video to save.
            String state = Environment.getExternalStorageState();
            // External storage is used only when it is mounted; otherwise the row goes to the
            // internal store. A null result from insert leads queryVideo into the failure branch.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                videoUri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                params.put("Uri", "External");
            } else {
                videoUri = context.getContentResolver().insert(
                        MediaStore.Video.Media.INTERNAL_CONTENT_URI, values);
                params.put("Uri", "Internal");
            }
        }

        Cursor cursor;

        if ((cursor = queryVideo(context, videoUri)) != null) {

            VideoDao videoDao = new VideoDao(context);
            videoDao.open();

            VideoEntry videoEntry = new VideoEntry();
            // Id, file path and duration come from the MediaStore row rather than the arguments,
            // so with a capture uri that uri's own record decides them.
            videoEntry.videoId = cursor.getLong(0);
            videoEntry.filename = cursor.getString(3);
            videoEntry.error = 0;
            if (videoUri == null) {
                videoEntry.title = cursor.getString(1);
            } else {
                videoEntry.title = videoName;
            }
            videoEntry.duration = cursor.getLong(2);
            if (videoUri == null) {
                videoEntry.notes = cursor.getString(4);
            } else {
                videoEntry.notes = description;
            }
            // isNew is stored as the parseSync flag and version as privacy.
            videoEntry.parseSync = isNew;
            videoEntry.privacy = version;
            // The stored date is the moment of adding, not the MediaStore date taken.
            videoEntry.date = Calendar.getInstance().getTimeInMillis();
            videoEntry.favourite = false;
            videoEntry.removed = false;

            // The table row id returned by insert is kept on the entry before the DAO is closed.
            videoEntry.id = videoDao.insert(videoEntry);
            videoDao.close();
            Log.e(TAG, "Adding video Uri = " + videoUri);

            if (videoUri != null) {
                params.put("Uri", videoUri.toString());
            }
            FlurryAgent.logEvent("VideosHelper_addVideo", params);

            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri));
            // generateThumbnail runs synchronously before the list update broadcast, so receivers
            // refreshing the list can find the PNG if one was written.
            VideoHelper.generateThumbnail(context, cursor.getLong(0));
            cursor.close();
            context.sendBroadcast(new Intent("com.obrilia.LIST_UPDATE"));

            return videoEntry;
        } else {
            Log.e(TAG, "Error while adding video");
            FlurryAgent.onError("VideoSaveDetailsActivity_saveVideo", "Error saving video; Video null", "");
            return null;
        }
    }

    /**
     * Returns a cursor on its first row, or null if there is no uri or the query fails or has no
     * rows; an empty cursor is closed here. The caller must close a returned cursor.
     */
    private static Cursor queryVideo(Context context, Uri uri) {
        Cursor cursor = null;
        if (uri != null) {
            cursor = context.getContentResolver().query(uri, VideoHelper.PROJECTION, null, null, null);
        }
        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            return cursor;
        }
        cursor.close();
        return null;
    }
}
