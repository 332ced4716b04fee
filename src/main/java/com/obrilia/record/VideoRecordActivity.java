/*
 * Records a video from the device camera into a randomly named MP4 in the recorded-videos
 * directory. On resume, CameraOpenTask opens a camera off the UI thread and hands it to
 * initCamera, which builds the preview and configures a MediaRecorder. CameraSwitchTask does the
 * same for the other-facing camera. Recording starts at once or after a countdown ticked by
 * RecordProgressTask. beginRecording then hands the camera to the recorder, and stopRecording
 * releases it and either returns the file, duration and bookmark offsets to the caller or opens
 * VideoSaveDetailsActivity.
 */
package com.obrilia.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;
import com.obrilia.activities.VideoSaveDetailsActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.utils.DateFormatUtils;
import com.obrilia.utils.FileUtils;
import com.obrilia.utils.PrefsUtils;
import com.obrilia.views.BookmarksProgressBar;
import com.obrilia.views.OverlayGrid;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class VideoRecordActivity extends FragmentActivity implements 
		MediaRecorder.OnErrorListener, View.OnClickListener {

	static final String TAG = VideoRecordActivity.class.getSimpleName();

	/**
	 * Null until initCamera runs and again after releaseCamera, stopRecording or onDestroy.
	 * toggleRecording, rotateCamera and the touch and key handlers all check it first.
	 */
	Camera camera;
	/**
	 * A new recorder is built by every initCamera call and dropped by releaseRecorder.
	 */
	MediaRecorder mediaRecorder;

	private ViewGroup previewContainer;
	private CameraPreview cameraPreview;

	private int rotationDegrees;
	int previewOrientation;

	TextView timeLeft;
	private TextView timeRight;
	private ImageView recordButton;
	private ImageView rotateButton;
	private ImageView flashButton;
	private ImageButton linesButton;

	private ImageButton bookmarkButton;
	BookmarksProgressBar bookmarksProgress;
	private OverlayGrid overlayGrid;

	private Timer countdownTimer;
	/**
	 * Schedules ProgressTimerTask every 100 ms while recording. stopRecording cancels it and sets
	 * it to null.
	 */
	private Timer recordTimer = new Timer();
	private OrientationTracker orientationListener;

	private boolean shouldOpenCamera = true;
	/**
	 * cameraFacing, requestedFacing, cameraId and sensorOrientation are written by CameraOpenTask
	 * or CameraSwitchTask before initCamera runs, and initCamera reads them.
	 */
	public int cameraFacing;
	int requestedFacing;
	boolean singleCamera;
	int cameraId;

	/**
	 * Delay in ms before recording starts, set by readDelayPref. A value of 0 starts recording on
	 * the first press.
	 */
	int countdownMs = 0;
	long maxRecordLength;
	/**
	 * Set only after mediaRecorder.start returns. Bookmark offsets and the reported duration are
	 * measured from it.
	 */
	long recordStartTime;

	private String outputPath;

	private Camera.Parameters cameraParameters;
	/**
	 * Created during construction on the UI thread, so runnables posted from Timer threads run on
	 * the UI thread.
	 */
	Handler handler = new Handler();
	boolean recording = false;
	private boolean flashOn;
	/**
	 * Once set it is never cleared, so stopRecording acts at most once per activity.
	 */
	private boolean stopRequested = false;
	private int zoomLevel = 0;
	/**
	 * Degrees, or ORIENTATION_UNKNOWN. initCamera reads it, and an unknown value gives an
	 * orientation hint of 0.
	 */
	int deviceRotation;

	/**
	 * Holds comma-prefixed millisecond offsets, for example ",1500,3200" after two bookmarks.
	 */
	private String bookmarkList = "";
	int sensorOrientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_video_record);

		// One output path per activity instance. Every recorder built by initCamera, including
		// after a camera switch, writes to this file.
		outputPath = new File(CoachApplication.getDirectories().videoRecordedDir
				.getAbsolutePath(), FileUtils.randomFileName("MP4"))
				.getAbsolutePath();

		findViews();
		setClickListeners();

		// The maximum length must be read before the progress bar is sized from it.
		readMaxLengthPref();
		readDelayPref();

		// The bar counts in ms/60, so 60000 ms gives a max of 1000. addBookmark uses the same
		// unit, so a mark at 30000 ms lands at 500, halfway.
		bookmarksProgress.setMax((int) (maxRecordLength / 60));
		timeRight.setText(DateFormatUtils.formatMinutesSeconds(maxRecordLength));

		orientationListener = new OrientationTracker(this, this);
		FlurryAgent.logEvent("VideoRecordActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();

		orientationListener.enable();
		// The camera opens asynchronously, and the controls stay hidden until initCamera shows
		// them.
		if (shouldOpenCamera) {
			openCamera();
		}
	}

	private void setClickListeners() {
		flashButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		linesButton.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
	}

	/**
	 * Maps stored index 0–4 to 0, 2, 5, 10 and 20 seconds. Any other index leaves countdownMs
	 * unchanged.
	 */
	private void readDelayPref() {
		switch (PrefsUtils.getPrefs(this)
				.getInt("PrefDelayLength", 0)) {
		case 0:
			countdownMs = 0;
			break;
		case 1:
			countdownMs = 2000;
			break;
		case 2:
			countdownMs = 5000;
			break;
		case 3:
			countdownMs = 10000;
			break;
		case 4:
			countdownMs = 20000;
			break;
		}
	}

	/**
	 * Maps index 0–3 to 30 s, 1, 2 and 5 minutes, and the default index 1 gives 60000 ms. Any
	 * other index leaves maxRecordLength unchanged, which is 0 on a fresh activity.
	 */
	private void readMaxLengthPref() {
		switch (PrefsUtils.getPrefs(this).getInt("PrefMaxRecordLength",
				1)) {
		case 0:
			maxRecordLength = 30000L;
			break;
		case 1:
			maxRecordLength = 60000L;
			break;
		case 2:
			maxRecordLength = 120000L;
			break;
		case 3:
			maxRecordLength = 300000L;
			break;
		}
	}

	private void findViews() {
		previewContainer = (ViewGroup) findViewById(R.id.recordvideo_activity);
		overlayGrid = (OverlayGrid) findViewById(R.id.recordvideo_grid);
		timeLeft = (TextView) findViewById(R.id.recordvideo_time_left);
		timeRight = (TextView) findViewById(R.id.recordvideo_time_right);
		recordButton = (ImageView) findViewById(R.id.recordvideo_button_record);
		rotateButton = (ImageView) findViewById(R.id.recordvideo_button_rotate);
		flashButton = (ImageView) findViewById(R.id.recordvideo_button_flash);
		bookmarksProgress = (BookmarksProgressBar) findViewById(R.id.recordvideo_progress);
		linesButton = (ImageButton) findViewById(R.id.recordvideo_button_lines);
		bookmarkButton = (ImageButton) findViewById(R.id.recordvideo_button_add_bookmark);
	}

	private void openCamera() {
		// On success the result reaches initCamera on the UI thread. On failure CameraOpenTask
		// shows a toast and finishes the activity.
		new CameraOpenTask(this).execute();
	}

	private void releaseCamera() {
		if (camera != null) {
			// lock() takes the camera back from the MediaRecorder after beginRecording's unlock(),
			// before the preview is stopped and the camera released.
			camera.lock();
			camera.stopPreview();
			camera.release();
			camera = null;
			// cameraPreview keeps its reference, so the next initCamera takes the replace branch
			// and adds a fresh preview.
			previewContainer.removeView(cameraPreview);
		}
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	final void releaseResources() {
		// The recorder holds the camera, so it is released first.
		releaseRecorder();
		releaseCamera();
	}

	@Override
	public void onPause() {
		if (orientationListener != null) {
			orientationListener.disable();
		}

		releaseResources();

		// The recorder and camera were just released, so an ongoing recording cannot continue and
		// the activity finishes.
		if (recording) {
			finish();
		}
		super.onPause();
	}

	/**
	 * Runs on the UI thread with an already-opened camera, both after the first open and after
	 * each switch. It rebuilds the preview and a new recorder every time.
	 */
	void initCamera(Camera newCamera) {
		Map<String, String> eventParams = new HashMap<String, String>();
		camera = newCamera;
		cameraParameters = camera.getParameters();

		if (cameraPreview == null) {
			cameraPreview = new CameraPreview(this, this, camera);
			// Index 0 puts the preview beneath the controls already in the container.
			previewContainer.addView(cameraPreview, 0);
			if (singleCamera) {
				rotateButton.setVisibility(View.GONE);
			}
		} else {
			previewContainer.removeView(cameraPreview);
			cameraPreview = null;
			cameraPreview = new CameraPreview(this, this, camera);
			previewContainer.addView(cameraPreview, 0);
		}

		// setup and initialize MediaRecorder
		mediaRecorder = new MediaRecorder();
		// The camera must be set before the sources, and the sources before setProfile, because
		// the profile fills in format and encoders for those sources.
		mediaRecorder.setCamera(camera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Profiles are tried in this order: 480p, 720p, HIGH, then LOW. If none is reported for
		// cameraId, no profile is set.
		if (CamcorderProfile.hasProfile(cameraId,
				CamcorderProfile.QUALITY_480P)) {
			mediaRecorder.setProfile(CamcorderProfile.get(cameraId,
					CamcorderProfile.QUALITY_480P));
			eventParams.put("Quality", "QUALITY_480P");
		} else if (CamcorderProfile.hasProfile(cameraId,
				CamcorderProfile.QUALITY_720P)) {
			mediaRecorder.setProfile(CamcorderProfile.get(cameraId,
					CamcorderProfile.QUALITY_720P));
			eventParams.put("Quality", "QUALITY_720P");
		} else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
			mediaRecorder.setProfile(CamcorderProfile.get(cameraId,
					CamcorderProfile.QUALITY_HIGH));
			eventParams.put("Quality", "QUALITY_HIGH");
		} else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_LOW)) {
			mediaRecorder.setProfile(CamcorderProfile.get(cameraId,
			CamcorderProfile.QUALITY_LOW));
			eventParams.put("Quality", "QUALITY_LOW");
		}

		mediaRecorder.setOutputFile(outputPath);
		eventParams.put("Filename", outputPath);
		mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());

		int orientationHint = 0;
		// Example: a back camera with sensor 90 at device 270 gives (90+270)%360 = 0. A front
		// camera with sensor 270 at device 90 gives (270-90+360)%360 = 180.
		if (deviceRotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				orientationHint = (sensorOrientation - deviceRotation + 360) % 360;
			} else {
				orientationHint = (sensorOrientation + deviceRotation) % 360;
			}
		}
		mediaRecorder.setOrientationHint(orientationHint);
		eventParams.put("CameraOrientation",
				String.valueOf(sensorOrientation));
		eventParams.put("OrientationHint",
				String.valueOf(orientationHint));

		mediaRecorder.setOnErrorListener(this);

		// Flash is offered only with a flash feature, a non-front camera and API above 16. When
		// the supported-mode list is non-null it must also contain torch, and a null list leaves
		// the first checks deciding.
		boolean flashExists = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)
				&& cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT;
		if (android.os.Build.VERSION.SDK_INT > 16) {
			List<String> flashModes = cameraParameters.getSupportedFlashModes();
			if (flashModes != null && !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				flashExists = false;
			}

			if (flashExists) {
				flashButton.setVisibility(View.VISIBLE);
			} else {
				flashButton.setVisibility(View.GONE);
			}
		} else {
			flashButton.setVisibility(View.GONE);
		}

		linesButton.setVisibility(View.VISIBLE);
		rotateButton.setVisibility(singleCamera ? View.GONE : View.VISIBLE);
		findViewById(R.id.recordvideo_controls_container).setVisibility(View.VISIBLE);
		findViewById(R.id.recordvideo_load_progress).setVisibility(View.GONE);

		if (PrefsUtils.getPrefs(this).getBoolean("PrefGridShow",
				false)) {
			overlayGrid.setVisibility(View.VISIBLE);
		}

		// 0 means no saved size, so the grid keeps its own default. onDestroy saves the current
		// size for the next run.
		int size = PrefsUtils.getPrefs(this).getInt("PrefGridSize", 0);
		if (size != 0) {
			overlayGrid.setGridSize(size);
		}

		FlurryAgent.logEvent("VideoRecord_initCamera", eventParams, false);
	}

	@Override
	protected void onDestroy() {
		if (overlayGrid != null) {
			PrefsUtils.putInt(this, "PrefGridSize",
					overlayGrid.getGridSize());
		}

		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}

		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}

		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordvideo_button_rotate:
			rotateCamera();
			break;
		case R.id.recordvideo_button_flash:
			toggleFlash();
			break;
		case R.id.recordvideo_button_lines:
			toggleGrid();
			break;
		case R.id.recordvideo_button_add_bookmark:
			 addBookmark();
			break;
		case R.id.recordvideo_button_record:
			toggleRecording();
			break;
		}
	}

	/**
	 * Flips between torch and off through the parameters captured in initCamera, then pushes them
	 * back to the camera.
	 */
	private void toggleFlash() {
		if (flashOn) {
			flashOn = false;
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else {
			flashOn = true;
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}
		camera.setParameters(cameraParameters);
	}

	private void addBookmark() {

		// Example: a tap 1500 ms after start appends ",1500" and marks the bar at 25. The bookmark
		// button is made visible only in beginRecording.
		long durationMs = System.currentTimeMillis() - recordStartTime;
		bookmarkList = bookmarkList.concat("," + durationMs );

		bookmarksProgress.addBookmark((int) ((System.currentTimeMillis() - recordStartTime) / 60));

	}

	/**
	 * The choice is persisted, so initCamera restores it on the next open.
	 */
	private void toggleGrid() {
		if (overlayGrid.getVisibility() == View.GONE) {
			overlayGrid.setVisibility(View.VISIBLE);
			PrefsUtils.putBoolean(this, "PrefGridShow", true);
		} else if (overlayGrid.getVisibility() == View.VISIBLE) {
			overlayGrid.setVisibility(View.GONE);
			PrefsUtils.putBoolean(this, "PrefGridShow", false);
		}
	}

	private void toggleRecording() {
		// Taps are ignored until a camera is open.
		if (camera != null) {
			if (!recording) {
				startRecordingWithDelay();
			} else {
				stopRecording();
			}
		}
	}

	private void rotateCamera() {
		if (camera != null) {
			// Spins the rotate button half a turn around its centre, and CameraRotateListener
			// receives the animation events.
			Animation animation = new RotateAnimation(0, 180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(getResources().getInteger(
					R.integer.animation_duration));
			animation.setAnimationListener(new CameraRotateListener(this));
			rotateButton.startAnimation(animation);
		}
	}

	public void startRecordingWithDelay() {
		// With a delay, the record button is hidden and RecordProgressTask ticks every 100 ms from
		// the press. beginRecording shows the button again.
		if (countdownMs > 0) {
			recordButton.setVisibility(View.INVISIBLE);

			// Any earlier countdown is cancelled, so only one countdown runs.
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}

			long initialTime = System.currentTimeMillis();
			countdownTimer = new Timer();
			countdownTimer.schedule(
					new RecordProgressTask(this, initialTime),
					100, 100);
		} else {
			beginRecording();
		}
	}

	final void beginRecording() {
		overlayGrid.setEnabled(false);
		// Locks the screen to the current orientation family so rotating mid-recording does not
		// restart the activity.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		rotateButton.setVisibility(View.GONE);
		bookmarkButton.setVisibility(View.VISIBLE);

		bookmarksProgress.setVisibility(View.VISIBLE);

		// The preview is stopped and the camera unlocked so MediaRecorder can take the camera.
		camera.stopPreview();
		camera.unlock();

		try {
			recordButton.setImageResource(R.drawable.button_record_stop);
			// On any failure here, the timer is cancelled, the recorder released and the activity
			// finished. A cancelled Timer accepts no new tasks.
			recording = true;
			recordTimer.schedule(new ProgressTimerTask(this), 100, 100);
			mediaRecorder.start();
			recordButton.setVisibility(View.VISIBLE);

			recordStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			Log.e(TAG, "Failed to prepare MediaRecorder", e);
			recordTimer.cancel();
			Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT)
					.show();
			releaseRecorder();
			finish();
		}
	}

	/*
	 * Does nothing if a stop was already requested or less than a second has
	 * been recorded. Otherwise stops the MediaRecorder, releases the camera and
	 * either returns the video to the caller or opens the video details screen.
	 */
	final void stopRecording() {
		long diff = System.currentTimeMillis() - recordStartTime;
		// diff is also the reported duration. Example: a press 800 ms after start does nothing and
		// recording continues.
		if (!stopRequested && diff > 1000) {
			// Set before stop(), so a second press does nothing even when stop throws.
			stopRequested = true;
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// A failed stop still releases the camera, and the activity ends with an error
				// toast and no result.
				camera.stopPreview();
				camera.release();
				camera = null;
				finish();
				Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG)
						.show();
				return;
			}
			camera.stopPreview();
			camera.release();
			camera = null;
			recordTimer.cancel();
			recordTimer = null;

			// ExtraNotLauncher is set only by launch(), so callers that used it get the file,
			// duration and bookmarks as a result.
			if (getIntent().getBooleanExtra("ExtraNotLauncher", false)) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("ExtraVideoBookmarks", bookmarkList);
				returnIntent.putExtra("ExtraVideoFilename", outputPath);
				returnIntent.putExtra("ExtraVideoDuration", diff);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else { // if launching video save+details activity
				// This branch starts the details screen without finishing this activity.
				Intent showProgressActivity = new Intent(this, VideoSaveDetailsActivity.class);
				showProgressActivity.putExtra("ExtraVideoFilename", outputPath);
				showProgressActivity.putExtra("ExtraVideoDuration", diff);
				showProgressActivity.putExtra("ExtraVideoBookmark", bookmarkList);
				startActivity(showProgressActivity);

			}
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		FlurryAgent.onError("VideoRecordActivity_onError", "Error recording; what = " + what, "");
		Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT)
				.show();

		// Only the recorder is released here, and finish leads to onPause, which releases the
		// camera.
		releaseRecorder();
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (camera != null) {
			try {
				// A touch triggers one autofocus pass with no callback, and failures are only
				// logged.
				camera.autoFocus(null);
			} catch (Exception e) {
				Log.e(TAG, "Auto focus failed");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys zoom only while a camera is open and not recording. Other keys and other
		// states fall through to the default handling.
		if (camera != null && !recording) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				try {
					Camera.Parameters params = camera.getParameters();
					int max = params.getMaxZoom();
					if (params.isZoomSupported() == true) {
						// Zoom moves in steps of 10 and is clamped. Example: with max 30, presses
						// give 10, 20, 30, then 30 again.
						zoomLevel = zoomLevel + 10;
						if (zoomLevel <= max) {
							params.setZoom(zoomLevel);
							camera.setParameters(params);
						} else {
							zoomLevel = max;
							params.setZoom(zoomLevel);
							camera.setParameters(params);
						}
					}
					camera.autoFocus(null);
				} catch (Exception e) {
				e.printStackTrace();
				}
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				try {
					Camera.Parameters params = camera.getParameters();
					if (params.isZoomSupported() == true) {
						// Example: from 5 a press gives -5, which clamps to 0.
						zoomLevel = zoomLevel - 10;
						if (zoomLevel >= 0) {
							params.setZoom(zoomLevel);
							camera.setParameters(params);
						} else {
							zoomLevel = 0;
							params.setZoom(zoomLevel);
							camera.setParameters(params);
						}
					}
					camera.autoFocus(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Example: for w=1280 and h=720 (ratio 1.78), 640x480 (1.33) is skipped and 1920x1080 wins. If
	 * no size is within 0.1 of the ratio, the size with the closest height is chosen. A null list
	 * returns null.
	 */
	final Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,
			int h) {
		final double aspectRatioTolerance = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;

		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > aspectRatioTolerance)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/** Snap to a multiple of 90 degrees */
	public static int snapOrientation(int orientation, int orientationHint) {
		// Example: orientation 100 with hint 90 differs by 10, so 90 is kept. At 140 the
		// difference is 50, giving (140+45)/90*90 = 180. With an unknown hint, 350 snaps to
		// 360%360 = 0.
		boolean transition = true;
		if (orientationHint != OrientationEventListener.ORIENTATION_UNKNOWN) {
			int diff = Math.abs(orientation - orientationHint);
			// The difference is taken the short way round, so 350 against 10 counts as 20.
			diff = Math.min(diff, 360 - diff);

			transition = diff >= 50;
		}

		if (transition) {
			orientation = (orientation + 45) / 90 * 90;
			return orientation % 360;
		}

		return orientationHint;
	}

	/** Returns display rotation in degrees clockwise away from native. */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		// Any value not listed leaves 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		return degrees;
	}

	public static void launch(Activity activity, int requestCode) {
		File dataDir = new File(CoachApplication.getDirectories().basePath);
		// Needs at least 200 MB free under the base directory. Otherwise a dialog is shown and
		// nothing is started here.
		if (FileUtils.getAvailableMegabytes(dataDir) < 200) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.low_space_title);
			builder.setMessage(R.string.low_space_record);
			builder.setNeutralButton(R.string.low_space_ok,
					new RecordLaunchListener(activity, requestCode));
			builder.create().show();
			Log.e(TAG, "Not enough space available");
			return;
		}

		Intent intent = new Intent(activity, VideoRecordActivity.class);
		// This extra makes stopRecording return a result instead of opening the details screen.
		intent.putExtra("ExtraNotLauncher", true);
		activity.startActivityForResult(intent, requestCode);
	}

	final void updateRotation() {
		// Compute what the preview orientation should be...
		rotationDegrees = getDisplayRotation(this);
		// The result is stored in previewOrientation, which is recomputed on every configuration
		// change.
		previewOrientation = RotationHelper.snapOrientation(rotationDegrees,
				cameraId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateRotation();
	}
}
