/*
 * Inflates bookmark rows and binds each through a BookmarkHolder stored in the row's tag, passing
 * along the cursor positioned at that row.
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
import com.obrilia.holders.BookmarkHolder;

/**
 * Cursor adapter for one video's bookmarks. Every row is bound with the video id, video duration
 * and frame count fixed at construction.
 */
public class BookmarkAdapter extends SimpleCursorAdapter {
	private LayoutInflater inflater;
	private Context context;
	private int viewType;
	private long videoId;
	private long duration;
	private int frameCount;
	
	/**
	 * frameCount comes before duration here but after it in holder.bind.
	 */
	public BookmarkAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, long videoId, int frameCount, long duration) {
		super(context, layout, cursor, from, to, 0);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.videoId = videoId;
		this.duration = duration;
		this.frameCount = frameCount;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		BookmarkHolder holder;
		
		// A recycled row reuses its holder, so a holder is built once per inflated view, not once
		// per position.
		if(view != null) {
			holder = (BookmarkHolder)view.getTag();
		} else {
			view = inflater.inflate(R.layout.list_item_video_details_bookmark, null);
			holder = new BookmarkHolder(view, context, viewType);
			view.setTag(holder);
		}
		
		// getItem moves the adapter's single cursor to pos, so the holder must read the row's
		// columns during bind, before another row moves it.
		holder.bind(context, (SQLiteCursor)getItem(pos), videoId, duration, frameCount);
		return view;
	}
}
