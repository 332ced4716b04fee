package com.obrilia.videoanalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.obrilia.R;
import com.obrilia.utils.PrefsUtils;

/**
 * Implements the main drawable view for video frame analysis with a variety of
 * free-hand, line and angle tools.
 * 
 */
public class VideoAnalysePaintView extends View {

	// PRIVATE DATA

	// Tool modes (1 = free-hand, 2 = line, 3 = angle) and drawables
	private final static int toolModes[] = { 1, 2, 3 };

	/**
	 * Must stay index-aligned with toolModes, because setTool and the stroke handlers use the same
	 * index for both arrays.
	 */
	private final static int toolDrawables[] = { R.drawable.button_tool1, R.drawable.button_tool2, R.drawable.button_tool3 };

	private final static String logTag = VideoAnalysePaintView.class.getSimpleName();

	// Colors and stroke widths
	private final static int[] colors = { 0xFF990000, 0xFF009900, 0xFF0066CC, 0xFFFFCC00, 0xFFFFFFFF, 0xFF000000 };

	/**
	 * Index-aligned with penSizeIcons. The default currentStrokeIndex 2 gives a 12 px stroke.
	 */
	private final static int[] strokeWidths = { 6, 8, 12, 14, 18, 20 };

	// Drawable ID arrays
	private static final int[] penSizeIcons = { R.drawable.button_pensize1, R.drawable.button_pensize2, R.drawable.button_pensize3,
			R.drawable.button_pensize4, R.drawable.button_pensize5, R.drawable.button_pensize6 };

	/**
	 * Index-aligned with colors. setColor uses one index for both, so the two arrays must have the
	 * same length.
	 */
	private static final int[] colorIcons = { R.drawable.button_color1, R.drawable.button_color2, R.drawable.button_color3,
			R.drawable.button_color4, R.drawable.button_color5, R.drawable.button_color6 };

	// Stroke/zoom/highlight vars
	private float penX, penY;

	private Paint strokePaint, textPaint, anglePaint, arcPaint, bitmapPaint, dimPaint, frameOutlinePaint;
	private Path mainPath, anglePath, arcPath;
	public int currentColorIndex = 0;
	public int currentStrokeIndex = 2;

	private float zoomX, zoomY, refX, refY;
	private Bitmap zoomBitmap, snapshot;
	private int zoomWidth, zoomHeight;
	private Context context;
	private VideoAnalyseFragment videoFragment;
	private Canvas bitmapCanvas;
	public Bitmap canvasBitmap;
	private boolean dimBackground;

	/**
	 * This is only the initial size. onSizeChanged replaces the bitmap with one matching the view
	 * once the view has a non-zero size.
	 */
	private int bitmapWidth = 700;
	private int bitmapHeight = 360;
	private boolean arcPending = false;
	private int currentTool = 0;

	// Zoom/spotlight vars
	public boolean highlightEnabled = false;
	private boolean spotlight = false;
	private ScaleGestureDetector scaleDetector;
	/**
	 * -1 means the spotlight has no position yet. onDraw centres it on the first spotlight draw.
	 */
	float spotY = -1;
	float spotX = -1;
	int spotRadius = 300;
	/**
	 * Set when a pinch ends. Single-touch spotlight moves are ignored for 500 ms afterwards, so
	 * lifting the fingers does not make the spotlight jump.
	 */
	long lastScaleTime = 0;

	// INITIALIZATION

