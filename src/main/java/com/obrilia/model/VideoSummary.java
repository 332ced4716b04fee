/*
 * Public-field holder of an item's name, notes, color, timestamp and parent.
 */
package com.obrilia.model;

public class VideoSummary {
    public long itemId;
    public String name;
    public long timestamp;
    public String notes;
    public int color;
    public long parentId;
}
