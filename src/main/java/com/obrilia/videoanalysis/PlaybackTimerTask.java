/*
 * Runs on a timer to slow the fragment's playback by a factor picked by its tap count. In
 * slow-motion mode it keeps the media player paused and, after a set number of ticks, posts a
 * FrameLoadTask for the next stored frame. Otherwise it alternates pausing the player and
 * restarting it after a set number of idle ticks. Both modes share tickCount, which resets after
 * each step. A tapCount of 0 does nothing, and higher counts index tapCount - 1 into the delay
 * tables, so only 1 or 2 fit.
 */
package com.obrilia.videoanalysis;

import android.os.Handler;
import android.util.Log;

import java.util.TimerTask;

public class PlaybackTimerTask extends TimerTask {
	
    private static final String logTag = PlaybackTimerTask.class.getSimpleName();
	private static final int[] normalDelays = { 5, 10 };
	private static final int[] slowMotionDelays = { 5, 20 };
	
	private int tickCount = 0;
	private boolean slowMotion = false;
	private Handler handler;
	final VideoAnalyseFragment fragment;
	
	public PlaybackTimerTask(VideoAnalyseFragment fragment, boolean slowMo, Handler handler) {
		this.fragment = fragment;
		this.slowMotion = slowMo;
		this.handler = handler;

	}
	
	@Override
	public void run() {
		if (fragment.tapCount == 0) {
			// Nothing to do
		}
		// If slow motion then show one frame at a time from session recording
		else if (slowMotion) {
			if (fragment.mediaPlayer.isPlaying()) {
				try {
					fragment.mediaPlayer.pause();
				}
				catch (Exception e) {
					Log.e(logTag, "Slowmotion exception");
				}
			}
					
			if (!fragment.paused) {					
				// With tapCount 2, twenty ticks pass before the frame index moves on.
				if (tickCount < slowMotionDelays[fragment.tapCount - 1]) {
					tickCount++;
				}
				else {
					long videoId = fragment.analysis.videoId;
					int frameIndex = fragment.getAnalysisPosition();
					// Advances one frame, wrapping within 1..framesVisible.
					frameIndex++;
					
					if (frameIndex < 1) {
						frameIndex = fragment.analysis.framesVisible;
					}
					else if (frameIndex > fragment.analysis.framesVisible) {
						frameIndex = 1;
					}
					
					handler.post(new FrameLoadTask(this, videoId, frameIndex));
					
					tickCount = 0;	
				}					
			}
		}
		// Otherwise slow the video down by pausing and resuming the player
		else {
			if (!fragment.paused) {
				try {
					if (fragment.mediaPlayer.isPlaying()) {
						fragment.mediaPlayer.pause();
					}
					else if (tickCount < normalDelays[fragment.tapCount - 1]) {
						tickCount++;
					}
					else {
						fragment.mediaPlayer.start();
						tickCount = 0;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
