/*
 * An ImageView subclass that adds nothing beyond the constructor used for XML layout inflation.
 */
package com.obrilia.videoanalysis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VideoFrameCanvas extends ImageView {

	public VideoFrameCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
}
