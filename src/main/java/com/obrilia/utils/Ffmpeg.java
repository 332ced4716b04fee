package com.obrilia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.obrilia.application.AppDirectories;
import com.obrilia.application.CoachApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs on an AsyncTask and saves every frameStep-th frame of one video as a JPEG in that video's
 * thumbnail directory. Progress is published as {frames saved, expected total}.
 */
public abstract class Ffmpeg extends AsyncTask {

	private static final String tag = Ffmpeg.class.getSimpleName();

	private static final int[] sizes = { 800, 1200, 1600, 2000, 2400 };
	private static final int[] frameSteps = { 3, 4, 5, 6, 7 };

	private long videoId;
	private String videoPath;
	private int frameStep = 3;
	private int frameCount = 0;
	private int openStatus;
	private long duration;
	private int thumbWidth;


	@Override
	protected Object doInBackground(Object[] params) {
		return extractFrames();
	}


	public Ffmpeg(String videoPath, long videoId, long duration, Context context) {
		super();
		this.videoId = videoId;
		this.videoPath = videoPath;
		this.duration = duration;

		// get screen width
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// scaled thumbnail width
		thumbWidth = size.x / 2;
		if (thumbWidth > 700) {
			thumbWidth = 700;
		}

	}


	/**
	 * The abstract callbacks run here, on the thread that calls execute(), before doInBackground,
	 * once the subclass is constructed.
	 */
	@Override
	protected void onPreExecute() {
		openStatus = openFile(this.videoPath);
		if (openStatus == 0) {
			this.frameCount = getFrameCount();
			computeFrameStep();
			onFramesPrepared(frameCount, frameStep);
			// reopen the container to extract the frames.
			openFile(this.videoPath);
		} else {
			onOpenFailed(openStatus);
		}
	}


	/**
	 * Computes the frame step from the frame rate of the video
	 */
	private void computeFrameStep() {
		// Frames per second uses whole seconds. For example, 900 frames over 30,500 ms is 30 s, so
		// 30 fps and step 8. Videos under one second get step 2. If frameCount or duration is
		// zero, the step stays at 3.
		if (frameCount > 0 && duration > 0) {
			int seconds = (int)(duration / 1000);
			if (seconds > 0) {
				int framesPerSeconds = frameCount / seconds;
				if (framesPerSeconds < 15) {
					frameStep = 2;
				} else if (framesPerSeconds < 20) {
					frameStep = 4;
				} else if (framesPerSeconds < 25) {
					frameStep = 6;
				} else if (framesPerSeconds >= 25) {
					frameStep = 8;
				}
			} else {
				frameStep = 2;
			}
		}
	}


	/**
	 * Exceptions from the native draw are printed and swallowed. The result is 1 either way, so
	 * the extraction loop ends only when readIndex reaches frameCount.
	 */
	private int drawFrame(int width, int height, Bitmap bitmap, int index, int step) {
		int status = -1;
		try {
			drawFrameAt(bitmap, width, height, index, step);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status + 2;
	}


	/**
	 * @return success or not?
	 */
	protected Boolean extractFrames(Void... vp) {

		// If the open failed in onPreExecute, no frames are written.
		if (openStatus != 0) {
			return false;
		}

		/*
		 * get the video metadata width, height, rotation:
		 * - for API < 17 we have to get the frame and test whether
		 *   it is portrait or not.
		 * - for API >= 17 we can use the rotation metadata, width and height
		 */
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		int width_ = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		int height_ = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		String rotationValue;
		if (Build.VERSION.SDK_INT < 17) {
			int rotation = 0;
			Bitmap thumbnail = BitmapFactory.decodeFile(CoachApplication.getDirectories().thumbnailsDir.getAbsolutePath() + "/" + videoId + ".png");
			if (thumbnail.getHeight() > thumbnail.getWidth() && width_ > height_) { rotation = 90; }
			thumbnail.recycle();
			rotationValue = Integer.toString(rotation);
		} else {
			rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		}
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int rotation;
		// A missing or empty rotation value counts as no rotation.
		if((rotationValue == null) || rotationValue.isEmpty()) {
			rotation = 0;
		} else {
			rotation = Integer.valueOf(rotationValue);
		}

		int w = 0;
		int h = 0;
		/*
		 * Try to get a final bitmap size which maintains the aspect ratio
		 */
		if (width_ > height_) { // landscape
			w = thumbWidth;
			// Integer division truncates. For 1920x1080 with thumbWidth 540, the result is
			// 540x303.
			h = (thumbWidth * height_ / width_);

		} else if (height_ > width_) { // portrait
			w = (thumbWidth * width_  / height_);
			h = thumbWidth;
		} else if(width_ == height_) { // square
			w = width_;
			h = height_;
		}
		if (w > width_ || h > height_) {
			// since we're scaling back it doesn't make sense
			// to scale up even if the device seems high res.
			w = width_;
			h = height_;
		}
		if (w != 0 && h != 0) {
			width_ = w;
			height_ = h;
		}
		Bitmap b = Bitmap.createBitmap(width_, height_, Bitmap.Config.ARGB_8888);

		int i = 0;
		int readIndex = 0;
		int thumbIndex = 0;
		// prepare the directory where the frames will be saved:
		File framesDirectory = CoachApplication.getDirectories().getFrameDirectory(videoId);
		// Each pass draws frame readIndex into b, and only every frameStep-th read is saved. With
		// 300 frames and step 8, files are written at reads 8, 16, … 296, which is 37 files.
		while (readIndex < frameCount && drawFrame(width_, height_, b, readIndex, frameStep) == 1) {
			if (++readIndex % frameStep == 0) {
				i++;
				thumbIndex++;
				String thumbFileName = AppDirectories.getFileName(thumbIndex);
				saveBitmap(b, framesDirectory, thumbFileName, 60);
				// A fresh bitmap follows each save, so the next frames are not drawn over the
				// saved one.
				b.recycle();
				b = Bitmap.createBitmap(width_, height_, Bitmap.Config.ARGB_8888);
				// rotate the saved frame and overwrite it
				if (rotation == 90 || rotation == 180 || rotation == 270) {
					File frame = new File(framesDirectory, thumbFileName);
					Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
					Matrix matrix = new Matrix();
					// The rotated copy overwrites the quality-60 file at quality 100.
					matrix.postRotate(rotation, bitmap.getWidth(), bitmap.getHeight());
					Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					saveBitmap(rotatedBitmap, framesDirectory, thumbFileName, 100);
				}
				publishProgress(new Integer[] { i, frameCount / frameStep });
			}
		}
		b.recycle();
		return true;

	}


	/**
	 * Writes JPEG and replaces any file with the same name. Failures are only printed, so callers
	 * get no signal.
	 */
	public void saveBitmap(Bitmap bitmap, File saveDir, String fileName, int qualityPercent) {
		try {
			File file = new File(saveDir.getAbsolutePath(), fileName);
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercent, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	protected abstract void onOpenFailed(int status);


	protected abstract void onFramesPrepared(int frames, int delta);


	/**
	 * Returns 0 on success; any other value goes to onOpenFailed.
	 */
	private static native int openFile(String videoFile);


	private static native void drawFrameAt(Bitmap bitmap, int width, int height, int index, int deltaIndex);


	/**
	 * Takes no file argument, so it works on the file last passed to openFile.
	 */
	private static native int getFrameCount();


	static {
		// Both libraries load on first use of the class. If either is missing, class
		// initialisation fails.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("native");
	}

}