	/**
	 * Initializes internal state for <code>VideoAnalysePaintView</code>.
	 */
	public VideoAnalysePaintView(Context c) {
		super(c);

		this.context = c;

		// Stroke paint
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(colors[currentColorIndex]);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(strokeWidths[currentStrokeIndex]);

		// Frame outline paint
		frameOutlinePaint = new Paint();
		frameOutlinePaint.setAntiAlias(true);
		frameOutlinePaint.setDither(true);
		frameOutlinePaint.setColor(Color.BLACK);
		frameOutlinePaint.setStyle(Paint.Style.STROKE);
		frameOutlinePaint.setStrokeJoin(Paint.Join.ROUND);
		frameOutlinePaint.setStrokeCap(Paint.Cap.ROUND);
		frameOutlinePaint.setStrokeWidth(8);

		// Text paint
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setColor(colors[currentColorIndex]);
		textPaint.setTextSize(30);

		// Angle paint
		anglePaint = new Paint();
		anglePaint.setAntiAlias(true);
		anglePaint.setDither(true);
		anglePaint.setColor(colors[currentColorIndex]);
		anglePaint.setStyle(Paint.Style.STROKE);
		anglePaint.setStrokeJoin(Paint.Join.ROUND);
		anglePaint.setStrokeCap(Paint.Cap.SQUARE);
		anglePaint.setStrokeWidth(12);

		// Arc paint
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setDither(true);
		arcPaint.setColor(colors[currentColorIndex]);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeJoin(Paint.Join.ROUND);
		arcPaint.setStrokeCap(Paint.Cap.SQUARE);
		arcPaint.setStrokeWidth(8);

		// Holds the committed drawing. Paths still in progress are drawn over it in onDraw.
		canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		this.bitmapCanvas = new Canvas(canvasBitmap);

		mainPath = new Path();
		anglePath = new Path();
		arcPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

		dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dimPaint.setColor(0xB3000000);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setAntiAlias(true);

		// The listener writes spotX, spotY, spotRadius and lastScaleTime directly, so those fields
		// must stay package-visible.
		scaleDetector = new ScaleGestureDetector(c, new ZoomGestureListener(this));

		zoomWidth = this.context.getResources().getDimensionPixelSize(R.dimen.analysis_zoom_width);
		zoomHeight = this.context.getResources().getDimensionPixelSize(R.dimen.analysis_zoom_height);
	}

	/**
	 * Erases all lines from the canvas/view and resets the path object.
	 */
	public void clearCanvas() {
		canvasBitmap.eraseColor(Color.TRANSPARENT);
		invalidate();

		mainPath.reset();
		anglePath.reset();
		arcPath.reset();

		arcPending = false;
	}

	/**
	 * Flips the current canvas bitmap horizontally.
	 */
	public void flipHorizontal() {

		Matrix mirror = new Matrix();
		// Row-major 3x3 matrix that negates x only, giving a left-right mirror.
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		mirror.setValues(mirrorY);

		Matrix transform = new Matrix();
		transform.postConcat(mirror);

		Bitmap flippedBitmap = Bitmap.createBitmap(canvasBitmap, 0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight(), transform, true);

		// Erased first, because otherwise transparent areas of the flipped image would let the
		// unflipped strokes show through.
		canvasBitmap.eraseColor(Color.TRANSPARENT);
		bitmapCanvas.drawBitmap(flippedBitmap, 0f, 0f, null);

		// The flipped copy is not needed once it has been drawn back.
		flippedBitmap.recycle();
		invalidate();
	}

	/**
	 * Sets the next tool in the set of available tools: free-hand/line/angle.
	 */
	public void nextTool(ImageView imgTool) {
		int newToolIdx = currentTool + 1;

		if (newToolIdx > VideoAnalysePaintView.toolModes.length - 1) {
			newToolIdx = 0;
		}

		setTool(imgTool, newToolIdx);
	}

	/**
	 * Sets the active tool type by index of the tool modes/icon arrays.
	 */
	public void setTool(ImageView imgTool, int toolIndex) {
		// Persists the index so it can be restored later. toolIndex must be a valid index into
		// toolDrawables and toolModes.
		imgTool.setImageDrawable(context.getResources().getDrawable(toolDrawables[toolIndex]));
		PrefsUtils.putInt(context, "PrefToolCurrent", toolIndex);

		currentTool = toolIndex;
	}

	/**
	 * Sets the next color on the array of colors and applies it to the stroke
	 * paint.
	 */
	public void nextColor(ImageView imageColor) {
		int newColorIdx = currentColorIndex + 1;

		if (newColorIdx > colors.length - 1) {
			newColorIdx = 0;
		}

		setColor(imageColor, newColorIdx);
	}

	/**
	 * Sets the color for the drawing paint by index of the supported
	 * colors/drawables.
	 */
	public void setColor(ImageView imageColor, int colorIndex) {
		// All four paints share one colour, so arms, arc and the degree label match.
		strokePaint.setColor(colors[colorIndex]);
		anglePaint.setColor(colors[colorIndex]);
		arcPaint.setColor(colors[colorIndex]);
		textPaint.setColor(colors[colorIndex]);
		imageColor.setImageDrawable(context.getResources().getDrawable(colorIcons[colorIndex]));
		PrefsUtils.putInt(context, "PrefColorCurrent", colorIndex);

		currentColorIndex = colorIndex;
	}

