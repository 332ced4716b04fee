/*
 * Analyses the frames of one video for VideoFramesService and reports each stage by broadcasting
 * EventProcessing intents keyed by videoId2. onFramesPrepared (state 1) stores the frame counts in
 * the videos table and starts a timed analytics event. Progress values are rebroadcast as state 2,
 * and a true result (state 3) marks the video analysed. Both a successful completion and an open
 * failure drop the id from the service's queue, persist the queue, clear the analysing flag and
 * call startNext, which is how the service moves through its queue one video at a time.
 */
package com.obrilia.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.utils.Ffmpeg;

import java.util.Map;

class FramesAnalysisTask extends Ffmpeg {
    final VideoFramesService service;
    final long videoId2;
    /**
     * These are the analytics parameters built by startAnalysis; the frame counts are added to
     * them before logging.
     */
    final Map params;

    FramesAnalysisTask(VideoFramesService framesService, String fileName, long videoId, long duration, Context context, long videoId2, Map params) {
        super(fileName, videoId, duration, context);
        this.service = framesService;
        this.videoId2 = videoId2;
        this.params = params;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is cast to Boolean, and onAnalysisComplete acts only on true.
        onAnalysisComplete((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The values must be Integers with at least two entries: index 0 is the progress and index
        // 1 the visible-frame count.
        broadcastProgress((Integer[]) values);
    }

    protected void onAnalysisComplete(Boolean success) {
        if (success) {
            FlurryAgent.endTimedEvent("VideoFramesService_processVideo");

            Intent progressIntent = new Intent("com.obrilia.services.Service.EventProcessing");
            progressIntent.putExtra("ExtraProcessingState", 3);
            progressIntent.putExtra("ExtraVideoId", videoId2);
            service.sendBroadcast(progressIntent);

            // The long is autoboxed to a Long, so this removes the matching id rather than an
            // index.
            service.queuedVideoIds.remove(videoId2);
            service.persistState();

            VideoDao videoDao = new VideoDao(service.getApplicationContext());
            videoDao.open();
            videoDao.updateAnalysed(videoId2, true);
            videoDao.close();

            // If the queue is now empty, the flag stays false, so the next handleIntent starts its
            // video at once.
            service.analysing = false;
            service.startNext();
        }
    }

    protected void broadcastProgress(Integer...progress) {
        Intent progressIntent = new Intent("com.obrilia.services.Service.EventProcessing");
        progressIntent.putExtra("ExtraProcessingState", 2);
        progressIntent.putExtra("ExtraVideoId", videoId2);
        progressIntent.putExtra("ExtraProgress", progress[0]);
        progressIntent.putExtra("ExtraVideoFramesVisible", progress[1]);
        service.sendBroadcast(progressIntent);
    }

    @Override
    protected void onFramesPrepared(int totalFrames, int interval) {
        Intent progressIntent = new Intent("com.obrilia.services.Service.EventProcessing");
        progressIntent.putExtra("ExtraProcessingState", 1);
        progressIntent.putExtra("ExtraVideoId", videoId2);
        progressIntent.putExtra("ExtraVideoFrames", totalFrames);
        // Visible frames use integer division, so 250 frames at interval 10 give 25. The interval
        // must be non-zero.
        progressIntent.putExtra("ExtraVideoFramesVisible", totalFrames / interval);
        service.sendBroadcast(progressIntent);

        VideoDao videoDao = new VideoDao(service.getApplicationContext());
        videoDao.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("frames", totalFrames);
        contentValues.put("framesVisible", totalFrames / interval);
        // The where clause is built from videoId2, so only that video's row gets frames and
        // framesVisible.
        videoDao.getDatabase().update("videos", contentValues, (new StringBuilder(
                "videoId = ")).append(videoId2).toString(), null);
        videoDao.close();

        params.put("VideoFrames", String.valueOf(totalFrames));
        params.put("VideoFramesVisible", String.valueOf(totalFrames / interval));
        // The true argument starts a timed event, which endTimedEvent closes on success or open
        // failure.
        FlurryAgent.logEvent("VideoFramesService_processVideo", params, true);
    }

    @Override
    protected void onOpenFailed(int errorType) {
        service.analysing = false;
        FlurryAgent.endTimedEvent("VideoFramesService_processVideo");
        FlurryAgent.onError("VideoFramesService_processVideo", "Error processing frames " + errorType, "");

        VideoDao videoDao = new VideoDao(service.getApplicationContext());
        videoDao.open();
        ContentValues contentValues = new ContentValues();
        // Setting analysed to 1 together with the error code records the video as finished with
        // that error.
        contentValues.put("analysed", 1);
        contentValues.put("error", errorType);
        videoDao.getDatabase().update("videos", contentValues, "videoId = " + videoId2, null);
        videoDao.close();
        videoDao.close();

        Intent progressIntent = new Intent("com.obrilia.services.Service.EventProcessing");
        progressIntent.putExtra("ExtraProcessingState", 4);
        progressIntent.putExtra("ExtraVideoId", videoId2);
        progressIntent.putExtra("ExtraError", errorType);
        service.sendBroadcast(progressIntent);

        // Stops the task, drops its id from the queue and starts the next queued video.
        cancel(true);
        service.queuedVideoIds.remove(Long.valueOf(videoId2));
        service.persistState();
        service.startNext();
    }

}
