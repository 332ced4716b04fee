package com.obrilia.views;

import android.view.View;
import android.widget.PopupMenu;

/**
 * A click listener for displaying the pop-up menu used to edit the 
 * bookmark notes.
 * 
 */
class BookmarkMenuClickListener implements View.OnClickListener {
    final BookmarkIndicator indicator;
    final PopupMenu menu;

    BookmarkMenuClickListener(BookmarkIndicator indicator, PopupMenu menu) {
        this.indicator = indicator;
        this.menu = menu;
    }

    /**
     * The popup menu is built before this listener is created and is only shown here. The clicked
     * view is not used.
     */
    @Override
    public void onClick(View view) {
        menu.show();
    }
}
