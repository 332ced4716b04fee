/*
 * Runs the cloud sync end to end under Robolectric on simulated Wi-Fi, with a fresh Parse account
 * signed in before each test. The tests drive VideoDetailsActivity, VideoSyncService and
 * VideoUnsync. They check three things: the local row reloaded through VideoDao, the user's Videos
 * objects found with ParseQuery, and the files under the bucket folder. Host.settle is called
 * after each step that works in the background and before its results are read. tearDown logs out
 * and clears the s3.root property, so each test starts from its own account and folder.
 */
package com.obrilia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obrilia.activities.VideoDetailsActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.backend.VideoUnsync;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.services.VideoSyncService;
import com.obrilia.utils.PrefsUtils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Upload to the cloud (Parse stand-in and S3 stand-in), privacy and unsync, and the sync rules. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Gives each test a new directory, deleted afterwards, for its clips and its S3 root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * The folder named by the s3_videos_bucket string under the S3 root. An object's amazonUrl is
     * resolved inside it to find the uploaded file.
     */
    private File bucket;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp();
        // The device is on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        File s3 = folder.newFolder("s3");
        // s3.root is set to the temporary folder, and bucket is resolved under that same folder,
        // so the tests look for uploads there.
        System.setProperty("s3.root", s3.getPath());
        bucket = new File(s3, app.getString(R.string.s3_videos_bucket));
        // Signed in, as the sign-in screen leaves a new account.
        String email = UUID.randomUUID() + "@example.com";
        // A random email makes a new account for each test. Remote queries and the quota therefore
        // see only objects that this test saved.
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setPassword(email);
        user.setEmail(email);
        // The assertion runs inside the callback, so it checks nothing unless the callback is
        // invoked.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                assertNull(e);
            }
        });
        Host.settle();
        // Runs only after the sign-up has settled, so a current user exists when the type is set.
        CoachApplication.getSignInHelper().setSignedInType(app, 1);
    }

    @After
    public void tearDown() {
        ParseUser.logOut();
        System.clearProperty("s3.root");
    }

    /**
     * Robolectric records started services without running them. The helper takes the intent that
     * the previous action queued, asserts that it targets VideoSyncService, and runs one start
     * command with it.
     */
    private void runStartedService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(VideoSyncService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(VideoSyncService.class, intent).create().startCommand(0, 1);
        Host.settle();
    }

    /** The user's cloud objects for the video. */
    private List<ParseObject> remote(VideoEntry video) throws Exception {
        // Filled by the callback; it stays empty if the query finds nothing.
        final List<ParseObject> found = new ArrayList<>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Videos");
        // Both filters are needed, because other videos of the same user would otherwise match.
        query.whereEqualTo("user", ParseUser.getCurrentUser()).whereEqualTo("videoId", video.videoId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                found.addAll(objects);
            }
        });
        Host.settle();
        return found;
    }

    private VideoEntry stored(VideoEntry video) {
        // Reloads the row by id, because the VideoEntry returned by Clips.add is not updated when
        // the database changes.
        return VideoDao.loadVideo(app, video.id);
    }

    @Test
    public void uploadSetPrivacyAndUnsync() throws Exception {
        // A 160x120 clip at 10 frames per second, lasting one second.
        File clip = Clips.make(folder.getRoot(), "rally.mp4", "160x120", 10, 1);
        VideoEntry video = Clips.add(app, clip, "Rally", 1000);
        ActivityController<VideoDetailsActivity> controller = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("ExtraId", video.id)).setup();
        Activity details = controller.get();
        Host.settle();
        ((ViewPager) details.findViewById(R.id.video_details_viewpager)).setCurrentItem(5);
        Host.settle();
        View notUploaded = details.findViewById(R.id.video_details_cloud_error_container);
        View settings = details.findViewById(R.id.video_details_cloud_sync_settings);
        assertEquals(View.VISIBLE, notUploaded.getVisibility());

        // The click must queue the sync service; runStartedService fails if no intent was queued.
        notUploaded.performClick();
        runStartedService();
        VideoEntry row = stored(video);
        assertTrue(row.parseSync && row.parseAdded && row.parseSynced);
        List<ParseObject> objects = remote(video);
        assertEquals(1, objects.size());
        ParseObject object = objects.get(0);
        // The row's parseId links it to the cloud object, and unsync relies on the same id later.
        assertEquals(row.parseId, object.getObjectId());
        assertEquals("Rally", object.getString("title"));
        File uploaded = new File(bucket, object.getString("amazonUrl"));
        // Comparing the bytes proves the whole clip reached the bucket, not just a file name.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(uploaded.toPath()));
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.GONE, notUploaded.getVisibility());
        // A new menu is built after the upload, so item visibility reflects the synced state:
        // unsync is shown and sync-online is hidden.
        RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_item_list_unsync).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_list_sync_online).isVisible());

        // Privacy: public, in the row and on the cloud object, and still after the screen comes back.
        details.findViewById(R.id.video_details_cloud_sync_privacy_public).performClick();
        Host.settle();
        controller.pause().resume();
        Host.settle();
        // Clicking the public button stores privacy 3 locally and on the cloud object.
        assertEquals(3, stored(video).privacy);
        assertEquals(3, remote(video).get(0).getInt("privacy"));

        // Unsync: confirmed, the cloud object and the S3 file go, the row is back to not uploaded.
        shadowOf(details).clickMenuItem(R.id.menu_item_list_unsync);
        // The unsync only happens after the positive button of the confirm dialog is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        row = stored(video);
        assertFalse(row.parseSync || row.parseAdded || row.parseSynced);
        // parseId is reset to an empty string rather than null.
        assertEquals("", row.parseId);
        assertTrue(remote(video).isEmpty());
        assertFalse(uploaded.exists());
        // The same view object flips back without the activity being recreated.
        assertEquals(View.VISIBLE, notUploaded.getVisibility());
    }

    @Test
    public void unsyncWithoutListenerWhenTheStorageDeleteFails() throws Exception {
        // Calls VideoUnsync directly with no listener. The object's amazonUrl "drill" makes
        // bucket/drill the storage path.
        VideoEntry video = Clips.add(app, Clips.make(folder.getRoot(), "drill.mp4", "160x120", 10, 1), "Drill", 1000);
        ParseObject object = new ParseObject("Videos");
        object.put("user", ParseUser.getCurrentUser());
        object.put("videoId", video.videoId);
        object.put("amazonUrl", "drill");
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        Host.settle();
        // The stored file can't be deleted: a folder with a file in it stands in its place.
        assertTrue(new File(bucket, "drill/part").mkdirs());
        // Set only on the in-memory entry, which is what unsyncVideo receives.
        video.parseId = object.getObjectId();
        new VideoUnsync().unsyncVideo(video, app);
        Host.settle();
        // The cloud object is still deleted even though the stored file cannot be removed.
        assertTrue(remote(video).isEmpty());
    }

    @Test
    public void parseFileNameDropsTheStoragePrefix() {
        // The prefix up to and including Android/ is dropped, then the separators and dots are
        // removed. For example, data/com.obrilia/files/thumbnails/12.png becomes the expected
        // string.
        assertEquals("datacomobriliafilesthumbnails12png",
                VideoSyncService.sanitizeFileName("/storage/emulated/0/Android/data/com.obrilia/files/thumbnails/12.png"));
    }

    @Test
    public void destroyedServiceRetriesNoMore() throws Exception {
        VideoEntry video = Clips.add(app, Clips.make(folder.getRoot(), "later.mp4", "160x120", 10, 1), "Later", 1000);
        VideoDao dao = new VideoDao(app);
        dao.open();
        // Marks the video for sync directly in the database, so the service has work without any
        // UI.
        dao.updateParseSync(video.id, true);
        dao.close();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // The service starts without a network and is destroyed straight away.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildService(VideoSyncService.class).create().startCommand(0, 1).destroy();
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Wi-Fi comes back and the main looper runs 10 seconds ahead. Nothing scheduled by the
        // destroyed service may upload the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.settle();
        assertFalse(stored(video).parseSynced);
    }

    @Test
    public void quotaRefusesUploadAndNextVideoUploadsOnce() throws Exception {
        // The account already holds 999 MB.
        ParseObject old = new ParseObject("Videos");
        old.put("user", ParseUser.getCurrentUser());
        old.put("videoId", -1L);
        old.put("amazonUrl", "earlier");
        // 999 × 1024 × 1024 bytes.
        old.put("size", 999L * 1024 * 1024);
        old.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        VideoEntry small = Clips.add(app, Clips.make(folder.getRoot(), "small.mp4", "160x120", 10, 1), "Small", 1000);
        // The 20 ms pauses keep the three adds apart in time, so they are added in a set order.
        Thread.sleep(20);
        File oneMb = folder.newFile("big.mp4");
        // 1,048,577 bytes, one byte over 1 MB. Added to the earlier 999 MB, this comes to 1000 MB
        // plus one byte.
        Files.write(oneMb.toPath(), new byte[1024 * 1024 + 1]);
        VideoEntry big = Clips.add(app, oneMb, "Big", 1000);
        Thread.sleep(20);
        // The newest, gone from the device's media library since.
        VideoEntry gone = Clips.add(app, Clips.make(folder.getRoot(), "gone.mp4", "160x120", 10, 1), "Gone", 1000);
        // Removes the entry from the MediaStore by its videoId, so the service cannot find its
        // media.
        app.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gone.videoId), null, null);
        VideoDao dao = new VideoDao(app);
        dao.open();
        dao.updateParseSync(small.id, true);
        dao.updateParseSync(big.id, true);
        dao.updateParseSync(gone.id, true);
        dao.close();

        // The gone one fails; then the big one: 999 + 1 MB reaches the 1000 MB limit; then the small one.
        Robolectric.buildService(VideoSyncService.class).create().startCommand(0, 1);
        Host.settle();
        VideoEntry refused = stored(big);
        // The refused video is unflagged, so later runs do not try it again.
        assertFalse(refused.parseSync || refused.parseSynced);
        // get(0) also asserts that a Videos object exists for the refused video, though without
        // any stored file.
        assertNull(remote(big).get(0).getString("amazonUrl"));
        // Notifications are keyed by the entry id cast to int.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) big.id);
        assertNotNull(notification);
        assertEquals(String.format(app.getString(R.string.video_sync_notification_unsuccessful),
                app.getString(R.string.video_sync_erorr_space)), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored usage is in MB and holds only the earlier 999, not the refused file.
        assertEquals(999, PrefsUtils.getPrefs(app).getInt("PrefSpaceUsed", 0));

        assertTrue(stored(small).parseSynced);
        assertEquals(1, remote(small).size());
        // The earlier object never had a file in the bucket, so the single entry is the small
        // video's upload.
        assertEquals(1, bucket.list().length);
        // The missing video is also unflagged, with the can't-find message instead of the space
        // message.
        assertFalse(stored(gone).parseSync);
        assertEquals(String.format(app.getString(R.string.video_sync_notification_unsuccessful),
                app.getString(R.string.video_sync_erorr_cantfind)), shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification((int) gone.id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Checked after the whole run, so every cursor VideoSyncService opened during it is
        // counted.
        assertEquals(0, FrameExtractionTest.openCursors(VideoSyncService.class));
    }
}
