package com.obrilia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.obrilia.R;

/**
 * An {@link android.widget.ImageView} that can bounce in a new image.
 */
public class BounceImageView extends ImageView {

    public BounceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With animate, the view grows from nothing with a bounce and the listener swaps the image
     * as the animation starts.
     */
    public void setImageResource(int resId, boolean animate) {
        if (animate) {
            Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(getResources().getInteger(
                    R.integer.animation_duration));
            animation.setInterpolator(new BounceInterpolator());
            animation.setAnimationListener(new BounceAnimationListener(this, resId));
            startAnimation(animation);
        } else {
            setImage(resId);
        }
    }

    void setImage(int resId) {
        setImageResource(resId);
    }
}
