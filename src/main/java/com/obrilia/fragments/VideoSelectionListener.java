/*
 * Activity callback that receives the item id of a clicked video grid cell.
 */
package com.obrilia.fragments;

public interface VideoSelectionListener {
	public void onVideoSelected(long videoId);
}
