/*
 * Enumerates the seven sections a DrawerItem can be tagged with.
 */
package com.obrilia.model;

public enum DrawerSection {
    SECTION_SETTINGS,
    SECTION_FEEDBACK,
    SECTION_SIGNOUT,
    SECTION_SIGNIN,
    SECTION_DEBUG,
    SECTION_ABOUT,
    SECTION_FAQ
}
