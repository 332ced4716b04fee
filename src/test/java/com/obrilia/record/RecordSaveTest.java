/*
 * Robolectric tests that drive the video recorder screen and the save-details screen end to end,
 * then check the results in the media library, the app's database, the video list and the services
 * that were started. The record helper opens the recorder, records about 2.7 s with two bookmarks
 * and stops. bookmarkList splits the bookmark string that comes out and checks its times. The save
 * screen is then built from the recorder's output, either through the main screen's activity
 * result or from the recorder's own launch. setUp fills the shared app field before each test, and
 * tearDown signs out the Parse user and restores the default time zone, since one test signs in
 * and another changes the zone.
 */
package com.obrilia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obrilia.Host;
import com.obrilia.R;
import com.obrilia.activities.MainActivity;
import com.obrilia.activities.VideoSaveDetailsActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.VideoSummary;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.services.VideoFramesService;
import com.obrilia.services.VideoSyncService;
import com.obrilia.utils.PrefsUtils;
import com.obrilia.videoanalysis.VideoAnalyseActivity;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Record and save: the recorder (from the library and as launcher), the save screen, and the recorder's rules. */
@RunWith(RobolectricTestRunner.class)
public class RecordSaveTest {

    /**
     * Shared by every test: it builds intents, reads the content resolver and strings, writes
     * preferences, and its shadow holds the queue of started services.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Signs out the user that recordFromLibraryAndSave signs up, so that user can't leak into
        // the tests that expect to be signed out.
        ParseUser.logOut();
        // Passing null resets the JVM default zone, undoing the Kolkata zone set in
        // recordLengthAndCountdownPrefs.
        TimeZone.setDefault(null);
    }

    @Test
    public void recordFromLibraryAndSave() throws Exception {
        ParseUser user = new ParseUser();
        // The nanoTime suffix gives each run a fresh username, so the sign-up can't clash with an
        // account made by an earlier run.
        user.setUsername("recorder" + System.nanoTime());
        user.setPassword("secret");
        user.setEmail("ann@example.com");
        user.put("firstName", "Ann");
        user.put("lastName", "Coach");
        user.put("enabled", true);
        // The callback ignores the outcome; the test waits with Host.settle instead, and being
        // signed in is what lets the save screen offer cloud sync below.
        user.signUpInBackground(new SignUpCallback() {
            public void done(ParseException e) {
            }
        });
        Host.settle();
        // The main screen is built only after the sign-up has settled, so it opens with that user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Host.settle();
        shadowOf(main).clickMenuItem(R.id.menu_item_list_record);
        // The recorder is started for a result with request code 2, and this same intent is handed
        // back to receiveResult later.
        ShadowActivity.IntentForResult toRecorder = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, toRecorder.requestCode);

        VideoRecordActivity recorder = record(toRecorder.intent);
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(recorder.isFinishing());
        String[] marks = bookmarkList(result.getStringExtra("ExtraVideoBookmarks"));
        // The recording runs on after the last mark, so its length is at least that mark: with
        // marks ",1503,2710" the duration must be 2710 or more.
        assertTrue(result.getLongExtra("ExtraVideoDuration", 0) >= Long.parseLong(marks[2]));
        File recorded = new File(result.getStringExtra("ExtraVideoFilename"));
        assertTrue(recorded.length() > 0);

        // Delivering the recorder's result makes the main screen start the save screen; the
        // bookmark extra ExtraVideoBookmarks is passed on under the singular key
        // ExtraVideoBookmark.
        shadowOf(main).receiveResult(toRecorder.intent, Activity.RESULT_OK, result);
        Intent toSave = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(result.getStringExtra("ExtraVideoBookmarks"), toSave.getStringExtra("ExtraVideoBookmark"));
        VideoSaveDetailsActivity saver = Robolectric.buildActivity(VideoSaveDetailsActivity.class, toSave).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button is clicked first, then the main looper runs so the details
        // container can become visible.
        idle();
        assertEquals(View.VISIBLE, saver.findViewById(R.id.video_save_details_container).getVisibility());
        ((EditText) saver.findViewById(R.id.video_save_details_title)).setText("Sprint start");
        RadioButton publicButton = (RadioButton) saver.findViewById(R.id.video_save_details_cloud_sync_privacy_public);
        // Public privacy can only be picked once the cloud sync switch is on, as the next two
        // assertions show.
        assertFalse(publicButton.isEnabled());
        ((Switch) saver.findViewById(R.id.video_save_details_cloud_sync)).setChecked(true);
        assertTrue(publicButton.isEnabled());
        publicButton.setChecked(true);
        // Picking public unchecks private, so the two choices can't both be on.
        assertFalse(((RadioButton) saver.findViewById(R.id.video_save_details_cloud_sync_privacy_private)).isChecked());
        // Each call removes the intent it returns, so this empty loop drains every service queued
        // before the save.
        while (shadowOf(app).getNextStartedService() != null) {
            // only the save screen's services count below
        }
        shadowOf(saver).clickMenuItem(R.id.menu_item_notes_save);
        Host.settle();
        assertTrue(saver.isFinishing());

        // In the media library, moved into the app's folder.
        File saved = new File(CoachApplication.getDirectories().obriLiaDir, recorded.getName());
        // The file now sits in the app's folder under the same name, and none is left at the
        // recording path.
        assertTrue(saved.isFile() && !recorded.exists());
        // Looks up the media library row whose data path is the saved file; the row's id links the
        // video to the app's database and to its thumbnail file.
        Cursor media = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE}, MediaStore.Video.Media.DATA + "=?",
                new String[]{saved.getAbsolutePath()}, null);
        assertTrue(media.moveToFirst());
        long mediaId = media.getLong(0);
        assertEquals("Sprint start", media.getString(1));
        media.close();
        // In the app's DB with its thumbnail, synced, public.
        VideoDao videoDao = new VideoDao(app);
        videoDao.open();
        // The app's row is found by the media id, not by its own database id.
        VideoEntry video = videoDao.getVideoByVideoId(mediaId);
        videoDao.close();
        assertEquals("Sprint start", video.title);
        assertEquals(saved.getAbsolutePath(), video.filename);
        assertEquals(3, video.privacy);
        assertTrue(video.parseSync);
        // decodeFile gives null for a missing or unreadable image, so a non-null result proves
        // that a real thumbnail was written for that media id.
        assertNotNull(BitmapFactory.decodeFile(CoachApplication.getThumbnailFile(mediaId).getPath()));
        // Listed in the library.
        GridView grid = (GridView) main.findViewById(R.id.video_list_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // The save screen's title is read back from column 5 of the list's cursor.
        assertEquals("Sprint start", ((Cursor) grid.getAdapter().getItem(0)).getString(5));
        // Bookmarks named from 1, the empty element before the first comma skipped.
        BookmarkDao bookmarkDao = new BookmarkDao(app);
        bookmarkDao.open();
        // Bookmarks are keyed by the app's own row id (video.id), not by the media id.
        List<VideoSummary> bookmarks = bookmarkDao.getBookmarksByVideo(video.id);
        bookmarkDao.close();
        // With the string ",1503,2710", the split gives "", 1503 and 2710; the two numbers become
        // "Bookmark 1" at 1503 and "Bookmark 2" at 2710.
        assertEquals(2, bookmarks.size());
        assertEquals("Bookmark 1", bookmarks.get(0).name);
        assertEquals(Long.parseLong(marks[1]), bookmarks.get(0).timestamp);
        assertEquals("Bookmark 2", bookmarks.get(1).name);
        assertEquals(Long.parseLong(marks[2]), bookmarks.get(1).timestamp);
        // Frame extraction and upload start.
        Intent frames = shadowOf(app).getNextStartedService();
        // Frame extraction is started first and is handed the media id in ExtraVideoId; the sync
        // service comes next in the queue.
        assertEquals(VideoFramesService.class.getName(), frames.getComponent().getClassName());
        assertEquals(mediaId, frames.getLongExtra("ExtraVideoId", 0));
        assertEquals(VideoSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void recordAsLauncherHandsOnToSaveScreen() throws Exception {
        // Opened as the launcher entry, the recorder starts the save screen itself once it stops,
        // instead of returning a result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, VideoRecordActivity.class.getName());
        VideoRecordActivity recorder = record(launcher);
        Intent toSave = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoSaveDetailsActivity.class.getName(), toSave.getComponent().getClassName());
        // Here the recorder uses the singular key ExtraVideoBookmark directly, the same key the
        // main screen passes on.
        String[] marks = bookmarkList(toSave.getStringExtra("ExtraVideoBookmark"));
        assertTrue(toSave.getLongExtra("ExtraVideoDuration", 0) >= Long.parseLong(marks[2]));

        File recorded = new File(toSave.getStringExtra("ExtraVideoFilename"));
        // A folder of that name in the app's folder stops the move: the video is saved where it was recorded.
        new File(CoachApplication.getDirectories().obriLiaDir, recorded.getName()).mkdirs();
        // Signed out: no cloud sync offered, and the video is saved private and unsynced.
        VideoSaveDetailsActivity saver = Robolectric.buildActivity(VideoSaveDetailsActivity.class, toSave).setup().get();
        // No user is signed in during this test, so both sync sections are gone.
        assertEquals(View.GONE, saver.findViewById(R.id.video_save_details_sync_container).getVisibility());
        assertEquals(View.GONE, saver.findViewById(R.id.video_save_details_sync_privacy_container).getVisibility());
        ((Switch) saver.findViewById(R.id.video_save_details_cloud_sync)).setChecked(true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the save with sync switched on, yet the checks below show
        // that it has no effect while signed out.
        Host.settle();
        // After saving, this screen opens the analysis screen with the new row's database id in
        // ExtraId.
        Intent toAnalyse = shadowOf(saver).getNextStartedActivity();
        assertEquals(VideoAnalyseActivity.class.getName(), toAnalyse.getComponent().getClassName());
        VideoDao videoDao = new VideoDao(app);
        videoDao.open();
        // The row is read by its database id, unlike the first test, which looks it up by media
        // id.
        VideoEntry video = videoDao.getVideo(toAnalyse.getLongExtra("ExtraId", 0));
        videoDao.close();
        assertFalse(video.parseSync);
        assertEquals(1, video.privacy);
        // The blocked move leaves the file at its recording path, still holding data.
        assertEquals(recorded.getAbsolutePath(), video.filename);
        assertTrue(recorded.length() > 0);
        List<String> services = new ArrayList<String>();
        // Drains the whole service queue; only the absence of the sync service is checked, not
        // which services did start.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertFalse(services.contains(VideoSyncService.class.getName()));
    }

    @Test
    public void saveWithoutTheMediaLibraryTellsOfTheError() throws Exception {
        // The device's media library can't be reached: the saved video can't be read back.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // createNewFile makes an empty file, which is all that is needed to reach the save path.
        File recorded = new File(CoachApplication.getDirectories().videoRecordedDir, "relay.mp4");
        recorded.createNewFile();
        // Built by hand with no bookmark extra, so the save has no bookmarks; the duration is 1000
        // ms.
        Intent toSave = new Intent(app, VideoSaveDetailsActivity.class).putExtra("ExtraVideoFilename", recorded.getPath())
                .putExtra("ExtraVideoDuration", 1000L);
        VideoSaveDetailsActivity saver = Robolectric.buildActivity(VideoSaveDetailsActivity.class, toSave).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        shadowOf(saver).clickMenuItem(R.id.menu_item_notes_save);
        // The failure is reported as a toast, and the screen closes anyway.
        assertEquals(app.getString(R.string.video_add_error), ShadowToast.getTextOfLatestToast());
        assertTrue(saver.isFinishing());
    }

    @Test
    public void cameraSwitch() throws Exception {
        VideoRecordActivity recorder = openRecorder(new Intent(app, VideoRecordActivity.class));
        View rotate = recorder.findViewById(R.id.recordvideo_button_rotate);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        // The recorder starts on the back camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, recorder.cameraFacing);
        // The back camera's flash button turns its torch on and off.
        View flash = recorder.findViewById(R.id.recordvideo_button_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        // The flash mode is read back from the live camera parameters after each click.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, recorder.camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, recorder.camera.getParameters().getFlashMode());
        rotate.performClick();
        // The device's draw passes run the button's animation to its end.
        Animation animation = rotate.getAnimation();
        Transformation transformation = new Transformation();
        // A call at time 0 starts the animation, and a call past its duration ends it, which runs
        // whatever the rotate button waits on before it switches cameras.
        animation.getTransformation(0, transformation);
        animation.getTransformation(animation.getDuration() + 1, transformation);
        Host.settle();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, recorder.cameraFacing);
        // The front camera is id 1 with sensor orientation 270, as these host cameras report.
        assertEquals(1, recorder.cameraId);
        assertEquals(270, recorder.sensorOrientation);
        // A media recorder exists again for the new camera.
        assertNotNull(recorder.mediaRecorder);
        // The flash button is hidden on the front camera.
        assertEquals(View.GONE, flash.getVisibility());

        // A device with one camera hides the switch.
        ShadowCamera.clearCameraInfo();
        // Only camera 0, a back camera at 90 degrees, is registered, so the next recorder finds a
        // single camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        recorder = openRecorder(new Intent(app, VideoRecordActivity.class));
        assertTrue(recorder.singleCamera);
        assertEquals(View.GONE, recorder.findViewById(R.id.recordvideo_button_rotate).getVisibility());

        // The microphone taken by another app: the recording can't start, so the screen says so and closes.
        Host.Recorder.micBusy = true;
        // setup drives the activity to resumed, and settling lets its camera open before the
        // record button is clicked.
        ActivityController<VideoRecordActivity> busy = Robolectric.buildActivity(VideoRecordActivity.class,
                new Intent(app, VideoRecordActivity.class)).setup();
        Host.settle();
        busy.get().findViewById(R.id.recordvideo_button_record).performClick();
        assertTrue(busy.get().isFinishing());
        // The error toast is checked only after pausing, waiting 300 ms and running the main
        // looper.
        busy.pause();
        Thread.sleep(300);
        idle();
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());

        // A camera with no recording profile: the recorder can't prepare, so the screen says so and closes.
        ShadowCamcorderProfile.reset();
        // After the profile reset the camera has no recording profile, so the recorder fails as
        // soon as it opens.
        recorder = openRecorder(new Intent(app, VideoRecordActivity.class));
        assertEquals(app.getString(R.string.video_record_error), ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void recordLengthAndCountdownPrefs() throws Exception {
        // With these stored values the screen shows a 30 s limit and a 2 s countdown, as the
        // assertions below show.
        PrefsUtils.putInt(app, "PrefMaxRecordLength", 0);
        PrefsUtils.putInt(app, "PrefDelayLength", 1);
        // A zone half an hour off UTC doesn't shift the times shown.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // ExtraNotLauncher marks the recorder as opened from inside the app, so it returns a
        // result when it stops, which is read at the end.
        VideoRecordActivity recorder = openRecorder(new Intent(app, VideoRecordActivity.class).putExtra("ExtraNotLauncher", true));
        // The right-hand label shows the 30 s limit as 00:30.
        assertEquals("00:30", ((TextView) recorder.findViewById(R.id.recordvideo_time_right)).getText().toString());
        // The progress bar's maximum is 500 for this 30 s limit.
        assertEquals(500, ((ProgressBar) recorder.findViewById(R.id.recordvideo_progress)).getMax());

        final View record = recorder.findViewById(R.id.recordvideo_button_record);
        // The time is taken before the click, so the elapsed time measured after the start covers
        // the whole countdown.
        long clicked = System.currentTimeMillis();
        record.performClick();
        // Counting down 2 s before the recording starts.
        assertEquals(View.INVISIBLE, record.getVisibility());
        assertFalse(recorder.recording);
        final VideoRecordActivity started = recorder;
        // The flag is polled while the countdown timer ticks on its own thread.
        waitFor(() -> started.recording);
        assertTrue(System.currentTimeMillis() - clicked >= 2000);
        assertEquals(View.VISIBLE, record.getVisibility());

        // A stop within the first second is ignored.
        record.performClick();
        // The early stop click left the recording running and the screen open.
        assertTrue(recorder.recording);
        assertFalse(recorder.isFinishing());
        // The recording stops by itself at 30 s (the recorder's clock is the wall clock: 29 s pass here at once).
        recorder.recordStartTime -= 29000;
        // Once 29 s are taken off the start time, the recorder's own check ends the recording and
        // finishes the screen.
        waitFor(started::isFinishing);
        // The reported length reaches the 30 s limit: the 29 s shift plus more than 1 s that has
        // really passed.
        assertTrue(shadowOf(recorder).getResultIntent().getLongExtra("ExtraVideoDuration", 0) >= 30000);
    }

    @Test
    public void snapOrientation() {
        // Sensor angle rounded to a multiple of 90, kept while under 50 degrees from the last one.
        assertEquals(0, VideoRecordActivity.snapOrientation(44, -1));
        // Previous -1 means there is no last angle, so 46 simply rounds to its nearest multiple,
        // 90.
        assertEquals(90, VideoRecordActivity.snapOrientation(46, -1));
        // 350 is 10 degrees from 360, so it rounds to 0.
        assertEquals(0, VideoRecordActivity.snapOrientation(350, -1));
        // 130 is 40 degrees from the last angle, 90, which is under 50, so 90 is kept.
        assertEquals(90, VideoRecordActivity.snapOrientation(130, 90));
        // 140 is 50 degrees from 90, not under, so it snaps to its nearest multiple, 180.
        assertEquals(180, VideoRecordActivity.snapOrientation(140, 90));
        // 330 is 30 degrees from 0, measured across the wrap, so 0 is kept.
        assertEquals(0, VideoRecordActivity.snapOrientation(330, 0));
        // 300 is 60 degrees from 0, so it snaps to 270.
        assertEquals(270, VideoRecordActivity.snapOrientation(300, 0));
    }

    /** Opens the recorder and its preview, records 2.7 s with bookmarks at 1.5 s and 2.7 s, and stops. */
    private static VideoRecordActivity record(Intent intent) throws Exception {
        VideoRecordActivity recorder = openRecorder(intent);
        assertEquals(0, recorder.cameraId);
        // A 720 width shows that the recorder was set up from the camera's recording profile.
        assertEquals(720, shadowOf(recorder.mediaRecorder).getVideoWidth());
        assertTrue(shadowOf(recorder.camera).isPreviewing());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recordvideo_controls_container).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.recordvideo_load_progress).getVisibility());
        View record = recorder.findViewById(R.id.recordvideo_button_record);
        View bookmark = recorder.findViewById(R.id.recordvideo_button_add_bookmark);
        record.performClick();
        assertTrue(recorder.recording);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        // Real sleeps, because the recorder's times come from the wall clock; they place the marks
        // near 1500 and 2700 ms.
        Thread.sleep(1500);
        bookmark.performClick();
        Thread.sleep(1200);
        bookmark.performClick();
        record.performClick();
        // Settling after the stop lets the recorder finish and deliver its result or next screen.
        Host.settle();
        return recorder;
    }

    /** Opens the recorder with the host's cameras. */
    private static VideoRecordActivity openRecorder(Intent intent) throws Exception {
        // setup drives the activity through create, start and resume; settling then lets the
        // camera open and the preview start.
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        Host.settle();
        return recorder;
    }

    /** The recorder's bookmark list: ",<ms since start>" for each mark, here about 1500 and 2700. */
    private static String[] bookmarkList(String list) {
        // split keeps the leading empty string and drops trailing ones, so ",1503,2710" gives
        // three elements.
        String[] marks = list.split(",");
        assertEquals(3, marks.length);
        assertEquals("", marks[0]);
        long first = Long.parseLong(marks[1]);
        long second = Long.parseLong(marks[2]);
        // The bounds allow up to 1 s of delay for each mark: the first falls in 1500 to 2499, the
        // gap is at least 1200, and the second is under 3700.
        assertTrue(first >= 1500 && first < 2500 && second - first >= 1200 && second < 3700);
        return marks;
    }

    private static void idle() {
        // Runs every task now queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the recorder's timers tick on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 250 tries of 20 ms, about 5 s, and the assertion below then fails if the
        // condition still doesn't hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
