/*
 * Robolectric tests of first launch and the home screen's video library, run against clips written
 * into the device's public folders and registered with the media library. The first test launches
 * through the sign-in screen, waits out its delay, reads the videos table to check what the import
 * stored, then skips sign-in and checks both the library and the next launch. The second starts
 * the home screen directly and drives search, the layout toggle and a row's popup menu against the
 * database. The third runs VideoScanTask on its own. Helpers compare the set of titles the grid
 * shows, so row order never matters.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.obrilia.activities.MainActivity;
import com.obrilia.activities.SigninActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.utils.PrefsUtils;
import com.obrilia.video.VideoScanTask;
import com.obrilia.videoanalysis.VideoAnalyseActivity;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import host.MediaLibraryProvider;

/** Launch with the first-run import, skipping sign-in, and the video library of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Application context used for prefs, database paths, the content resolver and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * DCIM/Camera folder holding the setup clips; stored file paths and shared stream URIs are
     * compared against files in it.
     */
    private File camera;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        ParseUser.logOut();
        // System properties are JVM-wide, so a google.account value set elsewhere is cleared
        // before each test.
        System.clearProperty("google.account");
        // Two clips the device's camera took, known to its media library.
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The return value of mkdirs is ignored, so a folder that already exists is fine.
        camera.mkdirs();
        for (String name : new String[]{"Long jump", "Sprint start"}) {
            Clips.make(camera, name + ".mp4", "160x120", 10, 1);
        }
        // Registers the folder with the media library, so both clips are known to it before any
        // test starts.
        MediaLibraryProvider.addFolder(app.getContentResolver(), camera);
    }

    @Test
    public void firstLaunchImportsTheLibraryAndSkipOpensIt() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, launch).setup().get();
        Host.settle();
        View skip = signin.findViewById(R.id.signin_skip_button);
        // The skip button is hidden before the import, and becomes visible only after the
        // waited-out delay checked below.
        assertEquals(View.GONE, skip.getVisibility());

        // After the splash delay the videos are imported, then the sign-in options are offered.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After the three seconds of main looper time, the import has run and the progress message
        // shows it.
        Host.settle();
        TextView progress = signin.findViewById(R.id.signin_progress_message);
        // Only the prefix is checked, so the rest of the progress message may vary.
        assertTrue(progress.getText().toString().startsWith("Importing "));
        // The false default means a missing PrefInitialised key fails the test.
        assertTrue(PrefsUtils.getPrefs(app).getBoolean("PrefInitialised", false));
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_button_google).getVisibility());
        VideoDao dao = new VideoDao(app);
        dao.open();
        // ORDER BY title lines the rows up with the alphabetical title loop below, which calls
        // moveToNext once per title.
        Cursor rows = dao.getDatabase().rawQuery("SELECT title, duration, filename, videoId, privacy FROM videos ORDER BY title", null);
        assertEquals(2, rows.getCount());
        for (String title : new String[]{"Long jump", "Sprint start"}) {
            rows.moveToNext();
            assertEquals(title, rows.getString(0));
            // Duration is stored in milliseconds: 1000 for each clip.
            assertEquals(1000, rows.getLong(1));
            assertEquals(new File(camera, title + ".mp4").getPath(), rows.getString(2));
            // The thumbnail file is looked up by the row's videoId and must exist with content.
            assertTrue(CoachApplication.getThumbnailFile(rows.getLong(3)).length() > 0);
            // Each imported video must be stored with privacy 1.
            assertEquals(1, rows.getInt(4));
        }
        rows.close();
        dao.close();

        skip.performClick();
        assertTrue(signin.isFinishing());
        // With the 0 default, a missing key gives a difference of decades and fails; the 60000 ms
        // window allows for the time the test itself takes.
        long skipped = PrefsUtils.getPrefs(app).getLong("PrefSigninSkipTime", 0);
        assertTrue(System.currentTimeMillis() - skipped < 60000);
        // The intent the sign-in screen started when skipped is handed to start, which builds a
        // MainActivity from it.
        MainActivity main = start(shadowOf(signin).getNextStartedActivity());
        assertEquals(titles("Long jump", "Sprint start"), shownTitles(main));

        // Sign-in skipped lately: the next launch goes straight to the library.
        SigninActivity again = Robolectric.buildActivity(SigninActivity.class, launch).setup().get();
        // With skip time just stored, a fresh sign-in screen finishes during setup and starts
        // MainActivity straight away.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void librarySearchesTogglesLayoutAndActsOnItems() throws Exception {
        // Started without the sign-in screen's import, the home screen imports the videos itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        Host.settle();
        // The controller is kept so the same activity can be paused and resumed below.
        MainActivity main = controller.get();
        // This toast shows the home screen ran its own import, since no sign-in screen ran in this
        // test.
        assertEquals(app.getString(R.string.video_import_done), ShadowToast.getTextOfLatestToast());
        GridView grid = main.findViewById(R.id.video_list_grid);
        assertEquals(titles("Long jump", "Sprint start"), shownTitles(main));
        // Paused and resumed, the list still listens for updates once.
        controller.pause().resume().pause().resume();
        // Two pause/resume cycles must leave exactly one receiver for the LIST_UPDATE action; a
        // count of 2 or more would mean registrations piling up across resumes.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.obrilia.LIST_UPDATE")).size());

        // RoboMenu is a Robolectric fake menu; inflating the options into it gives access to the
        // SearchView action view without an action bar.
        RoboMenu options = new RoboMenu(main);
        main.onCreateOptionsMenu(options);
        SearchView search = (SearchView) options.findItem(R.id.menu_item_list_search).getActionView();
        Cursor before = ((CursorAdapter) grid.getAdapter()).getCursor();
        // Passing false only changes the text without submitting, so the filter must react to text
        // changes alone.
        search.setQuery("jump", false);
        assertEquals(titles("Long jump"), shownTitles(main));
        // The grid moved to the new rows; the old ones are closed.
        assertTrue(before.isClosed());
        // Neither title contains "relay", so the grid is hidden and the no-search error text is
        // shown instead.
        search.setQuery("relay", false);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(app.getString(R.string.video_list_error_nosearch),
                ((TextView) main.findViewById(R.id.video_list_error)).getText().toString());
        // An empty query brings back the full list.
        search.setQuery("", false);
        assertEquals(titles("Long jump", "Sprint start"), shownTitles(main));

        // Layout toggle: details list (one column) <-> grid, kept in the prefs.
        assertEquals(1, grid.getNumColumns());
        shadowOf(main).clickMenuItem(R.id.menu_item_list_type);
        // Advances the main looper 100 ms so work the toggle posted can run before the column
        // count is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(app.getResources().getInteger(R.integer.grid_columns), grid.getNumColumns());
        // Each getInt default is the opposite of the expected value, so a missing PrefDefaultType
        // key fails: 1 after switching to grid, 2 after switching back.
        assertEquals(1, PrefsUtils.getPrefs(app).getInt("PrefDefaultType", 2));
        shadowOf(main).clickMenuItem(R.id.menu_item_list_type);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, grid.getNumColumns());
        assertEquals(2, PrefsUtils.getPrefs(app).getInt("PrefDefaultType", 1));

        // The item menu of a row: analyse, share, remove.
        View row = grid.getAdapter().getView(0, null, grid);
        // Row order isn't fixed, so the title is read from the first row and every later check
        // works from that title.
        String title = ((TextView) row.findViewById(R.id.video_grid_name)).getText().toString();
        VideoDao dao = new VideoDao(app);
        dao.open();
        // The row's _id is fetched with a bound title argument; it is the id the analyse intent
        // must carry and the row removed below.
        Cursor cursor = dao.getDatabase().rawQuery("SELECT _id FROM videos WHERE title = ?", new String[]{title});
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        dao.close();

        PopupMenu menu = openItemMenu(row);
        // performIdentifierAction runs the item's handler as a tap would; 0 passes no flags.
        menu.getMenu().performIdentifierAction(R.id.menu_item_analyse, 0);
        Intent analyse = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoAnalyseActivity.class.getName(), analyse.getComponent().getClassName());
        // The -1 default fails the check if ExtraId is absent.
        assertEquals(id, analyse.getLongExtra("ExtraId", -1));

        openItemMenu(row).getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share goes through a chooser; the ACTION_SEND intent is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the file URI of the clip behind the chosen row.
        assertEquals(Uri.fromFile(new File(camera, title + ".mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        openItemMenu(row).getMenu().performIdentifierAction(R.id.menu_item_remove, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the removal.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(app.getString(R.string.message_video_removed), ShadowToast.getTextOfLatestToast());
        Set<String> left = titles("Long jump", "Sprint start");
        // left now holds only the other title, the one that must remain shown.
        left.remove(title);
        assertEquals(left, shownTitles(main));
        // The removed video is marked removed rather than deleted: loadVideo still finds the row,
        // with removed set.
        assertTrue(VideoDao.loadVideo(app, id).removed);

        // Confirmed after the video left the database: an error, and the database isn't left open.
        openItemMenu(row).getMenu().performIdentifierAction(R.id.menu_item_remove, 0);
        // The row is deleted while the confirm dialog is open, so confirming acts on a video that
        // no longer exists.
        dao.open();
        dao.delete(id);
        dao.close();
        // The count Host.openDescriptors gives for the database file is taken before confirming
        // and compared after, so the failing removal must leave it unchanged.
        int open = Host.openDescriptors(app.getDatabasePath("ObriLiaDatabase"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The failed removal reports the generic error toast.
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertEquals(open, Host.openDescriptors(app.getDatabasePath("ObriLiaDatabase")));
    }

    @Test
    public void scanStartedWithoutArgumentsMakesAThumbnailOnceItCan() throws Exception {
        // A clip the library lists before its file is whole: no thumbnail can be had yet.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Sixteen zero bytes: a file registered with the library that is not yet a usable clip, so
        // no thumbnail is made from it.
        Files.write(new File(downloads, "Relay.mp4").toPath(), new byte[16]);
        MediaLibraryProvider.addFolder(app.getContentResolver(), downloads);
        // execute().get() blocks until the task ends and yields its Boolean; true here where the
        // scan adds Relay, against false below where it adds nothing.
        assertTrue((Boolean) new VideoScanTask(app).execute().get());
        VideoDao dao = new VideoDao(app);
        dao.open();
        Cursor rows = dao.getDatabase().rawQuery("SELECT videoId FROM videos WHERE title = 'Relay'", null);
        rows.moveToFirst();
        // The thumbnail path is computed from videoId whether or not the file exists yet.
        File thumbnail = CoachApplication.getThumbnailFile(rows.getLong(0));
        rows.close();
        dao.close();
        assertFalse(thumbnail.exists());

        // Whole now: the next scan adds nothing and makes the thumbnail.
        Clips.make(downloads, "Relay.mp4", "160x120", 10, 1);
        // False because Relay is already in the table, yet the thumbnail that failed before is
        // made on this scan.
        assertFalse((Boolean) new VideoScanTask(app).execute().get());
        assertTrue(thumbnail.length() > 0);
    }

    /**
     * Builds a MainActivity whatever class the intent names, then settles before the test reads
     * it.
     */
    private MainActivity start(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.settle();
        return main;
    }

    /**
     * Clicks the row's more button and takes the most recently created popup; fails unless it is
     * showing.
     */
    private static PopupMenu openItemMenu(View row) {
        row.findViewById(R.id.video_grid_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        return menu;
    }

    /**
     * A HashSet makes comparisons order-free; duplicate arguments collapse into one entry.
     */
    private static Set<String> titles(String... titles) {
        Set<String> set = new HashSet<>();
        for (String title : titles) {
            set.add(title);
        }
        return set;
    }

    /**
     * Fails if the grid is hidden, then builds every row's view and collects its name.
     */
    private static Set<String> shownTitles(MainActivity main) {
        GridView grid = main.findViewById(R.id.video_list_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            shown.add(((TextView) row.findViewById(R.id.video_grid_name)).getText().toString());
        }
        assertFalse(shown.contains(null));
        // The set is as large as the adapter count only if no two rows share a title, so duplicate
        // rows fail here.
        assertEquals(grid.getAdapter().getCount(), shown.size());
        return shown;
    }
}
