/*
 * Resolves one frame's image file for a video and shows it with its index on the timer task's
 * fragment; PlaybackTimerTask posts it to a handler for each slow-motion step.
 */
package com.obrilia.videoanalysis;

import com.obrilia.application.CoachApplication;

import java.io.File;

class FrameLoadTask implements Runnable {
		final PlaybackTimerTask task;
		final long videoId;
		final int frameIndex;

		FrameLoadTask(PlaybackTimerTask task, long videoId, int frameIndex) {
			this.task = task;
			this.videoId = videoId;
			this.frameIndex = frameIndex;
		}

		@Override
		public void run() {
			File frameFile = CoachApplication.getDirectories().getFrameFile(videoId, frameIndex);
			// A missing frame file is skipped, so nothing is shown for that frame.
			if (frameFile.exists()) {
				task.fragment.showFrame(frameFile, frameIndex);
			}
		}
		
	}
