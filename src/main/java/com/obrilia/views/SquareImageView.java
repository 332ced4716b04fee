/*
 * Makes an ImageView square by measuring from the width alone and reporting that width as both
 * dimensions.
 */
package com.obrilia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An implementation of {@link android.widget.ImageView} that forces the widget
 * to have the same width and height.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; an exact or at-most width spec gives its size, an
        // unspecified one the suggested minimum, e.g. an exact 300px width gives 300x300.
        int width = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes w as the height too, so the superclass sees the same square size.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
