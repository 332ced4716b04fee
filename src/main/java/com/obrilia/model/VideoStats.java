package com.obrilia.model;

/**
 * Plain holder of one frame entry: its file, its number and its video's frame counts and
 * duration; unset values read as zero or null.
 */
public class VideoStats {
    public long duration;
    public String filePath;
    public int frames;
    public int framesVisible;
    public int frame;
}
