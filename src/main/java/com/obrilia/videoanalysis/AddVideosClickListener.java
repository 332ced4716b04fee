/*
 * Opens the add-videos screen after stopping playback, highlight and zoom on the current video. It
 * passes the analysis ids of all loaded video fragments as an extra and asks for a result.
 */
package com.obrilia.videoanalysis;

import android.content.Intent;
import android.view.View;

/** Click listener for add videos button. */
class AddVideosClickListener implements View.OnClickListener
{
    final VideoAnalyseActivity activity;

    AddVideosClickListener(VideoAnalyseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.currentVideo.pausePlayback();
        activity.currentVideo.clearHighlight();
        activity.currentVideo.endZoom();
        Intent intent = new Intent(activity, VideoAnalyseAddActivity.class);
        // The array length equals the fragment count, so the ids keep fragment order, and with no
        // fragments loaded the extra is an empty array.
        long[] addedVideos = new long[activity.videoFragments.size()];
        for (int i = 0; i < activity.videoFragments.size(); i++) {
            addedVideos[i] = activity.videoFragments.get(i).analysis.id;
        }
        intent.putExtra("ExtraAddedVideos", addedVideos);
        activity.startActivityForResult(intent, 5);
    }
}
