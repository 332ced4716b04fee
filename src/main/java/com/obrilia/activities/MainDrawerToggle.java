/*
 * Drawer toggle for the main screen that also sets MainActivity's searchMode flag, true while the
 * drawer is open and false once it closes. After each change it invalidates the options menu so
 * the menu can be rebuilt from the new flag value.
 */
package com.obrilia.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Handles events for opening/closing the drawer.
 */
class MainDrawerToggle extends ActionBarDrawerToggle {

    final MainActivity mainActivity;

    MainDrawerToggle(MainActivity mainActivity,
                     Activity activity,
                     DrawerLayout drawerLayout,
                     int drawerImageRes,
                     int openDrawerContentDescRes,
                     int closeDrawerContentDescRes) {
        // The activity handed to the base class and mainActivity are separate parameters.
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.mainActivity = mainActivity;
    }

    /**
     * Called when drawer is closed
     */
    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // The flag is set before the menu is invalidated, so the rebuilt menu sees the new value.
        mainActivity.searchMode = false;
        mainActivity.invalidateOptionsMenu();
    }

    /**
     * Called when a drawer is opened
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        mainActivity.searchMode = true;
        mainActivity.invalidateOptionsMenu();
    }
}
