/*
 * Base list adapter over a caller-supplied ArrayList; subclasses only provide getView, and each
 * item's id is its position.
 */
package com.obrilia.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayAdapterBase<T> extends BaseAdapter {
	private Context context;
	private ArrayList<T> items;
	
	public ArrayAdapterBase(Context context, ArrayList<T> items) {
		this.context = context;
		// The list is kept by reference, so outside changes to it show here but need their own
		// notifyDataSetChanged.
		this.items = items;
	}

	public Context getContext() {
		return context;
	}
	
	public void addItem(T item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
