/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): a small replacement
 * written for the members the app calls. Fills the swipe menu of a row.
 */
package com.baoyz.swipemenulistview;

/**
 * Called for each row as it is shown, with an empty menu to add buttons to.
 */
public interface SwipeMenuCreator {
    void create(int position, SwipeMenu menu);
}
