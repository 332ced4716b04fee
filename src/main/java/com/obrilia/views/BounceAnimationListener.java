/*
 * Swaps a BounceImageView's image to the given resource as soon as an animation starts, so the new
 * image shows for the whole animation; repeat and end events do nothing.
 */
package com.obrilia.views;

import android.view.animation.Animation;

class BounceAnimationListener implements Animation.AnimationListener {
    final BounceImageView view;
    final int imageResId;

    BounceAnimationListener(BounceImageView view, int imageResId) {
        this.view = view;
        this.imageResId = imageResId;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setImage(imageResId);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
