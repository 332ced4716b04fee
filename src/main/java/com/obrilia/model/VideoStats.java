package com.obrilia.model;

/**
 * Plain holder of per-video stats; unset values read as zero or null.
 */
public class VideoStats {
    public long length;
    public String filePath;
    public int frameRate;
    public int rotation;
    public int frameCount;
}
