/*
 * Closes the video details screen once it is told the video was deleted, so the screen stops
 * showing a video that no longer exists.
 */
package com.obrilia.activities;

import com.obrilia.utils.OnVideoDeletedListener;

/**
 * Handle events for video detail events.
 */
class VideoDetailsCallback implements OnVideoDeletedListener {

    final VideoDetailsActivity videoDetailsActivity;

    VideoDetailsCallback(VideoDetailsActivity videoDetailsActivity) {
        this.videoDetailsActivity = videoDetailsActivity;
    }

    @Override
    public void onDeleted() {
        videoDetailsActivity.finish();
    }
}
