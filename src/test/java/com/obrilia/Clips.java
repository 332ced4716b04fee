package com.obrilia;

import android.content.Context;

import com.obrilia.model.entity.VideoEntry;
import com.obrilia.video.VideoHelper;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;

/** Small videos made with ffmpeg, and their entry in the library as the app's save adds it. */
public final class Clips {

    private Clips() {
    }

    /** A testsrc video of the given frame size, frame rate and seconds; each frame turns its hues further. */
    public static File make(File dir, String name, String size, int rate, double seconds) throws Exception {
        File out = new File(dir, name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=" + size + ":rate=" + rate, "-t", String.valueOf(seconds), "-vf", "hue=h=n*36", "-pix_fmt", "yuv420p",
                out.getPath()).redirectErrorStream(true).redirectOutput(Redirect.INHERIT).start();
        if (ffmpeg.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + out);
        }
        return out;
    }

    /** Adds the file through VideoHelper.addVideo. */
    static VideoEntry add(Context context, File file, String title, long duration) {
        return VideoHelper.addVideo(context, file, null, title, "", duration, false, 1);
    }
}
