/*
 * Builds the app's storage folders and creates them on construction. Thumbnails, frames, share and
 * recorded-video folders sit under the app-specific external files directory, and an ObriLia
 * folder sits inside the public Movies directory. Per-video frame folders are made on demand under
 * the frames folder, with one file per frame index.
 */
package com.obrilia.application;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppDirectories {

	public File thumbnailsDir;
	public File framesDir;
	public File videoRecordedDir;
	public File obriLiaDir;
	public File shareDir;

	public String basePath = "";

	public AppDirectories(Context context) {
		basePath = context.getExternalFilesDir(null).getAbsolutePath();
		thumbnailsDir = new File(basePath + "/thumbnails/");
		framesDir = new File(basePath + "/frames/");
		shareDir = new File(basePath + "/share/");
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
		obriLiaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ObriLia");
		videoRecordedDir = new File(basePath + "/videorecorded/");
		// create it / check it...
		thumbnailsDir.mkdirs();
		framesDir.mkdirs();
		shareDir.mkdirs();
		obriLiaDir.mkdirs();
		videoRecordedDir.mkdirs();
	}

	public File getFrameDirectory(long videoId) {
		// Each video id gets its own subfolder, so id 42 gives frames/42; mkdirs simply returns
		// false when the folder already exists.
		File dir = new File(framesDir.getAbsolutePath(), String.valueOf(videoId));
		dir.mkdirs();
		return dir;
	}

	public File getFrameFile(long videoId, int frameIndex) {
		File dir = getFrameDirectory(videoId);
		// Frame 7 of video 42 maps to frames/42/7.qcf.
		return new File(dir, getFileName(frameIndex));
	}

	public static String getFileName(int frameIndex) {
		return frameIndex + ".qcf";
	}

}
