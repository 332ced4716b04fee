package com.obrilia.views;

import android.view.View;

/**
 * A click listener that passes clicks on a bookmark row to the
 * {@link BookmarkIndicator}.
 * 
 */
class BookmarkRowClickListener implements View.OnClickListener {
    /**
     * Each row gets its own listener bound to its state, so the indicator knows which row was
     * clicked.
     */
    final BookmarkIndicator indicator;
    final BookmarkViewState row;

    BookmarkRowClickListener(BookmarkIndicator indicator,
            BookmarkViewState row) {
        this.indicator = indicator;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        indicator.onRowClick(row);
    }
}
