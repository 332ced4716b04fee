/*
 * A started service that analyses videos one at a time from a queue of MediaStore ids. Each start
 * intent adds its ExtraVideoId if it is absent, persists the queue and starts analysis unless the
 * analysing flag is set. FramesAnalysisTask, or startAnalysis when no video is found, later
 * removes the id, clears the flag and calls startNext. The queue is saved as newline-separated ids
 * under serviceState.ser in shared preferences and reloaded in onCreate, so queued ids survive a
 * new process.
 */
package com.obrilia.services;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class VideoFramesService extends Service {
    private static final String[] videoProjection = {"_id", "title", "duration", "_data", "datetaken", "resolution"};
    /**
     * Ids stay queued until their analysis completes, fails to open or finds no video, and
     * handleIntent adds no duplicates.
     */
    Queue<Long> queuedVideoIds = new LinkedList<Long>();
    /**
     * Set by startAnalysis, and cleared by the task or when no video is found, so only one
     * analysis runs at a time.
     */
    boolean analysing;

    public VideoFramesService() {
        analysing = false;
    }

    public void onCreate() {
        super.onCreate();
        // Restores the ids saved by persistState; nothing is started here.
        Queue queue = loadPersistedQueue(getApplicationContext());
        if (queue != null && !queue.isEmpty())
            queuedVideoIds.addAll(queue);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        handleIntent(intent);
        return Service.START_STICKY;
    }

    protected void handleIntent(Intent intent) {
        long videoId;
        if (intent == null)
            return;
        // A missing extra gives 0, which is queued like any other id.
        videoId = intent.getLongExtra("ExtraVideoId", 0L);

        if (!queuedVideoIds.contains(videoId)) {
            queuedVideoIds.add(videoId);
        }
        persistState();
        // A busy service leaves the id queued; startNext picks it up when the current analysis
        // ends.
        if (!analysing)
            startAnalysis(videoId);
    }

    private void startAnalysis(long videoId) {
        HashMap params = new HashMap();
        analysing = true;
        params.put("VideoId", String.valueOf(videoId));
        // The id is looked up in external storage first, and in internal storage only when that
        // returns no row.
        Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
        Cursor cursor = MediaStore.Video.query(getContentResolver(), uri, videoProjection);
        if (cursor.getCount() == 0) {
            cursor.close();
            uri = ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI, videoId);
            cursor = MediaStore.Video.query(getContentResolver(), uri, videoProjection);
        }
        params.put("VideoUri", uri.toString());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // By the order of videoProjection, column 3 is _data, the file path, and column 2 is
            // the duration.
            String videoPath = cursor.getString(3);
            long duration = cursor.getLong(2);
            cursor.close();
            params.put("VideoLength", String.valueOf(duration));
            // videoId is passed twice: once as the base class id, and once as videoId2, which is
            // used for broadcasts and database updates.
            new FramesAnalysisTask(this, videoPath, videoId, duration, this, videoId, params).execute(new Void[0]);
            return;
        } else {
            // No video is found for the id, so the id is dropped, the busy flag cleared and the
            // next queued video started.
            cursor.close();
            analysing = false;
            queuedVideoIds.remove(videoId);
            // The missing id is removed before startNext, so this repeats until a video is found
            // or the queue is empty. For example, queue [5, 9] with 5 missing drops 5 and starts
            // 9.
            startNext();
            return;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * startNext only peeks: the id leaves the queue when its analysis ends, so a persisted queue
     * still holds it.
     */
    final void startNext() {
        if (!queuedVideoIds.isEmpty())
            startAnalysis(queuedVideoIds.peek().longValue());
    }

    public static Queue<Long> loadPersistedQueue(Context context) {
        // This uses the same preferences file and key that persistState writes.
        SharedPreferences prefs = context.getSharedPreferences("VideoFramesServicePrefs", Context.MODE_MULTI_PROCESS);
        String encodedQueue = prefs
                .getString("serviceState.ser", null);
        // A missing value is treated as empty, which gives an empty queue.
        if (encodedQueue == null)
            encodedQueue = "";
        encodedQueue = encodedQueue.trim();
        Queue<Long> queue = new LinkedList<Long>();
        if (encodedQueue.length() > 0) {
            String[] decodedQueue = encodedQueue.split("\n");
            for (int i = 0; i < decodedQueue.length; i++)
                queue.add(Long.valueOf(decodedQueue[i]));

        }

        Log.d("service", "Loaded " + queue.size() + " persisted videos to analyse");
        return queue;
    }

    final void persistState() {
        Log.d("service", "Persisting service state by saving " + queuedVideoIds.size() + " queued video ids");
        StringBuilder encodedQueue = new StringBuilder();
        Long videoId;
        // The body adds a newline before every id except the first, and the update clause appends
        // the id, so [12, 40] becomes "12\n40".
        for (Iterator iterator = queuedVideoIds.iterator(); iterator.hasNext(); encodedQueue
                .append(videoId)) {
            videoId = (Long) iterator.next();
            if (encodedQueue.length() > 0)
                encodedQueue.append('\n');
        }

        android.content.SharedPreferences.Editor editor = getApplicationContext()
                .getSharedPreferences("VideoFramesServicePrefs", Context.MODE_MULTI_PROCESS).edit();
        editor.putString("serviceState.ser", encodedQueue.toString());
        // commit writes synchronously, so the queue is stored before the method returns.
        editor.commit();
    }

    public void onDestroy() {
        FlurryAgent.onEndSession(this);
        // Saves the queue on shutdown so that onCreate can restore it.
        persistState();
        Log.i("service", "onDestroy");
        super.onDestroy();
    }
}
