/*
 * Negative-button handler for the bookmark rename dialog; a click does nothing, and the dialog
 * then closes on its own.
 */
package com.obrilia.fragments.videodetails;

import android.content.DialogInterface;

class BookmarkCancelListener implements DialogInterface.OnClickListener {
	final BookmarkOptionsListener owner;

	BookmarkCancelListener(BookmarkOptionsListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
