package com.obrilia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws square grid lines over the camera preview. A double tap changes the cell size and a fling
 * slides the lines.
 */
public class OverlayGrid extends View {
    /**
     * Cell size in px; the gesture listener changes it directly.
     */
    int cellSize = 160;
    private int offsetX;
    private int offsetY;
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;

    public OverlayGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setAlpha(128);
        linePaint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, new OverlayGridGestureListener(this));
    }

    public void setGridSize(int size) {
        cellSize = size;
        invalidate();
    }

    public int getGridSize() {
        return cellSize;
    }

    /**
     * Slides the lines by the distance the fling velocity covers in a tenth of a second. The
     * offset stays within one cell, since the grid repeats after that.
     */
    void fling(int velocityX, int velocityY) {
        offsetX = (offsetX + velocityX / 10) % cellSize;
        offsetY = (offsetY + velocityY / 10) % cellSize;
    }

    /**
     * Touches are ignored while disabled, e.g. during recording, so they reach the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // The listener changes the cell size and offset without redrawing.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A negative offset is moved up by a cell so the first line is not skipped.
        for (int x = (offsetX + cellSize) % cellSize; x < width; x += cellSize) {
            canvas.drawLine(x, 0, x, height, linePaint);
        }
        for (int y = (offsetY + cellSize) % cellSize; y < height; y += cellSize) {
            canvas.drawLine(0, y, width, y, linePaint);
        }
    }
}