	/**
	 * Sets the next stroke thickness on the stroke array and applies it to the
	 * stroke paint.
	 */
	public void nextStroke(ImageView imageStroke) {
		int newStrokeIdx = currentStrokeIndex + 1;

		if (newStrokeIdx > VideoAnalysePaintView.strokeWidths.length - 1) {
			newStrokeIdx = 0;
		}

		setStroke(imageStroke, newStrokeIdx);
	}

	/**
	 * Sets the active stroke thickness for the drawing paint by index of
	 * supported drawables.
	 */
	public void setStroke(ImageView imageStroke, int strokeIndex) {
		// Only strokePaint changes width. The angle and arc paints keep their fixed widths of 12
		// and 8.
		strokePaint.setStrokeWidth(strokeWidths[strokeIndex]);
		imageStroke.setImageDrawable(context.getResources().getDrawable(penSizeIcons[strokeIndex]));
		PrefsUtils.putInt(context, "PrefStrokeCurrent", strokeIndex);

		currentStrokeIndex = strokeIndex;
	}

	/**
	 * On-draw delegate method for drawing the canvas bitmap to the view and any
	 * snapshot paths. This is invoked when data on the view changes or a
	 * control event forces its repainting. Also draws the zoomed section with
	 * an optionally dimmed background and the dimmed spotlight for 'highlight'
	 * mode.
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0x06AAAAAA);

		if (zoomBitmap != null) {

			// Layer order: dim, zoom window, spotlight, then the drawing last, so strokes stay on
			// top.
			if (dimBackground)
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), dimPaint);

			// Keeps the zoom window fully on screen. Example: canvas 1080 wide, zoomWidth 300,
			// zoomX 900 gives zoomX 780. If the window is larger than the canvas, the later
			// right/bottom clamp wins and the position can go negative.
			if (zoomX < 0)
				zoomX = 0;

			if (zoomY < 0)
				zoomY = 0;

			if (zoomX + zoomWidth > canvas.getWidth())
				zoomX = canvas.getWidth() - zoomWidth;

			if (zoomY + zoomHeight > canvas.getHeight())
				zoomY = canvas.getHeight() - zoomHeight;

			canvas.drawBitmap(zoomBitmap, zoomX, zoomY, bitmapPaint);
			canvas.drawRect(zoomX, zoomY, zoomX + zoomWidth, zoomY + zoomHeight, frameOutlinePaint);
		}

		if (spotlight) {
			// A full-canvas rectangle plus a circle with EVEN_ODD fill covers the circle twice,
			// leaving it unfilled, so everything except the circle is dimmed.
			Path dim = new Path();

			dim.moveTo(0, 0);
			dim.lineTo(canvas.getWidth(), 0);
			dim.lineTo(canvas.getWidth(), canvas.getHeight());
			dim.lineTo(0, canvas.getHeight());
			dim.close();

			if (spotY == -1) {
				spotY = canvas.getHeight() / 2;
				spotX = canvas.getWidth() / 2;
			}

			dim.addCircle(spotX, spotY, spotRadius, Path.Direction.CW);
			dim.close();

			dim.setFillType(Path.FillType.EVEN_ODD);
			canvas.drawPath(dim, dimPaint);
		}

		canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
		canvas.drawPath(mainPath, strokePaint);
		canvas.drawPath(anglePath, strokePaint);
		canvas.drawPath(arcPath, strokePaint);
	}

	/**
	 * Performs actions associated with the start of a user-finger gesture based
	 * on the currently active paint tool. The start point is stored in
	 * penX/penY; the line and angle tools also take a snapshot of the canvas
	 * bitmap. While an arc is pending the angle tool keeps its start point.
	 */
	private void startStroke(float x, float y) {
		// Start a new stroke
		if (VideoAnalysePaintView.toolModes[currentTool] == 1) {
			// The free-hand path stays a live overlay until the finger lifts.
			mainPath.reset();
			mainPath.moveTo(x, y);

			penX = x;
			penY = y;
		}
		else if (VideoAnalysePaintView.toolModes[currentTool] == 2) {
			// Copy of the bitmap before the gesture. Each move restores it, so only the latest
			// line remains (rubber-band).
			snapshot = Bitmap.createBitmap(canvasBitmap);
			mainPath.reset();
			mainPath.moveTo(x, y);

			penX = x;
			penY = y;
		}
		else if (VideoAnalysePaintView.toolModes[currentTool] == 3) {
			snapshot = Bitmap.createBitmap(canvasBitmap);

			// While an arc is pending, the second gesture keeps the vertex from the first one and
			// the reference end in refX/refY.
			if (!arcPending) {
				mainPath.reset();
				anglePath.reset();

				mainPath.moveTo(x, y);
				anglePath.moveTo(x, y);

				penX = x;
				penY = y;
			}
		}
	}

