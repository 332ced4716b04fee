/*
 * A started service that uploads unsynced videos one after another. onStartCommand loads the
 * pending list from the database and calls processNext. When the network, the Wi-Fi preference and
 * sign-in allow it, processNext checks the first pending video remotely, and SyncResultHandler
 * then calls syncVideo. syncVideo checks the storage quota, broadcasts state 1 and fetches the
 * Parse object, leading on to ParseUploadCallback and ParseSaveCallback. An upload success or
 * markFailed removes the video and calls processNext again, so the list drains in order. Without a
 * suitable network, the check is retried every 10 seconds through DelayedSyncRetry.
 */
package com.obrilia.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.obrilia.R;
import com.obrilia.application.SignInHelper;
import com.obrilia.backend.VideoSync;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.utils.FileUtils;
import com.obrilia.utils.NetworkUtils;
import com.obrilia.utils.PrefsUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSyncService extends Service {

    private static final String[] videoProjection = {"_id", "title", "duration", "_data", "datetaken", "resolution"};

    /**
     * Shared with the callbacks. The builder is reused, so each notify shows the text and icon
     * last set on it.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * The videos still to sync, always processed from index 0; removePending and clearPending
     * shrink the list.
     */
    private List<VideoEntry> pendingVideos;
    /**
     * This handler is bound to the looper of the thread that created the service and runs the
     * delayed retries.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setContentTitle(getString(R.string.video_sync_notification_title));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VideoDao videoDao = new VideoDao(this);
        videoDao.open();
        // Replaces any earlier list, so each start command rebuilds the queue from the database.
        pendingVideos = videoDao.getUnsyncedVideos();

        Log.e("debug", "pendingVideos = " + pendingVideos);
        processNext();

        videoDao.close();
        // The system will not restart the service after killing it; the next start reloads the
        // list from the database.
        return Service.START_NOT_STICKY;
    }

    void syncVideo(final VideoEntry video) {
        if (!SignInHelper.isSignedIn()) {
            // not signed in
            Log.e("debug", "Not signed in so remove video from sync.");
            // When signed out, every pending video is dropped with no notification, and
            // processNext is not called.
            clearPending();
        }
        else {
            Uri uri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.videoId);

            Cursor cursor = MediaStore.Video.query(getContentResolver(), uri, videoProjection);
            if (cursor.getCount() == 0) {
                cursor.close();
                uri = ContentUris.withAppendedId(
                        android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI, video.videoId);
                cursor = MediaStore.Video.query(getContentResolver(), uri, videoProjection);
            }

            if (cursor.getCount() < 1) {
                Log.e("debug", "Can not find video");
                cursor.close();
                markFailed(video, getString(R.string.video_sync_erorr_cantfind));
            } else {
                cursor.moveToFirst();

                String videoPath = cursor.getString(3);
                File file = new File(videoPath);
                // The size is in whole megabytes, rounded down: a 5,500,000-byte file gives 5.
                int fileSize = (int) (file.length() / (1024 * 1024));

                cursor.close();

                // check disk space usage
                try {
                    Map params = new HashMap();
                    // A blocking cloud call that returns the space already used; the value is also
                    // cached under PrefSpaceUsed.
                    Integer value = (Integer) ParseCloud.callFunction("spaceUsed", params);
                    PrefsUtils.putInt(this, "PrefSpaceUsed", value);
                    Integer spaceUsed = value + fileSize;
                    Log.e("debug", "space = " + spaceUsed);
                    Log.e("debug", "fileSizeMb = " + fileSize);
                    // For example, 990 used plus a 12 MB file gives 1002, which fails with the
                    // space message.
                    if (spaceUsed >= 1000) {
                        // not enough space remaining
                        markFailed(video, getString(R.string.video_sync_erorr_space));
                        return;
                    }
                } catch (ParseException e) {
                    markFailed(video, "");
                    return;
                }

                Intent progressIntent = new Intent("com.obrilia.services.Service.Syncing");
                progressIntent.putExtra("ExtraProcessingState", 1);
                progressIntent.putExtra("ExtraId", video.id);
                sendBroadcast(progressIntent);

                // get reference to parse upload
                ParseQuery query = ParseQuery.getQuery("Videos");
                // At this point parseId holds the Parse object id, set by
                // SyncResultHandler.onSynced.
                Log.e("debug", "Retrieve the object by id; video.parseId = " + video.parseId);

                // The local path is passed along so that the callback can upload the file to S3.
                query.getInBackground(video.parseId, new ParseUploadCallback(this, video, videoPath));
            }
        }
    }

    public String uploadToS3(String videoPath) {
        // Permits network I/O on the calling thread, because putObject runs synchronously below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A random UUID becomes both the S3 object key and the return value.
        String guid = FileUtils.randomUuid();

        BasicAWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY");
        AmazonS3Client s3Client = new AmazonS3Client(credentials);

        PutObjectRequest putObjectRequest = new PutObjectRequest(getString(R.string.s3_videos_bucket), guid, new File(videoPath));
        try {
            s3Client.putObject(putObjectRequest);
        } catch (AmazonClientException ase) {
            guid = null;
            ase.printStackTrace();
        } catch (Exception e) {
            guid = null;
            e.printStackTrace();
        }

        // Returns the key, or null if putObject threw.
        return guid;
    }

    public static String sanitizeFileName(String path) {
        // Strips the listed punctuation, then the storage path fragments and the spaces, and keeps
        // at most 80 characters. For example, "/storage/emulated/0/Android/a b.mp4" becomes
        // "storageemulated0Androida bmp4", then "a bmp4", then "abmp4".
        path = path.replaceAll("[.:/,%?&=]", "")
                .replaceAll("storageemulated0Android", "")
                .replaceAll("storageemulated", "")
                .replaceAll("0Android", "")
                .replaceAll(" ", "");

        return path.substring(0, path.length() < 80 ? path.length() : 80);
    }

    final ParseFile uploadParseFile(VideoEntry video, String videoPath) {
        ParseFile pFile = null;

        File file = new File(videoPath);
        byte[] bytes = new byte[(int) file.length()];

        try {
            BufferedInputStream iis = new BufferedInputStream(new FileInputStream(file));
            iis.read(bytes, 0, bytes.length);
            iis.close();

            pFile = new ParseFile(sanitizeFileName(videoPath), bytes);
            Log.e("debug", "Begin save parse file");
            // save() uploads synchronously; any caught failure returns null.
            pFile.save();
        } catch (FileNotFoundException e) {
            pFile = null;
            Log.e("debug", "File upload error " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            pFile = null;
            Log.e("debug", "File upload error " + e.getMessage());
            e.printStackTrace();
        } catch (ParseException pe) {
            pFile = null;
            Log.e("debug", "File upload error " + pe.getMessage());
        }

        return pFile;
    }

    /**
     * The shared failure path: it marks the row unsynced, shows the failure notification,
     * broadcasts state 3, then removes the video and moves to the next one.
     */
    final void markFailed(VideoEntry video, String reason) {
        VideoDao videoDao = new VideoDao(this);
        videoDao.open();
        videoDao.updateParseSync(video.id, false);
        videoDao.close();

        // The reason is formatted into the string resource, and callers without a message pass an
        // empty string.
        notificationBuilder.setContentText(String.format(getString(R.string.video_sync_notification_unsuccessful), reason));
        notificationBuilder.setSmallIcon(R.drawable.notification_sync_unsuccessful);
        notificationManager.notify((int) video.id, notificationBuilder.build());

        broadcastSyncState(video);

        removePending(video);
        processNext();
    }

    void removePending(VideoEntry video) {
        pendingVideos.remove(video);
    }

    private void clearPending() {
        pendingVideos.clear();
    }

    private void broadcastSyncState(VideoEntry video) {
        Intent progressIntent = new Intent("com.obrilia.services.Service.Syncing");
        progressIntent.putExtra("ExtraProcessingState", 3);
        progressIntent.putExtra("ExtraId", video.id);
        sendBroadcast(progressIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void processNext() {
        if (pendingVideos.size() > 0) {
            SharedPreferences preferences = PrefsUtils.getPrefs(this);

            // Continues only with a network plus either a non-zero PrefWifi setting or a Wi-Fi
            // connection; PrefWifi 0 on mobile data waits instead.
            if (NetworkUtils.isNetworkAvailable(getApplication()) && (preferences.getInt("PrefWifi",
                    0) != 0 || NetworkUtils.isWifiConnected(getApplication()))) {

                if (!SignInHelper.isSignedIn()) {
                    // not signed in
                    Log.e("debug", "Not signed in so remove video from sync.");
                    clearPending();
                }
                else {
                    // Only the first entry is started; the rest wait until success or markFailed
                    // removes it.
                    VideoEntry video = pendingVideos.get(0);
                    VideoSync videoSync = new VideoSync(new SyncResultHandler(this));
                    videoSync.checkRemoteVideo(video);
                }
            } else {
                Log.e("debug", "Not on wifi");
                // Once the list is empty, processNext does nothing, which ends the retries.
                handler.postDelayed(new DelayedSyncRetry(this), 10000L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending retries so that none of them runs after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    final void playNotificationSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            // Failures while playing the sound are only printed.
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
