/*
 * Handles the result of fetching one video's Parse "Videos" object. On success it uploads the
 * thumbnail as a ParseFile and uploads the video file to S3. If S3 returned a key, it stores that
 * key in amazonUrl and saves the object in the background with ParseSaveCallback. A fetch error or
 * a missing S3 key goes to markFailed with an empty reason, which moves the queue on.
 */
package com.obrilia.services;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.obrilia.application.CoachApplication;
import com.obrilia.model.entity.VideoEntry;

class ParseUploadCallback extends GetCallback<ParseObject> {
    final VideoSyncService service;
    final VideoEntry video;
    final String localPath;

    ParseUploadCallback(VideoSyncService videoSyncService, VideoEntry video, String localPath) {
        service = videoSyncService;
        this.video = video;
        this.localPath = localPath;
    }

    @Override
    public void done(ParseObject parseObject, ParseException exception) {
        if (exception == null) {
            // add the thumbnail
            parseObject.put("thumbFile", service.uploadParseFile(video,
                    CoachApplication.getDirectories().thumbnailsDir.getAbsolutePath() +
                            "/" + video.videoId + ".png"));

            // add the video file to S3 and store the link in parse
            Log.e("debug", "Begin save amazon video");
            // This blocks until the upload ends and returns the random object key, or null if the
            // upload failed.
            String amazonId = service.uploadToS3(localPath);
            // Both null and an empty string count as a failed upload.
            if (amazonId != null && !amazonId.equals("")) {
                parseObject.put("amazonUrl", amazonId);

                // save
                parseObject.saveInBackground(new ParseSaveCallback(this));
            } else {
                Log.e("debug", "Error saving the amazon file");
                // notify listener of file upload error
                service.markFailed(video, "");
            }
        } else {
            Log.e("debug", "2, File upload error " + exception.getMessage());
            // notify listener of file upload error
            service.markFailed(video, "");
        }
    }
}
