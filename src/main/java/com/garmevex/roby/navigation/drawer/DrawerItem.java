package com.garmevex.roby.navigation.drawer;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Callable;

/**
 * An entry of the side drawer: its title, and the screen it opens.
 */
public class DrawerItem {
    public final String title;
    public final Callable<Fragment> screen;
    public boolean badge;

    public DrawerItem(String title, Callable<Fragment> screen) {
        this.title = title;
        this.screen = screen;
    }
}
