/*
 * Runs VideoFramesService on real clips that Clips makes with ffmpeg, and checks what it stores,
 * how the details screen reacts and how failures end. A test adds a video row, opens its details
 * screen on the frames tab with openFramesTab(), and clicks the tab's error area so the app starts
 * the service. runStartedService() then takes that start intent and runs it, with Host.settle()
 * waiting for the service's background work and what it posts to the main looper. Saved frames are
 * compared with ffmpeg's own decode through ffmpegFrame() and difference(), and openCursors()
 * counts Cursors a class left unclosed, as ShadowCloseGuard recorded them.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.activities.VideoDetailsActivity;
import com.obrilia.activities.VideoFrameActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.database.dao.VideoDao;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.services.VideoFramesService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;

/** Frames of a video extracted by VideoFramesService, as the details screen starts and shows it. */
@RunWith(RobolectricTestRunner.class)
public class FrameExtractionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp();
    }

    /** The details screen's frames tab, whose empty view starts the extraction. */
    private Activity openFramesTab(VideoEntry video) throws Exception {
        // The details screen takes the video's row id under ExtraId, while the service's intents
        // carry videoId under ExtraVideoId.
        Activity activity = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("ExtraId", video.id)).setup().get();
        Host.settle();
        ((ViewPager) activity.findViewById(R.id.video_details_viewpager)).setCurrentItem(4);
        // Page 4 is the frames tab; settling after the switch lets its page be built before the
        // test looks for its views.
        Host.settle();
        return activity;
    }

    /** Runs the service the app started. */
    private void runStartedService() throws Exception {
        // Takes the oldest start intent the app issued and not yet taken, and fails unless it
        // targets VideoFramesService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(VideoFramesService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(VideoFramesService.class, intent).create().startCommand(0, 1);
        Host.settle();
    }

    /** Frame number index (from 0) of the clip, as ffmpeg decodes it. */
    private Bitmap ffmpegFrame(File clip, int index) throws Exception {
        File png = new File(folder.getRoot(), "frame" + index + ".png");
        // The select filter keeps only the frame whose decode index n equals index, with the comma
        // escaped for the filter syntax; -frames:v 1 writes just that one, and -y overwrites a PNG
        // of the same name.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", clip.getPath(), "-vf",
                "select=eq(n\\," + index + ")", "-frames:v", "1", png.getPath()).redirectOutput(Redirect.INHERIT).start();
        assertEquals(0, ffmpeg.waitFor());
        return BitmapFactory.decodeFile(png.getPath());
    }

    /** Cursors that code of the class opened and left open. */
    static int openCursors(Class<?> owner) {
        int open = 0;
        // Each CloseGuard error records where a guarded object was opened and never closed. An
        // error counts once when its message names AbstractCursor and any frame of its stack lies
        // in owner, so a leak whose stack passes through owner twice still adds 1.
        for (Throwable opened : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : opened.getStackTrace()) {
                if (opened.getMessage().contains("AbstractCursor") && frame.getClassName().equals(owner.getName())) {
                    open++;
                    break;
                }
            }
        }
        return open;
    }

    /** Mean difference of the colour channels, 0-255. */
    private static double difference(Bitmap a, Bitmap b) {
        // Both arrays are sized and read by a's dimensions, so b must be at least as large as a;
        // the tests compare frames of equal size.
        int[] p = new int[a.getWidth() * a.getHeight()];
        int[] q = new int[p.length];
        a.getPixels(p, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getPixels(q, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        long sum = 0;
        for (int i = 0; i < p.length; i++) {
            // Shifts 0, 8 and 16 take blue, green and red from each ARGB pixel, leaving alpha out.
            // If every channel differs by 6, sum grows by 18 per pixel and the result is 6.0.
            for (int shift = 0; shift < 24; shift += 8) {
                sum += Math.abs((p[i] >> shift & 0xff) - (q[i] >> shift & 0xff));
            }
        }
        return sum / (3.0 * p.length);
    }

    @Test
    public void framesExtractedListedAndViewed() throws Exception {
        // 160x120 at 10 frames per second for 2 seconds; Clips.add records a 2000 ms duration for
        // it.
        File clip = Clips.make(folder.getRoot(), "serve.mp4", "160x120", 10, 2);
        VideoEntry video = Clips.add(app, clip, "Serve", 2000);
        Activity details = openFramesTab(video);
        assertEquals(app.getString(R.string.error_frames_not_processed),
                ((TextView) details.findViewById(R.id.video_details_frames_error)).getText().toString());
        // Clicking the not-processed message is what makes the app start the extraction.
        details.findViewById(R.id.video_details_frames_error_container).performClick();
        runStartedService();

        // 20 frames in 2 s: 10 per second, every 2nd frame saved.
        VideoEntry row = VideoDao.loadVideo(app, video.id);
        assertEquals(20, row.frames);
        assertEquals(10, row.framesVisible);
        assertTrue(row.analysed);
        assertEquals(0, row.error);
        assertEquals(10, CoachApplication.getDirectories().getFrameDirectory(video.videoId).list().length);
        for (int n = 1; n <= 10; n += 3) {
            File saved = CoachApplication.getDirectories().getFrameFile(video.videoId, n);
            byte[] head = Files.readAllBytes(saved.toPath());
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xff, head[0] & 0xff);
            assertEquals(0xd8, head[1] & 0xff);
            Bitmap frame = BitmapFactory.decodeFile(saved.getPath());
            assertEquals(160, frame.getWidth());
            assertEquals(120, frame.getHeight());
            // Frame n is the clip's frame 2n-1, closer to it than to the one before.
            double own = difference(frame, ffmpegFrame(clip, 2 * n - 1));
            double before = difference(frame, ffmpegFrame(clip, 2 * n - 2));
            // own must be under 12 and under a third of before: own 4 with before 15 passes, own 4
            // with before 10 fails.
            assertTrue(saved + " differs by " + own + ", from the one before by " + before, own < 12 && 3 * own < before);
        }
        // The broadcasts reached the screen: the frames tab lists them, the info tab counts them.
        ListView frames = details.findViewById(R.id.video_details_frames_list);
        assertEquals(10, frames.getAdapter().getCount());
        assertEquals(View.GONE, details.findViewById(R.id.video_details_frames_error_container).getVisibility());
        // The click at position 2 starts the frame viewer; its intent is kept to build that screen
        // below.
        frames.performItemClick(frames.getChildAt(2), 2, frames.getAdapter().getItemId(2));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        ((ViewPager) details.findViewById(R.id.video_details_viewpager)).setCurrentItem(0);
        Host.settle();
        assertEquals("10", ((TextView) details.findViewById(R.id.video_details_more_frames)).getText().toString());
        VideoFrameActivity frameScreen = Robolectric.buildActivity(VideoFrameActivity.class, viewer).setup().get();
        ImageView image = frameScreen.findViewById(R.id.video_frame_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap third = BitmapFactory.decodeFile(CoachApplication.getDirectories().getFrameFile(video.videoId, 3).getPath());
        // Delta 0: the viewer for position 2 shows frame file 3 pixel for pixel, as frame files
        // are numbered from 1.
        assertEquals(0, difference(shown, third), 0);
        // Shared with the share folder gone: an error, and the frame isn't left open.
        File thirdFile = CoachApplication.getDirectories().getFrameFile(video.videoId, 3);
        // Descriptors open on the frame before sharing; after the failed share the count must be
        // the same.
        int open = Host.openDescriptors(thirdFile);
        // delete() succeeds only on an empty directory that exists, so this checks the share
        // folder was empty and is now gone.
        assertTrue(CoachApplication.getDirectories().shareDir.delete());
        shadowOf(frameScreen).clickMenuItem(R.id.menu_item_frame_share);
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertEquals(open, Host.openDescriptors(thirdFile));
    }

    @Test
    public void notAVideoEndsInErrorState() throws Exception {
        File notVideo = folder.newFile("notes.mp4");
        // Text under an .mp4 name: Host's decoder throws when ffprobe reads no duration or size
        // from it.
        Files.write(notVideo.toPath(), "Not a video, only words.".getBytes("UTF-8"));
        VideoEntry video = Clips.add(app, notVideo, "Notes", 1000);
        Activity details = openFramesTab(video);
        details.findViewById(R.id.video_details_frames_error_container).performClick();
        // A second screen on the video stays on its info tab, its frames tab not yet shown.
        Activity onInfo = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("ExtraId", video.id)).setup().get();
        // The intent run here is the one the click queued; the screens opened before it have to
        // learn of the failure while it runs.
        runStartedService();

        VideoEntry row = VideoDao.loadVideo(app, video.id);
        assertTrue(row.analysed);
        assertEquals(1, row.error);
        assertEquals(View.GONE, onInfo.findViewById(R.id.video_details_more_frames_container).getVisibility());
        String message = app.getString(R.string.video_processing_error_2);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(message, ((TextView) details.findViewById(R.id.video_details_frames_error)).getText().toString());
        assertTrue(VideoFramesService.loadPersistedQueue(app).isEmpty());

        // Opened again, the info tab shows no frame count.
        Activity again = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("ExtraId", video.id)).setup().get();
        Host.settle();
        assertEquals(View.GONE, again.findViewById(R.id.video_details_more_frames_container).getVisibility());
    }

    @Test
    public void failedOpenStartsNextQueued() throws Exception {
        VideoEntry first = Clips.add(app, Clips.make(folder.getRoot(), "first.mp4", "160x120", 10, 1), "First", 1000);
        File notVideo = folder.newFile("broken.mp4");
        // 64 zero bytes under an .mp4 name, which the decoder can't open.
        Files.write(notVideo.toPath(), new byte[64]);
        VideoEntry broken = Clips.add(app, notVideo, "Broken", 1000);
        VideoEntry next = Clips.add(app, Clips.make(folder.getRoot(), "next.mp4", "160x120", 10, 1), "Next", 1000);

        // While the first is analysed, the others wait in the queue, among them an id no video has.
        ServiceController<VideoFramesService> service = Robolectric.buildService(VideoFramesService.class).create();
        // Four start commands on one created service, in this order; the unknown id sits between
        // the broken file and the last video.
        for (long id : new long[]{first.videoId, broken.videoId, next.videoId + 1000, next.videoId}) {
            service.withIntent(new Intent(app, VideoFramesService.class).putExtra("ExtraVideoId", id)).startCommand(0, 1);
        }
        Host.settle();
        assertEquals(1, VideoDao.loadVideo(app, broken.id).error);
        VideoEntry row = VideoDao.loadVideo(app, next.id);
        assertTrue(row.analysed);
        // The one-second clip at 10 frames per second gives 10 frames, every 2nd saved: 5.
        assertEquals(5, row.framesVisible);
        assertEquals(5, CoachApplication.getDirectories().getFrameDirectory(next.videoId).list().length);
        // Neither the failed open nor the unknown id stopped the queue, and nothing of it is left
        // persisted.
        assertTrue(VideoFramesService.loadPersistedQueue(app).isEmpty());
        // No Cursor opened from VideoFramesService's own code was left open.
        assertEquals(0, openCursors(VideoFramesService.class));
    }
}
