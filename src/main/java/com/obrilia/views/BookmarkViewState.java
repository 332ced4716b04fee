package com.obrilia.views;

import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holder class for the state of a bookmark row in the {@link BookmarkIndicator}.
 * 
 */
class BookmarkViewState {
	public TextView titleView;
	public ViewGroup titleContainer;
	public TextView notesView;
	public ViewGroup notesContainer;
	public ScrollView scrollView;
	public float alpha;
	public float offset;
	public boolean expanded;
	final BookmarkIndicator indicator;
	
    /**
     * A new row starts collapsed with alpha 0. Offset keeps its default of 0.
     */
    BookmarkViewState(BookmarkIndicator indicator) {
        this.indicator = indicator;
        this.expanded = false;
        this.alpha = 0;
    }
}
