// A small working replacement for com.baoyz.swipemenulistview (SwipeMenuListView), which is not
// served here: only the members the app calls.
package com.baoyz.swipemenulistview;

/**
 * Builds the menu of a row; called once for each new row view, with the row's view type.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
