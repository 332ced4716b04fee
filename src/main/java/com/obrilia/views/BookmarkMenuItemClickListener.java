/*
 * Handles selections from a bookmark's pop-up menu by opening the notes editor for the bookmark id
 * captured at construction, passing this indicator's context and class name.
 */
package com.obrilia.views;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.obrilia.R;
import com.obrilia.activities.BookmarkNotesActivity;

/**
 * A click listener for launching the BookmarkNotesActivity 
 * when the edit menu item is clicked.
 * 
 */
class BookmarkMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final BookmarkIndicator indicator;
    final long bookmarkId;

    BookmarkMenuItemClickListener(BookmarkIndicator indicator, long bookmarkId) {
        this.indicator = indicator;
        this.bookmarkId = bookmarkId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean didClick = false;
        // Only the edit item is handled; any other item id falls through, leaves didClick false
        // and so reports the click as not consumed.
        switch (item.getItemId()) {
            case R.id.menu_item_edit:
                BookmarkNotesActivity.start(indicator.getContext(), 
                        bookmarkId, BookmarkIndicator.class.getSimpleName());
                didClick = true;
                break;
        }
        return didClick;
    }
}
