package com.obrilia.model;

/**
 * Mutable bean of a video's path, title, duration and dates. Nothing is validated; unset longs
 * read as 0 and unset strings as null.
 */
public class VideoMetadata {

    private long id;
    private String path;
    private String title;
    private long duration;
    private long dateTaken;
    private long dateAdded;

    public void setId(long id) {
        this.id = id;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getTitle() {
        return title;
    }
}