	/**
	 * Continues a user-finger gesture for the active tool.
	 * 
	 * For the free-hand tool a smoothed segment is added once the finger has
	 * moved at least 4 px from the last point.
	 * 
	 * For the line tool the snapshot is restored and the straight line from the
	 * start point to the finger is drawn onto the bitmap canvas.
	 * 
	 * For the angle tool the reference line is drawn first and its end stored
	 * in refX/refY. Once it is fixed, the second arm, the arc between both arms
	 * and the angle in degrees are drawn.
	 */
	private void continueStroke(float x, float y, float pressure) {
		float dx, dy;

		if (VideoAnalysePaintView.toolModes[currentTool] == 1) {
			dx = Math.abs(x - penX);
			dy = Math.abs(y - penY);

			// The 4 px threshold filters jitter. Curving through the last point to the midpoint
			// smooths the stroke. Example: pen (100,100), finger (110,104) gives control (100,100)
			// and end (105,102).
			if (dx >= 4 || dy >= 4) {
				mainPath.quadTo(penX, penY, (x + penX) / 2, (y + penY) / 2);
				penX = x;
				penY = y;
			}
		}
		else if (VideoAnalysePaintView.toolModes[currentTool] == 2) {
			// Without restoring the snapshot, every move would leave its own line behind.
			canvasBitmap.eraseColor(Color.TRANSPARENT);
			bitmapCanvas.drawBitmap(snapshot, 0, 0, null);
			mainPath.lineTo(x, y);
			bitmapCanvas.drawPath(mainPath, strokePaint);
			// Restarts at the fixed start point, so the next move draws from the origin instead of
			// chaining segments.
			mainPath.reset();
			mainPath.moveTo(penX, penY);
		}
		else if (VideoAnalysePaintView.toolModes[currentTool] == 3) {
			canvasBitmap.eraseColor(Color.TRANSPARENT);
			bitmapCanvas.drawBitmap(snapshot, 0, 0, null);

			if (!arcPending) {
				mainPath.lineTo(x, y);
				bitmapCanvas.drawPath(mainPath, anglePaint);
				mainPath.reset();
				mainPath.moveTo(penX, penY);

				// Updated on every move, so the reference end is wherever the finger was last.
				refX = x;
				refY = y;
			}
			else {
				// The arm length sets the scale. The arc is drawn 20 px inside the reference arm.
				int radius = (int) distance(penX, penY, refX, refY);
				int arcRadius = radius - 20;
				// Both angles come from angleDegrees in -180..180, truncated to whole degrees.
				int startAngle = (int) angleDegrees(penX, penY, refX, refY);
				int endAngle = (int) angleDegrees(penX, penY, x, y);

				// The raw difference jumps across the ±180 seam. Example: start 170, end -170
				// gives raw -340, corrected to 20. Start -170, end 170 gives 340, corrected to
				// -20.
				int sweepAngle = endAngle - startAngle;

				if (startAngle > 90 && (endAngle >= -180 && endAngle < 0)) {
					sweepAngle = 360 + sweepAngle;
				}
				else if (startAngle < -90 && (endAngle <= 180 && endAngle > 90)) {
					sweepAngle = sweepAngle - 360;
				}

				RectF arc = new RectF();
				arc.left = penX - arcRadius;
				arc.right = penX + arcRadius;
				arc.top = penY - arcRadius;
				arc.bottom = penY + arcRadius;

				// The second arm ends on the circle of the reference arm's radius, in the finger's
				// direction, so both arms are always the same length.
				int px = (int) (radius * Math.cos(endAngle * (Math.PI / 180)) + penX);
				int py = (int) (radius * Math.sin(endAngle * (Math.PI / 180)) + penY);

				int textRadius = 0;

				// Label size and its distance from the vertex grow with the radius. A radius of 0
				// leaves the label at the vertex.
				if (radius > 250) {
					textPaint.setTextSize(40);
					textRadius = (int) (radius / 1.5);
				}
				else if (radius > 80) {
					textPaint.setTextSize(30);
					textRadius = (int) (radius / 1.8);
				}
				else if (radius > 0) {
					textPaint.setTextSize(20);
					textRadius = radius / 3;
				}

				// The label sits on the bisector. Example: start 0, end 60, sweep 60 places it at
				// 30°.
				int tx = (int) (textRadius * Math.cos((endAngle - (sweepAngle / 2)) * (Math.PI / 180)) + penX);
				int ty = (int) (textRadius * Math.sin((endAngle - (sweepAngle / 2)) * (Math.PI / 180)) + penY);

				anglePath.lineTo(px, py);
				arcPath.arcTo(arc, startAngle, sweepAngle);

				bitmapCanvas.drawPath(anglePath, anglePaint);
				bitmapCanvas.drawPath(arcPath, arcPaint);

				// Shows the unsigned sweep in whole degrees.
				bitmapCanvas.drawText(String.valueOf(Math.abs(sweepAngle)), tx, ty, textPaint);

				// Already committed to the bitmap. The next move redraws from the snapshot, so
				// these paths are rebuilt each time.
				anglePath.reset();
				arcPath.reset();

				anglePath.moveTo(penX, penY);
			}
		}
	}

