package com.obrilia.model;

/**
 * Mutable bean of a snapshot: its image path, title, the ids of its item and video, and its
 * position in the video. Nothing is validated; unset longs read as 0 and unset strings as null.
 */
public class VideoMetadata {

    private long id;
    private String path;
    private String title;
    private long videoId;
    private long position;
    private long itemId;

    public void setId(long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }
}
