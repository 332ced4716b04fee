/*
 * Walks every row of the external MediaStore video query in PROJECTION column order and looks each
 * row up in VideoDao by its MediaStore id. Videos with no stored entry become new VideoEntry rows
 * built from the cursor, with the duration read from the file's metadata when available. For
 * stored videos marked analysed, the files in their frame directory are counted. One VideoDao
 * stays open for the whole walk, and the title of each added video goes to publishProgress.
 */
package com.obrilia.video;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;

/**
 * Scans external MediaStore videos and adds to VideoDao any not stored yet. It clears the analysed
 * flag where frame files don't match framesVisible and makes missing thumbnails. Returns true if
 * anything was added.
 */
public class VideoScanTask extends AsyncTask {

    private final Context context;

    public VideoScanTask(Context context) {
        this.context = context;
    }

    // Raw AsyncTask entry point; delegates to the typed scan below.
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(new Void[0]);
    }

    /**
     * Returns false when the query gives null or no rows; a non-null cursor is closed either way,
     * and the DAO is closed before returning.
     */
    protected Boolean doInBackground(Void... voids) {
        Cursor videos = queryVideos();
        VideoDao videoDao = new VideoDao(context);
        videoDao.open();
        boolean added = false;
        if (videos != null && videos.getCount() > 0) {
            videos.moveToFirst();
            while (videos.isAfterLast() == false) {
                long videoId = videos.getLong(0);
                VideoEntry videoEntry = videoDao.getVideoByVideoId(videoId);
                if (videoEntry == null) {
                    videoEntry = new VideoEntry();
                    videoEntry.videoId = videos.getLong(0);
                    videoEntry.filename = videos.getString(3);
                    videoEntry.error = 0;
                    videoEntry.title = videos.getString(1);
                    videoEntry.notes = videos.getString(4);
                    videoEntry.analysed = false;
                    // The date is the MediaStore date taken (column 5), unlike addVideo, which
                    // stores the time of adding.
                    videoEntry.date = videos.getLong(5);
                    videoEntry.favourite = false;
                    // Scanned videos are stored with privacy 1 and the analysed flag cleared.
                    videoEntry.privacy = 1;
                    videoEntry.removed = false;

                    // Prefer the duration from the file's metadata, fall back to the MediaStore value
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoEntry.filename);
                        String time = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (time != null) {
                            // The metadata duration is a millisecond string, so "65000" becomes
                            // 65000; a value Long.valueOf can't parse throws into the catch, which
                            // falls back to column 2.
                            videoEntry.duration = Long.valueOf(time);
                        } else {
                            videoEntry.duration = videos.getLong(2);
                        }
                    } catch (Exception ex) {
                        videoEntry.duration = videos.getLong(2);
                    }
                    videoDao.insert(videoEntry);
                    publishProgress(new String[]{videos.getString(1)});
                    added = true;
                } else {
                    if (videoEntry.analysed) {
                        final String[] frames = CoachApplication.getDirectories().getFrameDirectory(videoEntry.videoId).list();
                        // For example, framesVisible 120 with 118 frame files clears analysed,
                        // while 120 files leave it set.
                        int length = frames.length;
                        // No frame files, or a count different from framesVisible, resets analysed
                        // to false.
                        if (length == 0 || length != videoEntry.framesVisible) {
                            // A second DAO is opened and closed just for this update, while
                            // videoDao stays open for the loop.
                            VideoDao updateVideoDao = new VideoDao(context);
                            updateVideoDao.open();
                            updateVideoDao.updateAnalysed(videoEntry.videoId, false);
                            updateVideoDao.close();
                            Log.i(VideoHelper.TAG, "Video analysed but no frames. Setting analysed to false");
                        }
                    }
                }
                // Runs for every row, new or already stored; generateThumbnail skips ids whose PNG
                // already exists.
                VideoHelper.generateThumbnail(context, videos.getLong(0));
                videos.moveToNext();
            }
            videos.close();
        } else if (videos != null) {
            videos.close();
        }
        videoDao.close();
        return added;
    }

    private Cursor queryVideos() {
        // Only the external content uri is queried, with no selection or sort order, so videos in
        // the internal store are not added by this scan.
        return MediaStore.Video.query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoHelper.PROJECTION);
    }


}
