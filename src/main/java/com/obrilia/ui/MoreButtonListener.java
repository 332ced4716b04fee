/*
 * Click handler for a grid row's more button that shows the PopupMenu built for that row;
 * VideoGridHolder makes a new one on each bind.
 */
package com.obrilia.ui;

import android.view.View;
import android.widget.PopupMenu;

class MoreButtonListener implements View.OnClickListener {

	final VideoGridHolder item;
	final PopupMenu menu;

	MoreButtonListener(VideoGridHolder item, PopupMenu menu) {
		this.item = item;
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		menu.show();
	}
}
