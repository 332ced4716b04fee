/*
 * Lists DrawerItem entries for the navigation drawer, binding each row through a DrawerItemView
 * kept in the row's tag. Item ids come from each item's section enum ordinal rather than its
 * position, so two items in the same section share an id.
 */
package com.obrilia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrilia.R;
import com.obrilia.model.DrawerItem;
import com.obrilia.ui.DrawerItemView;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<DrawerItem> items;
	private Context context;
	
	public DrawerMenuAdapter(Context context, ArrayList<DrawerItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	public DrawerItem itemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// An item whose section is the third constant of its enum gets id 2, wherever it sits in
		// the list.
		return items.get(position).section.ordinal();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DrawerItemView holder;
		// Rows are inflated once and reused; a recycled row only runs bind.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_drawer_menu_item, null);
			holder = new DrawerItemView(view);
			view.setTag(holder);
		} else {
			holder = (DrawerItemView)view.getTag();
		}
		
		holder.bind(context, items.get(position));
		return view;
	}
}
