/*
 * Caches the thumbnail, name and position views of one snapshot list row and fills them from the
 * cursor's current row. The constructor looks the views up once, and bind is then called for each
 * row, possibly on a recycled view, so bind resets the thumbnail before loading.
 */
package com.obrilia.holders;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.ImageUtil;
import com.squareup.picasso.Picasso;

public class SnapshotHolder {
	private View itemView;
	private ImageView thumbView;
	private TextView nameView, positionView;
	
	public SnapshotHolder(View view, Context context, int viewType) {
		itemView = view;
		bindViews();
	}
	
	private void bindViews() {
		thumbView = (ImageView) itemView.findViewById(R.id.video_details_snapshot_thumb);
		nameView = (TextView) itemView.findViewById(R.id.video_details_snapshot_name);
		positionView = (TextView) itemView.findViewById(R.id.video_details_snapshot_position);
	}
	
	/**
	 * Reads column 2 as the image path, column 4 as the position in milliseconds and column 5 as
	 * the title, so the snapshot query must keep that column order.
	 */
	public void bind(Context context, SQLiteCursor cursor, long videoId, long duration, int frameCount) {
		// clear the thumbnail, does a reload in case the ImageView has been re-used
		ImageUtil.clearImage(thumbView);
		
		// read the position in ms and the image path
		long position = cursor.getLong(4);
		String imagePath = cursor.getString(2);
		
		// take the columns from the query
        String title = cursor.getString(5);

		nameView.setText(title);
		
		// A null or empty path hides the thumbnail with GONE, so the row shows only text.
		if (imagePath != null && !imagePath.isEmpty()) {			
	        thumbView.setAdjustViewBounds(true);
	        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumbView.setVisibility(View.VISIBLE);
			// The stored path is parsed as a URI string, unlike bookmark thumbnails, which are
			// built from a File, and Picasso scales it to 50 by 50 pixels.
			Picasso.with(context).load(Uri.parse(imagePath).toString()).resize(50, 50).centerCrop().into(thumbView);
		} else {
			thumbView.setVisibility(View.GONE);
		}

		positionView.setText(DateFormatUtils.formatMinutesSecondsMillis(position));
		positionView.setVisibility(View.VISIBLE);
	}
}