	/**
	 * Performs actions associated with the end finger-release event. For
	 * free-hand the accumulated path is written to the bitmap canvas with the
	 * current width and color. For the angle tool this toggles between placing
	 * the reference line and the second arm.
	 */
	private void endStroke(float x, float y) {
		if (VideoAnalysePaintView.toolModes[currentTool] == 1) {
			// quadTo stops at a midpoint, so this closes the curve to the last pen point before
			// committing it.
			mainPath.lineTo(penX, penY);
			bitmapCanvas.drawPath(mainPath, strokePaint);
			mainPath.reset();
		}
		else if (VideoAnalysePaintView.toolModes[currentTool] == 3) {
			// Each lift toggles the state. The first lift fixes the reference arm, the second
			// finishes the angle. The line tool needs no end step because its moves already commit
			// to the bitmap.
			if (!arcPending) {
				arcPending = true;
			}
			else {
				arcPending = false;
			}
		}
	}

	/**
	 * Handles touch events on the drawing canvas. In highlight-mode a pinch
	 * resizes the spotlight and a single touch moves it. Otherwise
	 * single-finger events start, continue or end a stroke of the current
	 * tool, and two-finger events drag through the video.
	 * 
	 * @param event
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (highlightEnabled) {

			// Pinch scaling applies only to pointer IDs 0 and 1. An IllegalArgumentException from
			// the detector is logged and the event is dropped.
			if (scaleDetector != null && event.getPointerCount() == 2 && event.getPointerId(0) == 0 && event.getPointerId(1) == 1) {
				try {
					scaleDetector.onTouchEvent(event);
				}
				catch (IllegalArgumentException e) {
					Log.e(logTag, "ScaleGestureListener", e);
				}
			}
			else {
				// Spotlight moves are accepted only 500 ms after the last pinch ended (see
				// lastScaleTime).
				if (System.currentTimeMillis() > (lastScaleTime + 500) && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
					spotX = event.getX();
					spotY = event.getY();
					invalidate();
				}
			}
		}
		else {
			if (event.getPointerCount() == 1) {
				float x = event.getX();
				float y = event.getY();

				// videoFragment must be set before touches arrive outside highlight mode. Any
				// single-finger event first ends a running drag.
				videoFragment.endDrag();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						startStroke(x, y);
						invalidate();
						break;

					case MotionEvent.ACTION_UP:
						endStroke(x, y);
						invalidate();
						break;

					case MotionEvent.ACTION_MOVE:
						continueStroke(x, y, event.getPressure());
						invalidate();
						break;
				}

			}
			else if (event.getPointerCount() == 2) {
				// The action is not masked here. ACTION_POINTER_2_DOWN is the second finger going
				// down, and the drag follows the first pointer's x.
				switch (event.getAction()) {
					case MotionEvent.ACTION_POINTER_2_DOWN:
						videoFragment.startDrag(event.getX());
						break;

					case MotionEvent.ACTION_MOVE:
						videoFragment.updateDrag(event.getX());
						break;

					case MotionEvent.ACTION_UP:
						videoFragment.endDrag();
						break;

					default:
						break;
				}
			}
		}

		// Always consumes the event.
		return true;
	}	

	/**
	 * Returns the current tool.
	 */
	public int getCurrentTool() {
		return currentTool;
	}

	/**
	 * Sets the raw tool mode.
	 */
	public void setCurrentTool(int toolIndex) {
		currentTool = toolIndex;
	}

