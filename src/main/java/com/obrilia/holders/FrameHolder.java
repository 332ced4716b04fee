package com.obrilia.holders;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.model.VideoStats;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Binds one frame entry from a VideoStats: a thumbnail from filePath and an optional position
 * derived from its numbers.
 */
public class FrameHolder {
	
	private View itemView;
	private ImageView thumbView;
	private TextView positionView;
	
	public FrameHolder(View view, Context context) {
		itemView = view;
		bindViews();
		bindExtras();
	}
	
	private void bindViews() {
		thumbView = (ImageView) itemView.findViewById(R.id.video_details_frame_thumb);
		positionView = (TextView) itemView.findViewById(R.id.video_details_frame_position);
	}
	
	private void bindExtras() {
	}
	
	public void bind(Context context, VideoStats stats) {
		// clear the thumbnail, does a reload in case it has been re-used
		ImageUtil.clearImage(thumbView);
		
		// filePath must be non-null, since the File constructor rejects null.
		File thumbFile = new File(stats.filePath);

		// if the file exists, load it with picasso, otherwise show nothing
		if (thumbFile.exists()) {
			Picasso.with(context).load(Uri.fromFile(thumbFile).toString()).resize(50, 50).centerCrop().into(thumbView);
			thumbView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the row keeps the thumbnail's space and rows stay
			// aligned.
			thumbView.setVisibility(View.INVISIBLE);
		}
		
		// if the required values are unset, hide the position view
		if (stats.duration == 0 || stats.framesVisible == 0) {
			positionView.setVisibility(View.GONE);
		} else {
			// The division happens before the multiplication, in that order.
			long position = (stats.duration / stats.framesVisible) * stats.frame;
			// A computed position of zero is hidden rather than shown as a zero time.
			if (position == 0) {
				positionView.setVisibility(View.GONE);
			} else {
				// set stat values
				positionView.setText(DateFormatUtils.formatMinutesSecondsMillis(position));
				positionView.setVisibility(View.VISIBLE);
			}
		}
	}

}
