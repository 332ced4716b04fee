/*
 * Holds a drawer entry's display label and the DrawerSection it belongs to.
 */
package com.obrilia.model;

public class DrawerItem {
    public String label;
    public DrawerSection section;

    public DrawerItem(DrawerSection section, String label) {
        this.section = section;
        this.label = label;
    }
}
