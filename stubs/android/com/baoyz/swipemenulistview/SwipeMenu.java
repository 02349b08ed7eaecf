/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): a small replacement
 * written for the members the app calls. The buttons of one row's swipe menu.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons, left to right, that a row shows when swiped open.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
