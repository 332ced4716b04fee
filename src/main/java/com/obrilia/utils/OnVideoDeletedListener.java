/*
 * Callback that DeleteClickListener calls once a video has been deleted.
 */
package com.obrilia.utils;

public interface OnVideoDeletedListener {

	void onDeleted();

}
