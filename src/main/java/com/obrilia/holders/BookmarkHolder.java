package com.obrilia.holders;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Binds one bookmark row. It reads cursor column 2 as the position in ms and column 3 as the name,
 * so the bookmark query must keep that column order.
 */
public class BookmarkHolder {
	
	private View itemView;
	private ImageView thumbView;
	private TextView nameView, positionView;
	
	public BookmarkHolder(View view, Context context, int viewType) {
		itemView = view;
		bindViews();
	}
	
	private void bindViews() {
		thumbView = (ImageView) itemView.findViewById(R.id.video_details_bookmark_thumb);
		nameView = (TextView) itemView.findViewById(R.id.video_details_bookmark_name);
		positionView = (TextView) itemView.findViewById(R.id.video_details_bookmark_position);
	}
	
	public void bind(Context context, SQLiteCursor cursor, long videoId, long duration, int frameCount) {
		// clear the thumbnail, does a reload in case the ImageView has been re-used
		ImageUtil.clearImage(thumbView);
		
		// work out the position in ms, and frame number rounding down
		long position = cursor.getLong(2);
		
		// A thumbnail is shown only when both values are non-zero. A zero duration would make the
		// frame ratio infinite, and a zero frame count would always pick frame 0.
		if (duration != 0 && frameCount != 0) {
	        // set this up to centre crop
	        thumbView.setAdjustViewBounds(true);
	        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        
			// The cast truncates toward zero. For example, 250 frames over 1000 ms at position
			// 1003 gives 250.75, which becomes frame 250.
			int frameNumber = (int) (((float)frameCount / (float)duration) * position);
			File thumbFile = CoachApplication.getDirectories().getFrameFile(videoId, frameNumber);

			// make the thumbnail view visible
			thumbView.setVisibility(View.VISIBLE);
			
			// if the file exists, load it with picasso, otherwise show the placeholder
			if (thumbFile.exists()) {
				// Picasso's centerCrop needs a target size, so resize must come before it.
				Picasso.with(context).load(Uri.fromFile(thumbFile).toString()).resize(50, 50).centerCrop().into(thumbView);
			} else {
				// The placeholder stands in whenever no thumbnail file exists for that frame.
				thumbView.setImageResource(R.drawable.thumb_wait);
			}
		} else {
			// hide thumbnail
			thumbView.setVisibility(View.GONE);
		}
		
		// take the columns from the query
		String title = (cursor.getString(3).isEmpty()) ? "Bookmark" : cursor.getString(3);
		
		// set stat values
		nameView.setText(title);
		positionView.setText(DateFormatUtils.formatMinutesSecondsMillis(position));
		// The position is always shown, even when the thumbnail is hidden.
		positionView.setVisibility(View.VISIBLE);
	}

}
