/*
 * Holds one VideoGridFragment and forwards each received broadcast to its loadVideos, which
 * requeries the database and rebinds the grid.
 */
package com.obrilia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// reloads the VideoGridFragment's videos when a list update is broadcast
class ListUpdateReceiver extends BroadcastReceiver {
	
	final VideoGridFragment fragment;
	
	ListUpdateReceiver(VideoGridFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts can arrive while the fragment is detached, and loadVideos needs an activity.
		if (fragment.isAdded() && fragment.getActivity() != null) {
			fragment.loadVideos();
		}
	}

}
