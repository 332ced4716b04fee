package com.obrilia.views;

/**
 * Function interface that maps a page index to another index value.
 * 
 */
public interface PageIndexMapper {
    /**
     * Maps a page index to another index value.
     * 
     * @param index Index of page to be mapped.
     * @return Returns the mapped index.
     */
    public int mapIndex(int index);
}
