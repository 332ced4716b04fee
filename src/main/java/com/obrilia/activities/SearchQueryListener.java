/*
 * Filters the video list live as the query changes, by storing the text on the video fragment and
 * reloading the list. Submitting therefore does nothing extra.
 */
package com.obrilia.activities;

import android.widget.SearchView;

/**
 * Handles events for searching for videos/clips.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    final MainActivity mainActivity;

    SearchQueryListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mainActivity.videoFragment.searchText = newText;
        mainActivity.videoFragment.loadVideos();
        return false;
    }
}
