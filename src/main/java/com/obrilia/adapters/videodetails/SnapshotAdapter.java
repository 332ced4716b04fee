/*
 * Inflates snapshot rows and binds each through a SnapshotHolder kept in the row's tag, passing
 * along the cursor positioned at that row. Apart from the row layout and holder type, it works
 * like the bookmark adapter.
 */
package com.obrilia.adapters.videodetails;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.R;
import com.obrilia.holders.SnapshotHolder;

/**
 * Cursor adapter for one video's snapshots. The video id, video duration and frame count are fixed
 * per adapter and passed to every row.
 */
public class SnapshotAdapter extends SimpleCursorAdapter {
	private LayoutInflater inflater;
	private Context context;
	private int viewType;
	private long videoId, duration;
	private int frameCount;
	
	/**
	 * As in the bookmark adapter, frameCount precedes duration in the constructor but follows it
	 * in bind.
	 */
	public SnapshotAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, long videoId, int frameCount, long duration) {
		super(context, layout, cursor, from, to, 0);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.videoId = videoId;
		this.frameCount = frameCount;
		this.duration = duration;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SnapshotHolder holder;
		
		// Recycled rows reuse their tagged holder; a new row and holder are made only when
		// convertView is null.
		if(convertView != null) {
			holder = (SnapshotHolder)convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.list_item_video_details_snapshot, null);
			holder = new SnapshotHolder(convertView, context, viewType);
			convertView.setTag(holder);
		}
		
		// getItem returns the adapter's cursor moved to pos, so the holder reads that row's
		// columns during this call.
		holder.bind(context, (SQLiteCursor)getItem(pos), videoId, duration, frameCount);
		return convertView;
	}
}
