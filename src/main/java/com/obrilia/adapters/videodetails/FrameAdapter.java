/*
 * Shows a list of VideoStats frames, one row each, bound through a FrameHolder stored in the row's
 * tag and reused for recycled rows.
 */
package com.obrilia.adapters.videodetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.R;
import com.obrilia.adapters.ArrayAdapterBase;
import com.obrilia.model.VideoStats;
import com.obrilia.holders.FrameHolder;

import java.util.ArrayList;

public class FrameAdapter extends ArrayAdapterBase<VideoStats> {
	private LayoutInflater inflater;
	
	public FrameAdapter(Context context, ArrayList<VideoStats> frames) {
		super(context, frames);
		// getContext returns the context the superclass constructor stored, so the inflater can be
		// built here.
		inflater = LayoutInflater.from(getContext());
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The frame is fetched by position first; the holder receives it only in bind, after the
		// row is reused or inflated.
		VideoStats frame = getItem(position);
		FrameHolder holder;

		if (view != null) {
			holder = (FrameHolder)view.getTag();
		} else {
			view = inflater.inflate(R.layout.list_item_video_details_frame, null);
			holder = new FrameHolder(view, getContext());
			view.setTag(holder);
		}
		
		holder.bind(getContext(), frame);
		return view;
	}
}
