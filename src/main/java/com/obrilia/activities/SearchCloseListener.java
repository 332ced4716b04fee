/*
 * When the search view closes, clears the video fragment's search text and reloads the full list.
 * Returning false leaves the search view's own close handling in place.
 */
package com.obrilia.activities;

import android.widget.SearchView;

/**
 * Handles the closing of the search events.
 */
class SearchCloseListener implements SearchView.OnCloseListener {

    final MainActivity mainActivity;

    SearchCloseListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onClose() {
        mainActivity.videoFragment.searchText = "";
        mainActivity.videoFragment.loadVideos();
        return false;
    }
}
