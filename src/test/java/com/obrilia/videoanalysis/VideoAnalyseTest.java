/*
 * Robolectric tests of the video analysis screen. The first test sends a recording through the
 * save screen and the frame-extraction service, then opens the analysis activity from the intent
 * the save screen started. In one sequence it checks playback, frame stepping, drawing, snapshots,
 * bookmarks, loss of the video surface, and the adding and removing of panes, so each step relies
 * on the position, canvas and panes the earlier steps leave behind. The other two tests check that
 * a missing record, a missing file, or a shared content URI without a file path closes the screen
 * with the generic error toast. Each touch idles the main looper, so work posted by the touch runs
 * before the next assertion.
 */
package com.obrilia.videoanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.Host;
import com.obrilia.R;
import com.obrilia.activities.VideoSaveDetailsActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.database.dao.SnapshotDao;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.VideoSummary;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.Clips;
import com.obrilia.services.VideoFramesService;
import com.obrilia.utils.FileUtils;
import com.obrilia.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The analysis screen, opened from the save screen's "save and analyse" once the frames are extracted. */
@RunWith(RobolectricTestRunner.class)
public class VideoAnalyseTest {

    @Test
    public void analyseSavedRecording() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // A 3 s recording at 10 frames a second, handed to the save screen as the recorder does.
        File recorded = Clips.make(CoachApplication.getDirectories().videoRecordedDir, FileUtils.randomFileName("MP4"), "160x120", 10, 3);
        // The bookmark extra carries 1000; it comes back at the end of the test as "Bookmark
        // 1@1000", beside the bookmark made on screen.
        Intent toSave = new Intent(app, VideoSaveDetailsActivity.class).putExtra("ExtraVideoFilename", recorded.getPath())
                .putExtra("ExtraVideoDuration", 3000L).putExtra("ExtraVideoBookmark", ",1000");
        Activity saver = Robolectric.buildActivity(VideoSaveDetailsActivity.class, toSave).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Robolectric only records started activities and services, so both intents are read from
        // the shadows here.
        Intent toAnalyse = shadowOf(saver).getNextStartedActivity();
        Intent extraction = shadowOf(app).getNextStartedService();
        // Runs the frame-extraction service by hand (flags 0, start id 1), because Robolectric
        // does not run a started service by itself.
        Robolectric.buildService(VideoFramesService.class, extraction).create().startCommand(0, 1);
        Host.settle();

        VideoAnalyseActivity activity = Robolectric.buildActivity(VideoAnalyseActivity.class, toAnalyse).setup().get();
        Host.settle();
        VideoAnalyseFragment pane = activity.currentVideo;
        int frames = pane.analysis.framesVisible;
        // The test expects 15 visible frames for this clip; later steps use this count as the last
        // frame when stepping wraps.
        assertEquals(15, frames);
        assertTrue(pane.analysis.analysed);
        // The device shows the pane's video surface: the pane opens its video and plays it.
        assertTrue(pane.mediaPlayer.isPlaying());
        assertEquals(3000, pane.mediaPlayer.getDuration());

        View play = activity.findViewById(R.id.button_videoanalysis_play);
        play.performClick();
        assertFalse(pane.mediaPlayer.isPlaying());
        play.performClick();
        assertTrue(pane.mediaPlayer.isPlaying());
        // Zoom pauses on the shown frame, enlarged; play goes on from there.
        activity.findViewById(R.id.button_videoanalysis_zoomIn).performClick();
        assertFalse(pane.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, pane.getView().findViewById(R.id.video_instructions).getVisibility());
        play.performClick();
        assertTrue(pane.mediaPlayer.isPlaying());

