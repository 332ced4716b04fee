/*
 * Handles pinch gestures for the paint view's spotlight. Each scale step recentres the spot on the
 * pinch focus and scales its radius. The end time is recorded so the view ignores single-touch
 * moves for 500 ms afterwards.
 */
package com.obrilia.videoanalysis;

import android.view.ScaleGestureDetector;

	class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		final VideoAnalysePaintView view;

		ZoomGestureListener(VideoAnalysePaintView view) {
			this.view = view;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			view.lastScaleTime = System.currentTimeMillis();
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(final ScaleGestureDetector scaleDetector) {

			// Set spotlight focus and radius
			view.spotX = scaleDetector.getFocusX();
			view.spotY = scaleDetector.getFocusY();
			view.spotRadius *= scaleDetector.getScaleFactor();

			// The radius is kept between 50 and half the view width; as an int it truncates, so
			// 300 scaled by 1.5 becomes 450.
			if (view.spotRadius > view.getWidth() / 2) {
				view.spotRadius = view.getWidth() / 2;
			}
			else if (view.spotRadius < 50) {
				view.spotRadius = 50;
			}

			view.invalidate();
			return true;
		}
	}
