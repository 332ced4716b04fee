package com.obrilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.MediaLibraryProvider;
import host.S3Service;

/**
 * The device's part under Robolectric: mounted storage, the media library (with the videos of
 * the folder named by the system property "videos" on the device's storage), a decoder and a
 * media player that read the real video files, surfaces for the windows' TextureViews and
 * SurfaceViews, two cameras (a torch on the back one) with their recording profiles, a recorder
 * that writes a real video, and a background thread for AsyncTasks that settle() waits for.
 * The decoder, player and recorder are shadows named in robolectric.properties.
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
        S3Service.start();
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
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ((Application) context).registerActivityLifecycleCallbacks(new Compositor());
        Recorder.micBusy = false;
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
     * Duration in ms, width and height of the video file at path, as ffprobe reads them, or null
     * where it reads none.
     */
    private static int[] probe(String path) {
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "format=duration:stream=width,height", "-of", "default=noprint_wrappers=1", path).start();
            String out = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher width = Pattern.compile("width=(\\d+)").matcher(out);
            Matcher height = Pattern.compile("height=(\\d+)").matcher(out);
            Matcher duration = Pattern.compile("duration=([\\d.]+)").matcher(out);
            if (ffprobe.waitFor() != 0 || !width.find() || !height.find() || !duration.find()) {
                return null;
            }
            return new int[]{(int) Math.round(Double.parseDouble(duration.group(1)) * 1000),
                    Integer.parseInt(width.group(1)), Integer.parseInt(height.group(1))};
        } catch (IOException | InterruptedException e) {
            System.err.println("Can't probe " + path + ": " + e);
            return null;
        }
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

    /** A camera, its recording profiles and the flash modes it lists (none: no flash). */
    private static void addCamera(int cameraId, int facing, int orientation, String... flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(cameraId, info);
        // The parameters of a camera's first open are those of every later open.
        Camera camera = Camera.open(cameraId);
        shadowOf(camera.getParameters()).setSupportedFlashModes(flashModes);
        camera.release();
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

    /** How many of this process's open file descriptors are on file (Linux's /proc). */
    public static int openDescriptors(File file) throws IOException {
        int count = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    count += Files.readSymbolicLink(fd).equals(file.getCanonicalFile().toPath()) ? 1 : 0;
                } catch (IOException e) {
                    // closed while listed
                }
            }
        }
        return count;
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

    /**
     * The device's compositor: on each pass over an activity's window, every shown TextureView and
     * SurfaceView with a size that has no surface yet gets one, and its listener or callbacks hear
     * of it with the view's size.
     */
    private static final class Compositor implements Application.ActivityLifecycleCallbacks {

        private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            View window = activity.getWindow().getDecorView();
            window.getViewTreeObserver().addOnPreDrawListener(() -> {
                List<View> views = new ArrayList<View>();
                collect(window, views);
                for (View view : views) {
                    if (view instanceof TextureView) {
                        TextureView texture = (TextureView) view;
                        SurfaceTexture surface = new SurfaceTexture(false);
                        surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
                        texture.setSurfaceTexture(surface);
                        if (texture.getSurfaceTextureListener() != null) {
                            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                        }
                    } else {
                        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
                        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                            callback.surfaceCreated(holder);
                        }
                        holder.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
                    }
                }
                return true;
            });
        }

        /** The shown views under view that have a size and are due a surface. */
        private void collect(View view, List<View> views) {
            if (!view.isShown()) {
                return;
            }
            boolean sized = view.getWidth() > 0 && view.getHeight() > 0;
            if (sized && view instanceof TextureView && !((TextureView) view).isAvailable()
                    || sized && view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
                views.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The device's decoder: the duration, frame size and frames of the real file. */
    @Implements(MediaMetadataRetriever.class)
    public static class Decoder extends ShadowMediaMetadataRetriever {

        private String path;
        private int[] facts;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            facts = probe(path);
            if (facts == null) {
                throw new IllegalArgumentException("Can't read " + path);
            }
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            int index = key == MediaMetadataRetriever.METADATA_KEY_DURATION ? 0
                    : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? 1
                    : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? 2 : -1;
            return facts == null || index < 0 ? null : String.valueOf(facts[index]);
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return path == null ? null : frameAt(path, timeUs);
        }
    }

    /** The device's media player: it plays a real video file for its duration, at its frame size. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {

        private int[] facts;

        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            facts = probe(path);
            if (facts != null) {
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo(facts[0], 0));
            }
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected int getVideoWidth() {
            return facts == null ? 0 : facts[1];
        }

        @Implementation
        @Override
        protected int getVideoHeight() {
            return facts == null ? 0 : facts[2];
        }
    }

    /** The device's recorder: stop() leaves a video at the output path, as long as it recorded. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {

        /** The microphone is taken by another app: start() fails, as the device's does. */
        public static boolean micBusy;

        private long started;

        /** Like the device's: a recorder given no output format (no recording profile) doesn't prepare. */
        @Implementation
        @Override
        protected void prepare() {
            if (getOutputFormat() == MediaRecorder.OutputFormat.DEFAULT) {
                throw new IllegalStateException("prepare failed.");
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            if (micBusy) {
                throw new IllegalStateException("start failed.");
            }
            super.start();
            started = System.currentTimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            File out = new File(getOutputPath());
            try {
                Clips.make(out.getParentFile(), out.getName(), getVideoWidth() + "x" + getVideoHeight(), getVideoFrameRate(),
                        (System.currentTimeMillis() - started) / 1000.0);
            } catch (Exception e) {
                throw new RuntimeException("stop failed", e);
            }
        }
    }
}
