/*
 * Tests VideoDao and BookmarkDao against the app's SQLite file ObriLiaDatabase. The first test
 * writes a version 9 database by hand, with one video and one bookmark, then opens it through the
 * DAOs so that it becomes version 10. It checks that the old values survive and that the new
 * columns start at fixed values and accept writes. The second test inserts videos with and without
 * parseSync and checks which ones getUnsyncedVideos returns, and in what order.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.obrilia.database.dao.BookmarkDao;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.VideoSummary;
import com.obrilia.model.entity.VideoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's video database: upgrading an older one, and which videos still wait for the cloud. */
@RunWith(RobolectricTestRunner.class)
public class VideoDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeKeepsTheVideosAndAddsTheNewColumns() {
        // A database of an older version: no cloud, privacy or removed columns, bookmarks without
        // notes; favourite came with an earlier upgrade.
        File file = app.getDatabasePath("ObriLiaDatabase");
        // The databases directory may not exist yet in a fresh sandbox, so mkdirs creates it
        // before the file is opened directly.
        file.getParentFile().mkdirs();
        // Opened with plain SQLiteDatabase, outside the app's DAOs, so none of the app's create or
        // upgrade code runs on these tables.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE videos (_id INTEGER primary key autoincrement, videoId INTEGER, filename TEXT,"
                + " frames INTEGER, framesVisible INTEGER, title TEXT, duration INTEGER, notes TEXT, analysed INTEGER,"
                + " date INTEGER, error INTEGER, favourite INTEGER)");
        old.execSQL("CREATE TABLE bookmarks (_id INTEGER primary key autoincrement, videoId INTEGER, position INTEGER,"
                + " name TEXT, color INTEGER)");
        old.execSQL("CREATE TABLE snapshots (_id INTEGER primary key autoincrement, itemId INTEGER, imageUrl TEXT,"
                + " videoId INTEGER, position INTEGER, title TEXT, date INTEGER)");
        old.execSQL("INSERT INTO videos (videoId, filename, frames, framesVisible, title, duration, notes, analysed, date,"
                + " error, favourite) VALUES (41, '/sdcard/DCIM/Camera/relay.mp4', 30, 28, 'Relay', 3000, 'Baton change',"
                + " 1, 1400000000000, 0, 1)");
        // Bookmark videoId 1 is the _id the videos insert above receives as the first
        // autoincrement value, and getBookmarksByVideo(1) looks it up by that value.
        old.execSQL("INSERT INTO bookmarks (videoId, position, name, color) VALUES (1, 1500, 'Handover', 2)");
        // The version is set to 9 and the file is closed, so VideoDao.open finds an older database
        // and raises it to the 10 checked next.
        old.setVersion(9);
        old.close();

        VideoDao videos = new VideoDao(app);
        videos.open();
        assertEquals(10, videos.getDatabase().getVersion());
        VideoEntry video = videos.getVideoByVideoId(41);
        assertEquals("/sdcard/DCIM/Camera/relay.mp4", video.filename);
        assertEquals("Relay", video.title);
        assertEquals("Baton change", video.notes);
        assertEquals(30, video.frames);
        assertEquals(28, video.framesVisible);
        assertEquals(3000, video.duration);
        assertEquals(1400000000000L, video.date);
        assertTrue(video.analysed);
        assertTrue(video.favourite);
        // Existing rows read privacy 1 after the upgrade, and removed reads false.
        assertEquals(1, video.privacy);
        assertFalse(video.removed);
        // All three cloud flags start false and parseId null, so an upgraded video is not in the
        // upload queue until updateParseSync sets parseSync.
        assertFalse(video.parseSync || video.parseSynced || video.parseAdded);
        assertNull(video.parseId);
        // The new columns take the app's writes.
        videos.updateParseSync(video.id, true);
        videos.updatePrivacy(video.id, 3);
        assertEquals(3, videos.getVideo(video.id).privacy);
        assertEquals(video.id, videos.getUnsyncedVideos().get(0).id);
        videos.close();

        BookmarkDao bookmarks = new BookmarkDao(app);
        bookmarks.open();
        VideoSummary bookmark = bookmarks.getBookmarksByVideo(1).get(0);
        assertEquals("Handover", bookmark.name);
        assertEquals(1500, bookmark.timestamp);
        // The notes column is added empty, so bookmarks from the old table read null until
        // updateNotes writes them.
        assertNull(bookmark.notes);
        bookmarks.updateNotes(bookmark.itemId, "Look at the hands");
        assertEquals("Look at the hands", bookmarks.getBookmark(bookmark.itemId).notes);
        bookmarks.close();
    }

    @Test
    public void unsyncedVideosAreTheOptedInOnesNewestFirst() {
        VideoDao dao = new VideoDao(app);
        dao.open();
        // Dates 100, 300, 400 and 200 go in out of order. The expected list is 300, 200, 100,
        // because the 400 one has parseSync false.
        long older = add(dao, "older", 100, true);
        long newest = add(dao, "newest", 300, true);
        add(dao, "local only", 400, false);
        long middle = add(dao, "middle", 200, true);

        assertEquals(List.of(newest, middle, older), unsynced(dao));
        // Added to the cloud but not yet uploaded stays queued; uploaded or removed leaves it.
        dao.markAddedToParse(older, "p1");
        dao.markParseSynced(middle);
        dao.markRemoved(newest);
        assertEquals(List.of(older), unsynced(dao));
        dao.close();
    }

    private static List<Long> unsynced(VideoDao dao) {
        List<Long> ids = new ArrayList<>();
        for (VideoEntry video : dao.getUnsyncedVideos()) {
            ids.add(video.id);
        }
        return ids;
    }

    private static long add(VideoDao dao, String title, long date, boolean sync) {
        VideoEntry video = new VideoEntry();
        // videoId reuses the date, which differs between calls, so each row gets its own videoId.
        video.videoId = date;
        video.filename = "/sdcard/DCIM/Camera/" + title + ".mp4";
        video.title = title;
        video.date = date;
        video.privacy = 1;
        video.parseSync = sync;
        // insert returns the new row's id, which is compared with the VideoEntry.id values from
        // getUnsyncedVideos.
        return dao.insert(video);
    }
}
