/*
 * Runs the inherited video scan. When its result reports that videos were added, it reloads the
 * main screen's video list and shows a short "import done" toast.
 */
package com.obrilia.activities;

import android.content.Context;
import android.widget.Toast;

import com.obrilia.R;
import com.obrilia.video.VideoScanTask;

/**
 * Refreshes the video list and reports when importing videos is done.
 */
class ImportVideosTask extends VideoScanTask {

    final MainActivity mainActivity;

    ImportVideosTask(MainActivity mainActivity, Context context) {
        super(context);
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The scan result is cast to Boolean. A false result leaves the list and the message
        // untouched.
        onImportResult((Boolean) result);
    }

    protected void onImportResult(Boolean added) {
        if (added) {
            mainActivity.videoFragment.loadVideos();

            Toast.makeText(mainActivity, R.string.video_import_done, Toast.LENGTH_SHORT).show();
        }
    }
}
