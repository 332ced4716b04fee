/*
 * Receives the outcome of the unsync chain started by VideoUnsync.
 */
package com.obrilia.backend;

import com.parse.ParseException;
import com.obrilia.model.entity.VideoEntry;

public interface VideoUnsyncListener {

	public void onUnsynced(VideoEntry aVideo) ;

	public void onUnsyncError(VideoEntry aVideo, ParseException aException);

}
