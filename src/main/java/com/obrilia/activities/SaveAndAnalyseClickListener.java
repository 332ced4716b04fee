/*
 * Handles "yes" on the save prompt. It saves the recording and, when saving produced a video,
 * opens the analysis screen for it. The save screen closes either way.
 */
package com.obrilia.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.obrilia.videoanalysis.VideoAnalyseActivity;

/**
 * Handles events for when save and analyse clicked
 */
class SaveAndAnalyseClickListener implements DialogInterface.OnClickListener {

    final VideoSaveDetailsActivity videoSaveActivity;

    SaveAndAnalyseClickListener(VideoSaveDetailsActivity videoSaveActivity) {
        this.videoSaveActivity = videoSaveActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        videoSaveActivity.saveVideo();
        // savedVideo stays null when adding the video failed, so analysis is skipped and only the
        // save screen closes.
        if (videoSaveActivity.savedVideo != null) {
            Intent intent = new Intent(videoSaveActivity, VideoAnalyseActivity.class);
            // The analysis screen receives the saved entry's id, not its videoId.
            intent.putExtra("ExtraId", videoSaveActivity.savedVideo.id);
            videoSaveActivity.startActivity(intent);
        }
        videoSaveActivity.finish();
    }
}
