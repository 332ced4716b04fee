package com.obrilia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import host.MediaLibraryProvider;

/**
 * The device's part under Robolectric: mounted storage, the media library (with the videos of
 * the folder named by the system property "videos" on the device's storage), what the device's
 * decoder tells of them, two cameras with their recording profiles, and a background thread for
 * AsyncTasks that settle() waits for.
 */
public final class Host {

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private Host() {
    }

    public static void setUp() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 400 MB free where the app keeps its data.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 100000, 100000);
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaStore.AUTHORITY);
        String videos = System.getProperty("videos");
        if (videos != null) {
            // Linked into the device's camera folder: a delete in the app removes the link only.
            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            camera.mkdirs();
            File[] files = new File(videos).listFiles();
            for (File file : files == null ? new File[0] : files) {
                Files.createSymbolicLink(new File(camera, file.getName()).toPath(), file.getAbsoluteFile().toPath());
            }
            MediaLibraryProvider.addFolder(context.getContentResolver(), camera);
        }
        describeVideos(context);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /**
     * Tells the media decoder (MediaMetadataRetriever) the duration and frame size the library
     * holds for each video, and its frame at half the duration, taken with ffmpeg. Call again
     * after the app adds a video.
     */
    public static void describeVideos(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT}, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, cursor.getString(1));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, cursor.getString(2));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, cursor.getString(3));
            long timeUs = cursor.getLong(1) * 1000 / 2;
            Bitmap frame = frameAt(path, timeUs);
            if (frame != null) {
                ShadowMediaMetadataRetriever.addFrame(path, timeUs, frame);
            }
        }
        cursor.close();
    }

    /**
     * Tells the media decoder of a video file that the app is about to add to the library under
     * path (a recording it moves there), with the duration the library will hold for it, as
     * describeVideos does for the library's videos.
     */
    public static void describeVideo(File file, String path, long duration) {
        Bitmap frame = frameAt(file.getPath(), duration * 1000 / 2);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(frame.getWidth()));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(frame.getHeight()));
        ShadowMediaMetadataRetriever.addFrame(path, duration * 1000 / 2, frame);
    }

    private static Bitmap frameAt(String path, long timeUs) {
        try {
            File png = File.createTempFile("frame", ".png");
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss",
                    String.format(Locale.ROOT, "%.3f", timeUs / 1e6), "-i", path, "-frames:v", "1", png.getPath())
                    .redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
            Bitmap frame = ffmpeg.waitFor() == 0 ? BitmapFactory.decodeFile(png.getPath()) : null;
            png.delete();
            return frame;
        } catch (IOException | InterruptedException e) {
            System.err.println("No frame of " + path + ": " + e);
            return null;
        }
    }

    private static void addCamera(int cameraId, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(cameraId, info);
        addProfile(cameraId, CamcorderProfile.QUALITY_LOW, 176, 144);
        addProfile(cameraId, CamcorderProfile.QUALITY_480P, 720, 480);
        addProfile(cameraId, CamcorderProfile.QUALITY_720P, 1280, 720);
        addProfile(cameraId, CamcorderProfile.QUALITY_HIGH, 1280, 720);
    }

    private static void addProfile(int cameraId, int quality, int width, int height) {
        ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(30, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, width * height * 8, 30, width, height,
                MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
    }

    /** Runs the main looper's due work and the AsyncTasks until both are idle. */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            while (running.get() > 0) {
                Thread.sleep(10);
            }
        } while (!main.isIdle());
    }
}
