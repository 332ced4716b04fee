package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrilia.application.CoachApplication;
import com.obrilia.model.entity.VideoEntry;
import com.obrilia.utils.Ffmpeg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Ffmpeg's rules: the frame step from frames per second, and the size of the saved frames. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp();
    }

    /** Ffmpeg's own steps on one file, without the service around it. */
    static class Extraction extends Ffmpeg {
        int frames;
        int step;

        Extraction(String path, long videoId, long duration) {
            super(path, videoId, duration, RuntimeEnvironment.getApplication());
        }

        @Override
        protected void onFramesPrepared(int frames, int delta) {
            this.frames = frames;
            this.step = delta;
        }

        @Override
        protected void onOpenFailed(int status) {
            throw new AssertionError("open failed: " + status);
        }

        Extraction prepare() {
            onPreExecute();
            return this;
        }

        boolean extract() {
            return extractFrames();
        }
    }

    @Test
    public void frameStepFromWholeSecondFramesPerSecond() throws Exception {
        String clip = Clips.make(folder.getRoot(), "rally.mp4", "32x24", 25, 12).getPath();
        assertEquals(300, new Extraction(clip, 1, 12000).prepare().frames);
        // duration in ms -> step: 25 fps and up 8, 20-24 6, 15-19 4, below 15 2; under 1 s 2; unknown 3.
        long[][] cases = {{12999, 8}, {13000, 6}, {15000, 6}, {16000, 4}, {20000, 4}, {21000, 2}, {999, 2}, {0, 3}};
        for (long[] c : cases) {
            assertEquals("duration " + c[0], c[1], new Extraction(clip, 1, c[0]).prepare().step);
        }
    }

    /** The size of the first frame Ffmpeg saves for a clip of the given frame size. */
    private String savedSize(String size) throws Exception {
        File file = Clips.make(folder.getRoot(), size + ".mp4", size, 10, 1);
        VideoEntry video = Clips.add(app, file, size, 1000);
        Extraction extraction = new Extraction(file.getPath(), video.videoId, 1000).prepare();
        assertTrue(extraction.extract());
        Bitmap frame = BitmapFactory.decodeFile(CoachApplication.getDirectories().getFrameFile(video.videoId, 1).getPath());
        return frame.getWidth() + "x" + frame.getHeight();
    }

    @Test
    public void startedWithoutArguments() throws Exception {
        File file = Clips.make(folder.getRoot(), "drill.mp4", "160x120", 10, 1);
        VideoEntry video = Clips.add(app, file, "Drill", 1000);
        // execute() with no arguments, as a task is usually started: 10 frames, every 2nd saved.
        assertEquals(Boolean.TRUE, new Extraction(file.getPath(), video.videoId, 1000).execute().get());
        assertEquals(5, CoachApplication.getDirectories().getFrameDirectory(video.videoId).list().length);
    }

    @Test
    public void framesFitHalfTheScreenWidthWithoutUpscaling() throws Exception {
        // The default screen is 320 px wide: frames fit 160 px, keeping the aspect ratio.
        assertEquals("160x90", savedSize("320x180"));
        assertEquals("80x160", savedSize("120x240"));
        assertEquals("80x60", savedSize("80x60"));
    }

    @Test
    @Config(qualifiers = "w1600dp-h900dp")
    public void framesAtMost700Wide() throws Exception {
        assertEquals("700x393", savedSize("1280x720"));
    }
}
