package com.obrilia.views;

import android.view.View;

/**
 * A click listener that selects the tab's page in the pager when
 * the tab is clicked.
 * 
 */
class TabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    /**
     * The position is fixed when the listener is created, so each tab needs its own listener.
     */
    TabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Selecting the page also fires the pager's page-change callbacks.
        strip.pager.setCurrentItem(position);
    }
}