	/**
	 * Returns the associated video fragment for drag pointer instructions.
	 */
	public VideoAnalyseFragment getVideoFragment() {
		return videoFragment;
	}

	/**
	 * Sets the associated video fragment for drag.
	 */
	public void setVideoFragment(VideoAnalyseFragment videoFragment) {
		this.videoFragment = videoFragment;
	}

	/**
	 * Turns highlight-mode on or off; while on, touches move the spotlight
	 * instead of drawing on the canvas.
	 */
	public void setHighlight(boolean highlight) {
		// spotlight controls drawing and highlightEnabled routes touches. disableHighlight clears
		// only the latter, so the spotlight stays visible.
		spotlight = highlight;

		if (highlight) {
			highlightEnabled = true;
		}
		else {
			highlightEnabled = false;
		}
	}

	/**
	 * Turns off highlight-mode and reverts back to normal draw mode.
	 */
	public void disableHighlight() {
		highlightEnabled = false;
	}

	/**
	 * Sets the zoom bitmap by cropping the provided bitmap at the source
	 * location matching the target zoom location.
	 */
	public void setZoomBitmap(Bitmap zoomBitmap, float x, float y, boolean dimMode) {
		this.dimBackground = dimMode;

		// Get target zoom location
		this.zoomX = x;
		this.zoomY = y;

		// Find source location
		int sourceX = (int) (((float) zoomBitmap.getWidth() / (float) (getWidth() - zoomWidth)) * zoomX);
		int sourceY = (int) (((float) zoomBitmap.getHeight() / (float) (getHeight() - zoomHeight)) * zoomY);

		if (sourceX < 0)
			sourceX = 0;

		if (sourceY < 0)
			sourceY = 0;

		if (sourceX + zoomWidth >= zoomBitmap.getWidth()) {
			sourceX = zoomBitmap.getWidth() - zoomWidth;
		}

		if (sourceY + zoomHeight >= zoomBitmap.getHeight()) {
			sourceY = zoomBitmap.getHeight() - zoomHeight;
		}

		// The crop is exactly the window size, so frame pixels appear 1:1. The source must be at
		// least zoomWidth x zoomHeight, or the clamps go negative.
		this.zoomBitmap = Bitmap.createBitmap(zoomBitmap, sourceX, sourceY, zoomWidth, zoomHeight);
	}

	/**
	 * Clears the zoomed bitmap field.
	 */
	public void clearZoomBitmap() {
		if (zoomBitmap != null) {
			zoomBitmap.recycle();
			zoomBitmap = null;
		}
	}
	
	/**
	 * Reuses the last zoomX, zoomY and dim mode, for example to refresh the window with a new
	 * frame at the same spot.
	 */
	public void setZoomBitmap(Bitmap zoomBitmap) {
		// Find source location
		int sourceX = (int) (((float) zoomBitmap.getWidth() / (float) (getWidth() - zoomWidth)) * zoomX);
		int sourceY = (int) (((float) zoomBitmap.getHeight() / (float) (getHeight() - zoomHeight)) * zoomY);

		if (sourceX < 0)
			sourceX = 0;

		if (sourceY < 0)
			sourceY = 0;

		if (sourceX + zoomWidth >= zoomBitmap.getWidth()) {
			sourceX = zoomBitmap.getWidth() - zoomWidth;
		}

		if (sourceY + zoomHeight >= zoomBitmap.getHeight()) {
			sourceY = zoomBitmap.getHeight() - zoomHeight;
		}

		this.zoomBitmap = Bitmap.createBitmap(zoomBitmap, sourceX, sourceY, zoomWidth, zoomHeight);
	}

	/** 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w > 0 && h > 0) {
			bitmapWidth = w;
			bitmapHeight = h;

			
			// The drawing is lost on resize. bitmapCanvas is recreated because the old one targets
			// the recycled bitmap.
			canvasBitmap.recycle();
			canvasBitmap = null;
			
			canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(canvasBitmap);
		}
	}

	/**
	 * Returns the distance between 2 x,y points.
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	/**
	 * Calculates the radial angle between 2 x,y points.
	 */
	public static double angleDegrees(float x1, float y1, float x2, float y2) {
		// Result is in -180..180 from the +x axis. With y pointing down, positive angles are
		// clockwise on screen.
		return (Math.atan2(y2 - y1, x2 - x1) * 180) / Math.PI;
	}	
}
