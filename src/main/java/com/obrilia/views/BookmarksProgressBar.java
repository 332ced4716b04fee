package com.obrilia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * A horizontal {@link android.widget.ProgressBar} that also draws a tick at each bookmark.
 */
public class BookmarksProgressBar extends ProgressBar {
    private final ArrayList<Integer> bookmarks = new ArrayList<Integer>();
    private final Paint tickPaint = new Paint();

    /**
     * The horizontal style is the default, so the layout does not have to set it.
     */
    public BookmarksProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        tickPaint.setColor(Color.YELLOW);
        tickPaint.setStrokeWidth(4);
    }

    /**
     * The progress uses the same units as setMax.
     */
    public void addBookmark(int progress) {
        bookmarks.add(progress);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int progress : bookmarks) {
            float x = getPaddingLeft() + width * (float) progress / getMax();
            canvas.drawLine(x, 0, x, getHeight(), tickPaint);
        }
    }
}
