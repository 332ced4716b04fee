package com.obrilia.utils;

import android.widget.ImageView;

/**
 * Image view utility
 */
public final class ImageUtil {


	/**
	 * Empties an image view before it is reused. The bitmap is only dropped, never recycled, since
	 * Picasso may still hold it in its cache.
	 */
	public static void clearImage(ImageView imageView) {
		imageView.setImageDrawable(null);
	}
}
