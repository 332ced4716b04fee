/*
 * Fills one video grid cell from the current row of a SQLite cursor, reading columns by position:
 * 0 is the video id, 1 selects the thumbnail file, 5 the name, 6 the length, 9 the date in
 * milliseconds and 11 the favourite flag. Views are looked up once in the constructor, so bind can
 * run again each time the cell is reused. The view type decides whether the date shows and whether
 * the more button gets a popup.
 */
package com.obrilia.ui;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.utils.DateFormatUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class VideoGridHolder {

	public long videoId;

	private File thumbFile;
	private int viewType;

	private TextView dateText;
	private View itemView;
	private TextView lengthText;
	private TextView nameText;
	private TextView newBadge;
	private ImageButton moreButton;
	private ImageView thumb;
	private ImageView starView;

	public VideoGridHolder(View view, int viewType) {
		this.itemView = view;
		this.viewType = viewType;
		bindViews();
	}

	private void bindViews() {
		this.thumb = (ImageView) itemView.findViewById(R.id.video_grid_thumb);
		this.lengthText = (TextView) itemView.findViewById(R.id.video_grid_length);
		this.nameText = (TextView) itemView.findViewById(R.id.video_grid_name);
		this.dateText = (TextView) itemView.findViewById(R.id.video_grid_date);
		this.newBadge = (TextView) itemView.findViewById(R.id.video_grid_new);
		this.starView = (ImageView) itemView.findViewById(R.id.video_grid_star);
		this.moreButton = (ImageButton) itemView.findViewById(R.id.video_grid_more);
	}

	public void bind(Context context, SQLiteCursor cursor) {

		this.videoId = cursor.getLong(0);
		this.thumb.setAdjustViewBounds(true);
		this.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.lengthText.setText(DateFormatUtils.formatMinutesSeconds(cursor.getLong(6)));
		this.nameText.setText(cursor.getString(5));
		if (viewType == 2 || viewType == 3) {
			// Only types 2 and 3 write the date, as short weekday, day, month name, year and
			// 12-hour time with an AM/PM marker.
			this.dateText.setText(DateFormatUtils.formatMillis(cursor.getLong(9), "EE dd MMM y hh:mm a"));
		}
		thumbFile = CoachApplication.getThumbnailFile(cursor.getLong(1));
		loadThumbnail(context);
		Calendar today = Calendar.getInstance();
		// The badge shows when DateFormatUtils.daysBetween from now to the row's date gives 3 or
		// less, and is set to GONE otherwise so a reused cell doesn't keep an earlier row's badge.
		long days = DateFormatUtils.daysBetween(today.getTime(), new Date(cursor.getLong(9)));
		if (days <= 3) {
			newBadge.setVisibility(View.VISIBLE);
		} else {
			newBadge.setVisibility(View.GONE);
		}

		// Type 3 hides the more button. Other types build a fresh PopupMenu on every bind, and its
		// listener keeps this row's file path.
		if (viewType == 3) {
			moreButton.setVisibility(View.GONE);
		} else {

			PopupMenu popupMenu = new PopupMenu(context, moreButton);
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.menu_video_item_more, popupMenu.getMenu());
			popupMenu.setOnMenuItemClickListener(new VideoMenuListener(this, context, cursor));

			moreButton.setOnClickListener(new MoreButtonListener(this, popupMenu));
		}
		// Column 11 equal to 1 means favourite; any other value hides the star.
		setStarred(cursor.getInt(11) == 1);
	}

	public void loadThumbnail(Context context) {
		// Picasso loads the file asynchronously, scaled and center-cropped to 200 by 200 pixels,
		// into the thumb view.
		Picasso.with(context).load(Uri.fromFile(thumbFile).toString()).resize(200, 200).centerCrop().into(thumb);
	}

	public void setStarred(boolean favourite) {
		if (favourite) {
			starView.setImageResource(R.drawable.list_star);
			starView.setVisibility(View.VISIBLE);
		} else {
			// Clearing the drawable as well as hiding the view keeps a reused cell from carrying
			// an earlier row's star.
			starView.setImageDrawable(null);
			starView.setVisibility(View.GONE);
		}
	}
}
