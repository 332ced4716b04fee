/*
 * Opens VideoDetailsActivity on a clip made in a temporary folder and drives its menu, its notes
 * tab, and its bookmarks and snapshots tabs. Results are read back from the database through
 * stored() as well as from the views. The notes test plays the editor's part itself: it builds
 * VideoEditNotesActivity from the intent the details screen asked to start and hands the editor's
 * result back. The tabs test checks that the lists' cursors are replaced and closed across pause,
 * resume and destroy. tearDown restores the default time zone that renameFavouriteAndDelete
 * changes.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.activities.VideoDetailsActivity;
import com.obrilia.activities.VideoEditNotesActivity;
import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.database.dao.SnapshotDao;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.VideoMetadata;
import com.obrilia.model.VideoSummary;
import com.obrilia.model.entity.VideoEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** The details screen of one video: its menu, notes, bookmarks and snapshots tabs. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

    /**
     * JUnit creates this folder before every test and deletes it afterwards, together with the
     * clip file made in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private VideoEntry video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp();
        // Host.setUp runs before the clip is added, so each test starts from one stored video
        // titled Match, held in video.
        video = Clips.add(app, Clips.make(folder.getRoot(), "match.mp4", "160x120", 10, 1), "Match", 1000);
    }

    @After
    public void tearDown() {
        // Passing null makes TimeZone fall back to the zone it first found, so later tests do not
        // inherit Asia/Kolkata.
        TimeZone.setDefault(null);
    }

    private ActivityController<VideoDetailsActivity> open() throws Exception {
        // The screen finds its video by database id under ExtraId.
        Intent intent = new Intent(app, VideoDetailsActivity.class).putExtra("ExtraId", video.id);
        ActivityController<VideoDetailsActivity> controller = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
        Host.settle();
        return controller;
    }

    /**
     * Pages the view pager to a tab index and then calls Host.settle. The tests use 1 for notes, 2
     * for bookmarks and 3 for snapshots.
     */
    private static void showTab(Activity activity, int tab) throws Exception {
        ((ViewPager) activity.findViewById(R.id.video_details_viewpager)).setCurrentItem(tab);
        Host.settle();
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private static void longPress(View list, View row) throws Exception {
        // One down time is shared by both events, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout plus the long-press timeout, with 100 ms spare, lets the
        // long-press fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The up event's event time is the clock after idling, so the press lasts the full idled
        // span.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    private VideoEntry stored() {
        // Reads the row again on each call. It returns null once the video is deleted.
        return VideoDao.loadVideo(app, video.id);
    }

    @Test
    public void renameFavouriteAndDelete() throws Exception {
        // A zone half an hour off the hour leaves the length's minutes as they are.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Taken at 15:30: the date line tells the afternoon from the morning.
        Calendar taken = Calendar.getInstance();
        // Seconds and milliseconds keep the current clock's values. The expected line shows only
        // hours and minutes, so they do not change the result.
        taken.set(2024, Calendar.MAY, 3, 15, 30);
        VideoDao dao = new VideoDao(app);
        dao.open();
        // Written with raw SQL, so the stored date is exactly this instant in the zone set above.
        dao.getDatabase().execSQL("UPDATE videos SET date = ? WHERE _id = ?", new Object[]{taken.getTimeInMillis(), video.id});
        dao.close();
        VideoDetailsActivity activity = open().get();
        TextView name = activity.findViewById(R.id.video_details_name);
        assertEquals("Match", name.getText().toString());
        // Lower-cased so the case of the month name and of am/pm from the date format does not
        // matter.
        assertEquals("03 may 2024 at 03:30 pm", ((TextView) activity.findViewById(R.id.video_details_date)).getText().toString().toLowerCase());
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.video_details_more_length)).getText().toString());

        ShadowActivity screen = shadowOf(activity);
        screen.clickMenuItem(R.id.menu_item_list_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Final");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Final", stored().title);
        // The TextView found before the rename updates in place, without the screen being
        // reopened.
        assertEquals("Final", name.getText().toString());

        // The star item toggles, and each click writes to the database at once, with no
        // Host.settle between the click and the read.
        screen.clickMenuItem(R.id.menu_item_list_star);
        assertTrue(stored().favourite);
        screen.clickMenuItem(R.id.menu_item_list_star);
        assertFalse(stored().favourite);

        screen.clickMenuItem(R.id.menu_item_list_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNull(stored());
        // The file name is the failure message, so a leftover file is named in the report.
        assertFalse(video.filename, new File(video.filename).exists());
        assertTrue(activity.isFinishing());
        // Deleted again from a second dialog: an error, and the database isn't left open.
        int open = Host.openDescriptors(app.getDatabasePath("ObriLiaDatabase"));
        screen.clickMenuItem(R.id.menu_item_list_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertEquals(open, Host.openDescriptors(app.getDatabasePath("ObriLiaDatabase")));
    }

    @Test
    public void notesEditedAndShown() throws Exception {
        ActivityController<VideoDetailsActivity> controller = open();
        VideoDetailsActivity activity = controller.get();
        showTab(activity, 1);
        // With no notes yet, the error container is the view that opens the editor.
        activity.findViewById(R.id.video_details_notes_error_container).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 8 is the one the notes editor is started with, and startEditNotes below is
        // checked against the same code.
        assertEquals(8, request.requestCode);
        assertEquals(VideoEditNotesActivity.class.getName(), request.intent.getComponent().getClassName());
        // The editor is started once, for its result only.
        shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Paused as it would be while the editor covers it, so resume below goes through onResume
        // again.
        controller.pause();
        // The editor is built from the intent the details screen sent, with its extras.
        VideoEditNotesActivity editor = Robolectric.buildActivity(VideoEditNotesActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.bookmark_notes)).setText("Keep the elbow high");
        shadowOf(editor).clickMenuItem(R.id.menu_item_notes_save);
        // The editor writes the notes to the database itself, before any result reaches the
        // details screen.
        assertTrue(editor.isFinishing());
        assertEquals("Keep the elbow high", stored().notes);

        // Hands the editor's result code and intent to the details screen, as onActivityResult
        // would receive them.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        Host.settle();
        TextView notes = activity.findViewById(R.id.video_details_notes);
        // Once notes exist, the notes view replaces the error container.
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals("Keep the elbow high", notes.getText().toString());

        // The up arrow keeps the edits as the back button does, and hands them back.
        notes.performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        editor = Robolectric.buildActivity(VideoEditNotesActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.bookmark_notes)).setText("Drive the knee");
        // android.R.id.home is the action bar's up arrow.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
        assertEquals("Drive the knee", stored().notes);
        assertEquals("Drive the knee", shadowOf(editor).getResultIntent().getStringExtra("ExtraVideoNotes"));

        // The editor's own start helper asks for the same result.
        VideoEditNotesActivity.startEditNotes(activity, video.id, "VideoNotesFragment", "Drive the knee");
        // The helper passes the video id, a fragment tag and the current notes, and gives the same
        // request code 8 as the tap on the screen.
        assertEquals(8, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void bookmarksAndSnapshotsTabs() throws Exception {
        BookmarkDao bookmarks = new BookmarkDao(app);
        bookmarks.open();
        for (String title : new String[]{"Serve", "Volley"}) {
            VideoSummary bookmark = new VideoSummary();
            bookmark.parentId = video.id;
            bookmark.name = title;
            // Serve gets 500 and Volley 600. Serve comes first both by name and by position, so
            // the first-row check holds under either order.
            bookmark.timestamp = title.length() * 100;
            bookmarks.insert(bookmark);
        }
        bookmarks.close();
        SnapshotDao snapshots = new SnapshotDao(app);
        snapshots.open();
        VideoMetadata snapshot = new VideoMetadata();
        snapshot.setItemId(video.id);
        // The snapshot points at the video by both its database id and its videoId.
        snapshot.setVideoId(video.videoId);
        snapshot.setPath("content://media/external/images/media/1");
        snapshot.setPosition(500);
        snapshot.setTitle("Snapshot one");
        snapshots.insert(snapshot);
        snapshots.close();

        ActivityController<VideoDetailsActivity> controller = open();
        VideoDetailsActivity activity = controller.get();
        showTab(activity, 2);
        ListView bookmarkList = activity.findViewById(R.id.video_bookmarks_list);
        assertEquals(2, bookmarkList.getAdapter().getCount());
        assertEquals("Serve", ((TextView) bookmarkList.getChildAt(0).findViewById(R.id.video_details_bookmark_name)).getText().toString());
        ListView snapshotList = activity.findViewById(R.id.video_snapshots_list);
        // The cursors held now are kept so they can be checked after the lists move to new ones.
        Cursor[] first = {cursorOf(bookmarkList), cursorOf(snapshotList)};
        // A pause and resume queries again; the lists move to the new rows and the old ones are closed.
        controller.pause().resume();
        Host.settle();
        Cursor[] second = {cursorOf(bookmarkList), cursorOf(snapshotList)};
        // Index 0 is the bookmark cursor and index 1 the snapshot cursor.
        for (int i = 0; i < 2; i++) {
            assertTrue(first[i].isClosed());
            assertFalse(second[i].isClosed());
        }
        assertEquals(2, bookmarkList.getAdapter().getCount());

        showTab(activity, 3);
        assertEquals(1, snapshotList.getAdapter().getCount());
        // A long press on the only snapshot row must open an options dialog, not start an
        // activity.
        longPress(snapshotList, snapshotList.getChildAt(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog holds one option. After choosing it, the error container is shown and the
        // list is GONE.
        assertEquals(1, options.getListView().getAdapter().getCount());
        shadowOf(options).clickOnItem(0);
        Host.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_snapshots_error_container).getVisibility());
        assertEquals(View.GONE, snapshotList.getVisibility());
        // Leaving the screen closes the last query.
        controller.pause().stop().destroy();
        // Only the bookmark cursor is checked after destroy.
        assertTrue(second[0].isClosed());
    }

    private static Cursor cursorOf(ListView list) {
        // Both lists are expected to hold support-library CursorAdapters. Any other adapter type
        // fails this cast.
        return ((CursorAdapter) list.getAdapter()).getCursor();
    }
}
