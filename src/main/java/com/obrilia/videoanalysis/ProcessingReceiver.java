/*
 * Receives processing-progress broadcasts and shows them on the seek bar of the first video
 * fragment whose entry has the broadcast video id. A non-zero frame count first updates that
 * entry's framesVisible. State 2 maps frame progress onto the seek bar's duration scale. States 1
 * and 3 reset the secondary progress to 0, and any other state leaves it unchanged.
 */
package com.obrilia.videoanalysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilia.model.entity.VideoEntry;

class ProcessingReceiver extends BroadcastReceiver {
	final VideoAnalyseActivity activity;
	
	ProcessingReceiver(VideoAnalyseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			for (int idx = 0; idx < activity.videoFragments.size(); idx++) {
				// Get video fragment that match the session ID of the sending video
				VideoAnalyseFragment fragment = activity.videoFragments.get(idx);
				VideoEntry entry = fragment.analysis;

				if (entry != null) {
					long videoId = intent.getLongExtra("ExtraVideoId", 0);
					int state = intent.getIntExtra("ExtraProcessingState", 0);
					int frames = intent.getIntExtra("ExtraVideoFramesVisible", 0);
					
					if (entry.videoId == videoId) {
						if (frames != 0) {
							entry.framesVisible = frames;
						}

						switch (state) {
						case 1: {
							fragment.seekBar.setSecondaryProgress(0);
							break;
						}
						case 2: {
							int progress = intent.getIntExtra("ExtraProgress", 0);
							// For example, a duration of 10000 and 250 frames give 40 per frame,
							// so progress 50 sets the secondary progress to 2000.
							float multiplier = (float) entry.duration / entry.framesVisible;
							int multiplied = (int) (progress * multiplier);
							fragment.seekBar.setSecondaryProgress(multiplied);
							break;
						}
						case 3: {
							fragment.seekBar.setSecondaryProgress(0);
							break;
						}

						default:
							break;
						}
						
						break;
					}
					
				}
			}
		}
	}
}
