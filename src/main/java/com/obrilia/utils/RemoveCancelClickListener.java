/*
 * Dialog click handler whose onClick ignores the click and does nothing.
 */
package com.obrilia.utils;

import android.content.DialogInterface;

final class RemoveCancelClickListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		// N/A
	}
}
