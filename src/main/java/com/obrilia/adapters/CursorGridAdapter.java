/*
 * Binds cursor rows to grid cells through a VideoGridHolder, choosing between a plain and a
 * detailed cell layout by a view type read from the PrefDefaultType preference (default 2).
 * toggleViewType swaps types 1 and 2 and saves the choice; setViewType changes it without saving.
 */
package com.obrilia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.R;
import com.obrilia.ui.VideoGridHolder;
import com.obrilia.utils.PrefsUtils;

public class CursorGridAdapter extends SimpleCursorAdapter {
	private LayoutInflater inflater;
	private int padding, viewType;

	public CursorGridAdapter(Context context, int layout, Cursor cursor,
			String[] from, int[] to) {
		super(context, layout, cursor, from, to, 0);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
		viewType = PrefsUtils.getPrefs(this.mContext).getInt("PrefDefaultType", 2);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		VideoGridHolder holder;
		
		if (view == null) {
			// Type 1 uses the plain grid cell; 2, 3 and any other value use the details cell.
			if(viewType == 1) {
				view = inflater.inflate(R.layout.list_item_video_grid, null);
			} else if(viewType == 2 || viewType == 3) {
				view = inflater.inflate(R.layout.list_item_video_grid_details, null);
			} else {
				view = inflater.inflate(R.layout.list_item_video_grid_details, null);
			}

			// The holder is built with the view type current at inflation time and stored in the
			// view's tag for reuse.
			holder = new VideoGridHolder(view, viewType);
			view.setTag(holder);
		} else {
			holder = (VideoGridHolder)view.getTag();
		}
		
		// Every cell gets top padding; only the last position also gets bottom padding, so with 5
		// items only position 4 is padded at both ends.
		if(viewType == 1) {
			if(position == getCount()-1)
				view.setPadding(0, padding, 0, padding);
			else
				view.setPadding(0, padding, 0, 0);
		} else {
			if(position == getCount()-1)
				view.setPadding(0, padding, 0, padding);
			else
				view.setPadding(0, padding, 0, 0);
		}
		
		// getItem returns the adapter's cursor moved to this position, which the holder reads
		// directly.
		holder.bind(mContext, (SQLiteCursor)getItem(position));
		return view;
	}

	/**
	 * Only 1 and 2 swap; 3 or any other value is left unchanged but still saved.
	 */
	public void toggleViewType() {
		if(viewType == 2)
			viewType = 1;
		else if(viewType == 1)
			viewType = 2;
		
		PrefsUtils.putInt(mContext, "PrefDefaultType", viewType);
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
