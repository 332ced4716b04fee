package com.obrilia.model;

/**
 * Plain holder with public fields; unset values read as zero or null.
 */
public class VideoSummary {
    public long itemId;
    public String name;
    public long timestamp;
    public String path;
    public int count;
    public long parentId;
}
