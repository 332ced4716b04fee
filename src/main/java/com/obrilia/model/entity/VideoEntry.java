package com.obrilia.model.entity;

/**
 * Row of the app's video table, linked to MediaStore through mediaId.
 */
public class VideoEntry {

    public boolean analysed;

    public long dateTaken;

    public String description;

    public long duration;

    public int frameCount;

    public boolean favourite;

    public boolean starred;

    /**
     * Set from the id VideoDao.insert returns.
     */
    public long rowId;

    public int height;

    /**
     * _ID (Primary key from MediaStore)
     */
    public long mediaId;

    public boolean selected;

    public boolean hidden;

    public boolean isNew;

    public int status;

    // Video title
    public String title;


    public String thumbnailPath;

    // Video path
    public String path;

    public int version;

    public int width;

}