        // Step forward pauses on frame 1; back from frame 1 wraps to the last frame.
        View stepForward = activity.findViewById(R.id.button_videoanalysis_stepforward);
        View stepBack = activity.findViewById(R.id.button_videoanalysis_stepback);
        // tap sends ACTION_DOWN and then ACTION_UP, so the step is taken through the touch path
        // rather than through a click.
        tap(stepForward);
        assertFalse(pane.mediaPlayer.isPlaying());
        assertEquals(1, pane.getAnalysisPosition());
        View frame = pane.getView().findViewById(R.id.video_canvas);
        assertEquals(View.VISIBLE, frame.getVisibility());
        tap(stepBack);
        // Stepping back from frame 1 lands on the last frame, 15.
        assertEquals(frames, pane.getAnalysisPosition());
        tap(stepForward);
        tap(stepForward);
        tap(stepForward);
        // Three forward steps from frame 15 go 1, 2, 3, which shows that forward also wraps from
        // the last frame to 1.
        assertEquals(3, pane.getAnalysisPosition());
        // A held step whose gesture is cancelled stops repeating and takes no step.
        touch(stepBack, MotionEvent.ACTION_DOWN, 1, 1);
        touch(stepBack, MotionEvent.ACTION_CANCEL, 1, 1);
        // After the cancel, playTimer must be null, meaning no repeat timer is left running.
        assertNull(activity.playTimer);
        assertEquals(3, pane.getAnalysisPosition());
        // Held down, each button's step grows in its own direction after 2 s.
        ProgressTimerTask rewind = new ProgressTimerTask(activity, -1);
        ProgressTimerTask forward = new ProgressTimerTask(activity, 1);
        // Both tasks are built before this 2.1 s sleep, so when run they count as held past the 2
        // s mark. They are called directly instead of through a Timer, and each run moves two
        // frames: 3 − 2 = 1, then 1 + 2 = 3.
        Thread.sleep(2100);
        rewind.run();
        // Idling runs the UI work the task posted to the main looper, so the position can be read
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pane.getAnalysisPosition());
        forward.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pane.getAnalysisPosition());

        // Drawing with the free-hand tool marks the canvas; clear empties it.
        VideoAnalysePaintView paint = pane.paintView;
        // A fresh ARGB_8888 bitmap of the canvas size is fully transparent. Bitmap.sameAs compares
        // size, config and pixels, so canvas.sameAs(empty) means nothing is drawn.
        Bitmap empty = Bitmap.createBitmap(paint.canvasBitmap.getWidth(), paint.canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        touch(paint, MotionEvent.ACTION_DOWN, 20, 20);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 40);
        touch(paint, MotionEvent.ACTION_MOVE, 100, 80);
        touch(paint, MotionEvent.ACTION_UP, 100, 80);
        assertFalse(paint.canvasBitmap.sameAs(empty));
        activity.findViewById(R.id.button_videoanalysis_clear).performClick();
        assertTrue(paint.canvasBitmap.sameAs(empty));
        // Tool, colour and size buttons move on to the next one and keep it.
        activity.findViewById(R.id.button_videoanalysis_tool).performClick();
        activity.findViewById(R.id.button_videoanalysis_color).performClick();
        activity.findViewById(R.id.button_videoanalysis_size).performClick();
        // Each button started at index 0 and was pressed once, so the screen must show 1 and the
        // preferences must hold 1. The preference reads use a default of 0, so a missing key would
        // fail these checks.
        assertEquals(1, paint.getCurrentTool());
        assertEquals(1, paint.currentColorIndex);
        assertEquals(1, paint.currentStrokeIndex);
        assertEquals(1, PrefsUtils.getPrefs(app).getInt("PrefToolCurrent", 0));
        assertEquals(1, PrefsUtils.getPrefs(app).getInt("PrefColorCurrent", 0));
        assertEquals(1, PrefsUtils.getPrefs(app).getInt("PrefStrokeCurrent", 0));
        // The line tool draws too.
        touch(paint, MotionEvent.ACTION_DOWN, 20, 20);
        touch(paint, MotionEvent.ACTION_MOVE, 100, 80);
        touch(paint, MotionEvent.ACTION_UP, 100, 80);
        assertFalse(paint.canvasBitmap.sameAs(empty));

        // Snapshot: into the device's pictures and the snapshots table.
        activity.findViewById(R.id.button_videoanalysis_snapshot).performClick();
        // Reads the device's image store. The first row's DATA path must decode to a bitmap, which
        // shows the snapshot file was written.
        Cursor images = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(images.moveToFirst());
        assertNotNull(BitmapFactory.decodeFile(images.getString(1)));
        SnapshotDao snapshotDao = new SnapshotDao(app);
        snapshotDao.open();
        // The snapshot is expected under id 1. Its path is the image's content URI built from the
        // _ID of that same row.
        assertEquals(pane.analysis.videoId, snapshotDao.getSnapshot(1).getVideoId());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getString(0)).toString(),
                snapshotDao.getSnapshot(1).getPath());
        snapshotDao.close();
        images.close();

        // Bookmark at the frame shown, beside the one handed over from the recording.
        activity.findViewById(R.id.button_videoanalysis_bookmark).performClick();
        BookmarkDao bookmarkDao = new BookmarkDao(app);
        bookmarkDao.open();
        List<VideoSummary> bookmarks = bookmarkDao.getBookmarksByVideo(pane.analysis.id);
        bookmarkDao.close();
        List<String> names = new ArrayList<String>();
        for (VideoSummary bookmark : bookmarks) {
            names.add(bookmark.name + "@" + bookmark.timestamp);
        }
        // Bookmarks are expected in this order: the one handed over at 1000 ms first, then the one
        // made at frame 3, the frame left by the stepping above, converted to a video position by
        // the pane.
        assertEquals("[Bookmark 1@1000, Bookmark@" + pane.toVideoPosition(3) + "]", names.toString());
        // Moving the seek bar moves the video.
        pane.onProgressChanged(pane.seekBar, 1500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, pane.mediaPlayer.getCurrentPosition());
        // The video surface goes (its view leaves the window) and returns: the video plays again,
        // and the pane's timers are the new ones only.
        TextureView video = (TextureView) pane.getView().findViewById(R.id.video_view);
        SurfaceTexture oldSurface = video.getSurfaceTexture();
        // Counts the threads before the surface is lost, so the count after it can be compared.
        int timers = timerThreads();
        ViewGroup parent = (ViewGroup) video.getParent();
        int at = parent.indexOfChild(video);
        // Removing the TextureView from its window destroys its SurfaceTexture, and adding it back
        // creates a new one. This is how the test makes the surface go and return.
        parent.removeView(video);
        parent.addView(video, at);
        Host.settle();
        assertNotSame(oldSurface, video.getSurfaceTexture());
        assertTrue(pane.mediaPlayer.isPlaying());
        // An equal thread count means any timer started for the new surface replaced the old one's
        // thread rather than adding to it.
        assertEquals(timers, timerThreads());

        // A second pane from the add screen; the remove-pane button takes away the pane touched
        // last (the first), the one left fills the screen again, and the next add is a new pane.
        int fullHeight = pane.getView().getLayoutParams().height;
        addPane(activity, pane.analysis.id);
        assertEquals(2, activity.videoFragments.size());
        VideoAnalyseFragment second = activity.currentVideo;
        assertTrue(second.mediaPlayer.isPlaying());
        // Touching the first pane's canvas makes it the current pane, so the remove button acts on
        // it and not on the newly added second pane.
        touch(pane.paintView, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(pane, activity.currentVideo);
        activity.findViewById(R.id.button_videoanalysis_zoomOut).performClick();
        Host.settle();
        assertEquals(1, activity.videoFragments.size());
        assertEquals(second, activity.currentVideo);
        // The pane left after the removal is expected to be current, to show its border, and to be
        // back at full height.
        assertEquals(View.VISIBLE, second.getBorderView().getVisibility());
        assertEquals(fullHeight, second.getView().getLayoutParams().height);
        addPane(activity, pane.analysis.id);
        assertEquals(2, activity.videoFragments.size());
        // The new pane must be a different fragment from the one removed, not the same one reused.
        assertNotSame(second, activity.videoFragments.get(1));
        // Add is offered until four panes are open, and again once one of them is removed.
        View add = activity.findViewById(R.id.button_videoanalysis_addvideo);
        addPane(activity, pane.analysis.id);
        // With three panes open the add button is still shown. The fourth pane hides it, and
        // removing one shows it again.
        assertEquals(View.VISIBLE, add.getVisibility());
        addPane(activity, pane.analysis.id);
        assertEquals(4, activity.videoFragments.size());
        assertEquals(View.GONE, add.getVisibility());
        activity.findViewById(R.id.button_videoanalysis_zoomOut).performClick();
        Host.settle();
        assertEquals(3, activity.videoFragments.size());
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void videoThatCannotOpen() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // A record whose file is gone: the screen says so and closes, as on a playing error.
        VideoEntry gone = new VideoEntry();
        gone.videoId = 1;
        gone.filename = new File(CoachApplication.getDirectories().videoRecordedDir, "gone.mp4").getPath();
        gone.title = "Gone";
        gone.analysed = true;
        VideoDao dao = new VideoDao(app);
        dao.open();
        // The id returned by the insert is passed to the screen as ExtraId. id + 1 below was never
        // inserted in this test.
        long id = dao.insert(gone);
        dao.close();
        VideoAnalyseActivity activity = Robolectric.buildActivity(VideoAnalyseActivity.class,
                new Intent(app, VideoAnalyseActivity.class).putExtra("ExtraId", id)).setup().get();
        Host.settle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        // No such record: the screen closes, and leaving it does not crash.
        ActivityController<VideoAnalyseActivity> notFound = Robolectric.buildActivity(VideoAnalyseActivity.class,
                new Intent(app, VideoAnalyseActivity.class).putExtra("ExtraId", id + 1)).setup();
        assertTrue(notFound.get().isFinishing());
        // Drives the rest of the lifecycle after the screen has already finished, to check that
        // teardown with nothing loaded does not throw.
        notFound.pause().stop().destroy();
    }

    /** The timer threads running. */
    private static int timerThreads() throws InterruptedException {
        // Gives the threads of cancelled timers time to exit before counting. java.util.Timer
        // names its threads "Timer-" followed by a number, which is the prefix matched here.
        Thread.sleep(100);
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void videoSharedWithoutAPathShowsTheError() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Registers SharedFiles under the authority com.example.files, so the URI below resolves
        // to it.
        Robolectric.setupContentProvider(SharedFiles.class, "com.example.files");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.files/clip.mp4"));
        VideoAnalyseActivity activity = Robolectric.buildActivity(VideoAnalyseActivity.class, view).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        // The provider keeps the last cursor it returned, so the test can check that the activity
        // closed the cursor it queried.
        assertTrue(SharedFiles.cursor.isClosed());
    }

    /** Another app's files as it shares them: a name and a size, no DATA path. */
    public static class SharedFiles extends ContentProvider {
        /**
         * Replaced on every query, so it always holds the most recent cursor handed out.
         */
        static MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever projection is asked for, only DISPLAY_NAME and SIZE come back. The
            // DISPLAY_NAME is the URI's last segment, here "clip.mp4".
            cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports video/mp4, so the shared content is typed as a video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: inserts return null, and deletes and updates change no
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Clicks add, then answers the add screen's request with RESULT_OK and ExtraAddVideoId set to
     * the given id, as if that video had been chosen. Host.settle follows so the new pane is in
     * place before the caller's checks.
     */
    private static void addPane(VideoAnalyseActivity activity, long id) throws InterruptedException {
        activity.findViewById(R.id.button_videoanalysis_addvideo).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("ExtraAddVideoId", id));
        Host.settle();
    }

    private static void tap(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    /**
     * Down time and event time are both now, and the meta state is 0. The event goes back to the
     * pool after dispatch, and the main looper is idled so that handlers posted by the touch
     * finish first.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
