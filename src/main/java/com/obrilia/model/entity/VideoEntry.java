package com.obrilia.model.entity;

/**
 * Row of the app's video table, linked to MediaStore through videoId.
 */
public class VideoEntry {

    public boolean analysed;

    public int analyseOrientation;

    public long date;

    public String notes;

    public long duration;

    public int frames;

    public int framesVisible;

    public boolean favourite;

    public boolean removed;

    /**
     * Set from the id VideoDao.insert returns.
     */
    public long id;

    public int height;

    /**
     * _ID (Primary key from MediaStore)
     */
    public long videoId;

    public boolean parseSynced;

    public boolean parseAdded;

    public boolean parseSync;

    public int error;

    // Video title
    public String title;


    public String parseId;

    // Video path
    public String filename;

    public int privacy;

    public int width;

}
