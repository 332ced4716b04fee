package com.obrilia.activities;

import android.content.DialogInterface;
import android.view.View;

import com.obrilia.R;

/**
 * Handles events for when "not now" is clicked: shows the save details form.
 */
class SaveNotNowClickListener implements DialogInterface.OnClickListener {

    final VideoSaveDetailsActivity videoSaveActivity;

    SaveNotNowClickListener(VideoSaveDetailsActivity videoSaveActivity) {
        this.videoSaveActivity = videoSaveActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        videoSaveActivity.findViewById(R.id.video_save_details_container).setVisibility(View.VISIBLE);
        videoSaveActivity.getActionBar().show();
    }
}
