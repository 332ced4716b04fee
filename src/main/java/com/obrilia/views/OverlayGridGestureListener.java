/*
 * Forwards fling gestures to an OverlayGrid as integer velocities and, on a double tap, steps the
 * grid's cell size up by 80.
 */
package com.obrilia.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OverlayGridGestureListener extends GestureDetector.SimpleOnGestureListener {
    final OverlayGrid grid;

    OverlayGridGestureListener(OverlayGrid grid) {
        this.grid = grid;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        grid.fling((int) velocityX, (int) velocityY);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // cycle the cell size through 80, 160, 240, 320, 400
        grid.cellSize += 80;
        // Past 400 the size wraps back, e.g. 400 + 80 = 480 exceeds the limit and resets to 80.
        if (grid.cellSize > 400) {
            grid.cellSize = 80;
        }
        return true;
    }
}
